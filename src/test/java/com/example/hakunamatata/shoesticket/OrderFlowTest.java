/*
 * Drives the order screens (PlaceOrderActivity, ShoesListActivity, DetailActivity and
 * OrderListActivity) against the ShowTicketApi server, mostly by building each one from the intent
 * extras the previous screen sends. The tests check the extras passed between screens, what the
 * server holds after an order, and the error texts. Two tests recreate screens: after their first
 * reply, to show that they rebuild from saved state without the network, and before it, to show
 * that they ask again on the single shared request queue.
 */
package com.example.hakunamatata.shoesticket;

import static com.example.hakunamatata.shoesticket.LoginTest.sweetTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.Activity.DetailActivity;
import com.example.hakunamatata.shoesticket.Activity.MainActivity;
import com.example.hakunamatata.shoesticket.Activity.OrderListActivity;
import com.example.hakunamatata.shoesticket.Activity.PlaceOrderActivity;
import com.example.hakunamatata.shoesticket.Activity.ShoesListActivity;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 7: choose style and colour, search shoes, see a shoe, place the order. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest extends AppTestBase {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Uses the extras that PlaceOrderActivity sends. CID "0" is what it sends when the colour
     * prompt is selected.
     */
    private static ActivityController<ShoesListActivity> shoes(String styleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoesListActivity.class)
                .putExtra("SID", styleId).putExtra("CID", "0").putExtra("custname", "Lee");
        return Robolectric.buildActivity(ShoesListActivity.class, intent).setup();
    }

    /**
     * Uses the same extras that a tapped ShoesListActivity row sends.
     */
    private static ActivityController<DetailActivity> detail(String shoeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("shoeid", shoeId).putExtra("custname", "Lee");
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    @Test
    public void chooseStyleAndColourOpensTheShoeList() {
        MainActivity main = loggedIn("S100");
        ((EditText) main.findViewById(R.id.et_custname)).setText("Lee");
        main.findViewById(R.id.btn_placeorder).performClick();
        // PlaceOrderActivity is built from the intent MainActivity started, so the typed customer
        // name arrives exactly as the app passes it.
        PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        MaterialSpinner style = activity.findViewById(R.id.spinnerStyleCode);
        MaterialSpinner colour = activity.findViewById(R.id.spinnerColorCode);
        // Both spinner lists are filled only after their server replies.
        waitFor(() -> style.getItems() != null && colour.getItems() != null);
        // Index 0 is a prompt, so the server's items start at index 1.
        assertEquals("[Select Style, Runner, Formal, Sandal]", style.getItems().toString());
        assertEquals("[Select Color, Black, Brown, White]", colour.getItems().toString());

        // With both prompts selected, the toast appears and no screen is started.
        activity.findViewById(R.id.btnPlaceOrder).performClick();
        assertEquals("Please select style name and color name", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        style.setSelectedIndex(2);
        colour.setSelectedIndex(3);
        activity.findViewById(R.id.btnPlaceOrder).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShoesListActivity.class.getName(), next.getComponent().getClassName());
        // With this data, the selected indexes 2 and 3 travel as SID "2" and CID "3".
        assertEquals("2", next.getStringExtra("SID"));
        assertEquals("3", next.getStringExtra("CID"));
        assertEquals("Lee", next.getStringExtra("custname"));

        // A chosen style with the colour prompt still opens the list, with CID "0".
        colour.setSelectedIndex(0);
        activity.findViewById(R.id.btnPlaceOrder).performClick();
        assertEquals("0", shadowOf(activity).getNextStartedActivity().getStringExtra("CID"));
    }

    @Test
    public void searchListsShoesInStockAndATapOpensTheDetail() {
        useServer();
        ShoesListActivity activity = shoes("1").get();
        RecyclerView list = activity.findViewById(R.id.recyclerSearchShoe);
        waitFor(() -> list.getAdapter() != null);
        // Style 1 with CID "0" gives three shoes in the data file.
        assertEquals(3, list.getAdapter().getItemCount());
        View row = row(list, 2);
        // Row 2 is the third shoe; its colour label has the prefix "Color : ".
        assertEquals("Color : White", ((TextView) row.findViewById(R.id.tv_color)).getText().toString());

        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        // That row's shoe id is passed on with the customer name.
        assertEquals("3", next.getStringExtra("shoeid"));
        assertEquals("Lee", next.getStringExtra("custname"));
    }

    @Test
    public void noShoeFoundClosesTheList() {
        useServer();
        // Style 3 has no shoes, so the list shows a toast and finishes itself; waitFor polls
        // isFinishing.
        ShoesListActivity activity = shoes("3").get();
        waitFor(activity::isFinishing);
        assertEquals("No product found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailShowsTheShoeOrTheErrorText() {
        useServer();
        DetailActivity activity = detail("5").get();
        // The card becomes visible only once the detail reply has been shown.
        waitFor(() -> activity.findViewById(R.id.cardView).getVisibility() == View.VISIBLE);
        assertEquals("Oxford", text(activity, R.id.tv_shoename));
        assertEquals("Formal", text(activity, R.id.tv_stylename));
        assertEquals("Brown", text(activity, R.id.tv_colorname));
        assertEquals("UK 9", text(activity, R.id.tv_size));
        assertEquals("Leather lace-up for the office", text(activity, R.id.tv_description));

        // With the server stopped, the error text replaces the card.
        server.stop(0);
        DetailActivity failed = detail("5").get();
        waitFor(() -> failed.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
        assertEquals("Error occured ! \nPlease try again", text(failed, R.id.tv_error));
        assertEquals(View.GONE, failed.findViewById(R.id.cardView).getVisibility());
    }

    @Test
    public void submitPlacesTheOrderNotifiesAndConfirmOpensAFreshStart() throws Exception {
        // Logging in stores the employee, so the order carries employee id "1".
        loggedIn("S100");
        DetailActivity activity = detail("2").get();
        waitFor(() -> activity.findViewById(R.id.cardView).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btnSubmitOrder).performClick();
        // The expected title includes a trailing space.
        waitFor(() -> "Order has been placed ".equals(sweetTitle()));

        // status=ok lists the open tickets; ticket 1 is the one just placed, with the customer
        // from the "custname" extra.
        String open = post("Ticket/getorderdetails", "status=ok");
        assertTrue(open, open.contains("\"TicketID\":\"1\",\"EmployeeID\":\"1\",\"EmployeeName\":\"Asha Rao\",\"CustomerName\":\"Lee\",\"ShoeID\":\"2\""));
        // The push request after an order shows nothing on screen, so its reply is checked through
        // DetailActivity's log.
        waitFor(() -> ShadowLog.getLogsForTag("DetailActivity").stream()
                .anyMatch(log -> log.msg.startsWith("onResponse: Push Notification : {\"Message\":\"Success\"")));

        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only these two flags are compared: together they replace the task, so MainActivity opens
        // with nothing behind it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Test
    public void aRefusedOrFailedOrderShowsTheError() {
        useServer();
        DetailActivity activity = detail("2").get();
        waitFor(() -> activity.findViewById(R.id.cardView).getVisibility() == View.VISIBLE);
        // No one is logged in, so the server knows no employee for the order.
        activity.findViewById(R.id.btnSubmitOrder).performClick();
        waitFor(() -> "Order has not been placed".equals(sweetTitle()));

        // A failed order request shows the same title as MainActivity's failedRequest.
        server.stop(0);
        activity.findViewById(R.id.btnSubmitOrder).performClick();
        waitFor(() -> "Error occured !".equals(sweetTitle()));
    }

    @Test
    public void rotatedScreensRebuildFromTheirSavedJsonWithoutARequest() throws Exception {
        loggedIn("M200");
        // Publishes one ticket so the order list has exactly one row.
        post("Shoe/PublishJob", "EmpID=1&ShoeID=1&CustomerName=Lee");
        ActivityController<PlaceOrderActivity> placeOrder = Robolectric.buildActivity(PlaceOrderActivity.class).setup();
        ActivityController<ShoesListActivity> shoes = shoes("1");
        ActivityController<DetailActivity> detail = detail("5");
        ActivityController<OrderListActivity> orders = Robolectric.buildActivity(OrderListActivity.class).setup();
        waitFor(() -> loaded(placeOrder, shoes, detail, orders));

        // With the server stopped, any new request would fail, so the counts checked below, read
        // right away without waitFor, can only come from saved state.
        server.stop(0);
        placeOrder.recreate();
        shoes.recreate();
        detail.recreate();
        orders.recreate();
        // Four items means the prompt plus three entries from the server.
        assertEquals(4, ((MaterialSpinner) placeOrder.get().findViewById(R.id.spinnerStyleCode)).getItems().size());
        assertEquals(4, ((MaterialSpinner) placeOrder.get().findViewById(R.id.spinnerColorCode)).getItems().size());
        assertEquals(3, ((RecyclerView) shoes.get().findViewById(R.id.recyclerSearchShoe)).getAdapter().getItemCount());
        assertEquals("Oxford", text(detail.get(), R.id.tv_shoename));
        assertEquals(1, ((RecyclerView) orders.get().findViewById(R.id.orderRecyclerView)).getAdapter().getItemCount());
    }

    /**
     * Checks each screen's own sign that its first reply was applied; for the order list that is a
     * count of 1, from the published ticket.
     */
    private static boolean loaded(ActivityController<PlaceOrderActivity> placeOrder, ActivityController<ShoesListActivity> shoes,
                                  ActivityController<DetailActivity> detail, ActivityController<OrderListActivity> orders) {
        RecyclerView list = orders.get().findViewById(R.id.orderRecyclerView);
        return ((MaterialSpinner) placeOrder.get().findViewById(R.id.spinnerColorCode)).getItems() != null
                && ((RecyclerView) shoes.get().findViewById(R.id.recyclerSearchShoe)).getAdapter() != null
                && detail.get().findViewById(R.id.cardView).getVisibility() == View.VISIBLE
                && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
    }

    @Test
    public void screensRotatedBeforeTheirFirstReplyAskAgainOnOneRequestQueue() throws Exception {
        loggedIn("M200");
        // This is the baseline taken after log-in has created the shared queue.
        long threads = volleyThreads();
        post("Shoe/PublishJob", "EmpID=1&ShoeID=1&CustomerName=Lee");
        // Each screen is recreated right after setup, before its reply arrives, so the new
        // instance has no saved data and must request again.
        ActivityController<PlaceOrderActivity> placeOrder = Robolectric.buildActivity(PlaceOrderActivity.class).setup().recreate();
        ActivityController<ShoesListActivity> shoes = shoes("1").recreate();
        ActivityController<DetailActivity> detail = detail("5").recreate();
        ActivityController<OrderListActivity> orders = Robolectric.buildActivity(OrderListActivity.class).setup().recreate();
        waitFor(() -> loaded(placeOrder, shoes, detail, orders));
        // An unchanged count shows that the recreated screens reused the one queue and did not
        // start new dispatcher threads.
        assertEquals(threads, volleyThreads());
    }
}
