/*
 * Binds a list of order tickets to rows whose layout depends on the employee type stored in
 * preferences, and lets the user advance a ticket's stage from its row. Each bind fills the row
 * from OrderData and restores the row's expanded or collapsed detail panel from the static
 * mIsSlideClicked list. It then attaches two click handlers: one toggles and animates that panel,
 * and the other posts the ticket's current stage to the server. A successful reply writes the new
 * stage and colours into the row and into OrderData, rebinds that item and then posts a
 * notification request. Because the static state lists are read by adapter position, they need an
 * entry for every position that gets bound.
 */
package com.example.hakunamatata.shoesticket.Adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.hakunamatata.shoesticket.CommonFunctions;
import com.example.hakunamatata.shoesticket.Config;
import com.example.hakunamatata.shoesticket.Preferences.DataPreference;
import com.example.hakunamatata.shoesticket.Model.OrderData;
import com.example.hakunamatata.shoesticket.Preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "OrderListAdapter";
    List<OrderData> orderDatas;
    Context context;
    private ProgressDialog mProgress;
    /**
     * Static, so one list serves every adapter instance; true means the panel at that position is
     * shown.
     */
    static List<Boolean> mIsSlideClicked = new ArrayList<>();
    /**
     * Filled alongside mIsSlideClicked with one false per order.
     */
    static List<Boolean> mUpdateTicketStageClicked = new ArrayList<>();

    //2 Views for Sales Person and Store Man
    private final int VIEW_SALES_PERSON = 0;
    /**
     * getItemViewType returns these values; onCreateViewHolder inflates row_order for
     * VIEW_STORE_MAN and row_order_salesperson for anything else.
     */
    private final int VIEW_STORE_MAN = 1;

    /**
     * Form field names used by the stage-update and notification POSTs.
     */
    private final String POSTPARAM_TICKETID = "TicketID";
    private final String POSTPARAM_EMPLOYEEID = "EmployeeID";
    private final String POSTPARAM_TICKETSTAGE = "TicketStage";

    /**
     * The dialog can't be dismissed by the user, only by the request callbacks. initClickedItems
     * adds the panel states that onBindViewHolder will read by position.
     */
    public OrderListAdapter(Context context, List<OrderData> orderDatas) {
        this.mProgress = new ProgressDialog(context);
        this.mProgress.setCanceledOnTouchOutside(false);
        this.mProgress.setCancelable(false);
        this.mProgress.setMessage("Updating ticket stage...");
        this.orderDatas = orderDatas;
        this.context = context;
        initClickedItems();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        //2 Views for StoreMan and SalesPerson
        if (viewType == VIEW_STORE_MAN) {
            View view_store_man = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order, parent, false);
            viewHolder = new StoreManViewHolder(view_store_man);
        } else {
            View view_salesperson = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_salesperson, parent, false);
            viewHolder = new SalesPersonViewHolder(view_salesperson);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Panel state is reapplied first because a recycled holder still shows the previous row's
        // panel; each bind replays the fade animation.
        if (viewHolder.getItemViewType() == VIEW_STORE_MAN) {
            StoreManViewHolder holder = (StoreManViewHolder) viewHolder;
            final OrderData orderData = orderDatas.get(position);
            if (mIsSlideClicked.get(position)) {
                slideDown(holder.btn_slide, holder.linearLayout_slide);
            } else {
                slideUp(holder.btn_slide, holder.linearLayout_slide);
            }

            holder.tv_ticketid.setText("#" + orderData.getTicketID());
            holder.tv_time.setText("0:06");
            holder.tv_sometext.setText("4J-2 | 54321");
            holder.tv_colorsize.setText(orderData.getColorCode() + " | " + orderData.getSize());
            holder.tv_custname.setText(orderData.getCustomerName());
            holder.tv_salesperson.setText(orderData.getEmployeeName());
            holder.tv_currentstock.setText(orderData.getCurrentStock());

            // The colour fields must be text that Color.parseColor accepts, such as "#RRGGBB";
            // otherwise it throws IllegalArgumentException out of this bind.
            holder.relativeLayout_top.setBackgroundColor(Color.parseColor(orderData.getTicketBackgroundColor()));
            holder.linearLayout_slide.setBackgroundColor(Color.parseColor(orderData.getTicketGoneColor()));
            holder.btn_scan.setBackgroundColor(Color.parseColor(orderData.getTicketButtonColor()));
            holder.btn_scan.setText(orderData.getTicketNextStage());
            // Store-man rows show the stage button for every next stage except FINISH.
            if (orderData.getTicketNextStage().equals("FINISH")) {
                holder.btn_scan.setVisibility(View.GONE);
            } else {
                holder.btn_scan.setVisibility(View.VISIBLE);
            }

            // The listeners are reattached on every bind, replacing those from the holder's
            // previous row, so the position they capture matches the row now shown.
            slideUpDownButtonClick(position, holder.btn_slide, holder.linearLayout_slide);
            handleTicketStage(position, holder.btn_scan, holder.relativeLayout_top, holder.linearLayout_slide, holder.tv_ticketid);
        } else {
            SalesPersonViewHolder holder = (SalesPersonViewHolder) viewHolder;
            if (mIsSlideClicked.get(position)) {
                slideDown(holder.btn_slide, holder.linearLayout_slide);
            } else {
                slideUp(holder.btn_slide, holder.linearLayout_slide);
            }
            final OrderData orderData = orderDatas.get(position);

            // Sales-person rows set no customer, salesperson or stock text.
            holder.tv_ticketid.setText("#" + orderData.getTicketID());
            holder.tv_time.setText("0:06");
            holder.tv_sometext.setText("4J-2 | 54321");
            holder.tv_colorsize.setText(orderData.getColorCode() + " | " + orderData.getSize());

            holder.relativeLayout_top.setBackgroundColor(Color.parseColor(orderData.getTicketBackgroundColor()));
            holder.linearLayout_slide.setBackgroundColor(Color.parseColor(orderData.getTicketGoneColor()));
            holder.btn_scan.setBackgroundColor(Color.parseColor(orderData.getTicketButtonColor()));
            holder.btn_scan.setText(orderData.getTicketNextStage());
            // Sales-person rows show the stage button only when the next stage is FINISH, the
            // reverse of the store-man rule.
            if (!orderData.getTicketNextStage().equals("FINISH")) {
                holder.btn_scan.setVisibility(View.GONE);
            } else {
                holder.btn_scan.setVisibility(View.VISIBLE);
            }

            slideUpDownButtonClick(position, holder.btn_slide, holder.linearLayout_slide);
            handleTicketStage(position, holder.btn_scan, holder.relativeLayout_top, holder.linearLayout_slide, holder.tv_ticketid);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the stored employee type on every call, so all rows get the same type; any other
        // value, including a missing one, gives the store-man layout.
        if (context.getSharedPreferences(DataPreference.KEY_DATA, Context.MODE_PRIVATE).getString(DataPreference.KEY_EMPTYPE, "").equals("SalesPerson"))
            return VIEW_SALES_PERSON;
        else
            return VIEW_STORE_MAN;
    }

    @Override
    public int getItemCount() {
        return orderDatas.size();
    }

    /**
     * Looks up the row's views once per holder; findViewById returns null for an id that row_order
     * lacks, and setting text on that field would then throw.
     */
    public class StoreManViewHolder extends RecyclerView.ViewHolder {
        TextView tv_ticketid, tv_time, tv_sometext, tv_colorsize, tv_custname, tv_salesperson, tv_currentstock;
        RelativeLayout relativeLayout_top;
        LinearLayout linearLayout_slide;
        Button btn_slide, btn_scan;

        public StoreManViewHolder(View itemView) {
            super(itemView);
            tv_ticketid = (TextView) itemView.findViewById(R.id.tv_ticketid);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_sometext = (TextView) itemView.findViewById(R.id.tv_sometext);
            tv_colorsize = (TextView) itemView.findViewById(R.id.tv_colorsize);
            tv_custname = (TextView) itemView.findViewById(R.id.tv_custname);
            tv_salesperson = (TextView) itemView.findViewById(R.id.tv_salesperson);
            tv_currentstock = (TextView) itemView.findViewById(R.id.tv_currentstock);

            relativeLayout_top = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_top);
            linearLayout_slide = (LinearLayout) itemView.findViewById(R.id.linearLayout_slide);
            btn_slide = (Button) itemView.findViewById(R.id.btn_slide);
            btn_scan = (Button) itemView.findViewById(R.id.btn_scan);
        }
    }

    /**
     * Looks up the same ids in row_order_salesperson; the sales-person bind sets only the ticket,
     * time, text, colour-size, layout and button views.
     */
    public class SalesPersonViewHolder extends RecyclerView.ViewHolder {
        TextView tv_ticketid, tv_time, tv_sometext, tv_colorsize, tv_custname, tv_salesperson, tv_currentstock;
        RelativeLayout relativeLayout_top;
        LinearLayout linearLayout_slide;
        Button btn_slide, btn_scan;

        public SalesPersonViewHolder(View itemView) {
            super(itemView);
            tv_ticketid = (TextView) itemView.findViewById(R.id.tv_ticketid);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_sometext = (TextView) itemView.findViewById(R.id.tv_sometext);
            tv_colorsize = (TextView) itemView.findViewById(R.id.tv_colorsize);
            tv_custname = (TextView) itemView.findViewById(R.id.tv_custname);
            tv_salesperson = (TextView) itemView.findViewById(R.id.tv_salesperson);
            tv_currentstock = (TextView) itemView.findViewById(R.id.tv_currentstock);

            relativeLayout_top = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_top);
            linearLayout_slide = (LinearLayout) itemView.findViewById(R.id.linearLayout_slide);
            btn_slide = (Button) itemView.findViewById(R.id.btn_slide);
            btn_scan = (Button) itemView.findViewById(R.id.btn_scan);
        }
    }

    /**
     * The request sends the ticket ID (taken from the "#" label) and the stage text shown on the
     * button. On success the row, while it still shows the ticket, and the ticket's OrderData are
     * updated with the new stage and colours, so a later rebind shows the same state, and then a
     * notification is requested.
     */
    private void handleTicketStage(final int position, final Button btn_scan, final RelativeLayout relativeLayout_top, final LinearLayout linearLayout_slide, final TextView tv_ticketid) {
        btn_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgress.show();
                // The ID is taken from the row's label, so "#1024" becomes "1024", and the stage
                // comes from the button text; both reflect what the row shows at tap time.
                final String ticketID = tv_ticketid.getText().toString().replace("#", "");
                final String ticketStage = btn_scan.getText().toString();

                Log.d(TAG, "onClick: Ticket ID            : " + ticketID);
                Log.d(TAG, "onClick: Current Ticket Stage : " + ticketStage);

                StringRequest stringRequest = new StringRequest(
                        Request.Method.POST,
                        SettingsPreference.getIPAddress(context) + Config.updateTicketStageUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The dialog closes on any reply; a Message other than "Success"
                                // changes nothing and shows nothing.
                                mProgress.dismiss();
                                Log.d(TAG, "onResponse: " + response);
                                if (response != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getString("Message").equals("Success")) {
                                            JSONObject dataObject = jsonObject.getJSONObject("Data");
                                            // A row recycled meanwhile shows another ticket and is
                                            // left alone.
                                            if (tv_ticketid.getText().toString().equals("#" + ticketID)) {
                                                btn_scan.setText(dataObject.getString("TicketNextStage"));
                                                relativeLayout_top.setBackgroundColor(Color.parseColor(dataObject.getString("TicketBackgroundColor")));
                                                linearLayout_slide.setBackgroundColor(Color.parseColor(dataObject.getString("TicketGoneColor")));
                                                btn_scan.setBackgroundColor(Color.parseColor(dataObject.getString("TicketButtonColor")));
                                            }

                                            // position is the value captured at bind time; if the
                                            // list has shifted before the reply arrives, the
                                            // ticket is found by its id.
                                            OrderData orderData = orderDatas.get(position);
                                            // The last order whose ID matches wins, and with no
                                            // match the order at the captured position is kept; if
                                            // that position is past the list's end, get throws
                                            // first and the catch shows the error toast.
                                            for (OrderData listed : orderDatas) {
                                                if (listed.getTicketID().equals(ticketID)) orderData = listed;
                                            }
                                            orderData.setTicketBackgroundColor(dataObject.getString("TicketBackgroundColor"));
                                            orderData.setTicketGoneColor(dataObject.getString("TicketGoneColor"));
                                            orderData.setTicketButtonColor(dataObject.getString("TicketButtonColor"));
                                            orderData.setTicketNextStage(dataObject.getString("TicketNextStage"));
                                            // Rebinding the ticket's row applies onBindViewHolder's
                                            // rule for the stage button, wherever the row is now.
                                            notifyItemChanged(orderDatas.indexOf(orderData));

                                            // Sent only after a successful update; the EmployeeID
                                            // comes from the reply's Data.
                                            OrderListAdapter.this.sendNotification(ticketID, dataObject.getString("EmployeeID"));
                                        }
                                    } catch (Exception e) {
                                        // Catches JSON errors and unreadable colour strings alike;
                                        // the row and OrderData may already be partly updated when
                                        // it fires.
                                        Log.e(TAG, "onResponse: " + e.getMessage());
                                        Toast.makeText(context, "Error occured !", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: " + error.getMessage());
                                // A failed request only closes the dialog, with no message shown;
                                // the row keeps its stage and the button can be tapped again.
                                mProgress.dismiss();
                            }
                        }) {

                    @Override
                    public String getBodyContentType() {
                        return "application/x-www-form-urlencoded; charset=UTF-8";
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // Posts the stage shown on the button, for example
                        // TicketID=1024&TicketStage=<button text>.
                        params.put(POSTPARAM_TICKETID, ticketID);
                        params.put(POSTPARAM_TICKETSTAGE, ticketStage);
                        return params;
                    }

                };

                RequestQueue requestQueue = CommonFunctions.getRequestQueue(context);
                requestQueue.add(stringRequest);
            }
        });
    }

    /**
     * The reply and any error are only logged; nothing here retries the request or tells the user.
     */
    void sendNotification(final String ticketID, final String employeeID) {
        Log.d(TAG, "sendNotification: EmployeeID : " + employeeID);
        Log.d(TAG, "sendNotification: TicketID   : " + ticketID);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                SettingsPreference.getIPAddress(context) + Config.updateTicketStageNotificationUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: Push Notification : " + response);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                    }
                }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(POSTPARAM_EMPLOYEEID, employeeID);
                params.put(POSTPARAM_TICKETID, ticketID);
                return params;
            }

        };

        RequestQueue requestQueue = CommonFunctions.getRequestQueue(context);
        requestQueue.add(stringRequest);
    }

    /**
     * Toggles the stored state first and then animates to match it, so a tap during a fade still
     * leaves the two in step.
     */
    private void slideUpDownButtonClick(final int position, final Button btn_slide, final LinearLayout linearLayout_slide) {
        btn_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle the stored slide state for this position
                mIsSlideClicked.set(position, !mIsSlideClicked.get(position));

                if (mIsSlideClicked.get(position)) {
                    slideDown(btn_slide, linearLayout_slide);
                } else {
                    slideUp(btn_slide, linearLayout_slide);
                }
            }
        });
    }

    /**
     * Collapses the panel by fading it to transparent, and sets it GONE only when the fade ends so
     * it doesn't vanish mid-fade.
     */
    private void slideUp(Button btn_slide, final LinearLayout linearLayout_slide) {
        btn_slide.setBackground(context.getResources().getDrawable(R.drawable.icon_down));
        linearLayout_slide.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                linearLayout_slide.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Makes the panel visible at zero alpha before fading it in. A ViewPropertyAnimator keeps its
     * listener for later animations, so the listener is cleared here; otherwise slideUp's listener
     * would set the panel GONE when this fade ends.
     */
    private void slideDown(Button btn_slide, LinearLayout linearLayout_slide) {
        btn_slide.setBackground(context.getResources().getDrawable(R.drawable.icon_up));
        linearLayout_slide.setVisibility(View.VISIBLE);
        linearLayout_slide.setAlpha(0.0f);
        linearLayout_slide.animate().alpha(1.0f).setListener(null);
    }

    /**
     * Appends one false per current order to each static list, so positions 0 to n-1 exist when
     * onBindViewHolder reads them, provided the lists started empty.
     */
    private void initClickedItems() {
        for (int i = 0; i < orderDatas.size(); i++) {
            mIsSlideClicked.add(i, false);
        }

        for (int i = 0; i < orderDatas.size(); i++) {
            mUpdateTicketStageClicked.add(i, false);
        }
    }

    /**
     * Inserts a collapsed state at the front of both lists and shifts every existing entry up by
     * one; states stay matched to orders only when the caller also adds the new order at index 0.
     */
    public static void initializeNewItemClick() {
        mIsSlideClicked.add(0, false);
        mUpdateTicketStageClicked.add(0, false);
    }
}
