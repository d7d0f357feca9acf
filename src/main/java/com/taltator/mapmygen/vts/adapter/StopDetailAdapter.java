/*
 * Shows stop report rows in a ListView, each with arrival, departure, parking, duration, distance,
 * alert count, location and a numbered stop marker drawn by MapHelper. addDataStoppageDetailData
 * replaces the backing list and refreshes the view. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag and slides each row in according to scroll direction.
 */
package com.taltator.mapmygen.vts.adapter;

import android.content.Context;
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
import com.taltator.mapmygen.vts.extra.MapHelper;
import com.taltator.mapmygen.vts.model.StopReportDetailItem;

import java.util.ArrayList;

public class StopDetailAdapter extends BaseAdapter {

    Context context;
    ArrayList<StopReportDetailItem> alStopItem;
    /**
     * Last position shown, used to pick the slide direction for the next row.
     */
    private int lastPosition = -1;
    private final MapHelper mapHelper;

    public StopDetailAdapter(Context context) {
        this.context = context;
        alStopItem = new ArrayList<>();
        mapHelper = new MapHelper(context);
    }

    @Override
    public int getCount() {
        return alStopItem.size();
    }

    @Override
    public Object getItem(int position) {
        return alStopItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once per inflated row and cached in its tag, and recycled rows
        // reuse them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lay_stop_detail, parent, false);

            holder = new ViewHolder();
            holder.tv_ArrTimeValue = convertView.findViewById(R.id.tv_ArrTimeValue);
            holder.tv_DepTimeValue = convertView.findViewById(R.id.tv_DepTimeValue);
            holder.tv_ParkingValue = convertView.findViewById(R.id.tv_ParkingValue);
            holder.tv_DurationValue = convertView.findViewById(R.id.tv_DurationValue);
            holder.tv_DistanceValue = convertView.findViewById(R.id.tv_DistanceValue);
            holder.tv_SpeedValue = convertView.findViewById(R.id.tv_SpeedValue);
            holder.tv_AlertValue = convertView.findViewById(R.id.tv_AlertValue);
            holder.tv_LocationValue = convertView.findViewById(R.id.tv_LocationValue);
            holder.imgStop = convertView.findViewById(R.id.imgStop);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Add Animation
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition)
                ? R.anim.up_from_bottom : R.anim.down_from_top);
        // Moving to a higher position slides the row up from the bottom; otherwise it comes down
        // from the top.
        convertView.startAnimation(animation);
        lastPosition = position;


        // Any failure while binding is only logged, and the row is still returned; on a recycled
        // row, fields not yet set keep the earlier item's text.
        try {
            holder.tv_ArrTimeValue.setText(alStopItem.get(position).getArrival());
            holder.tv_DepTimeValue.setText(alStopItem.get(position).getDeparture());
            holder.tv_ParkingValue.setText(alStopItem.get(position).getParking());
            holder.tv_DurationValue.setText(alStopItem.get(position).getDuration());
            holder.tv_DistanceValue.setText(alStopItem.get(position).getDistance());
            holder.tv_AlertValue.setText(alStopItem.get(position).getNoOfAlert());
            holder.tv_LocationValue.setText(alStopItem.get(position).getLocation());

            // The marker bitmap is built from this stop's number on every bind.
            holder.imgStop.setImageBitmap(mapHelper.getStoppageMarker(alStopItem.get(position).getStopNo(),false));
        } catch (Exception e) {
            Log.e("error", "StoDetailError");
        }
        return convertView;
    }

    /**
     * Keeps the passed list itself, so a later clear empties the caller's list too.
     */
    public void addDataStoppageDetailData(ArrayList<StopReportDetailItem> arraylist) {
        this.alStopItem = arraylist;
        notifyDataSetChanged();
    }

    public void clear() {
        alStopItem.clear();
        notifyDataSetChanged();
    }

    /**
     * Per-row cache of child views, stored in the row's tag.
     */
    static class ViewHolder {
        TextView tv_ArrTimeValue, tv_DepTimeValue, tv_ParkingValue,
                tv_DurationValue, tv_DistanceValue, tv_SpeedValue, tv_AlertValue, tv_LocationValue;
        ImageView imgStop;
    }
}
