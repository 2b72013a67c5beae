/*
 * Pushes messages straight into GCMPushRecieverService.onMessageReceived and checks their effect
 * in two modes. In the foreground, a push shows a toast and updates the open OrderListActivity. In
 * the background, pushes post a single notification that counts the pending orders. push builds
 * each RemoteMessage from the Payload the server returns for a notification request, so the
 * messages carry what the server sends. appIn first fixes which process the ActivityManager shadow
 * reports as running and how important it is, and each test sets this before any message arrives.
 */
package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.example.hakunamatata.shoesticket.Activity.OrderListActivity;
import com.example.hakunamatata.shoesticket.firebase.GCMPushRecieverService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: a push message, in the foreground and in the background. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The push message that the stand-in would send for this notification request. */
    private RemoteMessage push(String path, String form) throws Exception {
        // The server's reply wraps the message fields in Data.Payload. Each value is copied as
        // text because RemoteMessage data is a map of strings.
        JSONObject payload = new JSONObject(post(path, form)).getJSONObject("Data").getJSONObject("Payload");
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, payload.getString(key));
        }
        // The null second argument leaves out a notification part, so the message carries data
        // only.
        return new RemoteMessage(data, null);
    }

    private void appIn(int importance) {
        // The process is named after the app's package, with pid 1, so it matches this app.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = importance;
        // This replaces the whole process list, so the app's own process is the only one reported.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void inTheForegroundAPushToastsAndUpdatesTheOpenList() throws Exception {
        appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        post("Shoe/PublishJob", "EmpID=1&ShoeID=1&CustomerName=Lee");
        RecyclerView list = OrderListTest.openList(this, "M200");
        // setupService creates the service and runs onCreate, as the system would before
        // delivering messages.
        GCMPushRecieverService service = Robolectric.setupService(GCMPushRecieverService.class);

        post("Shoe/PublishJob", "EmpID=2&ShoeID=5&CustomerName=Kim");
        // Ticket 2 already exists on the server, so the message can name it and the list can add
        // it.
        service.onMessageReceived(push("Notification/NewTicketNotification/", "EmployeeID=2&TicketID=2"));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Ravi Kumar Employee published a new order", ShadowToast.getTextOfLatestToast());
        // The pushed ticket goes on top, ahead of ticket 1.
        assertEquals("#2", OrderListTest.text(row(list, 0), R.id.tv_ticketid));
        assertEquals("Kim", OrderListTest.text(row(list, 0), R.id.tv_custname));

        post("Ticket/UpdateTicketStage/", "TicketID=1&TicketStage=PICK");
        service.onMessageReceived(push("Notification/NewSalesPersonTicketNotification/", "EmployeeID=1&TicketID=1"));
        // Ticket 1 was moved to PICK on the server. The sales-person message must bring its row,
        // now row 1, to offer PACK, and leave ticket 2 unchanged.
        waitFor(() -> OrderListTest.text(row(list, 1), R.id.btn_scan).equals("PACK"));
        assertEquals("PICK", OrderListTest.text(row(list, 0), R.id.btn_scan));

        // A message's notification part reaches the open list too, without a type.
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), "Hello"));
        // Runs everything posted to the main looper. With no type in the message, the row count
        // stays at two.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aNewOrderReachesAListWhoseRequestFailed() throws Exception {
        appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Only the login is needed here, since this test builds the list itself after the server
        // is gone.
        loggedIn("M200");
        post("Shoe/PublishJob", "EmpID=2&ShoeID=5&CustomerName=Kim");
        // The message is built while the server still answers, because push asks the server for
        // it.
        RemoteMessage newOrder = push("Notification/NewTicketNotification/", "EmployeeID=2&TicketID=1");
        // With the server stopped, the list's own request fails, and the test waits for the
        // activity's error log.
        server.stop(0);
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.orderRecyclerView);
        waitFor(() -> ShadowLog.getLogsForTag("OrderListActivity").stream().anyMatch(log -> log.msg.startsWith("onErrorResponse")));
        Robolectric.setupService(GCMPushRecieverService.class).onMessageReceived(newOrder);
        // The failed request may leave no adapter set. The push alone must then produce a list
        // holding the new ticket.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("Kim", OrderListTest.text(row(list, 0), R.id.tv_custname));
    }

    @Test
    public void aStageReplyAfterANewOrderMovesItsOwnTicket() throws Exception {
        appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        post("Shoe/PublishJob", "EmpID=1&ShoeID=1&CustomerName=Lee");
        post("Shoe/PublishJob", "EmpID=2&ShoeID=5&CustomerName=Kim");
        RecyclerView list = OrderListTest.openList(this, "M200");
        post("Shoe/PublishJob", "EmpID=1&ShoeID=2&CustomerName=Ann");
        RemoteMessage newOrder = push("Notification/NewTicketNotification/", "EmployeeID=1&TicketID=3");

        // The new ticket, queued first, goes on top while ticket 1's stage request is under way.
        Robolectric.setupService(GCMPushRecieverService.class).onMessageReceived(newOrder);
        // The insert is still queued, so row 1 is ticket 1 at this click. By the time the reply
        // arrives, ticket 1 sits at row 2. The reply must move ticket 1 itself, not whatever now
        // sits at position 1, and ticket 2 keeps PICK.
        row(list, 1).findViewById(R.id.btn_scan).performClick();
        // The sendNotification log follows the stage reply, so the rows are read once it appears.
        waitFor(() -> ShadowLog.getLogsForTag("OrderListAdapter").stream().anyMatch(log -> log.msg.startsWith("sendNotification")));
        assertEquals("#1", OrderListTest.text(row(list, 2), R.id.tv_ticketid));
        assertEquals("PACK", OrderListTest.text(row(list, 2), R.id.btn_scan));
        assertEquals("PICK", OrderListTest.text(row(list, 1), R.id.btn_scan));
    }

    @Test
    public void inTheBackgroundPushesPostANotificationThatCountsAndOpensTheList() throws Exception {
        appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        // The count is static and outlives a test within the same JVM, so it is reset first.
        GCMPushRecieverService.notificationcount = 0;
        GCMPushRecieverService service = Robolectric.setupService(GCMPushRecieverService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        post("Shoe/PublishJob", "EmpID=1&ShoeID=1&CustomerName=Lee");
        post("Shoe/PublishJob", "EmpID=2&ShoeID=5&CustomerName=Kim");

        service.onMessageReceived(push("Notification/NewTicketNotification/", "EmployeeID=1&TicketID=1"));
        Notification first = shadowOf(manager).getAllNotifications().get(0);
        // A single new order gets a notification naming its employee and customer.
        assertEquals("Asha Rao published a new order for Lee", shadowOf(first).getContentText().toString());
        assertEquals("New order", shadowOf(first).getContentTitle().toString());

        service.onMessageReceived(push("Notification/NewTicketNotification/", "EmployeeID=2&TicketID=2"));
        // The second order replaces the first notification instead of adding one, and the text
        // becomes a count: 2 orders.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification second = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("2 orders are pending", shadowOf(second).getContentText().toString());
        // Tapping the notification opens the list screen.
        assertEquals(OrderListActivity.class.getName(),
                shadowOf(second.contentIntent).getSavedIntent().getComponent().getClassName());

        // Stage moves are not shown in the background.
        post("Ticket/UpdateTicketStage/", "TicketID=1&TicketStage=PICK");
        service.onMessageReceived(push("Notification/NewSalesPersonTicketNotification/", "EmployeeID=1&TicketID=1"));
        // The stage message leaves the count and its text unchanged.
        assertEquals("2 orders are pending", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());

        useServer();
        // setup runs the list screen up to resume, and pause takes it one step further. After that
        // sequence the notification must be gone and the static count back to zero.
        Robolectric.buildActivity(OrderListActivity.class).setup().pause();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(0, GCMPushRecieverService.notificationcount);
    }
}
