/*
 * Drives the options dialog from end to end: each test opens it on a background thread, operates
 * its controls on the event thread, and checks the stored preferences and the window's state. Two
 * tests start an emulated phone process, search for it, select it and confirm, then wait for the
 * phone to report an accepted connection, plain or encrypted. The third checks that Cancel stores
 * nothing.
 */
package ixletia;

import static ixletia.Pomocnik.*;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.Test;

public class BTWatchOptions12Test {
    
    /**
     * The same user-root preferences that the program reads through wczytaj_domyslne_ustawienia.
     */
    Preferences ustawienia=Preferences.userRoot();
    
    @Before
    public void przygotuj() throws Exception
    {
        // Every test starts with no stored settings and an empty command log, so the defaults
        // apply.
        wyczysc();
    }
    
    // otwiera opcje okna, szuka urzadzen i wybiera telefon o podanym adresie
    static BTWatchOptions12 wybierzTelefon(final BlueWatch11 okno, Class<? extends BTWatchOptions12> klasa, final String adres) throws Exception
    {
        // Waits for the dialog opened by otworzOpcjeWTle to appear.
        final BTWatchOptions12 opcje=okno(klasa);
        naEdt(new Runnable() {
            public void run() { opcje.jBszukaj.doClick(); }
        });
        // Done only when the phone is in the list and the label already says Found, which means
        // the timer has also refreshed the combo box; waits up to 30 s.
        czekaj(new Callable<Boolean>() {
            public Boolean call() {
                for (int i=0; i<okno.szukacz.getSize(); i++)
                    if (okno.szukacz.getElementAt(i).getFriendlyName().equals("EmuDevice"+adres)) return opcje.jLwynik.getText().startsWith("Found");
                return false;
            }
        }, 30);
        naEdt(new Runnable() {
            public void run() {
                // Selects by the shown text, which is "EmuDevice" followed by the address.
                for (int i=0; i<opcje.jCBurzadzenia.getItemCount(); i++)
                    if (opcje.jCBurzadzenia.getItemAt(i).toString().equals("EmuDevice"+adres)) opcje.jCBurzadzenia.setSelectedIndex(i);
            }
        });
        return opcje;
    }
    
    @Test
    public void wybranyTelefonJestSledzony() throws Exception
    {
        final BlueWatch11 okno=new BlueWatch12();
        Telefon telefon=new Telefon("0B1000000012");
        try {
            // Kept so it can be joined: the thread ends once OK disposes the modal dialog.
            Thread watek=otworzOpcjeWTle(okno);
            final BTWatchOptions12 opcje=wybierzTelefon(okno, BTWatchOptions12.class, "0B1000000012");
            naEdt(new Runnable() {
                public void run() {
                    // 7 and 3 seconds must come back as 7000 and 3000 ms after the window rereads
                    // them.
                    opcje.jTFblokada.setText("7");
                    opcje.jTFostrzezenie.setText("3");
                    opcje.jBok.doClick();
                }
            });
            watek.join(5000);
            assertFalse(opcje.isShowing());
            assertEquals("0B1000000012", ustawienia.get("deaddr", ""));
            assertEquals("EmuDevice0B1000000012", ustawienia.get("dename", ""));
            assertEquals("7", ustawienia.get("delock", ""));
            assertEquals(7000, okno.maxLostTime);
            assertEquals(3000, okno.warningLostTime);
            assertTrue(okno.szukacz.czySzuka());
            // The phone printing an accepted, unencrypted connection shows that tracking really
            // started on the chosen address.
            telefon.czekajNa("polaczenie przyjete, szyfrowane: false", 30);
        } finally {
            telefon.zatrzymaj();
            zamknij(okno);
        }
    }
    
    @Test
    public void proSzyfrujePolaczenie() throws Exception
    {
        final BlueWatchPro12 okno=new BlueWatchPro12();
        Telefon telefon=new Telefon("0B1000000013");
        try {
            // No join is needed: invokeAndWait returns only after doClick has run the OK handler,
            // so the settings are already saved.
            otworzOpcjeWTle(okno);
            final BTWatchProOptions12 opcje=(BTWatchProOptions12) wybierzTelefon(okno, BTWatchProOptions12.class, "0B1000000013");
            naEdt(new Runnable() {
                public void run() {
                    opcje.jCBszyfruj.setSelected(true);
                    opcje.jBok.doClick();
                }
            });
            assertEquals("true", ustawienia.get("encryptconnection", ""));
            assertEquals("false", ustawienia.get("authorizeconnection", ""));
            assertTrue(okno.szukacz.szyfrujPolaczenie);
            telefon.czekajNa("polaczenie przyjete, szyfrowane: true", 30);
        } finally {
            telefon.zatrzymaj();
            zamknij(okno);
        }
    }
    
    @Test
    public void anulujNicNieZapisuje() throws Exception
    {
        final BlueWatch11 okno=new BlueWatch12();
        Thread watek=otworzOpcjeWTle(okno);
        final BTWatchOptions12 opcje=okno(BTWatchOptions12.class);
        naEdt(new Runnable() {
            public void run() {
                opcje.jTFblokada.setText("7");
                opcje.jBanuluj.doClick();
            }
        });
        watek.join(5000);
        assertFalse(opcje.isShowing());
        // Zero keys show that Cancel wrote nothing, not even the unchanged fields.
        assertEquals(0, ustawienia.keys().length);
        // 50000 ms is the value BlueWatch12 uses when no delock is stored.
        assertEquals(50000, okno.maxLostTime);
        zamknij(okno);
    }
}
