/*
 * When Firebase reports a new instance ID token, starts GCMRegistrationIntentService, which
 * fetches that token and broadcasts the result.
 */
package com.example.hakunamatata.shoesticket.firebase;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class GCMTokenRefreshListnerService extends FirebaseInstanceIdService {

    private static final String TAG = GCMTokenRefreshListnerService.class.getSimpleName();
    String token;

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }

}
