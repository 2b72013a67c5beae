/*
 * Drives the ticket-list screen under Robolectric, checking what the RecyclerView shows and what
 * each stage click does. Each test first publishes tickets with post, then opens OrderListActivity
 * through the home screen with openList and checks the bound rows: ticket id, colours, and the
 * stage button's text and visibility. Stage requests finish off the main thread, so every click is
 * followed by a waitFor poll. The server is then asked directly to confirm the stored stage.
 * PushTest reuses openList and text, which is why both are static and take the test as an
 * argument.
 */
package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.Activity.MainActivity;
import com.example.hakunamatata.shoesticket.Activity.OrderListActivity;
import com.example.hakunamatata.shoesticket.Adapter.OrderListAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Jobs 8 to 10: list tickets, move a ticket to its next stage, open and close its details. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends AppTestBase {

    /** Logs in, opens the ticket list from the home and waits for it. */
    static RecyclerView openList(AppTestBase test, String loginId) {
        // Logs in with the given id and returns the home screen, whose button leads to the list.
        MainActivity main = test.loggedIn(loginId);
        main.findViewById(R.id.btn_orderlist).performClick();
        // Robolectric only records the intent that the click started, so the list activity is
        // built from that intent by hand, taking its extras with it.
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.orderRecyclerView);
        // The list fills asynchronously, and this wait needs at least one row. A caller must
        // publish a ticket before opening the list, or the wait cannot succeed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * The cast also covers btn_scan, whose label is read the same way, since a button is a
     * TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Published in this order, the tickets get ids 1, 2 and 3. Employee 1 owns tickets 1 and 3 and
     * employee 2 owns ticket 2, and the row positions asserted below depend on that.
     */
    private void publishThree() throws Exception {
        post("Shoe/PublishJob", "EmpID=1&ShoeID=1&CustomerName=Lee");
        post("Shoe/PublishJob", "EmpID=2&ShoeID=5&CustomerName=Kim");
        post("Shoe/PublishJob", "EmpID=1&ShoeID=2&CustomerName=Ann");
    }

    @Test
    public void salesPersonSeesOwnTicketsAndStoreManAllOpenOnes() throws Exception {
        publishThree();
        // S100 sees only employee 1's two tickets, newest first, so row 0 is ticket 3.
        RecyclerView own = openList(this, "S100");
        assertEquals(2, own.getAdapter().getItemCount());
        View row = row(own, 0);
        assertEquals("#3", text(row, R.id.tv_ticketid));
        assertEquals("BLK | UK 8", text(row, R.id.tv_colorsize));
        assertTrue(own.findViewHolderForAdapterPosition(0) instanceof OrderListAdapter.SalesPersonViewHolder);
        // A sales person's row hides the stage button until the ticket reaches FINISH.
        assertEquals(View.GONE, row.findViewById(R.id.btn_scan).getVisibility());

        // M200 sees every open ticket. Row 1 of three is therefore ticket 2, which belongs to the
        // other employee.
        RecyclerView all = openList(this, "M200");
        assertEquals(3, all.getAdapter().getItemCount());
        row = row(all, 1);
        assertTrue(all.findViewHolderForAdapterPosition(1) instanceof OrderListAdapter.StoreManViewHolder);
        assertEquals("#2", text(row, R.id.tv_ticketid));
        assertEquals("Kim", text(row, R.id.tv_custname));
        assertEquals("Ravi Kumar", text(row, R.id.tv_salesperson));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_scan).getVisibility());
        // A fresh ticket's button names the stage a click will request, here PICK.
        assertEquals("PICK", text(row, R.id.btn_scan));
        assertEquals(Color.parseColor("#FFF3E0"), ((ColorDrawable) row.findViewById(R.id.relativeLayout_top).getBackground()).getColor());
    }

    @Test
    public void stageButtonMovesTheTicketRecoloursTheRowAndNotifiesTheSalesPerson() throws Exception {
        publishThree();
        RecyclerView list = openList(this, "M200");
        // Taken before any click and compared at the end, so the stage requests must not leave
        // extra Volley threads running.
        long threads = volleyThreads();
        // Row 2 is the oldest ticket, ticket 1 for customer Lee.
        View row = row(list, 2);
        row.findViewById(R.id.btn_scan).performClick();
        // The label moves on to PACK only after the server accepts PICK, which the two queries
        // below confirm on the server side.
        waitFor(() -> text(row, R.id.btn_scan).equals("PACK"));
        assertEquals(Color.parseColor("#E3F2FD"), ((ColorDrawable) row.findViewById(R.id.relativeLayout_top).getBackground()).getColor());
        assertEquals(Color.parseColor("#BBDEFB"), ((ColorDrawable) row.findViewById(R.id.linearLayout_slide).getBackground()).getColor());
        assertTrue(post("Ticket/GetSPActiveTickets/1", "").contains("\"TicketID\":\"1\",\"EmployeeID\":\"1\",\"EmployeeName\":\"Asha Rao\",\"CustomerName\":\"Lee\""));
        assertTrue(post("Ticket/GetSPActiveTickets/1", "").contains("\"TicketStage\":\"PICK\""));
        // After a stage change the adapter notifies the sales person and logs the push reply, so
        // the test waits for that log line.
        waitFor(() -> ShadowLog.getLogsForTag("OrderListAdapter").stream()
                .anyMatch(log -> log.msg.startsWith("onResponse: Push Notification : {\"Message\":\"Success\"")));

        // The ticket's data holds the new stage, so a rebound row shows it too.
        list.getAdapter().notifyItemChanged(2);
        assertEquals("PACK", text(row(list, 2), R.id.btn_scan));

        // At READY the next stage is FINISH, which only the sales person may press.
        row(list, 2).findViewById(R.id.btn_scan).performClick();
        // Each accepted click advances the label one stage: PACK, then READY, then FINISH.
        waitFor(() -> text(row(list, 2), R.id.btn_scan).equals("READY"));
        row(list, 2).findViewById(R.id.btn_scan).performClick();
        waitFor(() -> text(row(list, 2), R.id.btn_scan).equals("FINISH"));
        // The label reads FINISH, and for the store man the button is hidden.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.btn_scan).getVisibility());
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void onlyTheSalesPersonFinishesAndARefusedStageChangesNothing() throws Exception {
        post("Shoe/PublishJob", "EmpID=1&ShoeID=1&CustomerName=Lee");
        post("Shoe/PublishJob", "EmpID=1&ShoeID=2&CustomerName=Ann");
        // Ticket 1 is moved to READY on the server before the list opens, so its row already
        // offers FINISH.
        for (String stage : new String[]{"PICK", "PACK", "READY"}) {
            post("Ticket/UpdateTicketStage/", "TicketID=1&TicketStage=" + stage);
        }
        RecyclerView storeMan = openList(this, "M200");
        // Row 1 holds ticket 1, whose FINISH button the store man cannot see.
        assertEquals(View.GONE, row(storeMan, 1).findViewById(R.id.btn_scan).getVisibility());
        View newest = row(storeMan, 0);
        // The server moves ticket 2 to PICK while the row still offers PICK. The click then asks
        // for a stage the ticket already has, the server refuses it, and the label must stay PICK.
        post("Ticket/UpdateTicketStage/", "TicketID=2&TicketStage=PICK");
        newest.findViewById(R.id.btn_scan).performClick();
        waitFor(() -> ShadowLog.getLogsForTag("OrderListAdapter").stream()
                .anyMatch(log -> log.msg.equals("onResponse: {\"Message\":\"Ticket stage not updated\",\"Data\":null}")));
        assertEquals("PICK", text(newest, R.id.btn_scan));

        RecyclerView salesPerson = openList(this, "S100");
        View finishing = row(salesPerson, 1);
        // Row 1 is again ticket 1; for its own sales person the FINISH button is visible.
        assertEquals(View.VISIBLE, finishing.findViewById(R.id.btn_scan).getVisibility());
        assertEquals("FINISH", text(finishing, R.id.btn_scan));
        finishing.findViewById(R.id.btn_scan).performClick();
        // Once FINISH is accepted the label becomes empty rather than naming another stage.
        waitFor(() -> text(finishing, R.id.btn_scan).isEmpty());
        // A finished ticket no longer appears in the server's open order details.
        assertFalse(post("Ticket/getorderdetails", "status=ok").contains("\"TicketID\":\"1\""));
    }

    @Test
    public void slideButtonOpensAndClosesTheDetailsAndTheStateSurvivesRebinding() throws Exception {
        publishThree();
        RecyclerView list = openList(this, "M200");
        row(list, 1).findViewById(R.id.btn_slide).performClick();
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.linearLayout_slide).getVisibility());
        // Rebinding the row must keep the details open. The open state therefore has to live with
        // the ticket, not the view holder, and row 0 stays closed.
        list.getAdapter().notifyItemChanged(1);
        // Gives the looper a second so the rebind and any slide animation finish before visibility
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.linearLayout_slide).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.linearLayout_slide).getVisibility());

        row(list, 1).findViewById(R.id.btn_slide).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second press closes the details, and the next rebind keeps them closed.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.linearLayout_slide).getVisibility());
        list.getAdapter().notifyItemChanged(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.linearLayout_slide).getVisibility());
    }
}
