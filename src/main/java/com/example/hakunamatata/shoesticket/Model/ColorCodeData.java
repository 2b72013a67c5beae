/*
 * Holds one colour entry as three public, mutable strings; only the ID has a getter.
 */
package com.example.hakunamatata.shoesticket.Model;

/**
 * Holds a colour's ID, code and name as plain strings.
 */
public class ColorCodeData {

    public String colorID, colorCode, colorName;

    public ColorCodeData(String colorID, String colorCode, String colorName) {
        this.colorID = colorID;
        this.colorCode = colorCode;
        this.colorName = colorName;
    }

    public String getColorID() {
        return colorID;
    }
}
