/*
 * Reads the app-private "SETTINGS" preferences, which hold a server address and an autostart flag,
 * and builds a base URL from the stored address.
 */
package com.example.hakunamatata.shoesticket.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPreference {

    private static final String KEY_SETTINGS = "SETTINGS";
    public static final String KEY_IPADDRESS = "IPADDRESS";
    public static final String KEY_AUTOSTART = "AUTOSTART";

    static public SharedPreferences sharedPreferences;

    public static SharedPreferences getInstance(Context context) {
        return sharedPreferences = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
    }

    public static String getIPAddress(Context context) {
        sharedPreferences = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
        return "http://" + sharedPreferences.getString(KEY_IPADDRESS, "null") ;
    }
}
