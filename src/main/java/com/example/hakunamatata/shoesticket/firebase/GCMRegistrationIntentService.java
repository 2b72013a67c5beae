/*
 * Fetches the Firebase Cloud Messaging token for Config.senderID with scope "FCM" on the
 * IntentService worker thread. It reports the outcome by local broadcast: REGISTRATION_SUCCESS
 * with the token in the "token" extra, or REGISTRATION_ERROR with no extras. It also defines the
 * NOTI_RECIEVER action that the push classes use.
 */
package com.example.hakunamatata.shoesticket.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.example.hakunamatata.shoesticket.Config;
import com.google.firebase.iid.FirebaseInstanceId;

@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
public class GCMRegistrationIntentService extends IntentService {

    private static final String TAG = GCMRegistrationIntentService.class.getSimpleName();
    public static final String REGISTRATION_SUCCESS = "RegistraionSuccess";
    public static final String REGISTRATION_ERROR = "RegistraionError";
    public static final String NOTI_RECIEVER = "pushNotification";

    public GCMRegistrationIntentService() {
        // IntentService uses this string as the name of its worker thread.
        super("");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        Log.d(TAG, "onHandleIntent: ");

        registerGCM();
    }

    public void registerGCM() {

        String token = null;

        try {
            String senderId = Config.senderID;
            String scope = "FCM";
            // getToken can block, so it runs here on the worker thread, where IntentService
            // handles intents one at a time.
            token = FirebaseInstanceId.getInstance().getToken(senderId, scope);

            Log.d(TAG, "registerGCM: Token received");

            Intent registrationComplete = new Intent(REGISTRATION_SUCCESS);
            registrationComplete.putExtra("token", token);

            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

        } catch (Exception e) {
            // Any failure becomes the same error broadcast with no token and no cause, so
            // listeners cannot tell different errors apart.
            Log.d(TAG, "registerGCM: Registraion Error : " + e.getMessage());
            Intent registrationComplete = new Intent(REGISTRATION_ERROR);

            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
    }
}
