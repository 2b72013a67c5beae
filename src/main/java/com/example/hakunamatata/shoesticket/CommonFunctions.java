/*
 * Holds static helpers used by several screens. The request queue is created lazily on first use
 * and then kept in a static field for the life of the process, so every screen and every recreated
 * activity queues on the same worker threads.
 */
package com.example.hakunamatata.shoesticket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Small helpers shared by the screens.
 */
public class CommonFunctions {

    /**
     * This field is null until the first getRequestQueue call, and after that it is never
     * replaced.
     */
    private static RequestQueue requestQueue;

    public static void setVerticalRecyclerView(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which is why it is
        // checked before isConnected().
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The app's one request queue, so that its worker threads start once and not for each request.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Built from the application context, so the long-lived queue does not keep alive the
            // activity that happened to ask first.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
