/*
 * Lets the user pick a style, and optionally a color, and then opens ShoesListActivity with the
 * chosen ids and the customer name that was passed in. onCreate either requests both code lists at
 * once or, after recreation, rebuilds both spinners from the saved JSON replies. parseStyleCode
 * and parseColorCode turn each reply into a model list plus spinner labels whose first entry is a
 * placeholder, so spinner index n maps to model index n - 1. The click handler relies on that
 * offset, and it sends "0" when the color is left at its placeholder.
 */
package com.example.hakunamatata.shoesticket.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.Config;
import com.example.hakunamatata.shoesticket.ExceptionHandler.ExceptionHandler;
import com.example.hakunamatata.shoesticket.Model.ColorCodeData;
import com.example.hakunamatata.shoesticket.Model.StyleCodeData;
import com.example.hakunamatata.shoesticket.Preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.R;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceOrderActivity extends AppCompatActivity {

    MaterialSpinner spinnerStyleCode;
    MaterialSpinner spinnerColorCode;
    Button btnPlaceOrder;

    private ProgressDialog mprogress;

    /**
     * Raw text of each successful reply, kept for onSaveInstanceState; each stays empty until its
     * reply arrives.
     */
    String jsonStyleCode = "";
    String jsonColorCode = "";

    /**
     * Bundle keys under which onSaveInstanceState stores the two replies and onCreate reads them
     * back.
     */
    String KEY_SAVEDSTYLE = "STYLECODE";
    String KEY_SAVEDCOLOR = "COLORCODE";

    /**
     * Scratch fields that parseStyleCode overwrites for each row; after a parse they hold the last
     * row's values.
     */
    String styleID;
    String stylename;
    String stylecode;
    StyleCodeData styleCodeData;

    /**
     * Extra key that carries the chosen style id to ShoesListActivity, next to KEY_COLORID and
     * "custname".
     */
    public final static String KEY_STYLEID = "SID";

    /**
     * Customer name from the "custname" extra, passed on unchanged. It stays empty when the intent
     * has no extras, and becomes null when extras exist without that key.
     */
    String custName = "";

    String colorID;
    String colorCode;
    String colorName;
    ColorCodeData colorCodeData;

    public final static String KEY_COLORID = "CID";
    /**
     * Model lists that run parallel to the spinner labels, offset by one for the placeholder at
     * label index 0.
     */
    List<StyleCodeData> styleCodeDatas = new ArrayList<>();
    List<ColorCodeData> colorCodeDatas = new ArrayList<>();

    private static final String TAG = "PlaceOrderActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(
                PlaceOrderActivity.this));
        setContentView(R.layout.activity_place_order);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            custName = bundle.getString("custname");
        }

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinnerStyleCode = (MaterialSpinner) findViewById(R.id.spinnerStyleCode);
        spinnerColorCode = (MaterialSpinner) findViewById(R.id.spinnerColorCode);
        btnPlaceOrder = (Button) findViewById(R.id.btnPlaceOrder);

        mprogress = new ProgressDialog(PlaceOrderActivity.this);
        mprogress.setMessage("Please wait");
        mprogress.setCanceledOnTouchOutside(false);
        mprogress.setCancelable(false);

        // Both spinners are rebuilt from the saved responses instead of being fetched again, once
        // both had arrived.
        if (savedInstanceState != null && !savedInstanceState.getString(KEY_SAVEDSTYLE, "").isEmpty()
                && !savedInstanceState.getString(KEY_SAVEDCOLOR, "").isEmpty()) {
            parseStyleCode(savedInstanceState.getString(KEY_SAVEDSTYLE));
            parseColorCode(savedInstanceState.getString(KEY_SAVEDCOLOR));

            jsonStyleCode = savedInstanceState.getString(KEY_SAVEDSTYLE);
            jsonColorCode = savedInstanceState.getString(KEY_SAVEDCOLOR);
        } else {
            // One dialog covers both requests. Whichever reply or error comes back first dismisses
            // it, and the second dismiss finds it already closed.
            mprogress.show();
            getStyleCode();
            getColorCode();
        }

        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Index 0 is the placeholder, so a real style must be chosen. Example: index 3
                // reads styleCodeDatas.get(2), the third parsed style.
                if (spinnerStyleCode.getSelectedIndex() != 0) {
                    // Color is optional: "0" is sent when the color spinner stays on its
                    // placeholder.
                    String selectedColorID = "0";
                    String selectedStyleID = styleCodeDatas.get(spinnerStyleCode.getSelectedIndex() - 1).getID();

                    if (spinnerColorCode.getSelectedIndex() != 0) {
                        selectedColorID = colorCodeDatas.get(spinnerColorCode.getSelectedIndex() - 1).getColorID();
                    }

                    Log.d(TAG, "onClick: ColorID : " + selectedColorID + " StyleID : " + selectedStyleID);

                    Intent intent = new Intent(PlaceOrderActivity.this, ShoesListActivity.class);
                    intent.putExtra(KEY_COLORID, selectedColorID);
                    intent.putExtra(KEY_STYLEID, selectedStyleID);
                    intent.putExtra("custname", custName);
                    startActivity(intent);
                } else {
                    Toast.makeText(PlaceOrderActivity.this, "Please select style name and color name", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //get all style code
    private void getStyleCode() {
        // A GET with no body to the stored IP plus Config.styleCodeUrl. The reply text is stored
        // before parsing, so it is saved even if parsing fails.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, SettingsPreference.getIPAddress(this) + Config.styleCodeUrl, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                mprogress.dismiss();
                                if (response != null) {
                                    jsonStyleCode = response.toString();
                                    parseStyleCode(response.toString());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                        mprogress.dismiss();
                    }
                });
        // Tagged with the activity so that onDestroy can cancel both code requests together.
        jsObjRequest.setTag(this);
        CommonFunctions.getRequestQueue(PlaceOrderActivity.this).add(jsObjRequest);
    }

    //get all color code
    private void getColorCode() {
        // Same flow as getStyleCode against Config.colorCodeUrl, filling jsonColorCode and the
        // color spinner.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, SettingsPreference.getIPAddress(this) + Config.colorCodeUrl, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                mprogress.dismiss();
                                if (response != null) {
                                    jsonColorCode = response.toString();
                                    parseColorCode(response.toString());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                        mprogress.dismiss();
                    }
                });
        jsObjRequest.setTag(this);
        CommonFunctions.getRequestQueue(PlaceOrderActivity.this).add(jsObjRequest);
    }

    /**
     * Expects Message "Success" and a Data array of objects with ID, StyleName and StyleCode. Each
     * row adds a model to styleCodeDatas and its name to the labels. Example: two rows give the
     * labels [Select Style, nameA, nameB] and model indexes 0 and 1. Any other message leaves the
     * spinner untouched. A JSON error skips setItems but keeps any rows already added to the model
     * list.
     */
    void parseStyleCode(String stringJSON) {
        ArrayList<String> styleCodeArrayList = new ArrayList<String>();
        // The placeholder at index 0 is what the click handler treats as no choice.
        styleCodeArrayList.add(0, "Select Style");
        JSONObject response = null;
        try {
            response = new JSONObject(stringJSON);

            if (response.getString("Message").equals("Success")) {
                JSONArray styleCodeJson = response.getJSONArray("Data");
                Log.d(TAG, "onResponse: Style Code Json : " + styleCodeJson.toString());
                for (int i = 0; i < styleCodeJson.length(); i++) {
                    JSONObject styleCodeObject = styleCodeJson.getJSONObject(i);

                    styleID = styleCodeObject.getString("ID");
                    stylename = styleCodeObject.getString("StyleName");
                    stylecode = styleCodeObject.getString("StyleCode");
                    Log.d(TAG, "onResponse: StyleID : " + styleID);
                    Log.d(TAG, "onResponse: StyleName : " + stylename);
                    Log.d(TAG, "onResponse: StyleCode : " + stylecode);

                    // The constructor takes id, code, name, which differs from the order in which
                    // the fields are read above.
                    styleCodeData = new StyleCodeData(styleID, stylecode, stylename);
                    styleCodeDatas.add(styleCodeData);
                    styleCodeArrayList.add(stylename);
                }
                spinnerStyleCode.setItems(styleCodeArrayList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like parseStyleCode for ID, ColorCode and ColorName. The labels show the color name,
     * and the model keeps the id that the click handler sends.
     */
    void parseColorCode(String stringJSON) {
        ArrayList<String> colorCodeArrayList = new ArrayList<String>();
        colorCodeArrayList.add(0, "Select Color");
        JSONObject response = null;
        try {
            response = new JSONObject(stringJSON);

            if (response != null) {
                if (response.getString("Message").equals("Success")) {

                    JSONArray colorCodeJson = response.getJSONArray("Data");
                    Log.d(TAG, "onResponse: Color Code Json : " + colorCodeJson.toString());
                    for (int i = 0; i < colorCodeJson.length(); i++) {
                        JSONObject colorCodeObject = colorCodeJson.getJSONObject(i);

                        colorID = colorCodeObject.getString("ID");
                        colorCode = colorCodeObject.getString("ColorCode");
                        colorName = colorCodeObject.getString("ColorName");
                        Log.d(TAG, "onResponse: ColorID : " + colorID);
                        Log.d(TAG, "onResponse: ColorCode : " + colorCode);
                        Log.d(TAG, "onResponse: ColorName : " + colorName);

                        colorCodeData = new ColorCodeData(colorID, colorCode, colorName);
                        colorCodeDatas.add(colorCodeData);
                        colorCodeArrayList.add(colorName);
                    }
                    // Called only after the whole Data array has parsed, so the labels and
                    // colorCodeDatas line up one-to-one past the placeholder.
                    spinnerColorCode.setItems(colorCodeArrayList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty string is saved for any reply that has not arrived. onCreate then refetches
        // both lists, including one that had already arrived.
        outState.putString(KEY_SAVEDSTYLE, jsonStyleCode);
        outState.putString(KEY_SAVEDCOLOR, jsonColorCode);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replies for this screen are dropped once it is gone; a rotated screen asks again.
        CommonFunctions.getRequestQueue(this).cancelAll(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_placeorder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The up arrow and the cancel item both close the screen without setting a result.
                finish();
                break;
            case R.id.item_cancel:
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }
}
