/*
 * Binds travel detail rows, one per TravelDetailItem, to a list view, with no filtering or
 * highlighting. addTravelDetailData swaps in the caller's list. getView fills each new or recycled
 * row from that list and plays a slide animation chosen by scroll direction. clear empties the
 * list in place.
 */
package com.taltator.mapmygen.vts.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.ImageHelper;
import com.taltator.mapmygen.vts.model.TravelDetailItem;

import java.util.ArrayList;

public class TravelDetailAdapter extends BaseAdapter
{
    Context context;
    ArrayList<TravelDetailItem> travelItem;
    /**
     * Last bound position; starting at -1 makes the first row, position 0, slide up from the
     * bottom.
     */
    private int lastPosition = -1;
    private ImageHelper imageHelper;

    public TravelDetailAdapter(Context context)
    {
        this.context = context;
        this.travelItem = new ArrayList<>();
        imageHelper = new ImageHelper(context);
    }

    @Override
    public int getCount() {
        return travelItem.size();
    }

    @Override
    public Object getItem(int position) {
        return travelItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions in the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder holder;
        // Only a new row inflates the layout and looks up its views; a recycled one takes the
        // holder from its tag.
        if ( view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.lay_travel_detail, parent, false);
            holder = new ViewHolder();
            holder.tv_Company = view.findViewById(R.id.tv_company);
            holder.tv_DateValue = view.findViewById(R.id.tv_DateValue);
            holder.tv_DistanceValue = view.findViewById(R.id.tv_distanceValue);
            holder.tv_RunningValue = view.findViewById(R.id.tv_runningValue);
            holder.tv_IdleValue = view.findViewById(R.id.tv_idleValue);
            holder.tv_StopValue = view.findViewById(R.id.tv_stopValue);
            holder.tv_InactiveValue = view.findViewById(R.id.tv_inactiveValue);
            holder.tv_AvgValue = view.findViewById(R.id.tv_avgValue);
            holder.tv_MaxValue = view.findViewById(R.id.tv_maxValue);
            holder.tv_AlertValue = view.findViewById(R.id.tv_alertValue);
            holder.imgVehicle = view.findViewById(R.id.imgVehicle);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // A higher position than the previous one picks up_from_bottom, otherwise down_from_top;
        // e.g. 7 after 6 slides up, 5 after 6 drops down.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ?
                R.anim.up_from_bottom : R.anim.down_from_top);
        view.startAnimation(animation);
        lastPosition = position;

        // One try covers every field: if a getter or setter throws, the fields after it are not
        // set and keep what the recycled view last showed, and the error is only logged.
        try
        {
            holder.tv_Company.setText(travelItem.get(position).getCOMPANY());
            holder.tv_DateValue.setText(travelItem.get(position).getDate());
            holder.tv_RunningValue.setText(travelItem.get(position).getRunning());
            holder.tv_IdleValue.setText(travelItem.get(position).getIdle());
            holder.tv_StopValue.setText(travelItem.get(position).getStop());
            holder.tv_InactiveValue.setText(travelItem.get(position).getInactive());
            holder.tv_AvgValue.setText(travelItem.get(position).getAvg());
            holder.tv_MaxValue.setText(travelItem.get(position).getMax());
            holder.tv_DistanceValue.setText(travelItem.get(position).getDistance());
            holder.tv_AlertValue.setText(travelItem.get(position).getAlert());
            // The icon is the resource id ImageHelper gives for the item's vehicle type with
            // Constraint.RUNNNING.
            holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context,
                    imageHelper.getDashboardDetailImage(travelItem.get(position).getVehicle_type(), Constraint.RUNNNING)));
        }
        catch(Exception e)
        {
            Log.e("error ", "error in Travel----\" +");
        }
        return view;
    }

    static class ViewHolder
    {
        TextView tv_Company, tv_DateValue, tv_IdleValue, tv_RunningValue, tv_StopValue, tv_DistanceValue,
                tv_InactiveValue, tv_AvgValue, tv_MaxValue, tv_AlertValue;
        ImageView imgVehicle;
    }

    /**
     * Holds the caller's list itself, so changes the caller makes to it later appear once the
     * adapter is notified again.
     */
    public void addTravelDetailData(ArrayList<TravelDetailItem> travelItemDetail)
    {
        this.travelItem = travelItemDetail;
        notifyDataSetChanged();
    }

    public void clear()
    {
        // Empties the list in place, which also empties the caller's list.
        travelItem.clear();
        notifyDataSetChanged();
    }
}
