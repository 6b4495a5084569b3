/*
 * Adds encryption and authorization checkboxes to the options dialog, seeds them from the Pro
 * window's string settings, and saves them after all of the base settings.
 */
package ixletia;

import javax.swing.JCheckBox;

/**
 * Okno opcji wersji Pro: dodatkowo zabezpieczenia polaczen.
 */
public class BTWatchProOptions12 extends BTWatchOptions12 {
    
    JCheckBox jCBszyfruj=new JCheckBox("Encrypt connection");
    JCheckBox jCBautoryzuj=new JCheckBox("Authorize connection");
    
    public BTWatchProOptions12(BlueWatchPro12 okno) {
        super(okno);
        // The window holds these as strings, so only the exact text "true" selects a box.
        jCBszyfruj.setSelected(okno.szyfrujPolaczenia.matches("true"));
        jCBautoryzuj.setSelected(okno.autoryzujPolaczenia.matches("true"));
        jPpola.add(jCBszyfruj);
        jPpola.add(jCBautoryzuj);
        // Packs again because these checkboxes are added after the base constructor has already
        // packed the dialog.
        pack();
    }
    
    void zapiszUstawienia()
    {
        super.zapiszUstawienia();
        szukacz.zapamietaj_domyslne_ustawienia("encryptconnection", ""+jCBszyfruj.isSelected());
        szukacz.zapamietaj_domyslne_ustawienia("authorizeconnection", ""+jCBautoryzuj.isSelected());
    }
}
