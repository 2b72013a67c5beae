/*
 * Receives nothing itself, whereas Firebase delivers messages from its servers.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase messaging's service (stubs/): the served library no longer holds what this
 * app calls, and delivery needs Google's servers. Whatever plays the push service hands each
 * message to onMessageReceived.
 */
public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
