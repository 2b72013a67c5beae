/*
 * Opens the app-private "DATA" shared preferences file and names the keys stored in it, such as
 * the employee ID, type and name, the user ID, a registration flag and a push key.
 */
package com.example.hakunamatata.shoesticket.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class DataPreference {

    /**
     * Holds whichever preferences object getInstance fetched last. It is overwritten on every
     * call.
     */
    static SharedPreferences sharedPreferences;

    /**
     * The key names are public static but not final, so any code can reassign them.
     */
    public static String KEY_DATA = "DATA";
    public static String KEY_EMPID = "empid";
    public static String KEY_EMPTYPE = "emptype";
    public static String KEY_USERID = "userid";
    public static String KEY_EMPNAME = "empname";
    public static String KEY_ISREGISTERED = "ISREG";
    public static String KEY_GCMKEY = "GCMKEY";

    /**
     * Package-private, so code outside this package cannot create instances; all the class's
     * members are static.
     */
    DataPreference() {
    }

    public static SharedPreferences getInstance(Context context) {
        return sharedPreferences = context.getSharedPreferences(KEY_DATA, Context.MODE_PRIVATE);
    }
}
