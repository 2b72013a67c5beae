/*
 * Nothing here calls onTokenRefresh; real Firebase does on refresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's token-refresh service (stubs/): whatever plays the push service calls
 * onTokenRefresh when this install's token changes.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
