/*
 * Holds one stock entry from a shoe search as ten strings, all set together in the constructor,
 * each with a getter and a setter. SearchShoeAdapter reads the shoe name, style name, quantity,
 * colour name, size and ID from it for display and clicks. The stock, style and colour codes and
 * SizeID are not read by that adapter.
 */
package com.example.hakunamatata.shoesticket.Model;

public class SearchShoeData {

    /**
     * The fields are public as well as having accessors, so other code may change them directly.
     * Even the numeric-looking Size and Quantity are Strings, so display code concatenates them
     * without conversion.
     */
    public String ID, StockCode, StyleCode,SizeID,ColorCode,ShoeName,StyleName,ColorName,Size,Quantity;

    /**
     * All ten parameters are Strings, so swapping two arguments still compiles but silently stores
     * values in the wrong fields.
     */
    public SearchShoeData(String ID, String StockCode, String StyleCode, String SizeID, String ColorCode, String ShoeName, String StyleName, String ColorName, String Size, String Quantity) {
        this.ID = ID;
        this.StockCode = StockCode;
        this.StyleCode = StyleCode;
        this.SizeID = SizeID;
        this.ColorCode = ColorCode;
        this.ShoeName = ShoeName;
        this.StyleName = StyleName;
        this.ColorName = ColorName;
        this.Size = Size;
        this.Quantity = Quantity;
    }

    /**
     * SearchShoeAdapter passes this value to its row click listener when the row is tapped.
     */
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getStockCode() {
        return StockCode;
    }

    public void setStockCode(String stockCode) {
        StockCode = stockCode;
    }

    public String getStyleCode() {
        return StyleCode;
    }

    public void setStyleCode(String styleCode) {
        StyleCode = styleCode;
    }

    public String getSizeID() {
        return SizeID;
    }

    public void setSizeID(String sizeID) {
        SizeID = sizeID;
    }

    public String getColorCode() {
        return ColorCode;
    }

    public void setColorCode(String colorCode) {
        ColorCode = colorCode;
    }

    public String getShoeName() {
        return ShoeName;
    }

    public void setShoeName(String shoeName) {
        ShoeName = shoeName;
    }

    public String getStyleName() {
        return StyleName;
    }

    public void setStyleName(String styleName) {
        StyleName = styleName;
    }

    public String getColorName() {
        return ColorName;
    }

    public void setColorName(String colorName) {
        ColorName = colorName;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    /**
     * Returned as text exactly as stored. The adapter shows it after the label "Stock available :
     * ".
     */
    public String getQuantity() {
        return Quantity;
    }

    public void setQuantity(String quantity) {
        Quantity = quantity;
    }
}
