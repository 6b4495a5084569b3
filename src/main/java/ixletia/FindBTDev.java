/*
 * Finds nearby Bluetooth devices, watches one chosen address and serves the found devices to a
 * Swing combo box. An inquiry fills listaUrzadzen and urzadzenie slot by slot; inquiryCompleted
 * names them and, when the watched address is present, searches its services, with szukajSerwisow
 * waiting on this object until a discovery callback calls notifyAll. wlaczSledzenie starts a
 * thread that runs that search once, connects to the first service record and then probes the link
 * every 600 ms, refreshing the last-seen time on each good write. The inquiring and szukaj flags
 * are shared between callers, callbacks and that thread.
 */
package ixletia;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;


/**
 * Klasa wyszukiwania i sledzenia urzadzen Bluetooth
 */
public class FindBTDev implements DiscoveryListener, ComboBoxModel
{
    // UUID szukanego serwisu
    
    public static final UUID uuid = new UUID("0003", true);
    
    /**
     * Sizes both device arrays; the service record array is sized separately to 100.
     */
    final int MAX_URZADZEN=200;
    
    
    /**
     * Volatile because it is set by the discovery callback and polled by findDevices and
     * sprawdzCzyJest on other threads.
     */
    volatile boolean inquiring; // czy wyszukuje urzadzen
    boolean serviceSearch=true;
    boolean pytajOFriendly=false; //sprawdzac nazwe urzadzenia podczas skanowania urzadzeń
    boolean autoryzujPolaczenie=false;
    boolean szyfrujPolaczenie=false;
    
    /**
     * Parallel to listaUrzadzen: slot i describes the same device in both arrays.
     */
    BTUrzadzenie urzadzenie[];  // lista urzadzen
    int ileUrzadzen=0;          // ile urzadzen widac dla tego urzadzenia w sieci
    int ileSerwisow=0;
    int transID=0;
    
    LocalDevice lokalneUrzadzenie=null;       // lokalny moduł bluetooth
    
    /**
     * Copy of ileUrzadzen taken when an inquiry completes, so it stays steady while a new inquiry
     * resets the live count.
     */
    int znalezione=0;
    volatile boolean szukaj; // czy sledzic
    /**
     * Index into urzadzenie of the combo box selection; starts at 0.
     */
    int wybrane;
    
    
    /**
     * Milliseconds since the epoch of the last confirmed contact, read by callers through
     * podajKiedyWidziany.
     */
    long kiedyOstatnioWidziany=0;
    
    // adres sledzonego urzadzenia
    String sledzonyAdres="";
    
    // podajKiedyWidziany() zwraca informacje o tym kiedy ostatnio widziano urzadzenie
    // sledzonyAdres jest adresem poszukiwanego urzadzenia
    // ustawWlasnieZobaczylem() przekazuje informacje ze widziano urzadzenie
    // ustawWlasnieZgubilem() przekazuje informacje o tym ze zgubiono urzadzenie
    
    // lista wszystkich znalezionych urzadzen w sieci BT
    RemoteDevice listaUrzadzen[];
    /**
     * Set from a discovery match, from inquiryCompleted or from the cached-device list; all
     * connection steps skip work while it is null.
     */
    RemoteDevice obserwowany=null; // obserwowane urzadzenie 
    
    
    /**
     * Only records[0] is ever used to open a connection.
     */
    ServiceRecord records[]; 
    StreamConnection conn;
    DataOutputStream dostream; // strumien sond, otwierany raz na polaczenie
        
    // find the local bluetooth mobule
    public FindBTDev()
    {   
        // Every slot is pre-filled so deviceDiscovered and inquiryCompleted can call setters
        // without null checks.
        urzadzenie= new BTUrzadzenie[MAX_URZADZEN];
        listaUrzadzen=new RemoteDevice[MAX_URZADZEN];
        
        // Starting the clock at construction keeps elapsed time small before the first sighting.
        kiedyOstatnioWidziany=System.currentTimeMillis();
        for (int i=0;i<MAX_URZADZEN;i++)
        {
            urzadzenie[i]=new BTUrzadzenie();
        }
        records= new ServiceRecord[100];
         
        try {
            // On failure lokalneUrzadzenie stays null; the other methods call
            // LocalDevice.getLocalDevice() afresh instead of using this field.
            lokalneUrzadzenie= LocalDevice.getLocalDevice();
        } catch (BluetoothStateException e){
             System.err.println("Cannot get local device: " + e);
        }
        
        
    }
    
