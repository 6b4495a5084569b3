package ixletia;

/**
 * One Bluetooth device as listed in the device combo box. All three fields start as empty strings,
 * so the getters return non-null until a setter is passed null.
 */
public class BTUrzadzenie {
    String frname="";
    String address="";
    String deviceClass="";
    
    public BTUrzadzenie()
    {
        
    }
    
    public BTUrzadzenie(String nazwa, String adres)
    {
        frname=nazwa;
        address=adres;
    }
    
    /**
     * Falls back to the address while the name is empty.
     */
    public String toString()
    {
        if ("".equals(frname)) return address;
        return frname;
    }
    
    // pobranie adresu
    public String getAddress()
    {
        return address;
    }
    
    // pobranie nazwy urzadzenia
    public String getFriendlyName()
    {
        return frname;
    }
    
    // ustawienie adresu
    public void setAddress(String addr)
    {
        address=addr;
    }
    
    // ustawienie nazwy urzadzenia
    public void setFriendlyName(String nazwa)
    {
        frname=nazwa;
    }
    
    // ustawienie klasy urzadzenia
    public void setDeviceClass( String deviceClass)
    {
        this.deviceClass=deviceClass;
    }
    
    public String getDeviceClass()
    {
        return deviceClass;
    }
        
}
