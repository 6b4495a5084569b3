/*
 * Tests the main window: how each edition reads stored settings and replaces missing or invalid
 * ones, the order in which actions fire once each when a tracked phone goes away, the password
 * check before options open, and the buy action. Commands the program starts are checked through
 * the log that Pomocnik reads.
 */
package ixletia;

import static ixletia.Pomocnik.*;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.Before;
import org.junit.Test;

public class BlueWatch11Test {
    
    Preferences ustawienia=Preferences.userRoot();
    
    @Before
    public void przygotuj() throws Exception
    {
        wyczysc();
    }
    
    @Test
    public void odczytUstawienWObuWersjach() throws Exception
    {
        // A 30 s lock, a non-numeric warning time and a 4 s command time; the assertions expect
        // the bad value replaced by 20000 ms and the missing shutdown time read as 0.
        ustawienia.put("delock", "30");
        ustawienia.put("dewar", "abc");
        ustawienia.put("ctime", "4");
        BlueWatch11 okno=new BlueWatch12();
        assertEquals(30000, okno.maxLostTime);
        assertEquals(20000, okno.warningLostTime);
        assertEquals(4000, okno.maxCustTime);
        assertEquals(0, okno.maxShTime);
        assertTrue(okno.sledzi);
        zamknij(okno);
        
        // Cleared so the Pro window reads only dewatch, and its own defaults fill the rest.
        ustawienia.clear();
        ustawienia.put("dewatch", "false");
        okno=new BlueWatchPro12();
        assertEquals(10000, okno.maxLostTime);
        assertEquals(2000, okno.warningLostTime);
        assertFalse(okno.sledzi);
        zamknij(okno);
        
        // Preferences are not cleared here, so dewatch false still applies and the label reports
        // watching off.
        okno=new BlueWatch12();
        assertEquals(50000, okno.maxLostTime);
        assertEquals("Watching is off", okno.jLstan.getText());
        zamknij(okno);
    }
    
    @Test
    public void zgubienieTelefonuUruchamiaAkcjeRazPoKolei() throws Exception
    {
        // Warning after 1 s, command after 6 s, lock after 8 s and no shutdown time, so the
        // command and lock should run and shutdown should not.
        ustawienia.put("deaddr", "0B1000000011");
        ustawienia.put("dewar", "1");
        ustawienia.put("ctime", "6");
        ustawienia.put("ccmd", "cmd.exe /C wlasna");
        ustawienia.put("delock", "8");
        javax.bluetooth.LocalDevice.getLocalDevice(); // emulator tego procesu, do ktorego dolacza telefon
        Telefon telefon=new Telefon("0B1000000011");
        final BlueWatch11 okno=new BlueWatch12();
        try {
            telefon.czekajNa("sonda", 30);
            // While the phone is running, the device counts as seen within the last 2 s and no
            // command has been logged yet.
            Thread.sleep(2000);
            assertTrue(System.currentTimeMillis()-okno.szukacz.podajKiedyWidziany()<2000);
            assertTrue(okno.jLstan.getText().startsWith("Watching 0B1000000011: last seen"));
            assertEquals("", dziennik());
            String tel=telefon.wyjscie.toString();
            // Several probes over a single connection that was never closed.
            assertTrue(tel.indexOf("sonda")<tel.lastIndexOf("sonda")); // kilka sond
            assertFalse(tel.contains("polaczenie zamkniete")); // na jednym polaczeniu
        } finally {
            // Stopping the phone takes it out of reach, and the absence is counted from its last
            // sighting.
            telefon.zatrzymaj();
        }
        
        czekaj(new Callable<Boolean>() {
            public Boolean call() throws Exception { return dziennik().contains("rundll32"); }
        }, 30);
        assertTrue(okno.ostrzezono);
        // The extra 2.5 s shows that nothing repeats: the log holds the command and the lock once
        // each, the command first because its limit is shorter.
        Thread.sleep(2500);
        assertEquals("cmd.exe /C wlasna\nrundll32.exe user32.dll,LockWorkStation\n", dziennik());
        zamknij(okno);
    }
    
    @Test
    public void bledneHasloNieOtwieraOpcji() throws Exception
    {
        ustawienia.put("depas", "tajne");
        final boolean odmowa[]=new boolean[1];
        // The anonymous subclass records the wrong-password report instead of showing a message
        // box.
        final BlueWatch11 okno=new BlueWatch12() {
            void bledneHaslo() { odmowa[0]=true; }
        };
        Thread watek=otworzOpcjeWTle(okno);
        // The first showing JDialog is the password question; the options dialog could appear only
        // after a correct password.
        final JDialog pytanie=okno(JDialog.class);
        naEdt(new Runnable() {
            public void run() {
                // Finds the password field and the OK button inside the option pane.
                szukaj(pytanie, JPasswordField.class, null).setText("zle");
                szukaj(pytanie, JButton.class, "OK").doClick();
            }
        });
        watek.join(5000);
        assertTrue(odmowa[0]);
        // No options dialog exists anywhere after the wrong password.
        for (java.awt.Window w : java.awt.Window.getWindows()) assertFalse(w instanceof BTWatchOptions12);
        zamknij(okno);
    }
    
    @Test
    public void kupnoOtwieraStroneSwojejWersji() throws Exception
    {
        BlueWatch11 okno=new BlueWatch12();
        okno.otworzBuy();
        BlueWatch11 pro=new BlueWatchPro12();
        pro.otworzBuy();
        // Waits for two log lines, one for each edition.
        czekaj(new Callable<Boolean>() {
            public Boolean call() throws Exception { return dziennik().split("\n").length==2; }
        }, 10);
        assertTrue(dziennik().contains("cmd.exe /C START http://www.shop.example/buy12.html\n"));
        assertTrue(dziennik().contains("cmd.exe /C START http://www.shop.example/buy12pro.html\n"));
        zamknij(okno);
        zamknij(pro);
    }
    
    // pierwszy skladnik danej klasy (i z danym napisem na przycisku) w oknie
    static <T> T szukaj(java.awt.Container c, Class<T> klasa, String napis)
    {
        for (java.awt.Component k : c.getComponents())
        {
            if (klasa.isInstance(k) && (napis==null || napis.equals(((JButton) k).getText()))) return klasa.cast(k);
            if (k instanceof java.awt.Container) { T t=szukaj((java.awt.Container) k, klasa, napis); if (t!=null) return t; }
        }
        return null;
    }
}
