package ixletia;

import java.io.IOException;

import javax.swing.UIManager;

/**
 * Pro edition of the BlueWatch11 main window, matching the standard edition except for shorter
 * fallback times, its own options dialog and purchase page, and two extra settings on connection
 * encryption and authorization. Settings are read by key as strings; numeric ones are seconds
 * turned into milliseconds, and flags stay on unless stored as false.
 */
public class BlueWatchPro12 extends BlueWatch11 {
   
    String nazwa_programu="BT Watcher Pro ";
    String wersja_programu="1.2.1";
    
    public BlueWatchPro12() {
        jMnazwa.setText(nazwa_programu+" "+wersja_programu);
        
    }
    
    public void odczytajUstawienia()
    {
        adresPolaczenia=wczytaj_domyslne_ustawienia("deaddr");
        nazwaPolaczenia=wczytaj_domyslne_ustawienia("dename");
        hasloPolaczenia=wczytaj_domyslne_ustawienia("depas");
        String tekst=wczytaj_domyslne_ustawienia("delock");
        String tekst2=wczytaj_domyslne_ustawienia("dewar");
        
        try
        {
        // A stored 10 gives 10000 ms; a value that fails to parse gives 10 s here and 2 s for the
        // warning time.
        maxLostTime=Integer.parseInt(tekst)*1000;
        } catch (Exception ex)
        {maxLostTime=10*1000; }
        
        try
        {
        warningLostTime=Integer.parseInt(tekst2)*1000;
        } catch (Exception ex)
        {warningLostTime=2*1000; }
        
        if (wczytaj_domyslne_ustawienia("dewatch").matches("false")) sledzi=false;
        else sledzi=true;
        
        // zabezpieczenia polaczen
        szyfrujPolaczenia=wczytaj_domyslne_ustawienia("encryptconnection");
        // Both security settings are kept as the raw stored strings; they are not parsed into
        // booleans here.
        autoryzujPolaczenia=wczytaj_domyslne_ustawienia("authorizeconnection");
        System.out.println( "OdczytajPolaczenia:"+szyfrujPolaczenia+"  "+autoryzujPolaczenia);
        
        // Flags stay on for every stored value except the exact text false.
        if (wczytaj_domyslne_ustawienia("baloons").matches("false")) showBaloons=false;
        else showBaloons=true;
        
        if (wczytaj_domyslne_ustawienia("playsound").matches("false")) playSound=false;
        else playSound=true;
        
        tekst=wczytaj_domyslne_ustawienia("shdown");        
        // Unparsable shutdown and custom-command times become 0.
        try
        {  maxShTime=Integer.parseInt(tekst)*1000;
        } catch (Exception ex)
        { maxShTime=0; }
        
        tekst=wczytaj_domyslne_ustawienia("ctime");        
        try
        {  maxCustTime=Integer.parseInt(tekst)*1000;
        } catch (Exception ex)
        { maxCustTime=0; }
        
        customcmd=wczytaj_domyslne_ustawienia("ccmd");
    }
 
    public void otworzOpcje()
    {
        // When the password check fails, the Pro options dialog is never created.
        if (!sprawdzHasloBezPotwierdzania()){
            bledneHaslo();
            return;
        }
        
        BTWatchProOptions12 okienkoopcji=new BTWatchProOptions12(this);
        okienkoopcji.setVisible(true);
        System.out.println("koncze opcje 12");
        
    }
    
    public void otworzBuy()
    {
      String OS = System.getProperty("os.name");
       String cmd="";
       String command="cmd.exe";
       // The lowercased name must match the whole pattern, so only exactly windows 98 picks
       // command.exe; otherwise cmd.exe runs START via /C to hand the page to the default handler.
       if(OS.toLowerCase().matches("windows2000")) command="cmd.exe";
       if (OS.toLowerCase().matches("windows nt")) command="cmd.exe";
       if (OS.toLowerCase().matches("Windows XP")) command="cmd.exe";
       if (OS.toLowerCase().matches("windows 98")) command="command.exe";
        
       cmd=command;
       cmd= cmd +" /C ";
       cmd= cmd + " START http://www.shop.example/buy12pro.html";
        
        try {
              Runtime.getRuntime().exec(cmd);
           } catch (IOException e) {
              System.out.println("Cannot_open_buy_page");
           }
        
    }
 
    public static void main(String args[] )   {
        try {
            // Setting the system look and feel before construction makes the window use it; a
            // failure only logs.
            UIManager.setLookAndFeel(  UIManager.getSystemLookAndFeelClassName() );
        } catch (Exception e) {
            System.out.println( "cannot find valid uimanager class");
        }
        
        BlueWatchPro12 bwfrm= new BlueWatchPro12() ;
    }
}
