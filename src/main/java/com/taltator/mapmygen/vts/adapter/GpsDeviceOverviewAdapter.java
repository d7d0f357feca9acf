/*
 * Shows GPS devices as an expandable list in which each device is a group header and its single
 * child lists the device's details. addGpsDeviceData sets the shown list and appends it to
 * tempArrayList, the source that both search paths read. filter(String) rebuilds arrayList in
 * place on the calling thread, while MyFilter returns a new list from a worker thread. Both record
 * the lowercased query in searchingText, which getGroupView uses to highlight the match in the
 * header. The edit button on each child reports its item through EditCLickIntegration.
 */
package com.taltator.mapmygen.vts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.FloatingActionButton;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.model.GpsDeviceItem;

import java.util.ArrayList;
import java.util.Locale;

public class GpsDeviceOverviewAdapter extends BaseExpandableListAdapter implements Filterable {


    private Context mContext;
    private ArrayList<GpsDeviceItem> arrayList;
    private MyChildViewHolder holder;
    private EditCLickIntegration editCLickIntegration;
    private String searchingText = "";

    private TextView tvGroup;
    private MyFilter myFilter;
    /**
     * Source list read by both search paths, while arrayList holds only what is shown.
     */
    private final ArrayList<GpsDeviceItem> tempArrayList;
    /**
     * Scratch values that getGroupView shares with highlightVehicleNo for the current header.
     */
    int startPos, endPos;
    Spannable spannText;