    public boolean widzeLokalneUrzedzenie()
    {
        
        try{
        System.out.println("Local btaddr is "+LocalDevice.getLocalDevice().getBluetoothAddress());
        
        if ( (LocalDevice.getLocalDevice().getBluetoothAddress()).matches("000000000000")) return false;
        else return true;
        
        } catch (BluetoothStateException SE)
        {
            System.err.println("Cannot find LocalDevice "+SE);
            // An unreachable Bluetooth stack is reported as no local device.
            return false;
        }
        
        
    }
    
    public boolean startInquiry()
    {
        
        // Resetting the count makes new results overwrite slots from 0; stale entries beyond the
        // new count are hidden by getSize.
        ileUrzadzen=0;
        
        try {
            LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC,
                                                                            this);
        } catch (BluetoothStateException bse) {
            System.err.println("Cannot start inquiry: " + bse);
            return false;
        }
        // Cleared only by inquiryCompleted, which ends the polling in findDevices.
        inquiring = true;
        
        return true;
     }
    
    
     public void deviceDiscovered(RemoteDevice foundDevice, DeviceClass deviceClass) {
         StringBuffer buffer = new StringBuffer();
         // Stores at the current count with no bound check, so more than MAX_URZADZEN results in
         // one inquiry would overflow the arrays.
         listaUrzadzen[ileUrzadzen]=foundDevice;
         urzadzenie[ileUrzadzen].setAddress(foundDevice.getBluetoothAddress());
         urzadzenie[ileUrzadzen].setDeviceClass(deviceClass.toString());
        
         System.out.println(ileUrzadzen+" Found " + foundDevice.getBluetoothAddress() + " : " + buffer+" : "+deviceClass);
         // sledzonyAdres is used as a regular expression that must match the whole address; a
         // plain hex address matches only itself.
         if (urzadzenie[ileUrzadzen].getAddress().matches(sledzonyAdres)){
             obserwowany=listaUrzadzen[ileUrzadzen];
            try {
                // In the JSR-82 API a cancelled inquiry still ends with inquiryCompleted, which
                // then names the devices and starts the service search.
                LocalDevice.getLocalDevice().getDiscoveryAgent().cancelInquiry(this);
                System.out.println("Przerywam szukanie urzadzen");
            } catch (BluetoothStateException bse) {
                System.err.println("Cannot cancetl inquiry: " + bse);
                // Returning here skips the increment, so this device is not counted and its slot
                // is reused by the next result.
                return;
            }
            
                        
         }
     ileUrzadzen++;
    }
    
    
    public void findDevices() {
        
        // Blocks the calling thread, polling every 200 ms, until the inquiry completes; returns at
        // once if it could not start.
        if (!startInquiry()) return;
        
        while (inquiring) {
            try { Thread.sleep(200); } catch (Exception e) {}
        }
        
        
    }
       
    /**
     * Synchronized so it can run while szukajSerwisow waits, since wait releases this object's
     * monitor.
     */
    public synchronized void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
        
        for (int i = 0; i< servRecord.length; i++) {
            // Each batch is copied from index 0 and ileSerwisow ends as the last index, not the
            // count: two records leave it at 1.
            records[i]=servRecord[i];  
            ileSerwisow=i;
            notifyAll();
                        
        } // endfor
    }
    
     public synchronized void serviceSearchCompleted(int transID, int respCode) {
         System.out.println("Service Search completed: " + respCode+"  "+1);
         serviceSearch=false;
         // Notifying here ends the wait even when no matching service was found, leaving
         // records[0] as it was.
         notifyAll();
    }
    
   // describe the inquiry
     public synchronized void inquiryCompleted(int discType)
     {
         
        znalezione=ileUrzadzen;
        System.out.println("inqCompleted  urzadzen "+ileUrzadzen);
        
        for (int pos=0; pos<ileUrzadzen; pos++) {
            String name;
            // Asking the remote device for its name is done only when enabled; otherwise names are
            // Device 0, Device 1 and so on.
            if (pytajOFriendly){
            try
            {
               name = listaUrzadzen[pos].getFriendlyName(true);
            } catch (IOException ex)
            {
                name = "unknown device";
            }
            }
            else name="Device "+pos;
            
            // An empty name falls back to the device class text.
            if (name.matches("")) urzadzenie[pos].setFriendlyName(urzadzenie[pos].getDeviceClass());
            else urzadzenie[pos].setFriendlyName(name);
            notifyAll();
            if(urzadzenie[pos].getAddress().matches(sledzonyAdres)){
                obserwowany=listaUrzadzen[pos];
                // Called while holding this object's lock; the reentrant monitor lets
                // szukajSerwisow enter, and its wait lets the service callbacks in.
                szukajSerwisow(obserwowany);
                // Devices after the match keep an empty name, so their toString shows the address.
                break; //przerywam pętle bo znalzłem to co szukam
            }
            
        } //end-for
        // dopiero po nazwach i szukaniu serwisow, zeby watek sledzenia nie szukal ich drugi raz
        inquiring = false;

     }
     
     public void ustawWlasnieZobaczylem()
     {
         kiedyOstatnioWidziany=System.currentTimeMillis();
     }
     
     // ustawia autoryzacje nawiazywania polaczen
     public void ustawAutoryzacje(boolean szyfruj, boolean autoryzuj)
     {
         System.out.println(" USTAWIAM AUTORYZACJE szyfrowanie: "+szyfruj+ " autoryzacja:"+autoryzuj);
         szyfrujPolaczenie=szyfruj;
         autoryzujPolaczenie=autoryzuj;
         
     }
     
     /**
      * Only closes the link; kiedyOstatnioWidziany is left alone, so the time since the last
      * sighting keeps growing.
      */
     public void ustawWlasnieZgubilem()
     {
         zamknijPolaczenie();
     } 
     
     /**
      * The parameter shadows the field of the same name; callers pass the field itself.
      */
     public synchronized void szukajSerwisow(RemoteDevice obserwowany)
     {
         serviceSearch=true;
        System.out.print("szukamSerwisow: ... ");

       try{
           
           // A null attribute set asks for the default attributes only, and the single UUID
           // restricts results to that service.
           transID=LocalDevice.getLocalDevice().getDiscoveryAgent(). 
                        searchServices( null,
                        new UUID[]{uuid},
                        obserwowany, this );  
        
            try {
                
              // One wait with no timeout and no loop: it returns at the first notifyAll from
              // either service callback.
              wait();  System.out.println("koniec szukania." );
              
            }  catch (Exception ex){};  

            } catch (BluetoothStateException e)
      {
          // If the search cannot start, the method returns without waiting.
          e.printStackTrace();
      }
               
        
    }
     
     
     // inicjacja pierwszego polaczenia
     public boolean pierwszePolaczenie()
     {
        System.out.println("Pierwsze polaczenie: ");
        RemoteDevice[] cache;
        // get devices from cache
        try {
            // CACHED lists devices the stack already knows, letting a connection skip a fresh
            // inquiry.
            cache = LocalDevice.getLocalDevice().getDiscoveryAgent().retrieveDevices(DiscoveryAgent.CACHED);
            
        } catch (BluetoothStateException e) {
            System.err.println("Cannot start first connection: " + e);
            return false;
        }
        
        if (cache==null)
            {
                System.out.println("Cache pusty. Inquiry.");
                // false tells the caller to run an inquiry instead.
                return false;
            }
          else {
              // cache nie jest pusty trzeba znalezc urzadzenie
              for (int i=0; i<cache.length; i++)
                {
                    if( cache[i].getBluetoothAddress().matches(sledzonyAdres))
                    {
                        System.out.println("korzystam z cache. bez inquiry");
                        obserwowany=cache[i];
                        szukajSerwisow(obserwowany);
                        break;
                    } 
                }// for
                
              // true means the cache existed, not that the watched address was in it.
              return true;
              
              
            
          }
           
         
     }
     
     // tworzenie polaczenia z obserwowanym
     public void utworzPolaczenie()
     {
        System.out.println(" utworzPolaczenie: ");
        
        System.out.print("utworzPolaczenie: obserwowoany "+obserwowany+" records "+records[0]);
        // jeśli nie znasz usługi 
        if ( obserwowany!=null && records[0]==null) szukajSerwisow(obserwowany);
        
        // znasz obserwowany, znasz usługi
        if (obserwowany!=null && records[0]!=null) {
                    ServiceRecord service = records[0];
                                
                    // An open connection is kept as is; the whole method does nothing while one
                    // exists.
                    if (conn != null) return;
                    
                    System.out.print("Sprawdzam polaczenie szyfrowane: "+szyfrujPolaczenie+" autoryzuj: "+autoryzujPolaczenie);
                    // otworz polaczenie 
                    try
                    {  
                        // At most one of the three opens: encryption wins over authorization, e.g.
                        // szyfruj true and autoryzuj false gives AUTHENTICATE_ENCRYPT;
                        // mustBeMaster is false.
                        if (szyfrujPolaczenie) { conn = (StreamConnection) Connector.open(service.getConnectionURL(ServiceRecord.AUTHENTICATE_ENCRYPT,false)); System.out.println("polaczenie szyfrowane"); }
                        if (autoryzujPolaczenie && !szyfrujPolaczenie) { conn = (StreamConnection) Connector.open(service.getConnectionURL(ServiceRecord.AUTHENTICATE_NOENCRYPT,false)); System.out.println("polaczenie autoryzowane"); }
                        if (!autoryzujPolaczenie && !szyfrujPolaczenie) { conn = (StreamConnection) Connector.open(service.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT,false)); System.out.println("polaczenie bez zabezpieczen"); }
                    }catch(IOException err)
                    { err.printStackTrace(); System.out.println("Nie udało sie zalozyc polaczenia:"); }
                    // A new connection counts as a sighting.
                    if (conn!=null)
                    {
                        ustawWlasnieZobaczylem();
                        System.out.println("utworzPolaczenie: OK");
                                             
                    }

        } // if obserwowany
        
     }
     
     public void zamknijPolaczenie()
     {
       // close connection
            try {
                // The stream closes before its connection, and each is nulled so the next probe or
                // utworzPolaczenie rebuilds them.
                if (dostream != null) dostream.close();
                dostream = null;
                if (conn != null) conn.close();
                conn = null;
                
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            System.out.println("zamykam polaczenie");
     }
     
     // zwraca true, gdy trwa szukanie urzadzen
     public boolean trwaOdpytywanie()
     {
        
       return inquiring; 
       
    }
    
    public int ileZnalezionych()
    {
        return znalezione;
    }
        
    public void ustawSledzonyAdres(String adres)
    {
    
        // The copy is later used as a regular expression in matches.
        sledzonyAdres=new String(adres);
        System.out.println("Ustawiam adres do sledzenia:"+sledzonyAdres);
        
    }
    
    public void ustawPytajOFriendly(boolean wartosc)
    {
        pytajOFriendly=wartosc;
    }
    
    public long podajKiedyWidziany()
    {
        return kiedyOstatnioWidziany;
    }
    
    // funkcja włączania sledzenia
    public void wlaczSledzenie()
    {
     // szukaj is set before the thread starts so its loop runs, and the clock reset makes elapsed
     // time start from zero.
     szukaj=true;
     kiedyOstatnioWidziany=System.currentTimeMillis();       
     Thread sledzenie = new Thread("sledzenie")
     {
            public void run() {
           
            // przeszukaj tylko raz
            findDevices();
            // utworz pierwsze polaczenie
            utworzPolaczenie();
            // jeśli nie ma polaczenia, to utworz nowe i zobaczymy co dalej
                    
            while ( szukaj  )
            {
               // Each pass either probes the open link or tries to rebuild it.
               sprawdzCzyJest();
                
                // czekaj 
                try {
                  Thread.sleep(600);  
                  }  catch (Exception ex){}  
             }
            // zamyka polaczenie otwarte juz po przerwaniu sledzenia
            if (!szukaj) zamknijPolaczenie();
            }
     };
        
    sledzenie.start();
    }
    
    public void przerwijSzukanie()
    {
        szukaj=false;
        System.out.println("Przerywam szukanie");
        // Closes at once instead of waiting up to 600 ms for the thread to notice szukaj is false.
        zamknijPolaczenie();
    }
    
    
    public boolean czySzuka()
    {
        return szukaj;
    }
     
    // zapamietywanie opcji sledzenia
    void zapamietaj_domyslne_ustawienia( String key, String value)
    {
        // Values go straight into the user root node, not a per-package node.
        Preferences myPrefs = Preferences.userRoot();
        myPrefs.put(key, value);
    }
    
    public Object getSelectedItem() {
        return urzadzenie[wybrane];
    }
    
    
    /**
     * Listeners are not stored, so a combo box is never told the list changed and must be
     * refreshed by its owner.
     */
    public void addListDataListener(ListDataListener l){
        
    }
    
    
    public void setSelectedItem(Object anObject)
    {
        
       // Throws ClassCastException for anything but a BTUrzadzenie; the last slot whose address
       // matches wins, and no match leaves wybrane unchanged.
       BTUrzadzenie bt=(BTUrzadzenie) anObject; 
        int i;
       
        for (i=0; i<ileUrzadzen; i++)
        {
            if (bt.getAddress().matches(urzadzenie[i].getAddress()))
            {
                wybrane=i;
            }
        }
       
    }
    
    /**
    * wstępne testowanie połączenia
    */
    public void sprawdzCzyJest() {
        
        // No probing or reconnecting while an inquiry is running.
        if (inquiring) return; // nie czas sprawdzać
        
                
        if (conn != null && obserwowany !=null){
                          
                if (conn != null){
                   
                    try {
                           // The output stream is opened lazily once per connection and reused by
                           // later probes.
                           if (dostream == null) dostream = new DataOutputStream(conn.openOutputStream());
                           // writeUTF sends a 2-byte length and the one-byte space, 3 bytes per
                           // probe.
                           dostream.writeUTF(" ");   // wyslij spacje
                           dostream.flush();
                           ustawWlasnieZobaczylem();
                       } catch (IOException ex) {
                           ex.printStackTrace();
                           // A failed write is treated as losing the device and closes the link.
                           ustawWlasnieZgubilem();
                      }
                    } else System.out.println("nie ma połaczenia, wiec jak mam sprawdzic! %$*&");
                
             return;
     }
        
     if (obserwowany==null){
           // Runs a blocking inquiry, which may set obserwowany through the discovery callbacks.
           findDevices();
           System.err.println("sprawdzCzyJest: niezdefiniowany obserwowany");
     }       
        
     if (conn==null)
     {
         System.err.println("sprawdzCzyJest:  nie ma polaczenia");
         // Called even if obserwowany is still null, in which case it does nothing.
         utworzPolaczenie();
     }
     
     return;
        
     
    }
    
    
    
    // zwraca obiket
    public BTUrzadzenie getElementAt( int index)
    {
        return urzadzenie[index];
    }
    
    // zwraca liczbe elementow
    public int getSize()
    {
     // Count from the latest inquiry; it drops to 0 as soon as a new inquiry starts.
     return ileUrzadzen;   
    }
    
    
    public void removeListDataListener(ListDataListener l) {}
    
}
