/*
 * Relative REST paths that callers append to the server base from SettingsPreference.getIPAddress.
 * Paths ending in "?id=" or "/" are shaped for a value to follow. DetailActivity appends the shoe
 * ID to shoeProductUrl and posts form fields to submitOrderUrl and sendNotificationUrl.
 */
package com.example.hakunamatata.shoesticket;

import com.example.hakunamatata.shoesticket.Preferences.SettingsPreference;

public class Config extends SettingsPreference {

    public static final String loginUrl="/ShowTicketAPI/api/Employee/LoginEmployee?id=";
    public static final String colorCodeUrl="/ShowTicketAPI/api/Shoe/GetAllColorCodes";
    public static final String styleCodeUrl="/ShowTicketAPI/api/Shoe/GetAllStyleCode";
    public static final String searchProductUrl="/ShowTicketAPI/api/Shoe/SearchShoe";
    public static final String shoeProductUrl="/ShowTicketAPI/api/Shoe/GetShoeByID?id=";
    public static final String submitOrderUrl="/ShowTicketAPI/api/Shoe/PublishJob";
    public static final String registerGcmTokenUrl="/ShowTicketAPI/api/Employee/RegisterFireBaseKey/";
    public static final String sendNotificationUrl="/ShowTicketAPI/api/Notification/NewTicketNotification/";
    public static final String orderListSalesPersonUrl="/ShowTicketAPI/api/Ticket/GetSPActiveTickets/";
    public static final String orderListStoreManUrl="/ShowTicketAPI/api/Ticket/getorderdetails";
    public static final String logoutUrl="/ShowTicketAPI/api/Employee/LogoutEmployee/";
    public static final String updateTicketStageUrl="/ShowTicketAPI/api/Ticket/UpdateTicketStage/";
    public static final String updateTicketStageNotificationUrl="/ShowTicketAPI/api/Notification/NewSalesPersonTicketNotification/";
    public static final String senderID="YOUR_SENDER_ID";
}
