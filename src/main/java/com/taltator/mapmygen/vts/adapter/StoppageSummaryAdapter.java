/*
 * Binds stop report rows to a list view and lets the user narrow them with a text search on
 * vehicle or company. addStopSummaryData installs the caller's list as both the shown list
 * (arrayList) and the search source (tempArrList). MyFilter stores the lower-cased search in
 * searchingText, builds a narrowed list from the source and swaps it into arrayList. getView fills
 * each row from arrayList and paints the first match in vehicle and company bold red through the
 * two highlight methods. Those methods write into the holder field that getView has just set, so
 * they only work during a getView call.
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
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.ImageHelper;
import com.taltator.mapmygen.vts.model.StopReportItem;

import java.util.ArrayList;
import java.util.Locale;

public class StoppageSummaryAdapter extends BaseAdapter implements Filterable
{

    /**
     * Lower-cased search text from the last filter run; it is empty until the first run and again
     * after clear().
     */
    private String searchingText = "";
    private Context context;
    /**
     * Holder of the row most recently bound in getView; the highlight methods read it, so it must
     * point at the row being bound when they are called.
     */
    private ViewHolder holder;
    private Spannable spanText;
    /**
     * arrayList feeds getCount and getView, and tempArrList is the unfiltered source the filter
     * searches; after addStopSummaryData or an empty search both name the same list object.
     */
    private ArrayList<StopReportItem> arrayList, tempArrList;
    /**
     * Position of the previously bound row, used to pick the slide direction; starting at -1 makes
     * row 0 count as moving down.
     */
    private int lastPosition = -1;
    private ImageHelper imageHelper;

    public StoppageSummaryAdapter(Context context)
    {
        this.context = context;
        arrayList = new ArrayList<>();
        tempArrList = new ArrayList<>();
        tempArrList.addAll(arrayList);
        imageHelper = new ImageHelper(context);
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
        // Ids are positions in the current, possibly filtered, list, so the same item can get a
        // different id after filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only a fresh row inflates the layout and looks up its child views; a recycled row reuses
        // the holder stored as the view's tag.
        if ( convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.lay_stop_report, parent, false);
            holder = new ViewHolder();
            holder.tv_company = convertView.findViewById(R.id.tv_company);
            holder.tv_vehicle = convertView.findViewById(R.id.tv_vehicle);
            holder.tv_distanceValue = convertView.findViewById(R.id.tv_distanceValue);
            holder.tv_runningValue = convertView.findViewById(R.id.tv_runningValue);
            holder.tv_idleValue = convertView.findViewById(R.id.tv_idleValue);
            holder.tv_stopValue = convertView.findViewById(R.id.tv_stopValue);
            holder.tv_inactiveValue = convertView.findViewById(R.id.tv_inactiveValue);
            holder.tv_avgValue = convertView.findViewById(R.id.tv_avgValue);
            holder.tv_maxValue = convertView.findViewById(R.id.tv_maxValue);
            holder.tv_alertValue = convertView.findViewById(R.id.tv_alertValue);
            holder.tv_totalstopvalue = convertView.findViewById(R.id.tv_total_stop);
            holder.imgVehicle = convertView.findViewById(R.id.imgVehicle);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // A row at a higher position than the last one bound slides up from the bottom, otherwise
        // it drops from the top; e.g. binding 5 after 4 picks up_from_bottom, binding 3 after 4
        // picks down_from_top.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ?
                R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;

        holder.tv_company.setText( arrayList.get(position).getCompany());
        holder.tv_vehicle.setText(arrayList.get(position).getVehicle());
        holder.tv_distanceValue.setText(arrayList.get(position).getDistance());
        holder.tv_runningValue.setText( arrayList.get(position).getRunning());
        holder.tv_idleValue.setText(arrayList.get(position).getIdle());
        holder.tv_stopValue.setText(arrayList.get(position).getStop());
        holder.tv_inactiveValue.setText(arrayList.get(position).getInActiveTime());
        holder.tv_avgValue.setText(arrayList.get(position).getAvg());
        holder.tv_maxValue.setText(arrayList.get(position).getMax());
        holder.tv_alertValue.setText(arrayList.get(position).getAlerts());
        holder.tv_totalstopvalue.setText(arrayList.get(position).getTotalstop());

        // Lower-cased with the default locale, the same form the filter stored, so the found
        // indexes line up with the search text; they are then applied to the shown text.
        String vTemp = arrayList.get(position).getVehicle().toLowerCase(Locale.getDefault());
        String cTemp = arrayList.get(position).getCompany().toLowerCase(Locale.getDefault());
        int startPos;
        int endPos;
        try
        {
            // Only the first occurrence is highlighted. Example: vehicle "MH12AB" with search "12"
            // gives vTemp "mh12ab", startPos 2 and endPos 4, so characters 2 and 3 turn bold red.
            // With an empty search, contains is true and the range is 0 to 0.
            if(vTemp.contains(searchingText))
            {
                startPos = vTemp.indexOf(searchingText);
                endPos = startPos + searchingText.length();
                spanText = Spannable.Factory.getInstance().newSpannable(holder.tv_vehicle.getText());
                highlightVehicleNo(spanText, startPos, endPos);
            }
            if(cTemp.contains(searchingText))
            {
                startPos = cTemp.indexOf(searchingText);
                endPos = startPos + searchingText.length();
                spanText = Spannable.Factory.getInstance().newSpannable(holder.tv_company.getText());
                highlightCompanyName(spanText, startPos, endPos);
            }
        }
        catch (Exception e)
        {
            // A failure while highlighting is only logged; the row keeps its plain text and still
            // gets its image below.
            e.printStackTrace();
        }
        // The icon is the resource id ImageHelper returns for the item's vehicle type with
        // Constraint.STOP.
        holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context,
                imageHelper.getDashboardDetailImage(arrayList.get(position).getVehicleType(), Constraint.STOP)));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter, but every one of them writes to the same arrayList and
        // searchingText.
        return new MyFilter();
    }

    static class ViewHolder
    {
        TextView tv_company, tv_vehicle, tv_idleValue, tv_runningValue, tv_stopValue,
                 tv_distanceValue, tv_inactiveValue, tv_avgValue, tv_maxValue, tv_alertValue, tv_totalstopvalue;
        ImageView imgVehicle;
    }

    /**
     * Also resets the search text so rows bound later are not highlighted; when the lists are the
     * one passed to addStopSummaryData, the caller's list is emptied as well.
     */
    public void clear()
    {
        searchingText = "";
        arrayList.clear();
        tempArrList.clear();
        notifyDataSetChanged();
    }

    private class MyFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Lower-cased so the highlight matches the lower-cased vehicle/company text
            searchingText = constraint.toString().toLowerCase(Locale.getDefault());

            FilterResults filterResults = new FilterResults();
            ArrayList<StopReportItem> al;
            int iSize;
            // A non-empty search keeps, in source order, the items whose lower-cased vehicle or
            // company contains it, in a new list; an empty search hands back tempArrList itself so
            // the full list shows again. The constraint must not be null, since toString is called
            // on it.
            if (constraint.length() > 0)
            {
                String filterString = constraint.toString().toLowerCase();
                iSize = tempArrList.size();
                al = new ArrayList<>();

                for (int i = 0; i < iSize; i++)
                {
                    if (tempArrList.get(i).getVehicle().toLowerCase().contains(filterString) ||
                            tempArrList.get(i).getCompany().toLowerCase().contains(filterString))
                    {
                        al.add(tempArrList.get(i));
                    }
                }
                filterResults.count = al.size();
                filterResults.values = al;

            }
            else
            {
                filterResults.count = tempArrList.size();
                filterResults.values = tempArrList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Runs on the UI thread after filtering; arrayList now refers to the result, so
            // getCount and getView follow it while tempArrList stays the search source.
            arrayList = (ArrayList<StopReportItem>) results.values;
            notifyDataSetChanged();
        }
    }

    //----------------Highlight searched values in bold red----------------
    public void highlightVehicleNo(Spannable spanText, int startPos, int endPos)
    {
        // The colour span does not grow if text is inserted at either end, while the bold span
        // grows at startPos; the styled copy then replaces the vehicle text of the row in holder.
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        spanText.setSpan(
                new ForegroundColorSpan(Color.RED),
                startPos,
                endPos,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(bold, startPos, endPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tv_vehicle.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    public void highlightCompanyName(Spannable spanText, int startPos, int endPos)
    {
        // Same styling as highlightVehicleNo, applied to the company text of the row in holder.
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        spanText.setSpan(
                new ForegroundColorSpan(Color.RED),
                startPos,
                endPos,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(bold, startPos, endPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tv_company.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Stores the caller's list, not a copy, in both fields; searchingText from an earlier filter
     * run is kept and still drives highlighting until the next run or clear().
     */
    public void addStopSummaryData(ArrayList<StopReportItem> report)
    {
        arrayList = report;
        tempArrList = report;
        notifyDataSetChanged();
    }
}
