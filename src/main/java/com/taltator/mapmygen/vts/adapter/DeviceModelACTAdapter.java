/*
 * Holds device model entries, shows each by name, and narrows the list by typed text.
 * addDeviceModelData sets both the shown list and the search source. MyFilter scans alSearch for
 * names containing the text, ignoring case. publishResults replaces only the shown list, so later
 * searches still see every entry.
 */
package com.taltator.mapmygen.vts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.taltator.mapmygen.vts.model.AddDeviceSpinnerItem;

import java.util.ArrayList;

public class DeviceModelACTAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private ArrayList<AddDeviceSpinnerItem> arrayList;
    private ArrayList<AddDeviceSpinnerItem> alSearch;

    public DeviceModelACTAdapter(Context mContext) {
        this.mContext = mContext;
        arrayList = new ArrayList<>();
        alSearch = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public AddDeviceSpinnerItem getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new simple_list_item_1 row is inflated on every call, so convertView is never reused.
        View view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView tvModel = view.findViewById(android.R.id.text1);

        tvModel.setText(arrayList.get(position).getName());

        return view;
    }

    public void addDeviceModelData(ArrayList<AddDeviceSpinnerItem> arrayList) {
        this.arrayList = arrayList;
        this.alSearch = arrayList;
        notifyDataSetChanged();
    }

    /**
     * Empties both the shown and the source list and refreshes the view.
     */
    public void clear() {

        alSearch.clear();
        arrayList.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new MyFilter();
    }

    private class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();
            // A null or empty constraint returns the whole source list. Otherwise, for entries
            // "Alpha" and "Beta" and input "ph", only "Alpha" is kept.
            if (constraint != null && constraint.length() > 0) {
                String searchString = constraint.toString().toLowerCase();
                ArrayList<AddDeviceSpinnerItem> al = new ArrayList<>();
                for (int i = 0; i < alSearch.size(); i++) {
                    if (alSearch.get(i).getName().toLowerCase().contains(searchString)) {
                        AddDeviceSpinnerItem item = alSearch.get(i);
                        al.add(item);
                    }
                }

                filterResults.count = al.size();
                filterResults.values = al;

            } else {
                filterResults.count = alSearch.size();
                filterResults.values = alSearch;

            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. alSearch is left as the full list for the next query.
            arrayList = (ArrayList<AddDeviceSpinnerItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
