/*
 * A list adapter that shows one row per vehicle distance report: its number, its vehicle image and
 * its distances for today, yesterday and the month. Rows come from addKmsData. The inner filter
 * narrows the full list by vehicle number or company and swaps the shown list. The filter also
 * stores the lower-cased search text, which getView then uses to colour and bold the matching part
 * of each vehicle number.
 */
package com.taltator.mapmygen.vts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.taltator.mapmygen.vts.model.KmsReportItem;

import java.util.ArrayList;
import java.util.Locale;

public class KmsAdapter extends BaseAdapter implements Filterable {
    Context mContext;
    /**
     * One holder field is shared by every row; getView sets it before calling highlightVehicleNo,
     * which writes into holder.txtV_No, so the two calls must stay in that order.
     */
    private ViewHolder holder;
    /**
     * Written by the filter on each pass and read by getView, so highlighting follows the last
     * filter text even for rows bound later.
     */
    String searchingText = "";
    Spannable spannText;
    int startPos, endPos;
    /**
     * Starts at -1 so the first row bound always gets the up_from_bottom animation.
     */
    private int lastPosition = -1;
    /**
     * arrayList holds the rows on screen and tempArrayList holds the unfiltered source the filter
     * searches; after addKmsData both point to the same list.
     */
    ArrayList<KmsReportItem> arrayList = new ArrayList<>();
    ArrayList<KmsReportItem> tempArrayList = new ArrayList<>();

    public KmsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lay_kms_report, parent, false);

            holder.imgVehicle = convertView.findViewById(R.id.imgVehicle);
            holder.txtV_No = convertView.findViewById(R.id.txtV_No);
            holder.tvToday = convertView.findViewById(R.id.tvToday);
            holder.tvYesterday = convertView.findViewById(R.id.tvYesterday);
            holder.tvMonth = convertView.findViewById(R.id.tvMonth);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position above the last bound one means the user is scrolling down, so the row slides
        // up from the bottom; otherwise it drops from the top.
        Animation animation = AnimationUtils.loadAnimation(mContext,
                (position > lastPosition) ? R.anim.up_from_bottom
                        : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        holder.txtV_No.setText(arrayList.get(position).getVehicleNo());
        holder.tvToday.setText(arrayList.get(position).getTodayTravelDistance());
        holder.tvYesterday.setText(arrayList.get(position).getYesterdayTravelDistance());
        holder.tvMonth.setText(arrayList.get(position).getMonthTravelDistance());

        // Lower-cased with the same locale as searchingText so the indices match: "MH12AB34" with
        // search "ab" gives startPos 4 and endPos 6.
        String vTemp = arrayList.get(position).getVehicleNo().toLowerCase(Locale.getDefault());
        if (vTemp.contains(searchingText)) {
            startPos = vTemp.indexOf(searchingText);
            endPos = startPos + searchingText.length();
            // The spans go on a new Spannable built from the text just set, which
            // highlightVehicleNo then puts back into the view.
            spannText = Spannable.Factory.getInstance().newSpannable(holder.txtV_No.getText());
            highlightVehicleNo(spannText, startPos, endPos);
        }

        holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(mContext, ImageHelper.getReportImage(arrayList.get(position).getVehicleType(), true)));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new MyFilter();
    }

    /**
     * Colours the range [startPos, endPos) red and makes it bold, then replaces the vehicle number
     * text of the current holder with the styled text.
     */
    public void highlightVehicleNo(Spannable spanText, int startPos, int endPos) {
        // To highlight String
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(boldSpan, startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.txtV_No.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    private class ViewHolder {
        TextView txtV_No, tvToday, tvYesterday, tvMonth;
        ImageView imgVehicle;
    }

    /**
     * Both lists are emptied; after addKmsData they are the same list object, so the list passed
     * in is emptied too.
     */
    public void clear() {
        arrayList.clear();
        tempArrayList.clear();
        notifyDataSetChanged();
    }

    /**
     * No copy is made, so later changes to the passed list show up in both the shown and the
     * source rows.
     */
    public void addKmsData(ArrayList<KmsReportItem> arrayList_new) {
        arrayList = arrayList_new;
        tempArrayList = arrayList_new;
        notifyDataSetChanged();
    }

    private class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-cased so it matches the lower-cased vehicle number when highlighting
            searchingText = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults filterResults = new FilterResults();
            // A non-empty constraint keeps rows whose vehicle number or company contains it,
            // ignoring case; an empty one gives back the whole source list.
            if (constraint.length() > 0) {
                String filterString = constraint.toString().toLowerCase();
                int iSize = tempArrayList.size();

                ArrayList<KmsReportItem> al = new ArrayList<>();
                for (int i = 0; i < iSize; i++) {
                    if (tempArrayList.get(i).getVehicleNo().toLowerCase().contains(filterString) ||
                            tempArrayList.get(i).getCompany().toLowerCase().contains(filterString)) {
                        al.add(tempArrayList.get(i));
                    }
                }

                filterResults.count = al.size();
                filterResults.values = al;
            } else {
                filterResults.count = tempArrayList.size();
                filterResults.values = tempArrayList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list with the filter result and redraws; the source list is left
            // as it was for the next search.
            arrayList = (ArrayList<KmsReportItem>) results.values;
            notifyDataSetChanged();
        }
    }

}