    public GpsDeviceOverviewAdapter(Context mContext, EditCLickIntegration editCLickIntegration) {
        this.mContext = mContext;
        this.editCLickIntegration = editCLickIntegration;

        arrayList = new ArrayList<>();
        tempArrayList = new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return arrayList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every device has exactly one child, its detail row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return arrayList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child maps to the same item as its group, since the detail row describes that
        // device.
        return arrayList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new header is inflated on each call. tvGroup is assigned here because
        // highlightVehicleNo writes to this field.
        View view = LayoutInflater.from(mContext).inflate(R.layout.lay_group_gps_device, parent, false);
        tvGroup = view.findViewById(R.id.tv_group);
        ImageView imgStatus = view.findViewById(R.id.img_status);
        ImageView imgIndicator = view.findViewById(R.id.img_indicator);

        GpsDeviceItem item = arrayList.get(groupPosition);
        tvGroup.setText(item.getVehicleNo() + " - " + item.getVehicleName());

        String vTemp = arrayList.get(groupPosition).getVehicleNo().toLowerCase(Locale.ENGLISH);
        // The header text starts with the vehicle number, so positions found in the lowercased
        // number also fit the header. For "KA01XY - Truck" and query "01", characters 2 to 4 are
        // highlighted. An empty query yields a zero-length span.
        if (vTemp.contains(searchingText)) {
            startPos = vTemp.indexOf(searchingText);
            endPos = startPos + searchingText.length();
            spannText = Spannable.Factory.getInstance().newSpannable(tvGroup.getText());
            highlightVehicleNo(spannText, startPos, endPos);
        }


        // Only the exact string "true" shows the green dot. "false" and any other value show red.
        switch (item.getStatus()) {

            case "true":
                imgStatus.setImageResource(R.drawable.green_dot);
                break;

            case "false":
                imgStatus.setImageResource(R.drawable.red_dot);
                break;

            default:
                imgStatus.setImageResource(R.drawable.red_dot);
                break;
        }
        if (isExpanded) {
            imgIndicator.setImageResource(R.drawable.ic_up_arrow);
        } else {
            imgIndicator.setImageResource(R.drawable.ic_down_arrow);
        }


        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lay_child_gps_device, parent, false);
            holder = new MyChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyChildViewHolder) convertView.getTag();
        }

        GpsDeviceItem item = arrayList.get(groupPosition);

        String sNO = ":  " + item.getVehicleNo();
        // The prefix ":  " is three characters, so a vehicle number longer than eleven characters
        // is cut. For example, a 13-character number gives 16 characters in all, which is trimmed
        // to the first 14, with "..." added.
        if (sNO.length() > 14) {
            sNO = sNO.substring(0, 14) + "...";
        }
        holder.tvVehicleNumber.setText(sNO);
        holder.tvVehicleName.setText(":  " + item.getVehicleName());
        holder.tvSimNumber.setText(":  " + item.getSimNumber());
        holder.tvCreatedDate.setText(":  " + item.getCreatedDate());
        holder.tvActivateDate.setText(":  " + item.getActivationDate());
        holder.tvTotalPort.setText(":  " + item.getTotalPort());
        holder.tvCompany.setText(":  " + item.getCompany());
        holder.tvLocation.setText(":  " + item.getLocation());
        holder.tvDeviceModel.setText(":  " + item.getDeviceModel());
        holder.tvImeiNumber.setText(":  " + item.getImeiNumber());

        // The listener is replaced on every bind, so a recycled row reports the item it shows now,
        // not the one it showed before.
        holder.fabEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (editCLickIntegration != null) {
                    editCLickIntegration.onClickEdit(item);
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * tempArrayList is appended to rather than replaced, so it keeps items from earlier calls
     * until clear().
     */
    public void addGpsDeviceData(ArrayList<GpsDeviceItem> gpsDeviceItems) {
        this.arrayList = gpsDeviceItems;
        tempArrayList.addAll(arrayList);
        notifyDataSetChanged();
    }

    /**
     * Matches on vehicle number only, unlike MyFilter, which also matches location. An empty
     * string restores every stored device.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.ENGLISH);
        this.searchingText = charText;
        arrayList.clear();
        if (charText.length() == 0) {
            arrayList.addAll(tempArrayList);

        } else {
            for (GpsDeviceItem wp : tempArrayList) {
                if (wp.getVehicleNo().toLowerCase(Locale.ENGLISH).contains(charText)) {
                    arrayList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Its fields are filled by ButterKnife.bind through the matching binding class.
     */
    static class MyChildViewHolder {
        @BindView(R.id.fab_edit)
        FloatingActionButton fabEdit;
        @BindView(R.id.tv_vehicle_number)
        TextView tvVehicleNumber;
        @BindView(R.id.tv_vehicle_name)
        TextView tvVehicleName;
        @BindView(R.id.tv_sim_number)
        TextView tvSimNumber;
        @BindView(R.id.tv_created_date)
        TextView tvCreatedDate;
        @BindView(R.id.tv_activation_date)
        TextView tvActivateDate;
        @BindView(R.id.tv_total_port)
        TextView tvTotalPort;
        @BindView(R.id.tv_company)
        TextView tvCompany;
        @BindView(R.id.tv_location)
        TextView tvLocation;
        @BindView(R.id.tv_device_model)
        TextView tvDeviceModel;
        @BindView(R.id.tv_imei_number)
        TextView tvImeiNumber;

        MyChildViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives the device whose edit button was tapped.
     */
    public interface EditCLickIntegration {
        void onClickEdit(GpsDeviceItem item);
    }

    public void highlightVehicleNo(Spannable spanText, int startPos, int endPos) {
        StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(b, startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvGroup.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    public void clear() {
        arrayList.clear();
        tempArrayList.clear();
        notifyDataSetChanged();

    }

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused for every call.
        if (myFilter == null) {
            myFilter = new MyFilter();
        }
        return myFilter;
    }

    private class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the filter's worker thread. The query is stored before matching, so the next
            // header bind highlights it.
            searchingText = constraint.toString().toLowerCase(Locale.ENGLISH);
            FilterResults filterResults = new FilterResults();
            if (constraint.length() > 0) {
                String filterString = constraint.toString().toLowerCase();
                int iSize = tempArrayList.size();
                ArrayList<GpsDeviceItem> al = new ArrayList<>();
                for (int i = 0; i < iSize; i++) {

                    if (tempArrayList.get(i).getVehicleNo().toLowerCase().contains(filterString) || tempArrayList.get(i).getLocation().toLowerCase().contains(filterString))
                        al.add(tempArrayList.get(i));

                }
                filterResults.count = al.size();
                filterResults.values = al;
            } else {
                filterResults.count = tempArrayList.size();
                // Returning a copy means later changes to the shown list leave tempArrayList
                // intact.
                filterResults.values = new ArrayList<>(tempArrayList);

            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces arrayList, and for an empty constraint with a copy of tempArrayList.
            arrayList = (ArrayList<GpsDeviceItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
