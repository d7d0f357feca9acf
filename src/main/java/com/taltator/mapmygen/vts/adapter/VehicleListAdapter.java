/*
 * Shows vehicles in a RecyclerView with number, location, time, speed, a status image and up to
 * four port icons, and filters them by vehicle number or location. addData reads the port order
 * from the session and points both the shown and searchable lists at the new data; MyFilter
 * searches the latter and publishResults swaps the result in as the shown list. onBindViewHolder
 * animates each row by scroll direction, builds port icons, hides the detail views for rows with
 * no data, and highlights text matching searchingText. Taps report the adapter position, which
 * getItemAtPosition resolves against the shown list.
 */
package com.taltator.mapmygen.vts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.extra.Constants;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.ImageHelper;
import com.taltator.mapmygen.vts.extra.SessionHelper;
import com.taltator.mapmygen.vts.intarfase.RecyclerViewClickIntegration;
import com.taltator.mapmygen.vts.model.VehicleListItem;
import com.taltator.mapmygen.vts.widget.PortImageView;

import java.util.ArrayList;
import java.util.Locale;

public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleListHolder> implements Filterable {

    private Context mContext;
    private ArrayList<VehicleListItem> arrayList;
    private ArrayList<VehicleListItem> alSearch;
    private ImageHelper imageHelper;
    private RecyclerViewClickIntegration clickIntegration;
    /**
     * Port names in display order, split from the session's comma-separated port info in addData.
     */
    private String arrSequance[];
    private String searchingText = "";
    private final StyleSpan bold;
    /**
     * Position of the last bound row, used to pick the slide direction of the next one; starting
     * at -1 makes the first bind use up_from_bottom.
     */
    private int lastPosition = -1;

    public VehicleListAdapter(Context context, RecyclerViewClickIntegration recyclerViewClickIntegration) {
        this.mContext = context;
        bold = new StyleSpan(Typeface.BOLD);
        alSearch = new ArrayList<>();
        arrayList = new ArrayList<>();
        imageHelper = new ImageHelper(context);
        this.clickIntegration = recyclerViewClickIntegration;
    }

    /**
     * Reads the shown list, so after filtering the position refers to the filtered items.
     */
    public VehicleListItem getItemAtPosition(int pos) {
        return this.arrayList.get(pos);
    }

    @Override
    public VehicleListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.lay_vehicle_list, parent, false);
        return new VehicleListHolder(view);
    }

    @Override
    public void onBindViewHolder(VehicleListHolder holder, int position) {

        //Set Animation
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        holder.itemView.startAnimation(animation);
        lastPosition = holder.getAdapterPosition();

        VehicleListItem item = arrayList.get(position);
        String vNO = item.getVehicleNumber();
        if (vNO.length() > 16) {
            vNO = vNO.substring(0, 16) + "...";
        }
        holder.txtV_No.setText(vNO);
        holder.txtLocation.setText(item.getLocation());
        holder.tvDateTime.setText(item.getDataReceiveTime());
        holder.tvSpeed.setText("Speed : " + item.getSpeed());
        // Holders are recycled, so icons from the previous item are removed before new ones are
        // added.
        holder.panelPorts.removeAllViews();
        if (!item.getVehicleStatus().equalsIgnoreCase(Constraint.NODATA)) {
            try {
                // An empty port setting splits to one empty string, which this test catches so no
                // icon is drawn.
                if (!arrSequance[0].equals("")) {
                    // Show at most four port icons
                    int k = 0;
                    for (String sPort : arrSequance) {
                        // k counts only icons added, so skipped FUEL entries don't use a slot.
                        // Example: "FUEL,AC,GPS,POWER,DOOR" without the fuel dashboard screen
                        // shows AC, GPS, POWER and DOOR; with it, FUEL, AC, GPS and POWER.
                        if (k == 4)
                            break;
                        if (!sPort.equalsIgnoreCase("FUEL") || Constants.ALL_SCREEN_IDS.contains(Constants.FUELDASHBOARDID)) {
                            k++;
                            PortImageView imgPort = new PortImageView(mContext);
                            imgPort.setImageResource(ImageHelper.getDashboardDetailPortImage(sPort, getPortValueFromName(sPort, item)));
                            holder.panelPorts.addView(imgPort);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while building the icons is printed, and the row keeps the icons
                // added before it.
                e.printStackTrace();
            }
        }
        // The status image is chosen from the vehicle type together with its status.
        holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(mContext, imageHelper.getDashboardDetailImage(item.getVehicleType(), item.getVehicleStatus())));

        // Both branches set visibility because a recycled holder keeps the visibility of the item
        // it showed before.
        if (item.getVehicleStatus().equals(Constraint.NODATA)) {
            holder.txtLocation.setVisibility(View.GONE);
            holder.tvDateTime.setVisibility(View.GONE);
            holder.tvSpeed.setVisibility(View.GONE);
            holder.imgLocation.setVisibility(View.GONE);
        } else {
            holder.txtLocation.setVisibility(View.VISIBLE);
            holder.tvDateTime.setVisibility(View.VISIBLE);
            holder.tvSpeed.setVisibility(View.VISIBLE);
            holder.imgLocation.setVisibility(View.VISIBLE);
        }

        // Lower-cased with the default locale to match searchingText. The number is taken as shown,
        // so a highlight never runs past a shortened one.
        String vTemp = vNO.toLowerCase(Locale.getDefault());
        String lTemp = item.getLocation().toLowerCase(Locale.getDefault());

        // An empty searchingText matches at 0 with a zero-length span, so no characters are
        // styled; otherwise the match in the shown number or location is painted.
        if (vTemp.contains(searchingText)) {
            int startPos = vTemp.indexOf(searchingText);
            int endPos = startPos + searchingText.length();

            Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.txtV_No.getText());
            highlightVehicleNo(spanText, startPos, endPos, holder.txtV_No);
        }

        if (lTemp.contains(searchingText)) {
            int startPos = lTemp.indexOf(searchingText);
            int endPos = startPos + searchingText.length();

            Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.txtLocation.getText());
            highlightLocation(spanText, startPos, endPos, holder.txtLocation);
        }
    }

    /**
     * Maps a port name, in any case, to that item's port value; an unknown name gives "na". The
     * name and value together pick the icon through ImageHelper.
     */
    private String getPortValueFromName(String sPort, VehicleListItem item) {
        String devicePort;
        switch (sPort.toLowerCase()) {
            case "ignition":
                devicePort = item.getIgnPort();
                break;
            case "ac":
                devicePort = item.getAcPort();
                break;
            case "fuel":
                devicePort = item.getFuelPort();
                break;
            case "power":
                devicePort = item.getPwrPort();
                break;
            case "door":
                devicePort = item.getDoorPort();
                break;
            case "gps":
                devicePort = item.getGpsPort();
                break;
            default:
                devicePort = "na";
                break;
        }
        return devicePort;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Also resets searchingText, so rows bound afterwards carry no highlight left from the last
     * search.
     */
    public void clear() {
        searchingText = "";
        alSearch.clear();
        arrayList.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new MyFilter();
    }

    class VehicleListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout panelPorts;
        ImageView imgVehicle;
        TextView txtV_No;
        TextView txtLocation;
        TextView tvDateTime;
        TextView tvSpeed;
        ImageView imgLocation;

        VehicleListHolder(View itemView) {
            super(itemView);
            panelPorts = itemView.findViewById(R.id.panel_ports);
            imgVehicle = itemView.findViewById(R.id.imgVehicle);
            txtV_No = itemView.findViewById(R.id.txtV_No);
            txtLocation = itemView.findViewById(R.id.txtLocation);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            tvSpeed = itemView.findViewById(R.id.tv_speed);
            imgLocation = itemView.findViewById(R.id.img_location);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickIntegration != null) {
                // Only the position is passed; the callback resolves it with getItemAtPosition
                // against the shown list.
                clickIntegration.onRecyclerViewItemClick(getAdapterPosition());
            }
        }
    }

    public void addData(ArrayList<VehicleListItem> data) {
        // Port order is read again on each data load, so changed session settings apply from the
        // next addData. Items reach the list only through this method, so arrSequance is set
        // before any row is bound.
        arrSequance = SessionHelper.getInstance(mContext).getPortInfo().split(",");
        this.arrayList = data;
        alSearch = data;
        notifyDataSetChanged();
    }

    private class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-cased so highlighting matches the lower-cased item text
            searchingText = constraint.toString().toLowerCase(Locale.getDefault());

            FilterResults results = new FilterResults();
            // An empty constraint returns the searchable list instance itself, restoring every
            // item.
            if (constraint.length() > 0) {
                String filterString = constraint.toString().toLowerCase();
                int iSize = alSearch.size();
                ArrayList<VehicleListItem> al = new ArrayList<>();
                for (int i = 0; i < iSize; i++) {
                    // Matches the full vehicle number or location; toLowerCase() uses the default
                    // locale, as searchingText does.
                    if (alSearch.get(i).getVehicleNumber().toLowerCase().contains(filterString) || alSearch.get(i).getLocation().toLowerCase().contains(filterString)) {
                        al.add(alSearch.get(i));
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
            // Replaces the shown list and redraws every row, which re-applies highlighting for the
            // new searchingText.
            arrayList = (ArrayList<VehicleListItem>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Paints the range red and bold using the shared bold span, then sets the text back as
     * spannable.
     */
    private void highlightLocation(Spannable spanText, int startPos, int endPos, TextView txtLocation) {
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(bold, startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        txtLocation.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    private void highlightVehicleNo(Spannable spanText, int startPos, int endPos, TextView txtV_No) {
        // This local bold span shadows the field, so each vehicle number gets a fresh span
        // instance.
        final StyleSpan bold = new StyleSpan(Typeface.BOLD);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(bold, startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        txtV_No.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onViewDetachedFromWindow(VehicleListHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops a running slide so a detached, recycled view does not start its next bind
        // mid-animation.
        holder.itemView.clearAnimation();
    }
}
