/*
 * Main window shared by both editions: it reads the settings, starts tracking the chosen address
 * through one FindBTDev, and compares once a second how long the device has gone unseen against
 * the configured limits. During each absence every limit fires once: a beep or tray balloon, a
 * workstation lock, an optional shutdown and an optional custom command, the last three as
 * external processes. When the last-seen time changes, the flags reset so the next absence can
 * fire them again. Subclasses supply how settings are read and how the options and buy actions
 * open.
 */
package ixletia;

import java.awt.BorderLayout;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.Timer;

/**
 * BlueWatch - glowne okno wspolne dla obu wersji. Konstruktor uruchamia program: wczytuje
 * ustawienia, wlacza sledzenie i co sekunde sprawdza, jak dlugo nie widac urzadzenia.
 */
public abstract class BlueWatch11 extends JFrame {
    
    JMenuBar jMenuBar1=new JMenuBar();
    JMenu jMnazwa=new JMenu();
    JMenuItem jMopcje=new JMenuItem("Options");
    JMenuItem jMbuy=new JMenuItem("Buy");
    JLabel jLstan=new JLabel(" ");
    /**
     * Null when the system tray is unsupported or adding the icon fails; balloon messages are then
     * skipped.
     */
    TrayIcon ikona=null;
    
    // wyszukiwanie i sledzenie urzadzen, takze model listy urzadzen w opcjach
    FindBTDev szukacz;
    /**
     * Checked once at start; without an adapter sprawdzStan only reports that and nothing else
     * happens.
     */
    boolean jestAdapter;
    
    /**
     * An empty address means there is nothing to track, and uruchomSledzenie then only stops the
     * search.
     */
    String adresPolaczenia="";
    String nazwaPolaczenia="";
    String hasloPolaczenia="";
    String customcmd="";
    /**
     * Kept as the stored text "true" or "false" and compared with matches when tracking starts.
     */
    String szyfrujPolaczenia="";
    String autoryzujPolaczenia="";
    
    // czasy w milisekundach
    int maxLostTime;
    int warningLostTime;
    /**
     * For the shutdown and command limits, 0 disables the action because sprawdzStan requires them
     * to be above 0; the warning and lock have no such switch.
     */
    int maxShTime;
    int maxCustTime;
    
    boolean sledzi;
    boolean showBaloons;
    boolean playSound;
    
    // co juz zrobiono podczas tego zgubienia urzadzenia
    long widzianyPrzedTem=0;
    /**
     * Each flag stops its action from repeating within one absence.
     */
    boolean ostrzezono, zablokowano, wylaczono, wykonano;
    
