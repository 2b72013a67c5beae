/*
 * Shows shoe search results in a RecyclerView. It inflates row_searchshoe once per view holder and
 * fills that holder's five text views from the SearchShoeData at the bound position. The adapter
 * keeps the caller's list by reference, so the item count and the bound rows follow whatever that
 * list holds at the moment. Tapping a row passes that row's ID to the MyClickListner given to the
 * constructor.
 */
package com.example.hakunamatata.shoesticket.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.Model.SearchShoeData;
import com.example.hakunamatata.shoesticket.R;

import java.util.List;

public class SearchShoeAdapter extends RecyclerView.Adapter<SearchShoeAdapter.MyViewHolder> {

    private static final String TAG = SearchShoeAdapter.class.getSimpleName();
    Context context;
    List<SearchShoeData> searchShoeDataList;
    MyClickListner myClickListner;

    /**
     * Callback that receives the ID of the tapped row. A single listener instance serves every
     * row.
     */
    public interface MyClickListner {
        void onClick(String ID);
    }

    public SearchShoeAdapter(Context context, List<SearchShoeData> searchShoeDataList, MyClickListner myClickListner) {
        this.searchShoeDataList = searchShoeDataList;
        this.context = context;
        this.myClickListner = myClickListner;
    }

    /**
     * Looks up the row's views once when the row is inflated, so each bind reuses them instead of
     * searching the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_shoename, tv_stylename, tv_quantity, tv_color, tv_size;
        RelativeLayout row_relativelayout;

        public MyViewHolder(View view) {
            super(view);
            tv_quantity = view.findViewById(R.id.tv_quantity);
            tv_stylename = view.findViewById(R.id.tv_stylename);
            tv_shoename = view.findViewById(R.id.tv_shoename);
            tv_color = view.findViewById(R.id.tv_color);
            tv_size = view.findViewById(R.id.tv_size);
            row_relativelayout = view.findViewById(R.id.row_relativelayout);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the layout params from the XML are applied.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_searchshoe, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final SearchShoeData searchShoeData = searchShoeDataList.get(position);
        holder.tv_shoename.setText(searchShoeData.getShoeName());
        holder.tv_stylename.setText(searchShoeData.getStyleName());
        // Html.fromHtml turns the markup into styled text: a bold coloured label followed by a
        // grey value. For example, a quantity of "5" displays as "Stock available : 5".
        holder.tv_quantity.setText(Html.fromHtml("<font color=#3f98b5><b>Stock available : </b></font> <font color=#9b9a9a>" + searchShoeData.getQuantity() + "</font>"));
        holder.tv_color.setText("Color : " + searchShoeData.getColorName());
        holder.tv_size.setText(Html.fromHtml("<font color=#3f98b5><b>Size : </b></font> <font color=#9b9a9a>" + searchShoeData.getSize() + "</font>"));

        // A new listener is set on every bind and captures this row's data. A recycled holder
        // therefore reports the row it currently shows, not one it showed earlier.
        holder.row_relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myClickListner.onClick(searchShoeData.getID());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the list's current size, so after the caller changes the list it must notify the
        // adapter.
        return searchShoeDataList.size();
    }
}
