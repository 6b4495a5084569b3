/*
 * Builds the modal options dialog that edits the main window's settings and lets the user search
 * for a device to watch. The constructor copies the window's current values into the fields,
 * turning millisecond times into whole seconds. It uses the window's FindBTDev as the combo box
 * model, so the device list and the selection live in that object. Search starts an inquiry plus a
 * polling timer that refreshes the list once the inquiry ends. OK stores every field through
 * FindBTDev, then makes the window reread the settings and restart watching before the dialog
 * closes, while Cancel only disposes it.
 */
package ixletia;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Okno opcji: wyszukanie i wybor sledzonego urzadzenia oraz ustawienia. Konstruktor buduje okno,
 * nie pokazuje go.
 */
public class BTWatchOptions12 extends JDialog {
    
    /**
     * Owner window that seeds the fields and, after OK, rereads the settings and restarts
     * tracking.
     */
    BlueWatch11 okno;
    /**
     * Same object as okno.szukacz; it serves both as the combo box model and as the place where
     * settings are saved.
     */
    FindBTDev szukacz;
    
    /**
     * Two columns, so the components added below pair up as label and field row by row, and
     * subclasses append further rows to it.
     */
    JPanel jPpola=new JPanel(new GridLayout(0, 2, 5, 5));
    JComboBox jCBurzadzenia;
    JButton jBszukaj=new JButton("Search");
    JLabel jLwynik=new JLabel(" ");
    JTextField jTFblokada, jTFostrzezenie, jTFwylaczenie, jTFczasKomendy, jTFkomenda;
    JPasswordField jPFhaslo;
    JCheckBox jCBsledz=new JCheckBox("Watch");
    JCheckBox jCBdymki=new JCheckBox("Show balloons");
    JCheckBox jCBdzwiek=new JCheckBox("Play sound");
    JButton jBok=new JButton("OK");
    JButton jBanuluj=new JButton("Cancel");
    
    /**
     * Polls every 300 ms while a search runs; Search starts it and it stops itself once the
     * inquiry has ended.
     */
    Timer zegar;
    /**
     * Only when this is true does OK save the selected device, so confirming without a search
     * keeps the stored address and name.
     */
    boolean szukano=false; // czy w tym oknie szukano urzadzen
    
