/*
 * Shows the shoes that match a style and colour passed in from the launching screen, and opens the
 * detail screen for the shoe that is tapped. onCreate reads the customer name and the style and
 * colour codes from the intent extras. It then either posts the two codes to the search endpoint
 * or, when the screen is being recreated, re-parses the reply saved in the bundle. Both paths end
 * in parseJson, which builds the SearchShoeData list and attaches the adapter. The raw reply is
 * kept in jsonShoeList so that onSaveInstanceState can save it and a recreated screen can skip the
 * network call.
 */
package com.example.hakunamatata.shoesticket.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.hakunamatata.shoesticket.Adapter.SearchShoeAdapter;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.Config;
import com.example.hakunamatata.shoesticket.ExceptionHandler.ExceptionHandler;
import com.example.hakunamatata.shoesticket.Model.SearchShoeData;
import com.example.hakunamatata.shoesticket.Preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoesListActivity extends AppCompatActivity {

    private static final String TAG = "ShoesListActivity";
    /**
     * Shown while the search request is in flight; only the reply and error callbacks close it.
     */
    private ProgressDialog mprogress;
    RecyclerView recyclerSearchShoe;
    String custName;

    List<SearchShoeData> searchShoeDataList = new ArrayList<>();
    SearchShoeAdapter searchShoeAdapter;
    SearchShoeData searchShoeData;
    /**
     * Scratch fields reused for every row while parsing; only their values at the moment each
     * SearchShoeData is built matter.
     */
    String ID, StockCode, ColorCode, SizeID, StyleCode, ShoeName, StyleName, ColorName, Size, Quantity;
    /**
     * Extra key under which the tapped shoe's ID is handed to DetailActivity.
     */
    public static final String KEY_SHOEID = "shoeid";

    String colorID, styleID;
    /**
     * Form field names the search endpoint reads; getParams fills them from colorID and styleID.
     */
    private String POSTPARAM_COLORID = "ColorCode";
    private String POSTPARAM_STYLEID = "StyleCode";

    public final String KEY_SAVEDJSON = "SAVEDJSON";
    /**
     * Raw JSON of the last reply that reached parseJson; it stays empty until a reply arrives,
     * which is what onCreate's restore check tests.
     */
    String jsonShoeList = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions on every thread, not
        // just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_shoes_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mprogress = new ProgressDialog(this);
        mprogress.setCanceledOnTouchOutside(false);
        mprogress.setCancelable(false);
        mprogress.setMessage("Please Wait");

        // Without extras nothing below runs: the list is never set up and no search is made, so
        // the screen stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            custName = bundle.getString("custname");
            colorID = bundle.getString("CID");
            styleID = bundle.getString("SID");
            Log.d(TAG, "onCreate: Customer Name from previous activity : " + custName);
            Log.d(TAG, "onCreate: colorID from previous activity : " + colorID);
            Log.d(TAG, "onCreate: styleID from previous activity : " + styleID);

            recyclerSearchShoe = (RecyclerView) findViewById(R.id.recyclerSearchShoe);
            CommonFunctions.setVerticalRecyclerView(this, recyclerSearchShoe);

            // Only a fresh start, or one with no reply saved yet, triggers the network search.
            if (savedInstanceState == null || savedInstanceState.getString(KEY_SAVEDJSON, "").isEmpty()) {
                searchShoes();
            } else {
                parseJson(savedInstanceState.getString(KEY_SAVEDJSON));
                jsonShoeList = savedInstanceState.getString(KEY_SAVEDJSON);
            }
        }
    }

    private void searchShoes() {
        mprogress.show();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                SettingsPreference.getIPAddress(this) + Config.searchProductUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mprogress.dismiss();
                        // The reply is stored even when parseJson fails, because parseJson catches
                        // its own JSONException; a recreated screen would then re-parse that same
                        // reply.
                        if (response != null) {
                            parseJson(response);
                            jsonShoeList = response;
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                        mprogress.dismiss();
                        // jsonShoeList stays empty after an error, so a recreated screen searches
                        // again.
                        Toast.makeText(ShoesListActivity.this, "Error occured !", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The body is form-encoded as StyleCode=<SID extra>&ColorCode=<CID extra>.
                Map<String, String> params = new HashMap<>();
                params.put(POSTPARAM_STYLEID, styleID);
                params.put(POSTPARAM_COLORID, colorID);
                return params;
            }

        };

        // The app's one request queue; the tag lets onDestroy drop the reply.
        stringRequest.setTag(this);
        RequestQueue requestQueue = CommonFunctions.getRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    private void parseJson(String response) {
        try {
            JSONObject jsonObjectResponse = new JSONObject(response);
            // Any Message other than "Success" counts as no result; if Message or Data is absent,
            // getString throws and the catch below shows the error toast.
            if (jsonObjectResponse.getString("Message").equals("Success")) {
                JSONArray searchJson = jsonObjectResponse.getJSONArray("Data");
                Log.d(TAG, "onResponse: " + searchJson.toString());

                // Each Data element must carry all ten string keys; one missing key ends the parse
                // in the catch, so no adapter is attached.
                for (int i = 0; i < searchJson.length(); i++) {
                    JSONObject productObject = searchJson.getJSONObject(i);
                    ID = productObject.getString("ID");
                    StockCode = productObject.getString("StockCode");
                    ColorCode = productObject.getString("ColorCode");
                    StyleCode = productObject.getString("StyleCode");
                    SizeID = productObject.getString("SizeID");
                    ShoeName = productObject.getString("ShoeName");
                    StyleName = productObject.getString("StyleName");
                    ColorName = productObject.getString("ColorName");
                    Size = productObject.getString("Size");
                    Quantity = productObject.getString("Quantity");

                    // The constructor takes StyleCode, SizeID and ColorCode in that order, which
                    // differs from the order in which the fields are read above.
                    searchShoeData = new SearchShoeData(ID, StockCode, StyleCode, SizeID, ColorCode, ShoeName, StyleName, ColorName, Size, Quantity);
                    // Rows are appended; the list holds only this reply's shoes because parseJson
                    // runs at most once per activity instance.
                    searchShoeDataList.add(searchShoeData);
                }

                // A tap passes the shoe's ID and the customer name on to DetailActivity.
                searchShoeAdapter = new SearchShoeAdapter(ShoesListActivity.this, searchShoeDataList, new SearchShoeAdapter.MyClickListner() {
                    @Override
                    public void onClick(String shoeID) {
                        Intent intent = new Intent(ShoesListActivity.this, DetailActivity.class);
                        intent.putExtra(KEY_SHOEID, shoeID);
                        intent.putExtra("custname", custName);
                        startActivity(intent);
                    }
                });
                recyclerSearchShoe.setAdapter(searchShoeAdapter);
                recyclerSearchShoe.setVisibility(View.VISIBLE);
            } else {
                // finish() only schedules the close, so the toast after it still shows.
                finish();
                Toast.makeText(this, "No product found", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error occured !", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the raw reply rather than the parsed list; the value is empty when no reply has
        // arrived, which sends the restore path back to searching.
        outState.putString(KEY_SAVEDJSON, jsonShoeList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A search reply for this screen is dropped once it is gone; a rotated screen asks again.
        CommonFunctions.getRequestQueue(this).cancelAll(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_placeorder, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the Up arrow and the cancel item just close the screen; the return value still
        // comes from super.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;

            case R.id.item_cancel:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
