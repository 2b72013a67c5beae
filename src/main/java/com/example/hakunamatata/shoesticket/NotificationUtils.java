/*
 * Posts the app's notifications on one channel and one fixed notification id, so each new
 * notification replaces the previous one. On Android O and later the channel is created before
 * every post. The class can also tell whether a foreground process lists this package, by scanning
 * the running processes, and can cancel every notification the app has posted.
 */
package com.example.hakunamatata.shoesticket;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.List;

/**
 * Posts the app's push notifications and tells whether the app is in the foreground.
 */
public class NotificationUtils {

    /**
     * The id under which the channel is created; the app name is the channel name the user sees.
     */
    private static final String CHANNEL_ID = "orders";
    /**
     * One fixed id, so notify() replaces the shown notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 100;

    private final Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Shows one notification, replacing the previous one, that opens the given intent when tapped.
     */
    public void showNotificationMessage(String title, String message, long timeStamp, Intent intent) {
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent that matches
        // this one, so a tap delivers the newest intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change its importance, so repeating
            // this on every post is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(timeStamp)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // This can return null, which the next line guards against; a null list ends in true
        // ("background").
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                // Only IMPORTANCE_FOREGROUND counts, so a visible but not foreground process of
                // this app still reads as background.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && processInfo.pkgList != null) {
                    // A process can host several packages, so every name in pkgList is compared
                    // with this app's package.
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the one posted under
        // NOTIFICATION_ID.
        notificationManager.cancelAll();
    }
}
