/*
 * Shows a long toast naming the employee when a push broadcast marked as a new order arrives.
 */
package com.example.hakunamatata.shoesticket.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class NotificationReciever extends BroadcastReceiver {

    private static final String TAG = NotificationReciever.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onReceive: ");
        // Only intents with the NOTI_RECIEVER action are handled. The push service sets that
        // action before sending here.
        if (intent.getAction().equals(GCMRegistrationIntentService.NOTI_RECIEVER)) {
            Bundle extras = intent.getExtras();
            // Uses contains rather than equals, so any type containing "neworder" matches. The
            // toast reads "<employee name> Employee published a new order".
            if (extras.getString(GCMPushRecieverService.DATA_NOTITYPE).contains("neworder")) {
                String empname = extras.getString(GCMPushRecieverService.DATA_EMPNAME);
                Toast.makeText(context, empname + " Employee published a new order", Toast.LENGTH_LONG).show();
            }
        }
    }
}
