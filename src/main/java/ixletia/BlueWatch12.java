/*
 * Specializes the BlueWatch11 main window for the standard edition: it shows the program name and
 * version in jMnazwa, loads watching settings by key into inherited fields, guards the options
 * dialog with a password check, opens the purchase page through the Windows shell, and starts the
 * GUI from main. Durations are stored in seconds and held in milliseconds, with fixed fallbacks
 * when a value does not parse.
 */
package ixletia;

import java.io.IOException;

import javax.swing.UIManager;

/**
 * BlueWatch - Main Window
 */

public class BlueWatch12 extends BlueWatch11{

    
    String nazwa_programu="BT Watcher ";
    String wersja_programu="1.2.1";
    
    public BlueWatch12() {
        jMnazwa.setText(nazwa_programu+" "+wersja_programu);
        
    }
    
    public void otworzBuy()
    {
      String OS = System.getProperty("os.name");
       String cmd="";
       String command="cmd.exe";
       // Default is cmd.exe; the name is lowercased and matches needs the whole string to fit, so
       // only an OS name of exactly windows 98 switches to command.exe.
       if(OS.toLowerCase().matches("windows2000")) command="cmd.exe";
       if (OS.toLowerCase().matches("windows nt")) command="cmd.exe";
       if (OS.toLowerCase().matches("Windows XP")) command="cmd.exe";
       if (OS.toLowerCase().matches("windows 98")) command="command.exe";
        
        cmd=command;
        // /C makes the shell run START on the page address and then exit, so the address is handed
        // to the system's default handler.
        cmd= cmd +" /C ";
        cmd= cmd + " START http://www.shop.example/buy12.html";
          
        try {
              Runtime.getRuntime().exec(cmd);
           } catch (IOException e) {
              System.out.println("Cannot_open_buy_page");
           }
        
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
        // Seconds become milliseconds: a stored 50 gives 50000. Text that does not parse falls
        // back to 50 s here and to 20 s for the warning time below.
        maxLostTime=Integer.parseInt(tekst)*1000;
        } catch (Exception ex)
        {maxLostTime=50*1000; }
        
        try
        {
        warningLostTime=Integer.parseInt(tekst2)*1000;
        } catch (Exception ex)
        {warningLostTime=20*1000; }
        
        // Only the exact text false turns a flag off; any other stored value leaves it on.
        if (wczytaj_domyslne_ustawienia("dewatch").matches("false")) sledzi=false;
        else sledzi=true;
        
        if (wczytaj_domyslne_ustawienia("baloons").matches("false")) showBaloons=false;
        else showBaloons=true;
        
        if (wczytaj_domyslne_ustawienia("playsound").matches("false")) playSound=false;
        else playSound=true;
        
        tekst=wczytaj_domyslne_ustawienia("shdown");        
        // A shutdown or custom-command time that does not parse becomes 0.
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
        if (!sprawdzHasloBezPotwierdzania()){
            bledneHaslo();
            return;
        }
        
        BTWatchOptions12 okienkoopcji=new BTWatchOptions12(this);
        okienkoopcji.setVisible(true);
        System.out.println("koncze opcje 12");
        
    }
    
    public static void main(String args[] )   {
        try {
            // The look and feel is set before the window is built so its components pick it up; on
            // failure only a message is printed and the default stays.
            UIManager.setLookAndFeel(  UIManager.getSystemLookAndFeelClassName() );
        } catch (Exception e) {
            System.out.println( "cannot find valid uimanager class");
        }
        
        BlueWatch12 bwfrm= new BlueWatch12() ;
    }
}