    public BTWatchOptions12(final BlueWatch11 okno) {
        // Modal with okno as owner, so whoever shows it is blocked until it is disposed.
        super(okno, "Options", true);
        this.okno=okno;
        szukacz=okno.szukacz;
        
        jCBurzadzenia=new JComboBox(szukacz);
        // Stored times are milliseconds and the fields show seconds; integer division drops the
        // remainder, so 7500 ms shows as 7.
        jTFblokada=new JTextField(""+okno.maxLostTime/1000);
        jTFostrzezenie=new JTextField(""+okno.warningLostTime/1000);
        jTFwylaczenie=new JTextField(""+okno.maxShTime/1000);
        jTFczasKomendy=new JTextField(""+okno.maxCustTime/1000);
        jTFkomenda=new JTextField(okno.customcmd);
        jPFhaslo=new JPasswordField(okno.hasloPolaczenia);
        jCBsledz.setSelected(okno.sledzi);
        jCBdymki.setSelected(okno.showBaloons);
        jCBdzwiek.setSelected(okno.playSound);
        
        jPpola.add(new JLabel("Device")); jPpola.add(jCBurzadzenia);
        jPpola.add(jBszukaj); jPpola.add(jLwynik);
        jPpola.add(new JLabel("Lock after (s)")); jPpola.add(jTFblokada);
        jPpola.add(new JLabel("Warn after (s)")); jPpola.add(jTFostrzezenie);
        jPpola.add(new JLabel("Shut down after (s, 0 = never)")); jPpola.add(jTFwylaczenie);
        jPpola.add(new JLabel("Run command after (s, 0 = never)")); jPpola.add(jTFczasKomendy);
        jPpola.add(new JLabel("Command")); jPpola.add(jTFkomenda);
        jPpola.add(new JLabel("Password")); jPpola.add(jPFhaslo);
        jPpola.add(jCBsledz); jPpola.add(jCBdymki);
        // An empty label fills the second column, so rows added later by a subclass start on a new
        // row.
        jPpola.add(jCBdzwiek); jPpola.add(new JLabel());
        
        JPanel jPprzyciski=new JPanel();
        jPprzyciski.add(jBok);
        jPprzyciski.add(jBanuluj);
        getContentPane().add(jPpola, BorderLayout.CENTER);
        getContentPane().add(jPprzyciski, BorderLayout.SOUTH);
        
        // FindBTDev nie zapamietuje sluchaczy, wiec po wyszukaniu lista jest odswiezana tutaj
        zegar=new Timer(300, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // While the inquiry is still running nothing changes; the timer fires again 300 ms
                // later.
                if (szukacz.trwaOdpytywanie()) return;
                zegar.stop();
                jLwynik.setText("Found "+szukacz.ileZnalezionych()+" devices");
                // Switching to an empty model and back makes the combo box take up szukacz again
                // as a new model, so the devices just found are shown.
                jCBurzadzenia.setModel(new DefaultComboBoxModel());
                jCBurzadzenia.setModel(szukacz);
            }
        });
        
        jBszukaj.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                szukacz.ustawPytajOFriendly(true);
                // If the inquiry cannot start, szukano stays false and the timer is not started,
                // so OK will not overwrite the saved device.
                if (!szukacz.startInquiry()) { jLwynik.setText("Cannot start the search"); return; }
                szukano=true;
                jLwynik.setText("Searching...");
                zegar.start();
            }
        });
        jBok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Order matters: the settings are saved first, then the window rereads them and
                // restarts tracking with them, and dispose releases the blocked caller last.
                zapiszUstawienia();
                okno.odczytajUstawienia();
                okno.uruchomSledzenie();
                dispose();
            }
        });
        jBanuluj.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { dispose(); }
        });
        
        pack();
        setLocationRelativeTo(okno);
    }
    
    // zapis ustawien tak jak wpisano, pola wyboru jako "true" / "false"
    void zapiszUstawienia()
    {
        // Text fields are stored exactly as typed, for example "7" for delock, which the window
        // then reads back as 7000 ms.
        szukacz.zapamietaj_domyslne_ustawienia("delock", jTFblokada.getText());
        szukacz.zapamietaj_domyslne_ustawienia("dewar", jTFostrzezenie.getText());
        szukacz.zapamietaj_domyslne_ustawienia("shdown", jTFwylaczenie.getText());
        szukacz.zapamietaj_domyslne_ustawienia("ctime", jTFczasKomendy.getText());
        szukacz.zapamietaj_domyslne_ustawienia("ccmd", jTFkomenda.getText());
        // The password is kept as a char array by the field and is turned into a String to be
        // stored.
        szukacz.zapamietaj_domyslne_ustawienia("depas", new String(jPFhaslo.getPassword()));
        szukacz.zapamietaj_domyslne_ustawienia("dewatch", ""+jCBsledz.isSelected());
        szukacz.zapamietaj_domyslne_ustawienia("baloons", ""+jCBdymki.isSelected());
        szukacz.zapamietaj_domyslne_ustawienia("playsound", ""+jCBdzwiek.isSelected());
        
        if (szukano)
        {
            // The model's selected item is the device last picked in the combo box; its address
            // and friendly name become deaddr and dename.
            BTUrzadzenie wybrane=(BTUrzadzenie) szukacz.getSelectedItem();
            szukacz.zapamietaj_domyslne_ustawienia("deaddr", wybrane.getAddress());
            szukacz.zapamietaj_domyslne_ustawienia("dename", wybrane.getFriendlyName());
        }
    }
}
