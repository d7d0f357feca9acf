/*
 * Backs a list of alert rows and narrows it by search text. addAlertData hands the adapter a list
 * that becomes both the shown list and the source the filter scans. MyFilter builds matches on the
 * filter's worker thread and swaps the shown list on the UI thread. It also stores the lowercased
 * query in searchingText, which getView later reads to paint the matching part of the vehicle
 * number and location red and bold. Row views are reused through ViewHolder, and the shared holder
 * field lets the highlight helpers act on the row being bound.
 */
package com.taltator.mapmygen.vts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.extra.ImageHelper;
import com.taltator.mapmygen.vts.model.AlertDetailItem;

import java.util.ArrayList;
import java.util.Locale;

public class AlertDetailAdapter extends BaseAdapter implements Filterable {


    Context context;
    /**
     * Position of the last bound row, used to pick the animation direction; starting at -1 makes
     * the first row slide up.
     */
    private int lastPosition = -1;
    ArrayList<AlertDetailItem> alertDetailItem;
    /**
     * Lowercased query set by MyFilter; it stays empty until the first filter run.
     */
    private String searchingText = "";
    /**
     * Holder of the row most recently bound. The highlight helpers write through it, so they must
     * run inside getView after it is set.
     */
    private ViewHolder holder;
    /**
     * Source list that MyFilter scans, while alertDetailItem holds only the current matches.
     */
    private ArrayList<AlertDetailItem> tempArrList;

    public AlertDetailAdapter(Context context) {
        this.context = context;
        alertDetailItem = new ArrayList<>();
        tempArrList = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return alertDetailItem.size();
    }

    @Override
    public Object getItem(int position) {
        return alertDetailItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lay_alert_report, parent, false);
            holder = new ViewHolder();

            holder.img = convertView.findViewById(R.id.img_ignition);
            holder.tv_VehicleNo = convertView.findViewById(R.id.tv_VehicleNo);
            holder.tv_AlertDateTime = convertView.findViewById(R.id.tv_AlertDateTime);
            holder.tv_AlertType = convertView.findViewById(R.id.tv_AlertType);
            holder.tv_Location = convertView.findViewById(R.id.tv_Location);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A row bound at a higher position than the previous one slides up from the bottom, and
        // any other row drops from the top, so the animation follows the scroll direction.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;


        holder.tv_VehicleNo.setText(alertDetailItem.get(position).getVehicle_number());
        holder.tv_AlertDateTime.setText(alertDetailItem.get(position).getAlert_datetime());
        holder.tv_AlertType.setText(alertDetailItem.get(position).getIgnition_type());
        holder.tv_Location.setText(alertDetailItem.get(position).getLocation());
        // ImageHelper maps the alert's category id to a drawable resource.
        holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), ImageHelper.getAlertImage(alertDetailItem.get(position).getCategory_id())));

        // A null vehicle number or location throws here. The catch keeps the row showing the plain
        // text already set above.
        try {
            String vTemp = alertDetailItem.get(position).getVehicle_number().toLowerCase(Locale.ENGLISH);
            String lTemp = alertDetailItem.get(position).getLocation().toLowerCase(Locale.ENGLISH);

            // Matching runs on a lowercased copy, but the span is set on the original text, so the
            // indices carry over when lowercasing keeps the length. For "MH12AB" and query "12",
            // start is 2 and end is 4. With an empty query, contains is true and the span has zero
            // length, so nothing visibly changes.
            if (vTemp.contains(searchingText)) {
                int startPos = vTemp.indexOf(searchingText);
                int endPos = startPos + searchingText.length();
                Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.tv_VehicleNo.getText());
                highlightVehicleNo(spanText, startPos, endPos);
            }

            if (lTemp.contains(searchingText)) {
                int startPos = lTemp.indexOf(searchingText);
                int endPos = startPos + searchingText.length();
                Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.tv_Location.getText());
                highlightLocation(spanText, startPos, endPos);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Shows the given list and makes it the source for later filtering.
     */
    public void addAlertData(ArrayList<AlertDetailItem> alertReports) {
        this.alertDetailItem = alertReports;
        this.tempArrList = alertReports;
        notifyDataSetChanged();
    }

    public void clear() {
        alertDetailItem.clear();
        tempArrList.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new MyFilter();
    }

    private class MyFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the filter's worker thread. The query is stored for getView highlighting
            // before the shown list is swapped.
            searchingText = constraint.toString().toLowerCase(Locale.ENGLISH);
            FilterResults filterResults = new FilterResults();
            // An item matches when its vehicle number or location contains the query, ignoring
            // case. An empty query restores the full source list.
            if (constraint.length() > 0) {
                String filterString = constraint.toString().toLowerCase();
                int iSize = tempArrList.size();
                ArrayList<AlertDetailItem> al = new ArrayList<>();
                for (int i = 0; i < iSize; i++) {

                    if (tempArrList.get(i).getVehicle_number().toLowerCase().contains(filterString) || tempArrList.get(i).getLocation().toLowerCase().contains(filterString))
                        al.add(tempArrList.get(i));

                }
                filterResults.count = al.size();
                filterResults.values = al;
            } else {
                filterResults.count = tempArrList.size();
                filterResults.values = tempArrList;

            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The shown list becomes the filtered one, while tempArrList
            // still holds every item.
            alertDetailItem = (ArrayList<AlertDetailItem>) results.values;
            notifyDataSetChanged();
        }
    }


    static class ViewHolder {
        ImageView img;
        TextView tv_VehicleNo, tv_AlertDateTime, tv_AlertType, tv_Location;
    }

    /**
     * Sets red colour and bold on the range and writes the result back to the location view of the
     * current holder.
     */
    private void highlightLocation(Spannable spanText, int startPos, int endPos) {
        StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(b, startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.tv_Location.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Same styling as highlightLocation, applied to the vehicle number view.
     */
    private void highlightVehicleNo(Spannable spanText, int startPos, int endPos) {
        StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(b, startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.tv_VehicleNo.setText(spanText, TextView.BufferType.SPANNABLE);
    }
}
