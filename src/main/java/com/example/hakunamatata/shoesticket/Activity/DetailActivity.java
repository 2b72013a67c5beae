/*
 * Shows one shoe's details fetched from the server and lets the user place an order for it.
 * onCreate reads the shoe ID and customer name from the intent extras and the employee ID from
 * DataPreference. It then either re-parses a saved reply or calls getShoeDetail, whose reply goes
 * through parseShoeDetail and is kept in jsonDetail for onSaveInstanceState. When a connection
 * exists, the submit button calls submitOrder; a Success reply shows a dialog and then calls
 * sendNotification with the returned ticket ID. All requests go through the shared Volley queue
 * from CommonFunctions.
 */
package com.example.hakunamatata.shoesticket.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.Config;
import com.example.hakunamatata.shoesticket.ExceptionHandler.ExceptionHandler;
import com.example.hakunamatata.shoesticket.Preferences.DataPreference;
import com.example.hakunamatata.shoesticket.Preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity {

    /**
     * Bundle key under which jsonDetail survives recreation; onCreate and onSaveInstanceState must
     * use the same key.
     */
    private final String KEY_SAVEDJSON="SAVEDJSON";
    private String POSTPARAM_SHOEID="ShoeID";
    private String POSTPARAM_EMPID="EmpID";
    private String POSTPARAM_CUSTNAME="CustomerName";
    /**
     * The order endpoint takes the employee as "EmpID", but the notification endpoint expects
     * "EmployeeID", so two separate names are kept.
     */
    private String POSTPARAM_EMPLOYEEID="EmployeeID";
    private String POSTPARAM_TICKETID="TicketID";
    /**
     * Raw text of the last detail reply, kept whatever its Message value. It stays empty until a
     * reply arrives, which makes onCreate fetch again after recreation.
     */
    private String jsonDetail="";
    private static final String TAG = "DetailActivity";
    private TextView tv_error,tv_shoename,tv_stylename,tv_colorname,tv_size,tv_quantity,tv_description;
    private ProgressDialog mprogress;
    private Button btnSubmitOrder;
    private CardView cardView;
    /**
     * These are set only when the intent carries extras; without extras all three stay null,
     * including empID.
     */
    private String shoeID,empID,custName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a process-wide handler for uncaught exceptions on every thread, bound to this
        // activity instance and replaced each time onCreate runs.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Safe to dereference because setSupportActionBar has just installed the toolbar. The up
        // arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            shoeID=bundle.getString("shoeid");
            empID=DataPreference.getInstance(DetailActivity.this).getString(DataPreference.KEY_EMPID,"");
            custName=bundle.getString("custname");

            Log.d(TAG, "onCreate: Shoe ID       : "+shoeID);
            Log.d(TAG, "onCreate: Employee ID   : "+empID);
            Log.d(TAG, "onCreate: Customer Name : "+custName);
        }


        // The dialog cannot be dismissed by the user, so it stays up until a response or error
        // listener dismisses it.
        mprogress=new ProgressDialog(this);
        mprogress.setCanceledOnTouchOutside(false);
        mprogress.setCancelable(false);

     cardView=(CardView)findViewById(R.id.cardView);
        tv_error=(TextView)findViewById(R.id.tv_error);
        tv_shoename=(TextView)findViewById(R.id.tv_shoename);
        tv_stylename=(TextView)findViewById(R.id.tv_stylename);
        tv_colorname=(TextView)findViewById(R.id.tv_colorname);
        tv_size=(TextView)findViewById(R.id.tv_size);
        tv_quantity=(TextView)findViewById(R.id.tv_quantity);
        tv_description=(TextView)findViewById(R.id.tv_description);
        btnSubmitOrder=(Button)findViewById(R.id.btnSubmitOrder);

        btnSubmitOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No request is queued without a connection; the user only sees a toast.
                if(CommonFunctions.isConnected(DetailActivity.this)){
                    submitOrder();
                }else{
                    Toast.makeText(DetailActivity.this,"Please check your internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // On recreation the saved JSON is re-parsed instead of refetching. If the first fetch
        // had not succeeded, nothing was saved and the shoe is fetched again.
        if(savedInstanceState!=null && !savedInstanceState.getString(KEY_SAVEDJSON,"").isEmpty()){
            parseShoeDetail(savedInstanceState.getString(KEY_SAVEDJSON));
            jsonDetail=savedInstanceState.getString(KEY_SAVEDJSON);
        }else{
            getShoeDetail();
        }
    }

    /**
     * Builds the URL as server base from settings, then the shoe path, then the raw shoeID; for ID
     * "42" the path ends in "GetShoeByID?id=42".
     */
    void getShoeDetail(){
        mprogress.setMessage("Please wait...");
        mprogress.show();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, SettingsPreference.getIPAddress(DetailActivity.this)+Config.shoeProductUrl+shoeID ,null,


                        new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        mprogress.dismiss();
                        Log.d(TAG, "onResponse: "+response);
                        if(response!=null){
                            // Parsing happens before saving, but the text is saved regardless of
                            // whether parsing filled the card. A reply with a non-Success message
                            // is therefore re-parsed after rotation instead of refetched.
                            parseShoeDetail(response.toString());
                            jsonDetail=response.toString();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: "+error.getMessage());
                        mprogress.dismiss();
                        // A failed fetch shows the error text and hides the card, so no stale
                        // detail fields remain visible.
                        tv_error.setVisibility(View.VISIBLE);
                        tv_error.setText("Error occured ! \nPlease try again");
                        cardView.setVisibility(View.GONE);
                    }
                });

        // Tagging with the activity lets onDestroy cancel this request through cancelAll(this);
        // the order and notification requests carry no tag.
        jsObjRequest.setTag(this);
        CommonFunctions.getRequestQueue(DetailActivity.this).add(jsObjRequest);
    }

    /**
     * Fills the card only when Message equals "Success". Any missing key or malformed input throws
     * JSONException, which is caught and shows the error text. Fields set before the failing key
     * keep their new text, and the card is not made visible.
     */
    private void parseShoeDetail(String jsonString){
        try {
            JSONObject response=new JSONObject(jsonString);
            String message=response.getString("Message");
            // For any other Message value, neither the card nor the error text changes, so the
            // screen keeps its layout defaults.
            if(message.equals("Success")){
                JSONObject detailObject=response.getJSONObject("Data");

                tv_shoename.setText(detailObject.getString("ShoeName"));
                tv_stylename.setText(detailObject.getString("StyleName"));
                tv_colorname.setText(detailObject.getString("ColorName"));
                tv_size.setText(detailObject.getString("Size"));
                tv_quantity.setText(detailObject.getString("Quantity"));
                tv_description.setText(detailObject.getString("Description"));

                // The card is shown last, so it appears only after all six fields were read
                // without an exception.
                cardView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tv_error.setVisibility(View.VISIBLE);
            tv_error.setText("Error occured ! \nPlease try again");
        }
    }

    /**
     * Posts the order as form fields and reacts to the JSON reply's Message. It shows the success
     * dialog before reading Data.TicketID. If Data or TicketID is missing, the dialog is already
     * up, the JSONException is only printed, and no notification is sent.
     */
    void submitOrder(){
        mprogress.setMessage("Please wait");
        mprogress.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(DetailActivity.this)+Config.submitOrderUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        mprogress.dismiss();
                        Log.d(TAG, "onResponse: "+response);
                        if(response!=null){
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            if(jsonObject.getString("Message").equals("Success")){

                                showSuccessDialog();

                                JSONObject resObject=jsonObject.getJSONObject("Data");
                                sendNotification(resObject.getString("TicketID"));

                            }else{
                                // A reply that parses but is not Success shows an error dialog
                                // through MainActivity's shared helper.
                                MainActivity.showSweetError(DetailActivity.this,"Order has not been placed");
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or lacks Message, only prints a
                            // stack trace; the progress dialog is already dismissed.
                            e.printStackTrace();
                        }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: "+error.getMessage());
                        MainActivity.showSweetError(DetailActivity.this,"Error occured !");
                        mprogress.dismiss();
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                // Together with getParams, this makes Volley send the map as a URL-encoded form
                // body instead of JSON.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                // Params are built when Volley sends the request, from the current field values.
                Map<String, String>  params = new HashMap<String, String>();
                params.put(POSTPARAM_EMPID, empID);
                params.put(POSTPARAM_SHOEID, shoeID);
                params.put(POSTPARAM_CUSTNAME, custName);

                return params;
            }
        };
        CommonFunctions.getRequestQueue(DetailActivity.this).add(postRequest);
    }

    /**
     * Fire-and-forget call that lets the server announce the new ticket. Both outcomes are only
     * logged, and no progress dialog or user message is shown. ticketID is final so the anonymous
     * request can capture it.
     */
    void sendNotification(final String ticketID){

        StringRequest postRequest = new StringRequest(Request.Method.POST, SettingsPreference.getIPAddress(DetailActivity.this)+Config.sendNotificationUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "onResponse: Push Notification : "+response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: "+error.getMessage());

                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put(POSTPARAM_EMPLOYEEID, empID);
                params.put(POSTPARAM_TICKETID, ticketID);
                return params;
            }
        };
        CommonFunctions.getRequestQueue(DetailActivity.this).add(postRequest);
    }

    /**
     * The dialog cannot be cancelled, so only its confirm button leaves it. Confirm restarts
     * MainActivity with CLEAR_TASK and NEW_TASK, which together clear the whole task and leave
     * MainActivity as its only activity.
     */
    private void showSuccessDialog(){
        SweetAlertDialog pDialog=new SweetAlertDialog(DetailActivity.this, SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("Order has been placed ");
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                Intent i=new Intent(DetailActivity.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If no detail reply has arrived, an empty string is saved, and onCreate's isEmpty check
        // triggers a new fetch.
        outState.putString(KEY_SAVEDJSON,jsonDetail);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A detail reply for this screen is dropped once it is gone; a rotated screen asks again.
        CommonFunctions.getRequestQueue(this).cancelAll(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that supplies the item_cancel entry handled below.
        getMenuInflater().inflate(R.menu.menu_placeorder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                // The up arrow just closes this screen and returns to whatever activity is beneath
                // it.
                finish();
                break;
            // Cancel abandons the order without any request and restarts MainActivity in a cleared
            // task, the same way the success dialog does.
            case R.id.item_cancel:
                Intent i=new Intent(DetailActivity.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

                break;
        }

        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }
}
