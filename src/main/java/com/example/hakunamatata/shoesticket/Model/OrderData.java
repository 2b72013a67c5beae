/*
 * Holds one order ticket as eighteen public String fields, set through one positional constructor.
 * Getters cover the values read from outside. Only the four display fields (background, gone and
 * button colour, and next stage) have setters, so those can change after construction without
 * direct field access.
 */
package com.example.hakunamatata.shoesticket.Model;

/**
 * One order ticket as the server sends it; every field is kept as a String.
 */
public class OrderData {

    /**
     * The field names follow the keys in the server's ticket JSON, such as TicketID, EmployeeID
     * and CustomerName, which is why they keep their capitals.
     */
    public String TicketID, EmployeeID, EmployeeName, CustomerName, TicketStage,
            TicketBackgroundColor, TicketGoneColor, TicketButtonColor, TicketNextStage,
            ShoeID, ShoeName, StockCode, StyleCode, ColorCode, Size, CurrentStock, OrderStatus, CreatedDate;

    /**
     * The arguments are positional and all Strings, so swapping two of them still compiles and
     * silently stores values in the wrong fields. Callers must pass them in exactly this order.
     */
    public OrderData(String TicketID, String EmployeeID, String EmployeeName, String CustomerName, String TicketStage,
                     String TicketBackgroundColor, String TicketGoneColor, String TicketButtonColor, String TicketNextStage,
                     String ShoeID, String ShoeName, String StockCode, String StyleCode, String ColorCode, String Size,
                     String CurrentStock, String OrderStatus, String CreatedDate) {
        this.TicketID = TicketID;
        this.EmployeeID = EmployeeID;
        this.EmployeeName = EmployeeName;
        this.CustomerName = CustomerName;
        this.TicketStage = TicketStage;
        this.TicketBackgroundColor = TicketBackgroundColor;
        this.TicketGoneColor = TicketGoneColor;
        this.TicketButtonColor = TicketButtonColor;
        this.TicketNextStage = TicketNextStage;
        this.ShoeID = ShoeID;
        this.ShoeName = ShoeName;
        this.StockCode = StockCode;
        this.StyleCode = StyleCode;
        this.ColorCode = ColorCode;
        this.Size = Size;
        this.CurrentStock = CurrentStock;
        this.OrderStatus = OrderStatus;
        this.CreatedDate = CreatedDate;
    }

    public String getTicketID() {
        return TicketID;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public String getTicketBackgroundColor() {
        return TicketBackgroundColor;
    }

    /**
     * Setters exist only for the display state of a ticket (its three colours and its next stage),
     * so a caller can restyle a ticket without rebuilding it.
     */
    public void setTicketBackgroundColor(String ticketBackgroundColor) {
        TicketBackgroundColor = ticketBackgroundColor;
    }

    public String getTicketGoneColor() {
        return TicketGoneColor;
    }

    public void setTicketGoneColor(String ticketGoneColor) {
        TicketGoneColor = ticketGoneColor;
    }

    public String getTicketButtonColor() {
        return TicketButtonColor;
    }

    public void setTicketButtonColor(String ticketButtonColor) {
        TicketButtonColor = ticketButtonColor;
    }

    public String getTicketNextStage() {
        return TicketNextStage;
    }

    public void setTicketNextStage(String ticketNextStage) {
        TicketNextStage = ticketNextStage;
    }

    public String getColorCode() {
        return ColorCode;
    }

    public String getSize() {
        return Size;
    }

    public String getCurrentStock() {
        return CurrentStock;
    }
}
