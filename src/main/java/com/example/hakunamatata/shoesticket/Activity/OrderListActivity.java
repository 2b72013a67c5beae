/*
 * Shows the order tickets for the signed-in employee and keeps them current from push messages.
 * onCreate reads the employee type and id from DataPreference and picks the request: a GET
 * carrying the id for a sales person, or a form POST for anyone else. It then either fetches the
 * list or reparses the JSON kept across recreation. Both the network reply and the saved copy go
 * through parseJson, which fills orderDataList, the list the adapter shows. A local broadcast
 * receiver, registered only between onResume and onPause, adds pushed orders to that same list or
 * restyles tickets already in it.
 */
package com.example.hakunamatata.shoesticket.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.hakunamatata.shoesticket.Adapter.OrderListAdapter;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.Config;
import com.example.hakunamatata.shoesticket.ExceptionHandler.ExceptionHandler;
import com.example.hakunamatata.shoesticket.Model.OrderData;
import com.example.hakunamatata.shoesticket.NotificationUtils;
import com.example.hakunamatata.shoesticket.Preferences.DataPreference;
import com.example.hakunamatata.shoesticket.Preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.R;
import com.example.hakunamatata.shoesticket.firebase.GCMPushRecieverService;
import com.example.hakunamatata.shoesticket.firebase.GCMRegistrationIntentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends AppCompatActivity {

    RecyclerView orderRecyclerView;
    /**
     * Set once in onCreate over orderDataList, then replaced by parseJson after each successful
     * parse.
     */
    OrderListAdapter orderListAdapter;
    private ProgressDialog mprogress;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Raw text of the last non-null list reply, written to the saved state so a recreated screen
     * can rebuild without a request. It stays empty until such a reply arrives.
     */
    private String jsonOrderList = "";
    private static final String KEY_SAVEDJSON = "SAVEDJSON";
    /**
     * The one list instance behind every adapter: parseJson appends rows at the end and the
     * receiver inserts pushed orders at index 0.
     */
    List<OrderData> orderDataList = new ArrayList<>();
    /**
     * Scratch holder for the row most recently built by parseJson or by the receiver.
     */
    OrderData orderData;

    /**
     * Form field name used by getParams, which always sends the value "ok".
     */
    private static final String POSTPARAM_STATUS = "status";
    private static final String TAG = "OrderListActivity";

    /**
     * Read from DataPreference in onCreate; the exact type "SalesPerson" selects the GET branch,
     * and empId is appended to its URL.
     */
    String empType = "";
    String empId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is set process-wide, so it also receives uncaught exceptions from threads
        // other than this screen's.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_order_list);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Holds a Volley method constant; the 0 is overwritten by whichever branch below runs.
        int requestType = 0;

        empType = DataPreference.getInstance(OrderListActivity.this).getString(DataPreference.KEY_EMPTYPE, "");
        empId = DataPreference.getInstance(OrderListActivity.this).getString(DataPreference.KEY_EMPID, "");

        Log.d(TAG, "onCreate: Employee Type : " + empType);
        Log.d(TAG, "onCreate: EmployeeID    : " + empId);

        String url = "";
        // Example: type "SalesPerson" with id 7 gives the stored IP address +
        // Config.orderListSalesPersonUrl + "7", fetched by GET. Any other type, including the
        // empty default, posts to the store-man URL with no id.
        if (empType.equals("SalesPerson")) {
            requestType = Request.Method.GET;
            url = SettingsPreference.getIPAddress(this) + Config.orderListSalesPersonUrl + empId;
        } else {
            requestType = Request.Method.POST;
            url = SettingsPreference.getIPAddress(this) + Config.orderListStoreManUrl;
        }

        Log.d(TAG, "onCreate: URL : " + url);

        // Created before the list exists, but it only runs after onResume registers it, by which
        // time orderRecyclerView is set.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(GCMRegistrationIntentService.NOTI_RECIEVER)) {

                    Bundle bundle = intent.getExtras();

                    // Every extra is read as a string; a key missing from the message yields null.
                    String NotificationType = bundle.getString("notiType");
                    String TicketID = bundle.getString("TicketID");
                    String TicketStage = bundle.getString("TicketStage");
                    String TicketNextStage = bundle.getString("TicketNextStage");
                    String EmployeeID = bundle.getString("EmployeeID");
                    String EmployeeName = bundle.getString("EmployeeName");
                    String CustomerName = bundle.getString("CustomerName");
                    String TicketBackgroundColor = bundle.getString("TicketBackgroundColor");
                    String TicketGoneColor = bundle.getString("TicketGoneColor");
                    String TicketButtonColor = bundle.getString("TicketButtonColor");
                    String ShoeID = bundle.getString("ShoeID");
                    String ShoeName = bundle.getString("ShoeName");
                    String StockCode = bundle.getString("StockCode");
                    String StyleCode = bundle.getString("StyleCode");
                    String ColorCode = bundle.getString("ColorCode");
                    String Size = bundle.getString("Size");
                    String CurrentStock = bundle.getString("CurrentStock");
                    String OrderStatus = bundle.getString("OrderStatus");
                    String CreatedDate = bundle.getString("CreatedDate");

                    Log.d(TAG, "onReceive: Notification Type : " + NotificationType);

                    // A new order goes to the top; any other type, or none (a message's
                    // notification part), only updates the colors and next stage of tickets
                    // already listed.
                    if ("neworder".equals(NotificationType)) {
                        orderData = new OrderData(TicketID, EmployeeID, EmployeeName, CustomerName, TicketStage,
                                TicketBackgroundColor, TicketGoneColor, TicketButtonColor, TicketNextStage,
                                ShoeID, ShoeName, StockCode, StyleCode, ColorCode, Size, CurrentStock, OrderStatus, CreatedDate);
                        orderDataList.add(0, orderData);
                        OrderListAdapter.initializeNewItemClick();
                        orderRecyclerView.getAdapter().notifyItemInserted(0);
                        // Every row from 0 to the end is marked changed because each existing row
                        // has shifted down by one position.
                        orderRecyclerView.getAdapter().notifyItemRangeChanged(0, orderDataList.size());
                        orderRecyclerView.smoothScrollToPosition(0);
                    } else {
                        // Every row whose TicketID matches is updated, not just the first. A null
                        // TicketID from the message matches no row, so nothing changes.
                        for (int i = 0; i < orderDataList.size(); i++) {
                            if (orderDataList.get(i).getTicketID().equals(TicketID)) {
                                OrderData orderData = orderDataList.get(i);
                                orderData.setTicketBackgroundColor(TicketBackgroundColor);
                                orderData.setTicketButtonColor(TicketButtonColor);
                                orderData.setTicketGoneColor(TicketGoneColor);
                                orderData.setTicketNextStage(TicketNextStage);

                                orderRecyclerView.getAdapter().notifyItemChanged(i);
                                orderRecyclerView.smoothScrollToPosition(i);
                            }
                        }
                    }
                }
            }
        };

        orderRecyclerView = (RecyclerView) findViewById(R.id.orderRecyclerView);
        CommonFunctions.setVerticalRecyclerView(OrderListActivity.this, orderRecyclerView);
        // Set at once, so that a pushed new order has a list to go into even if the request
        // below fails.
        orderListAdapter = new OrderListAdapter(this, orderDataList);
        orderRecyclerView.setAdapter(orderListAdapter);

        mprogress = new ProgressDialog(this);
        // Neither a touch outside nor the back key dismisses the dialog; only the reply or error
        // callback in getOrderList does.
        mprogress.setCanceledOnTouchOutside(false);
        mprogress.setCancelable(false);
        mprogress.setMessage("Please wait...");

        // After recreation the saved response is parsed again instead of being fetched; if none
        // had arrived, the list is fetched again.
        if (savedInstanceState == null || savedInstanceState.getString(KEY_SAVEDJSON, "").isEmpty()) {
            getOrderList(requestType, url);
        } else {
            // The list is parsed before jsonOrderList is set, but both use the same saved text, so
            // the next saved state carries it on even if parsing fails partway.
            parseJson(savedInstanceState.getString(KEY_SAVEDJSON));
            jsonOrderList = savedInstanceState.getString(KEY_SAVEDJSON);
        }
    }

    /**
     * Shows the blocking dialog, then queues a string request on the shared queue from
     * CommonFunctions. The success and error callbacks both dismiss the dialog; an error leaves
     * the list as it was, with no retry.
     */
    private void getOrderList(int requestType, String url) {
        mprogress.show();
        StringRequest stringRequest = new StringRequest(requestType, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mprogress.dismiss();
                Log.d(TAG, "onResponse: " + response);
                if (response != null) {
                    parseJson(response);
                    // Stored after parsing, so onSaveInstanceState keeps the exact reply. A reply
                    // whose Message is not Success is kept as well and is checked again after
                    // recreation.
                    jsonOrderList = response;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
                mprogress.dismiss();
            }
        }) {

            @Override
            public String getBodyContentType() {
                // Declares the form encoding for the body that Volley builds from getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put(POSTPARAM_STATUS, "ok");
                return params;
            }
        };

        // The activity itself is the tag, so cancelAll(this) in onDestroy drops only this screen's
        // requests.
        stringRequest.setTag(this);
        CommonFunctions.getRequestQueue(OrderListActivity.this).add(stringRequest);
    }

    /**
     * Expects an object whose Message is "Success" and whose Data array holds one object per
     * ticket with 18 string fields. Rows are appended after any already in orderDataList, such as
     * orders pushed before the reply. Example: a Data array of 3 tickets after one pushed order
     * gives 4 rows, with the pushed one first.
     */
    private void parseJson(String jsonString) {
        try {
            JSONObject response = new JSONObject(jsonString);
            // A missing Message key throws JSONException, which the catch below handles the same
            // way as malformed text. Any other message leaves the list and adapter unchanged.
            if (response.getString("Message").equals("Success")) {
                JSONArray listJsonArray = response.getJSONArray("Data");
                for (int i = 0; i < listJsonArray.length(); i++) {
                    JSONObject orderObject = listJsonArray.getJSONObject(i);
                    // getString throws on a missing field, which abandons the rest of the parse;
                    // rows added before it stay in the list, but no new adapter is set.
                    String TicketID = orderObject.getString("TicketID");
                    String EmployeeID = orderObject.getString("EmployeeID");
                    String EmployeeName = orderObject.getString("EmployeeName");
                    String CustomerName = orderObject.getString("CustomerName");
                    String TicketStage = orderObject.getString("TicketStage");
                    String TicketBackgroundColor = orderObject.getString("TicketBackgroundColor");
                    String TicketGoneColor = orderObject.getString("TicketGoneColor");
                    String TicketButtonColor = orderObject.getString("TicketButtonColor");
                    String TicketNextStage = orderObject.getString("TicketNextStage");
                    String ShoeID = orderObject.getString("ShoeID");
                    String ShoeName = orderObject.getString("ShoeName");
                    String StockCode = orderObject.getString("StockCode");
                    String StyleCode = orderObject.getString("StyleCode");
                    String ColorCode = orderObject.getString("ColorCode");
                    String Size = orderObject.getString("Size");
                    String CurrentStock = orderObject.getString("CurrentStock");
                    String OrderStatus = orderObject.getString("OrderStatus");
                    String CreatedDate = orderObject.getString("CreatedDate");

                    orderData = new OrderData(TicketID, EmployeeID, EmployeeName, CustomerName, TicketStage,
                            TicketBackgroundColor, TicketGoneColor, TicketButtonColor, TicketNextStage,
                            ShoeID, ShoeName, StockCode, StyleCode, ColorCode, Size, CurrentStock, OrderStatus, CreatedDate);
                    orderDataList.add(orderData);
                }

                // A fresh adapter over the same list redraws every row, including rows that were
                // pushed in before the reply.
                orderListAdapter = new OrderListAdapter(this, orderDataList);
                orderRecyclerView.setAdapter(orderListAdapter);
                // The list is made visible only after a parse that reaches the end of Data.
                orderRecyclerView.setVisibility(View.VISIBLE);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The empty string is saved until a reply arrives, which onCreate treats as a reason to
        // fetch again.
        outState.putString(KEY_SAVEDJSON, jsonOrderList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the screen is in front, so pushes that arrive while it is paused
        // are not applied to this list, and resuming does not refetch it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter(GCMRegistrationIntentService.NOTI_RECIEVER));
        NotificationUtils.clearNotifications(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the push service's static counter to zero each time the screen leaves the
        // foreground, before the receiver is removed.
        GCMPushRecieverService.notificationcount = 0;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        // Both back and the toolbar up arrow, which calls this method, return RESULT_OK with an
        // empty intent.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A list reply for this screen is dropped once it is gone; a rotated screen asks again.
        CommonFunctions.getRequestQueue(this).cancelAll(this);
    }
}
