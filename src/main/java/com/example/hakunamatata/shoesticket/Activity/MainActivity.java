/*
 * MainActivity switches between two layouts based on whether DataPreference holds an employee id.
 * login() sends a GET to the server, stores the employee and calls showScreen(). When the install
 * is not yet registered, showScreen() starts GCMRegistrationIntentService. That service's
 * REGISTRATION_SUCCESS broadcast reaches registrationReceiver, which posts the token through
 * registerToken(); a "Success" reply sets KEY_ISREGISTERED, and that stops further registration
 * starts. logout() sends a GET, then clears DataPreference and calls showScreen() again. Every
 * request uses the one queue from CommonFunctions and the address read through SettingsPreference,
 * and the receiver listens only between onResume and onPause.
 */
package com.example.hakunamatata.shoesticket.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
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
import com.example.hakunamatata.shoesticket.firebase.GCMRegistrationIntentService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: a log-in form (server address and employee id) until an employee is logged in, then a
 * home that opens the order screens and logs out. After log-in it registers this install for push
 * messages until DataPreference says it is registered.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * Form field names in the token POST body; the tests post the same names
     * ("EmployeeID=...&Token=...") straight to the server.
     */
    private static final String POSTPARAM_EMPLOYEEID = "EmployeeID";
    private static final String POSTPARAM_TOKEN = "Token";

    /**
     * showScreen keeps exactly one of these two layouts visible at a time.
     */
    private LinearLayout layout_login, layout_home;
    private EditText et_ipaddress, et_empid, et_custname;
    private TextView tv_empname;
    /**
     * One dialog is shared by log-in and log-out: each shows it before queueing its request, and
     * its listener or failedRequest dismisses it.
     */
    private ProgressDialog mprogress;
    private BroadcastReceiver registrationReceiver;

    /** A log-in or log-out request that got no reply. */
    private final Response.ErrorListener failedRequest = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d(TAG, "onErrorResponse: " + error.getMessage());
            mprogress.dismiss();
            showSweetError(MainActivity.this, "Error occured !");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the rest of setup, so a crash later in onCreate, or on any thread
        // without its own handler, goes to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        layout_login = (LinearLayout) findViewById(R.id.layout_login);
        layout_home = (LinearLayout) findViewById(R.id.layout_home);
        et_ipaddress = (EditText) findViewById(R.id.et_ipaddress);
        et_empid = (EditText) findViewById(R.id.et_empid);
        et_custname = (EditText) findViewById(R.id.et_custname);
        tv_empname = (TextView) findViewById(R.id.tv_empname);

        // Prefills the address saved by the last login(); on first run the default "" leaves the
        // field empty.
        et_ipaddress.setText(SettingsPreference.getInstance(this).getString(SettingsPreference.KEY_IPADDRESS, ""));

        // Not cancelable by a tap or by Back, so the user cannot press log-in or log-out again
        // while a request is still pending.
        mprogress = new ProgressDialog(this);
        mprogress.setMessage("Please wait");
        mprogress.setCanceledOnTouchOutside(false);
        mprogress.setCancelable(false);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.btn_placeorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PlaceOrderActivity.class);
                // The customer name is read at click time and may be empty; the order screens
                // carry it along as the "custname" extra.
                intent.putExtra("custname", et_custname.getText().toString());
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_orderlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, OrderListActivity.class));
            }
        });
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        // GCMRegistrationIntentService reports its token here, after log-in or a token refresh.
        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                registerToken(intent.getStringExtra("token"));
            }
        };

        // Because the choice comes from stored data, a reopened app with a stored employee goes
        // straight to the home layout.
        showScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts sent while this activity is paused are not delivered to this receiver, so
        // registerToken runs only while the activity is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                new IntentFilter(GCMRegistrationIntentService.REGISTRATION_SUCCESS));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
    }

    /**
     * Shows the home when an employee is stored, else the log-in form; a logged-in install that is
     * not yet registered for push messages asks for a token.
     */
    private void showScreen() {
        SharedPreferences data = DataPreference.getInstance(this);
        // An empty id counts as logged out. logout() clears every key, which brings this back to
        // false.
        boolean loggedIn = !data.getString(DataPreference.KEY_EMPID, "").isEmpty();
        layout_login.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        layout_home.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (loggedIn) {
            // For example, a stored name N with type SalesPerson shows as "N (SalesPerson)".
            tv_empname.setText(data.getString(DataPreference.KEY_EMPNAME, "") + " (" + data.getString(DataPreference.KEY_EMPTYPE, "") + ")");
            // The service is started on every logged-in showScreen() until registerToken has seen
            // a "Success" reply. A failed registration is therefore retried on the next log-in or
            // app start.
            if (!data.getBoolean(DataPreference.KEY_ISREGISTERED, false)) {
                startService(new Intent(this, GCMRegistrationIntentService.class));
            }
        }
    }

    /**
     * Saves the server address, then asks the server for the employee with the typed id and keeps
     * what it answers in DataPreference.
     */
    private void login() {
        // The id is trimmed, so an input of only spaces counts as empty and is refused with a
        // toast before any preference write or request.
        String empId = et_empid.getText().toString().trim();
        if (empId.isEmpty()) {
            Toast.makeText(this, "Please enter your employee id", Toast.LENGTH_SHORT).show();
            return;
        }
        // The address is saved before the request, so it stays stored even when the log-in then
        // fails. apply() updates the in-memory preferences immediately, even though the disk write
        // happens later.
        SettingsPreference.getInstance(this).edit()
                .putString(SettingsPreference.KEY_IPADDRESS, et_ipaddress.getText().toString().trim()).apply();

        mprogress.show();
        // The raw id is appended to the path without encoding, e.g. address + loginUrl + "S100".
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                SettingsPreference.getIPAddress(this) + Config.loginUrl + empId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mprogress.dismiss();
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            // getString throws JSONException when "Message" is absent, which is
                            // handled by the catch below. Only the exact text "Success" counts as
                            // a log-in.
                            if (response.getString("Message").equals("Success")) {
                                JSONObject employee = response.getJSONObject("Data");
                                // All four fields go into one edit. If any is missing, getString
                                // throws before apply(), so nothing is stored and the form stays.
                                DataPreference.getInstance(MainActivity.this).edit()
                                        .putString(DataPreference.KEY_EMPID, employee.getString("EmployeeID"))
                                        .putString(DataPreference.KEY_EMPTYPE, employee.getString("EmployeeType"))
                                        .putString(DataPreference.KEY_EMPNAME, employee.getString("EmployeeName"))
                                        .putString(DataPreference.KEY_USERID, employee.getString("UserID"))
                                        .apply();
                                // Switches to the home layout and, for an install not yet
                                // registered, starts the token service.
                                showScreen();
                            } else {
                                showSweetError(MainActivity.this, "Invalid employee id");
                            }
                        } catch (JSONException e) {
                            showSweetError(MainActivity.this, "Invalid reply from the server");
                        }
                    }
                }, failedRequest);
        CommonFunctions.getRequestQueue(this).add(jsObjRequest);
    }

    /**
     * Posts this install's push token for the logged-in employee and marks it registered once the
     * server has taken it.
     */
    private void registerToken(final String token) {
        // The id is read now and captured as final, because Volley calls getParams later, when it
        // builds the body.
        final String empId = DataPreference.getInstance(this).getString(DataPreference.KEY_EMPID, "");
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                SettingsPreference.getIPAddress(this) + Config.registerGcmTokenUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: Register token : " + response);
                        try {
                            // Any other message leaves KEY_ISREGISTERED false, so the next
                            // logged-in showScreen() asks for a token again.
                            if (new JSONObject(response).getString("Message").equals("Success")) {
                                DataPreference.getInstance(MainActivity.this).edit()
                                        .putString(DataPreference.KEY_GCMKEY, token)
                                        .putBoolean(DataPreference.KEY_ISREGISTERED, true)
                                        .apply();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON is only printed, and the install stays
                            // unregistered.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure is only logged, with no dialog, because registration runs without
                // the user pressing anything.
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Form encoding matches getParams: Volley turns that map into an
                // "EmployeeID=...&Token=..." body.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(POSTPARAM_EMPLOYEEID, empId);
                params.put(POSTPARAM_TOKEN, token);
                return params;
            }
        };
        CommonFunctions.getRequestQueue(this).add(stringRequest);
    }

    /**
     * Tells the server that the employee logs out, then forgets the employee and shows the form.
     */
    private void logout() {
        // With no stored employee this is "", and the URL then ends with logoutUrl.
        String empId = DataPreference.getInstance(this).getString(DataPreference.KEY_EMPID, "");
        mprogress.show();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                SettingsPreference.getIPAddress(this) + Config.logoutUrl + empId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mprogress.dismiss();
                        // optString returns "" for a missing "Message", so a reply without it
                        // leads to "Logout failed" instead of an exception.
                        if (response.optString("Message").equals("Success")) {
                            // clear() also drops KEY_ISREGISTERED and KEY_GCMKEY, so the next
                            // log-in registers a token again. The address lives in
                            // SettingsPreference and survives.
                            DataPreference.getInstance(MainActivity.this).edit().clear().apply();
                            // Empties the id field so the form reappears blank for the next
                            // employee.
                            et_empid.setText("");
                            showScreen();
                        } else {
                            showSweetError(MainActivity.this, "Logout failed");
                        }
                    }
                }, failedRequest);
        CommonFunctions.getRequestQueue(this).add(jsObjRequest);
    }

    /**
     * Static so other screens can report errors the same way. The tests read the dialog's title
     * text to tell which error was shown.
     */
    public static void showSweetError(Context context, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(message)
                .show();
    }
}
