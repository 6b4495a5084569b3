import java.io.DataInputStream;
import java.io.IOException;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Stand-in for the watched phone (see README): a JSR-82 program on BlueCove's emulator. It joins
 * the emulator hosted by the running BT Watcher (or its tests) on this machine, takes a fixed
 * address (bluecove.deviceAddress, 0B1000000099 unless set), is discoverable, offers one btspp
 * service and prints each probe that it reads. Stopping it takes the phone out of reach.
 */
public class Telefon {

    public static void main(String args[]) throws IOException
    {
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistry", "false");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        if (System.getProperty("bluecove.deviceAddress")==null) System.setProperty("bluecove.deviceAddress", "0B1000000099");
        
        LocalDevice lokalny=LocalDevice.getLocalDevice();
        lokalny.setDiscoverable(DiscoveryAgent.GIAC);
        // kazdy rekord btspp zawiera UUID 0x0003 (RFCOMM), ktorego szuka FindBTDev
        StreamConnectionNotifier serwis=(StreamConnectionNotifier) Connector.open("btspp://localhost:"+new UUID(0x1101)+";name=Telefon");
        System.out.println("Telefon "+lokalny.getBluetoothAddress()+" ("+lokalny.getFriendlyName()+") czeka na polaczenia");
        
        while (true)
        {
            final StreamConnection polaczenie=serwis.acceptAndOpen();
            System.out.println("polaczenie przyjete, szyfrowane: "+RemoteDevice.getRemoteDevice(polaczenie).isEncrypted());
            new Thread("polaczenie")
            {
                public void run() {
                    try {
                        DataInputStream wejscie=polaczenie.openDataInputStream();
                        while (true) System.out.println("sonda: '"+wejscie.readUTF()+"'");
                    } catch (IOException ex)
                    { System.out.println("polaczenie zamkniete: "+ex.getMessage()); }
                }
            }.start();
        }
    }
}
