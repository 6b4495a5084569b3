/*
 * Test helpers shared by both test classes: clearing preferences and the command log, reading that
 * log, polling a condition until a deadline, running code on the event thread, and finding a
 * window once it is showing. Telefon starts a separate JVM running the phone program with a given
 * address, collects its output on a reader thread, and lets tests wait for a given text in it.
 */
package ixletia;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

/**
 * Wspolne dla testow: telefon (stubs/Telefon) jako osobny proces, czekanie na okna i na warunki,
 * dziennik polecen zapisany przez cmd.exe / rundll32.exe / shutdown.exe ze stubs/.
 */
class Pomocnik {
    
    /**
     * BLUEWATCH_LOG must be set, or new File(null) throws a NullPointerException when this class
     * loads.
     */
    static final File DZIENNIK=new File(System.getenv("BLUEWATCH_LOG"));
    
    static void wyczysc() throws Exception
    {
        Preferences.userRoot().clear();
        DZIENNIK.delete();
    }
    
    static String dziennik() throws Exception
    {
        // A missing file reads as "", the same as a run that started no command.
        return DZIENNIK.exists() ? new String(Files.readAllBytes(DZIENNIK.toPath())) : "";
    }
    
    static void czekaj(Callable<Boolean> warunek, int sekund) throws Exception
    {
        // The deadline is in milliseconds; the long literal makes the multiplication happen in
        // long.
        long koniec=System.currentTimeMillis()+sekund*1000L;
        while (!warunek.call())
        {
            // The condition is checked before any sleep and then every 100 ms; once the deadline
            // has passed, the test fails with an AssertionError.
            if (System.currentTimeMillis()>koniec) throw new AssertionError("timed out");
            Thread.sleep(100);
        }
    }
    
    static void naEdt(Runnable r) throws Exception
    {
        // Blocks until r has finished on the event thread, so what it did is visible to the
        // assertions that follow.
        SwingUtilities.invokeAndWait(r);
    }
    
    // pokazane okno danej klasy, na ktore czeka sie do 10 s
    static <T extends Window> T okno(final Class<T> klasa) throws Exception
    {
        final Window znalezione[]=new Window[1];
        czekaj(new Callable<Boolean>() {
            public Boolean call() {
                // If several windows match, the last one in getWindows order is returned.
                for (Window w : Window.getWindows()) if (klasa.isInstance(w) && w.isShowing()) znalezione[0]=w;
                return znalezione[0]!=null;
            }
        }, 10);
        return klasa.cast(znalezione[0]);
    }
    
    // otworzOpcje blokuje do zamkniecia modalnego okna, wiec w osobnym watku
    static Thread otworzOpcjeWTle(final BlueWatch11 okno)
    {
        Thread t=new Thread() {
            // otworzOpcje blocks until the modal dialog closes, so it runs here while the test
            // thread operates the dialog.
            public void run() { okno.otworzOpcje(); }
        };
        t.start();
        return t;
    }
    
    static void zamknij(BlueWatch11 okno)
    {
        // Stops tracking before disposing, so the search does not keep running into the next test.
        okno.szukacz.przerwijSzukanie();
        okno.dispose();
    }
    
    /**
     * Telefon o podanym adresie dolacza do emulatora tego procesu testow, ktory musi juz dzialac
     * (tworzy go pierwsze okno BlueWatch).
     */
    static class Telefon {
        Process proces;
        final StringBuffer wyjscie=new StringBuffer();
        
        Telefon(String adres) throws Exception
        {
            // Uses Surefire's test class path when it is set, otherwise the JVM's own, so the
            // child process can find Telefon and the Bluetooth library.
            String cp=System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            proces=new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "-Dbluecove.deviceAddress="+adres,
                    "-cp", cp, "Telefon").redirectErrorStream(true).start();
            new Thread() {
                public void run() {
                    try {
                        BufferedReader r=new BufferedReader(new InputStreamReader(proces.getInputStream()));
                        // StringBuffer is synchronized, so this thread can append while tests
                        // search it with indexOf.
                        for (String linia; (linia=r.readLine())!=null; ) wyjscie.append(linia).append('\n');
                    } catch (Exception ex) {}
                }
            }.start();
            // The constructor returns only once the phone accepts connections, or it fails after
            // 20 s.
            czekajNa("czeka na polaczenia", 20);
        }
        
        void czekajNa(final String tekst, int sekund) throws Exception
        {
            czekaj(new Callable<Boolean>() {
                public Boolean call() { return wyjscie.indexOf(tekst)>=0; }
            }, sekund);
        }
        
        void zatrzymaj() throws Exception
        {
            // destroy followed by waitFor makes sure the process has ended before the test goes
            // on.
            proces.destroy();
            proces.waitFor();
        }
    }
}
