/*
 * Shows a checklist of device ports, each row a checkbox plus an icon, and turns the checked set
 * into a comma-separated string. addData must run first: it parses a comma-separated list of saved
 * port names, rebuilds the fixed port list, marks the saved ones selected and moves them to the
 * front in saved order. getView binds each row's checkbox directly to its PortSettingModel, so
 * toggling writes into the shared list that getCheckedCount and getSelectedValue later read.
 */
package com.taltator.mapmygen.vts.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.extra.Constants;
import com.taltator.mapmygen.vts.model.PortSettingModel;

import java.util.ArrayList;
import java.util.Collections;

public class PortSettingAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Backing list, empty until addData fills it; row checkboxes change its models in place.
     */
    ArrayList<PortSettingModel> arrayList;

    public PortSettingAdapter(Context context) {
        this.mContext = context;
        arrayList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call, so no view or listener carries over from another
        // position.
        View view = LayoutInflater.from(mContext).inflate(R.layout.lay_port, parent, false);
        AppCompatCheckBox checkBox = view.findViewById(R.id.chkPort);
        ImageView imgPort = view.findViewById(R.id.imgPort);

        final PortSettingModel model = arrayList.get(position);

        if (model.getIsSelect()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }


        // The listener holds this position's model, so each toggle updates the state that
        // getCheckedCount and getSelectedValue read.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    model.setIsSelect(true);
                } else {
                    model.setIsSelect(false);
                }
            }
        });

        // A port name matching none of the cases keeps -1, which matches nothing in the next
        // switch and leaves the layout's own image.
        int iconIndex = -1;
        switch (model.getPortName()) {
            case "IGNITION":
                iconIndex = 0;
                break;
            case "AC":
                iconIndex = 1;
                break;
            case "GPS":
                iconIndex = 2;
                break;
            case "FUEL":
                iconIndex = 3;
                break;
            case "POWER":
                iconIndex = 4;
                break;
            case "TANK":
                iconIndex = 5;
                break;
            case "DOOR":
                iconIndex = 6;
                break;
            case "TEMPRATURE":
                iconIndex = 7;
                break;
        }
        switch (iconIndex) {
            case 0:
                imgPort.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.dd_ing_green));
                break;
            case 1:
                imgPort.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.dd_ac_green));
                break;
            case 2:
                imgPort.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.dd_gps_green));
                break;
            case 3:
                imgPort.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.dd_fuel_green));
                break;
            case 4:
                imgPort.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.dd_pwr_green));
                break;
            case 5:
                imgPort.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.dd_pwr_red));
                break;
            case 6:
                imgPort.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.dd_door_green));
                break;
            case 7:
                imgPort.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.dd_pwr_red));
                break;
        }


        checkBox.setChecked(model.getIsSelect());
        return view;
    }

    public void addData(String portInfo) {

        // A blank portInfo still splits into one empty element, which is why the selection pass
        // below is guarded by the empty check.
        String[] arrPort = portInfo.split(",");
        arrayList.clear();
        // Default order before sorting: IGNITION, AC, POWER, DOOR, GPS, then FUEL when enabled.
        arrayList.add(new PortSettingModel("IGNITION"));
        arrayList.add(new PortSettingModel("AC"));
        arrayList.add(new PortSettingModel("POWER"));
        arrayList.add(new PortSettingModel("DOOR"));
        arrayList.add(new PortSettingModel("GPS"));

        // FUEL is offered only when the fuel dashboard id is among the enabled screen ids.
        if (Constants.ALL_SCREEN_IDS.contains(Constants.FUELDASHBOARDID)) {
            arrayList.add(new PortSettingModel("FUEL"));
        }

        if (!portInfo.equals("")) {
            // Mark saved ports as selected and move them to the front in saved order
            int iCheckPosition = 0;
            // Example with "GPS,AC": GPS at index 4 is swapped to 0, giving GPS, AC, POWER, DOOR,
            // IGNITION, then AC already sits at 1, so the saved names lead in saved order. Names
            // that match no row leave iCheckPosition unchanged, and matching is exact and
            // case-sensitive with no trimming.
            for (String sPortName : arrPort) {
                for (int i = 0; i < arrayList.size(); i++) {
                    if (sPortName.equals(arrayList.get(i).getPortName())) {
                        arrayList.get(i).setIsSelect(true);
                        Collections.swap(arrayList, i, iCheckPosition);
                        iCheckPosition++;
                        // Stops at the first match so one saved name selects one row.
                        break;
                    }
                }
            }

        }

        notifyDataSetChanged();
    }

    /**
     * Counts selected models, including changes the checkboxes made after addData.
     */
    public int getCheckedCount() {
        int iCount = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getIsSelect()) {
                iCount++;
            }
        }
        return iCount;
    }

    /**
     * Joins selected names in current list order with commas and no trailing comma, e.g. "GPS,AC";
     * with nothing selected it returns an empty string, the value addData treats as no saved
     * ports.
     */
    public String getSelectedValue() {
        StringBuilder sbValues = new StringBuilder();
        int iCounter = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getIsSelect()) {
                // iCounter only records that the first name has been written; it never goes past
                // 1.
                if (iCounter == 0) {
                    sbValues.append(arrayList.get(i).getPortName());
                    iCounter++;
                } else {
                    sbValues.append(",");
                    sbValues.append(arrayList.get(i).getPortName());
                }
            }
        }

        return sbValues.toString();

    }


}
