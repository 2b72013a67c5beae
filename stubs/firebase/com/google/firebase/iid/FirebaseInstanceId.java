/*
 * The token is built locally, whereas the real getToken fetches one from Firebase servers.
 */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (stubs/): Google's servers can't be had, so this install gets
 * a token of its own, made once per process and kept for each sender and scope.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String installId = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken(String senderId, String scope) throws IOException {
        return installId + ":" + senderId + ":" + scope;
    }
}
