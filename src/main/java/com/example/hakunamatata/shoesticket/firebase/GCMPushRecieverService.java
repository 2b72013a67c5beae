/*
 * Receives Firebase Cloud Messaging messages. If a message has a notification body, it is
 * rebroadcast locally only while the app is in the foreground. If it has a data payload, the known
 * keys are copied into instance fields and then handleDataMessage runs. In the foreground it sends
 * all of them as extras under the NOTI_RECIEVER action. In the background, only "neworder"
 * messages increase a static counter and post a notification that opens OrderListActivity. The
 * fields are per-message state: onMessageReceived must fill them before handleDataMessage reads
 * them.
 */
package com.example.hakunamatata.shoesticket.firebase;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.example.hakunamatata.shoesticket.Activity.OrderListActivity;
import com.example.hakunamatata.shoesticket.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;

public class GCMPushRecieverService extends FirebaseMessagingService {

    private static final String TAG = GCMPushRecieverService.class.getSimpleName();
    /**
     * These fields hold the latest data message's values. A key absent from the payload is
     * assigned null, so no value carries over from an earlier message.
     */
    String NotificationType, EmployeeID, TicketID, EmployeeName, CustomerName, TicketStage, ShoeID, ShoeName, StockCode, StyleCode, ColorCode,
            Size, CurrentStock, OrderStatus, CreatedDate, TicketBackgroundColor, TicketGoneColor, TicketButtonColor, TicketNextStage;
    /**
     * Counts the new orders notified in the background; OrderListActivity resets it.
     */
    public static int notificationcount = 0;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null)
            return;

        // A message can carry both a notification and a data payload, and the two branches run
        // independently of each other.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification().getBody());
        }
        if (remoteMessage.getData().size() > 0) {


            Log.d(TAG, "Data Payload: " + remoteMessage.getData().toString().replace("\\+S", "_"));

            // The payload key names used here are the server's. They differ in places from the
            // DATA_ extra keys used when rebroadcasting.
            NotificationType = remoteMessage.getData().get("NotificationType");
            EmployeeID = remoteMessage.getData().get("EmployeeID");
            TicketID = remoteMessage.getData().get("TicketID");
            EmployeeName = remoteMessage.getData().get("EmployeeName");
            CustomerName = remoteMessage.getData().get("CustomerName");
            TicketStage = remoteMessage.getData().get("TicketStage");
            TicketBackgroundColor = remoteMessage.getData().get("TicketBackgroundColor");
            TicketGoneColor = remoteMessage.getData().get("TicketGoneColor");
            TicketButtonColor = remoteMessage.getData().get("TicketButtonColor");
            TicketNextStage = remoteMessage.getData().get("TicketNextStage");
            ShoeID = remoteMessage.getData().get("ShoeID");
            ShoeName = remoteMessage.getData().get("ShoeName");
            StockCode = remoteMessage.getData().get("StockCode");
            StyleCode = remoteMessage.getData().get("StyleCode");
            ColorCode = remoteMessage.getData().get("ColorCode");
            Size = remoteMessage.getData().get("Size");
            CurrentStock = remoteMessage.getData().get("CurrentStock");
            OrderStatus = remoteMessage.getData().get("OrderStatus");
            CreatedDate = remoteMessage.getData().get("CreatedDate");
            String title = remoteMessage.getData().get("title");
            String body = remoteMessage.getData().get("body");

            // Title and body are passed as arguments. All the other payload values reach
            // handleDataMessage through the fields set above.
            handleDataMessage(title, body);
        }
    }



    /**
     * Acts only in the foreground, broadcasting the body under the "message" extra. In the
     * background it just logs.
     */
    private void handleNotification(String message) {
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Log.d(TAG, "handleNotification: App is in foreground");
            // Uses the action constant from GCMRegistrationIntentService, so anything registered
            // for NOTI_RECIEVER receives this broadcast.
            Intent pushNotification = new Intent(GCMRegistrationIntentService.NOTI_RECIEVER);
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
        } else {
            // If the app is in background, firebase itself handles the notification
            Log.d(TAG, "handleNotification: App is in background");
        }
    }

    /**
     * Broadcasts the data payload while in foreground, otherwise shows a notification for new orders
     */
    private void handleDataMessage(String title, String message) {

        // If the payload lacks NotificationType, the background equals check below throws. This
        // catch then logs it and no notification is shown.
        try {

            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                // app is in foreground, broadcast the push message

                Log.d(TAG, "handleDataMessage: app is in foregorund");
                Intent pushNotification = new Intent(GCMRegistrationIntentService.NOTI_RECIEVER);
                // Extras are keyed by the DATA_ constants at the bottom of the class, and
                // receivers must read them with the same constants.
                pushNotification.putExtra(DATA_NOTITYPE, NotificationType);
                pushNotification.putExtra(DATA_MESSAGE, message);
                pushNotification.putExtra(DATA_TITLE, title);

                pushNotification.putExtra(DATA_EMPID, EmployeeID);
                pushNotification.putExtra(DATA_EMPNAME, EmployeeName);
                pushNotification.putExtra(DATA_CUSTNAME, CustomerName);
                pushNotification.putExtra(DATA_TICKETID, TicketID);
                pushNotification.putExtra(DATA_TICKETSTAGE, TicketStage);
                pushNotification.putExtra(DATA_NEXTTICKETSTAGE, TicketNextStage);
                pushNotification.putExtra(DATA_SHOEID, ShoeID);
                pushNotification.putExtra(DATA_SHOENAME, ShoeName);
                pushNotification.putExtra(DATA_SIZE, Size);
                pushNotification.putExtra(DATA_STOKECODE, StockCode);
                pushNotification.putExtra(DATA_CUSTNAME, CustomerName);
                pushNotification.putExtra(DATA_STYLECODE, StyleCode);
                pushNotification.putExtra(DATA_COLORCODE, ColorCode);
                pushNotification.putExtra(DATA_ORDERSTATUS, OrderStatus);
                pushNotification.putExtra(DATA_TICKETBGCOLOR, TicketBackgroundColor);
                pushNotification.putExtra(DATA_TICKETGONECOLOR, TicketGoneColor);
                pushNotification.putExtra(DATA_TICKETBTNCOLOR, TicketButtonColor);
                pushNotification.putExtra(DATA_CURRENTSTOCK, CurrentStock);
                pushNotification.putExtra(DATA_DATE, CreatedDate);

                // setClass makes the broadcast explicit to NotificationReciever for the system
                // send. LocalBroadcastManager matches on the action, so local listeners for
                // NOTI_RECIEVER receive the same intent too.
                pushNotification.setClass(this, NotificationReciever.class);
                sendBroadcast(pushNotification);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            } else {

                // In the background, only "neworder" messages produce a notification; every other
                // type is dropped.
                if (NotificationType.equals("neworder")) {
                    Log.d(TAG, "handleDataMessage: app is in background");
                    notificationcount++;

                    // The counter is static, so it keeps counting across messages while the
                    // process lives. The first order shows the server's body text; a third shows
                    // "3 orders are pending".
                    if (notificationcount>1)
                        message = notificationcount + " orders are pending";

                    Intent resultIntent = new Intent(getApplicationContext(), OrderListActivity.class);
                    // The notification's timestamp is the current time, not the CreatedDate from
                    // the payload.
                    showNotificationMessage(getApplicationContext(), title, message, Calendar.getInstance().getTimeInMillis(), resultIntent);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }


    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, Long timeStamp, Intent intent) {
        NotificationUtils notificationUtils = new NotificationUtils(context);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }


    /**
     * Extra keys shared by this sender and the receivers. Changing one means also changing every
     * place that reads that extra.
     */
    public static final String DATA_NOTITYPE = "notiType";
    public static final String DATA_TITLE = "notiTitle";
    public static final String DATA_DATE = "CreatedDate";
    public static final String DATA_MESSAGE = "NotiMessage";
    public static final String DATA_EMPID = "EmployeeID";
    public static final String DATA_EMPNAME = "EmployeeName";
    public static final String DATA_CUSTNAME = "CustomerName";
    public static final String DATA_TICKETID = "TicketID";
    public static final String DATA_TICKETSTAGE = "TicketStage";
    public static final String DATA_NEXTTICKETSTAGE = "TicketNextStage";
    public static final String DATA_SHOEID = "ShoeID";
    public static final String DATA_SHOENAME = "ShoeName";
    public static final String DATA_SIZE = "Size";
    public static final String DATA_STOKECODE = "StockCode";
    public static final String DATA_STYLECODE = "StyleCode";
    public static final String DATA_COLORCODE = "ColorCode";
    public static final String DATA_ORDERSTATUS = "OrderStatus";
    public static final String DATA_CURRENTSTOCK = "CurrentStock";

    public static final String DATA_TICKETBGCOLOR = "TicketBackgroundColor";
    public static final String DATA_TICKETGONECOLOR = "TicketGoneColor";
    public static final String DATA_TICKETBTNCOLOR = "TicketButtonColor";
}
