/*
 * Holds one style record of an ID, a style code and a style name as strings, exposed both as
 * public fields and through getters and setters.
 */
package com.example.hakunamatata.shoesticket.Model;

public class StyleCodeData {

    public String ID, StyleCode ,StyleName;

    /**
     * The order is ID, code, then name. All three are Strings, so a swapped argument compiles
     * without error.
     */
    public StyleCodeData(String ID, String styleCode, String styleName) {
        this.ID = ID;
        StyleCode = styleCode;
        StyleName = styleName;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getStyleCode() {
        return StyleCode;
    }

    public void setStyleCode(String styleCode) {
        StyleCode = styleCode;
    }

    public String getStyleName() {
        return StyleName;
    }

    public void setStyleName(String styleName) {
        StyleName = styleName;
    }
}
