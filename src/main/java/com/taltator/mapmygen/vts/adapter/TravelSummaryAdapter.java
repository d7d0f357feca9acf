/*
 * Binds travel summary rows to a list view and narrows them with a search on vehicle or company.
 * addTravelSummaryData installs the caller's list as both the shown list (arrayList) and the
 * search source (tempArrList). MyFilter stores the lower-cased search in searchString and
 * publishes either a narrowed list or the source itself into arrayList. getView fills each row
 * from arrayList and, through the two private highlight methods, marks the first match in vehicle
 * and company in bold red. Those methods write into the holder field that getView has just set.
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
import com.taltator.mapmygen.vts.model.TravelSummaryItem;

import java.util.ArrayList;
import java.util.Locale;

public class TravelSummaryAdapter extends BaseAdapter implements Filterable
{
    private Context context;
    /**
     * arrayList feeds getCount and getView, while tempArrList is the full list the filter
     * searches; the two may be the same object.
     */
    private ArrayList<TravelSummaryItem> arrayList, tempArrList;
    /**
     * Lower-cased text of the last filter run; it starts empty and clear() leaves it as is.
     */
    private String searchString = "";
    private ViewHolder holder;
    /**
     * Defaults to 0, so the first row bound, position 0, is not above it and drops from the top.
     */
    private int lastPosition;
    private ImageHelper imageHelper;

    public TravelSummaryAdapter(Context context)
    {
        this.context = context;
        this.arrayList = new ArrayList<>();
        tempArrList = new ArrayList<>();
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // Only a new row inflates the layout and looks up its views; a recycled one reuses the
        // holder from its tag.
        if ( view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.lay_travelsummary, parent, false);
            holder = new ViewHolder();

            holder.tv_company = view.findViewById(R.id.tv_company);
            holder.tv_vehicle = view.findViewById(R.id.tv_vehicle);
            holder.tv_distanceValue = view.findViewById(R.id.tv_distanceValue);
            holder.tv_runningValue = view.findViewById(R.id.tv_runningValue);
            holder.tv_idleValue = view.findViewById(R.id.tv_idleValue);
            holder.tv_stopValue = view.findViewById(R.id.tv_stopValue);
            holder.tv_avgValue = view.findViewById(R.id.tv_avgValue);
            holder.tv_maxValue = view.findViewById(R.id.tv_maxValue);
            holder.tv_alertValue = view.findViewById(R.id.tv_alertValue);
            holder.tv_inactiveValue = view.findViewById(R.id.tv_inactiveValue);
            holder.imgVehicle = view.findViewById(R.id.imgVehicle);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // A higher position than the last one bound slides up from the bottom, otherwise the row
        // drops from the top; e.g. 4 after 3 slides up, 2 after 3 drops down.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ?
                R.anim.up_from_bottom : R.anim.down_from_top);
        view.startAnimation(animation);
        lastPosition = position;

        holder.tv_vehicle.setText(arrayList.get(position).getVehicle());
        holder.tv_company.setText(arrayList.get(position).getCompany());
        holder.tv_distanceValue.setText(arrayList.get(position).getDistance());
        holder.tv_runningValue.setText(arrayList.get(position).getRunning());
        holder.tv_idleValue.setText(arrayList.get(position).getIdle());
        holder.tv_stopValue.setText(arrayList.get(position).getStop());
        holder.tv_avgValue.setText(arrayList.get(position).getAvg());
        holder.tv_maxValue.setText(arrayList.get(position).getMax());
        holder.tv_alertValue.setText(arrayList.get(position).getAlert());
        holder.tv_inactiveValue.setText(arrayList.get(position).getInactive());
        // Lower-cased with the default locale, the same form searchString has, so the indexes
        // found line up with the search.
        String vTemp = arrayList.get(position).getVehicle().toLowerCase(Locale.getDefault());
        String cTemp = arrayList.get(position).getCompany().toLowerCase(Locale.getDefault());

        // ----- Highlighted texts  ---------------------
        int startPos;
        int endPos;
        Spannable spanText;
        // Only the first occurrence is highlighted. Example: company "Fleet Cargo" with search
        // "cargo" gives cTemp "fleet cargo", startPos 6 and endPos 11. With searchString empty the
        // range is 0 to 0.
        if(vTemp.contains(searchString))
        {
            startPos = vTemp.indexOf(searchString);
            endPos = startPos + searchString.length();
            spanText = Spannable.Factory.getInstance().newSpannable(holder.tv_vehicle.getText());
            highlightVehicleNo(spanText, startPos, endPos);
        }

        if(cTemp.contains(searchString))
        {
            startPos = cTemp.indexOf(searchString);
            endPos = startPos + searchString.length();
            spanText = Spannable.Factory.getInstance().newSpannable(holder.tv_company.getText());
            highlightCompanyName(spanText, startPos, endPos);
        }
        // The icon is the resource id ImageHelper returns for the item's vehicle type with
        // Constraint.RUNNNING.
        holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context,
                imageHelper.getDashboardDetailImage(arrayList.get(position).getVehicle_type(), Constraint.RUNNNING)));
        return view;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter, but all of them share arrayList, tempArrList and
        // searchString.
        return new MyFilter();
    }

    static class ViewHolder
    {
        TextView tv_company, tv_vehicle, tv_idleValue, tv_runningValue, tv_stopValue, tv_distanceValue,
                 tv_inactiveValue, tv_avgValue, tv_maxValue, tv_alertValue;
        ImageView imgVehicle;
    }

    /**
     * Empties both lists in place; when they are the list passed to addTravelSummaryData, the
     * caller's list is emptied too.
     */
    public void clear()
    {
        arrayList.clear();
        tempArrList.clear();
        notifyDataSetChanged();
    }

    //------------Filtering list values -----------------------------------
    private class MyFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Lower-cased so the highlight matches the lower-cased vehicle/company text
            searchString = constraint.toString().toLowerCase(Locale.getDefault());

            FilterResults filterResults = new FilterResults();
            ArrayList<TravelSummaryItem> al;
            int iSize;
            // A non-empty search keeps, in source order, the items whose lower-cased vehicle or
            // company contains it, in a new list; an empty one returns tempArrList itself so the
            // full list shows again. The constraint must not be null, since toString is called on
            // it.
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
            // Runs on the UI thread after filtering; arrayList now refers to the result while
            // tempArrList stays the source for the next search.
            arrayList = (ArrayList<TravelSummaryItem>) results.values;
            notifyDataSetChanged();
        }
    }

    //----------------Highlight searched values in bold red----------------
    private void highlightVehicleNo(Spannable spanText, int startPos, int endPos)
    {
        // The colour span does not grow at either end, while the bold span grows if text is
        // inserted at startPos; the result replaces the vehicle text of the row in holder.
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        spanText.setSpan(
                new ForegroundColorSpan(Color.RED),
                startPos,
                endPos,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(bold, startPos, endPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tv_vehicle.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    private void highlightCompanyName(Spannable spanText, int startPos, int endPos)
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

    // ---- Add these values in individual List --------------------
    public void addTravelSummaryData(ArrayList<TravelSummaryItem> travelList)
    {
        // Stores the caller's list, not a copy, in both fields, so a later search narrows from
        // this whole list.
        arrayList = travelList;
        tempArrList = travelList;
        notifyDataSetChanged();
    }
}
