/*
 * Backs a RecyclerView of distance summary rows that can be filtered by vehicle number. addKmsData
 * sets the full set and resets the view to all rows. The filter builds a subset from alSearch on a
 * worker thread and swaps it into arrayList on the UI thread. onBindViewHolder and getItemCount
 * read only arrayList, so they follow the latest filter result.
 */
package com.taltator.mapmygen.vts.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.model.DistanceSummaryItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Distance summary rows: vehicle number and distance. arrayList is shown, alSearch is the full set
 * the filter searches by vehicle number.
 */
public class DistanceSummaryAdapter extends RecyclerView.Adapter<DistanceSummaryAdapter.HolderDistance> implements Filterable {

    private Context mContext;
    /**
     * The rows currently bound; this is either alSearch itself or a list built by the filter.
     */
    private ArrayList<DistanceSummaryItem> arrayList;
    private ArrayList<DistanceSummaryItem> alSearch;

    public DistanceSummaryAdapter(Context context) {
        this.mContext = context;
        arrayList = new ArrayList<>();
        alSearch = new ArrayList<>();
    }

    @Override
    public HolderDistance onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HolderDistance(LayoutInflater.from(mContext).inflate(R.layout.row_distance_summary, parent, false));
    }

    @Override
    public void onBindViewHolder(HolderDistance holder, int position) {
        DistanceSummaryItem item = arrayList.get(position);
        holder.tvVehicleNo.setText(item.getVehicleNumber());
        holder.tvDistance.setText(item.getDistance());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Shows the given rows unfiltered; both lists take the caller's list itself.
     */
    public void addKmsData(ArrayList<DistanceSummaryItem> data) {
        // Because both fields now hold the caller's list, clear() empties that same list too.
        arrayList = data;
        alSearch = data;
        notifyDataSetChanged();
    }

    public void clear() {
        // When no filter is applied both fields are the same list and the second clear finds it
        // already empty; when filtered, this only clears the filter's own list.
        arrayList.clear();
        alSearch.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new MyFilter();
    }

    static class HolderDistance extends RecyclerView.ViewHolder {
        private TextView tvVehicleNo, tvDistance;

        HolderDistance(View itemView) {
            super(itemView);
            tvVehicleNo = itemView.findViewById(R.id.tv_distance_vehicle_no);
            tvDistance = itemView.findViewById(R.id.tv_distance_value);
        }
    }

    private class MyFilter extends Filter {

        /**
         * Keeps rows whose vehicle number contains the text, ignoring case; empty text gives all.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Empty text returns alSearch itself, so the display goes back to sharing the full
            // list.
            if (constraint.length() > 0) {
                // Both sides are lowercased in the default locale, so "ab" matches a vehicle
                // number such as "MH12AB34".
                String filterString = constraint.toString().toLowerCase(Locale.getDefault());
                ArrayList<DistanceSummaryItem> al = new ArrayList<>();
                for (DistanceSummaryItem item : alSearch) {
                    if (item.getVehicleNumber().toLowerCase(Locale.getDefault()).contains(filterString)) {
                        al.add(item);
                    }
                }
                results.count = al.size();
                results.values = al;
            } else {
                results.count = alSearch.size();
                results.values = alSearch;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread, so arrayList is only replaced there and
            // RecyclerView sees the change with notifyDataSetChanged.
            arrayList = (ArrayList<DistanceSummaryItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