    public BlueWatch11() {
        jMnazwa.add(jMopcje);
        jMnazwa.add(jMbuy);
        jMenuBar1.add(jMnazwa);
        setJMenuBar(jMenuBar1);
        getContentPane().add(jLstan, BorderLayout.CENTER);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        jMopcje.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { otworzOpcje(); }
        });
        jMbuy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { otworzBuy(); }
        });
        
        if (SystemTray.isSupported())
        {
            try {
                // A blank transparent 16x16 image is enough for an icon that only carries balloon
                // messages.
                ikona=new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "BT Watcher");
                SystemTray.getSystemTray().add(ikona);
            } catch (Exception ex)
            { ikona=null; }
        }
        
        szukacz=new FindBTDev();
        jestAdapter=szukacz.widzeLokalneUrzedzenie();
        // Settings must be read before tracking starts, since uruchomSledzenie uses the address
        // and options they set.
        odczytajUstawienia();
        uruchomSledzenie();
        
        // The Swing Timer runs sprawdzStan on the event thread every 1000 ms; the direct call
        // fills the label before the first tick.
        new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) { sprawdzStan(); }
        }).start();
        sprawdzStan();
        
        setSize(460, 120);
        setVisible(true);
    }
    
    /**
     * Wlacza sledzenie od nowa wedlug ustawien; wolane takze z opcji po zapisaniu.
     */
    public void uruchomSledzenie()
    {
        // Stops any current tracking first, so each call starts over from a stopped state with the
        // current settings.
        szukacz.przerwijSzukanie();
        // matches("") is true only for the empty string, so tracking starts only when watching is
        // enabled and an address is set.
        if (sledzi && !adresPolaczenia.matches(""))
        {
            szukacz.ustawAutoryzacje(szyfrujPolaczenia.matches("true"), autoryzujPolaczenia.matches("true"));
            szukacz.ustawSledzonyAdres(adresPolaczenia);
            szukacz.wlaczSledzenie();
        }
    }
    
    /**
     * Co sekunde: opis stanu, a gdy urzadzenia nie widac dluzej niz ustawione czasy, po jednym
     * razie ostrzezenie, blokada, wylaczenie i wlasna komenda. Gdy urzadzenie znowu widac, wszystko
     * jest gotowe od nowa.
     */
    void sprawdzStan()
    {
        if (!jestAdapter) { jLstan.setText("No Bluetooth adapter found"); return; }
        if (!szukacz.czySzuka()) { jLstan.setText("Watching is off"); return; }
        
        long widziany=szukacz.podajKiedyWidziany();
        // A different last-seen time means the device was seen again, so all four flags clear and
        // each action can fire in the next absence.
        if (widziany!=widzianyPrzedTem)
        {
            widzianyPrzedTem=widziany;
            ostrzezono=zablokowano=wylaczono=wykonano=false;
        }
        // Example: warningLostTime 1000, maxCustTime 6000, maxLostTime 8000 and a sighting 8500 ms
        // ago give zgubiony 8500, so the warning and command have already fired once, the lock
        // fires now, and the label shows 8 s.
        long zgubiony=System.currentTimeMillis()-widziany;
        // Falls back to the address when no friendly name is stored.
        String nazwa=nazwaPolaczenia.matches("") ? adresPolaczenia : nazwaPolaczenia;
        jLstan.setText("Watching "+nazwa+": last seen "+zgubiony/1000+" s ago");
        
        if (zgubiony>warningLostTime && !ostrzezono)
        {
            ostrzezono=true;
            if (playSound) Toolkit.getDefaultToolkit().beep();
            if (showBaloons && ikona!=null) ikona.displayMessage("BT Watcher", nazwa+" is out of reach", TrayIcon.MessageType.WARNING);
        }
        if (zgubiony>maxLostTime && !zablokowano)
        {
            zablokowano=true;
            // Locks the workstation through rundll32; if the process cannot start, wykonaj only
            // prints the error.
            wykonaj("rundll32.exe user32.dll,LockWorkStation");
        }
        if (maxShTime>0 && zgubiony>maxShTime && !wylaczono)
        {
            wylaczono=true;
            // Immediate shutdown, reached only when a shutdown time above 0 is set.
            wykonaj("shutdown.exe -s -t 0");
        }
        if (maxCustTime>0 && zgubiony>maxCustTime && !wykonano)
        {
            wykonano=true;
            // Runs the user's command text as typed in the options.
            wykonaj(customcmd);
        }
    }
    
    void wykonaj(String cmd)
    {
        try {
            // Runtime.exec(String) splits the command on whitespace and does not wait for the
            // process; an error starting it is printed and then ignored.
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            System.out.println("Cannot run "+cmd+": "+e);
        }
    }
    
    // odczyt opcji zapisanych przez FindBTDev.zapamietaj_domyslne_ustawienia
    String wczytaj_domyslne_ustawienia(String key)
    {
        // A missing key comes back as "", so readers get an empty string for any option never
        // saved.
        return Preferences.userRoot().get(key, "");
    }
    
    /**
     * Bez hasla zawsze true; inaczej jedno pytanie o haslo, Cancel to bledne haslo.
     */
    boolean sprawdzHasloBezPotwierdzania()
    {
        // Without a stored password no question is asked.
        if (hasloPolaczenia.matches("")) return true;
        
        JPasswordField pole=new JPasswordField(15);
        int odp=JOptionPane.showConfirmDialog(this, pole, "Password", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Cancel, closing the dialog, or any other text all give false; the password must match
        // exactly.
        return odp==JOptionPane.OK_OPTION && hasloPolaczenia.equals(new String(pole.getPassword()));
    }
    
    void bledneHaslo()
    {
        JOptionPane.showMessageDialog(this, "Wrong password", "BT Watcher", JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Subclasses fill the fields above from the stored settings; the constructor calls this, and
     * so does OK in the options dialog.
     */
    public abstract void odczytajUstawienia();
    public abstract void otworzOpcje();
    public abstract void otworzBuy();
}
