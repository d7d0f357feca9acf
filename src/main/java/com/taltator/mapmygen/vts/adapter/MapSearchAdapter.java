/*
 * A searchable list adapter over live tracking vehicles, showing each vehicle's number with an
 * image chosen by its type and status. addSearchData sets both the shown list and the source list
 * that the filter searches. The filter keeps vehicles whose number contains the typed text,
 * ignoring case, and publishes them as the new shown list.
 */
package com.taltator.mapmygen.vts.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.extra.ImageHelper;
import com.taltator.mapmygen.vts.model.LiveTrackingModel;

import java.util.ArrayList;

public class MapSearchAdapter extends BaseAdapter implements Filterable {
    /**
     * Rows currently shown; the filter replaces it with each result.
     */
    private ArrayList<LiveTrackingModel> arrayList;
    /**
     * Source list the filter always searches, so narrowing the text again starts from all
     * vehicles.
     */
    private ArrayList<LiveTrackingModel> mStringFilter;
    private Context mContext;
    private final ImageHelper imageHelper;

    public MapSearchAdapter(Context mContext) {
        this.mContext = mContext;
        arrayList = new ArrayList<>();
        mStringFilter = new ArrayList<>();
        imageHelper = new ImageHelper(mContext);
    }

    public int getCount() {
        return arrayList.size();
    }

    public Object getItem(int position) {
        return arrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row through its tagged ViewHolder, so inflation and view lookups happen
     * only for new rows.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LiveTrackingModel item = arrayList.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lay_search, parent, false);
            holder = new ViewHolder();

            holder.tv_VehicleNo = convertView.findViewById(R.id.tv_VehicleNo);
            holder.imgVehicle = convertView.findViewById(R.id.imgVehicle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_VehicleNo.setText(item.getVehicleNumber());

        // The image resource depends on both type and status, so the same vehicle type can show
        // different icons.
        holder.imgVehicle.setImageDrawable
                (ResourcesCompat.getDrawable(mContext.getResources(), imageHelper.getDashboardDetailImage(item.getVehicleType(), item.getVehicleStatus()), null));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new MyFilter();
    }

    /**
     * Both fields end up as the same list object, and no notifyDataSetChanged call is made here,
     * so the rows refresh only on a later filter or notify.
     */
    public void addSearchData(ArrayList<LiveTrackingModel> arrayList_search) {
        arrayList = arrayList_search;
        mStringFilter = arrayList_search;
    }

    /**
     * Clearing here empties the list passed to addSearchData as well, since both fields refer to
     * it.
     */
    public void clear() {
        arrayList.clear();
        mStringFilter.clear();
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView tv_VehicleNo;
        ImageView imgVehicle;
    }

    public class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the full source list; otherwise both sides are
            // upper-cased, so typing "mh" matches "MH12AB".
            if (constraint != null && constraint.length() > 0) {
                ArrayList<LiveTrackingModel> filterList = new ArrayList<>();
                for (int i = 0; i < mStringFilter.size(); i++) {
                    if ((mStringFilter.get(i).getVehicleNumber().toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {
                        LiveTrackingModel search = mStringFilter.get(i);

                        filterList.add(search);
                    }
                }

                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mStringFilter.size();
                results.values = mStringFilter;
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            arrayList = (ArrayList<LiveTrackingModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
