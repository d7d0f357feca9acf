/*
 * A Google Maps info window that shows one inflated tooltip view for whatever marker is tapped.
 * setToolTipData must be called with the vehicle's values before the window opens, as
 * getInfoWindow returns the same view each time. Port icons are rebuilt in the order given by the
 * comma-separated port list from the session, and each icon takes the value passed in for its port
 * name.
 */
package com.taltator.mapmygen.vts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.extra.Constants;
import com.taltator.mapmygen.vts.extra.ImageHelper;
import com.taltator.mapmygen.vts.extra.SessionHelper;
import com.taltator.mapmygen.vts.widget.TooltipPortView;

public class MyInfoWindow implements GoogleMap.InfoWindowAdapter {
    /**
     * Inflated once in the constructor and shared by all markers.
     */
    private final View infoView;
    private TextView tvVehicleNo, tvDataReceiveTime, tvLocation, tvSpeed, tvParking, tvTotaldistance, tvTotalduration;
    private LinearLayout panelPorts;
    private Context mContext;
    private SessionHelper helper;
    /**
     * Hold the last port values so getPortValueFromName can look them up while the port row is
     * rebuilt.
     */
    private String sIgnitionPort, sAcPort, sFuelPort, sPowerPort, sDoorPort, sGpsPort;

    public MyInfoWindow(Context mContext) {
        this.mContext = mContext;
        helper = new SessionHelper(mContext);
        infoView = LayoutInflater.from(mContext).inflate(R.layout.lay_info_window, null);

        tvVehicleNo = infoView.findViewById(R.id.tv_vehicle_number);
        tvDataReceiveTime = infoView.findViewById(R.id.tv_data_time);
        tvLocation = infoView.findViewById(R.id.tv_location);
        tvSpeed = infoView.findViewById(R.id.tv_speed);
        tvParking = infoView.findViewById(R.id.tv_parking);
        tvTotaldistance = infoView.findViewById(R.id.tv_totaldistance);
        tvTotalduration = infoView.findViewById(R.id.tv_totalduration);
        panelPorts = infoView.findViewById(R.id.panel_ports);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning a view here makes the map use it as the whole window, so getInfoContents is
        // not asked.
        return infoView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    public void setToolTipData(String vehicleNo, String dataReceiveTime, String location, String pw, String ig, String gs,
                               String ac, String dr, String fl, String speed, String speedUnit, String parking,
                               String totaldistance, String totalduration) {

        String sVehicleNo;
        // Numbers longer than 12 characters are cut: "ABCDEFGHIJKLMN" shows as "ABCDEFGHIJKL...".
        if (vehicleNo.length() > 12)
            sVehicleNo = vehicleNo.substring(0, 12) + "...";
        else
            sVehicleNo = vehicleNo;
        tvVehicleNo.setText(sVehicleNo);
        tvDataReceiveTime.setText(dataReceiveTime);
        tvLocation.setText(location);
        tvSpeed.setText(speed + " " + speedUnit);
        tvParking.setText(parking);
        tvTotaldistance.setText(totaldistance);
        tvTotalduration.setText(totalduration);

        // These must be stored before the loop below, which reads them by name.
        sIgnitionPort = ig;
        sAcPort = ac;
        sFuelPort = fl;
        sPowerPort = pw;
        sDoorPort = dr;
        sGpsPort = gs;

        String sPortInfo = helper.getPortInfo();
        // An empty port list leaves the panel as it was, so icons from the previous vehicle stay
        // in place.
        if (!sPortInfo.equals("")) {
            String[] arrSequance = sPortInfo.split(",");
            panelPorts.removeAllViews();
            for (String sPort : arrSequance) {
                // The FUEL port, matched ignoring case, is shown only when the fuel dashboard
                // screen id is in ALL_SCREEN_IDS; every other port is always shown.
                if (!sPort.equalsIgnoreCase("FUEL") || Constants.ALL_SCREEN_IDS.contains(Constants.FUELDASHBOARDID)) {
                    TooltipPortView tooltipPortView = new TooltipPortView(mContext);
                    tooltipPortView.setTooltipPortData(sPort, ImageHelper.getTooltipPortImage(sPort, getPortValueFromName(sPort)));
                    panelPorts.addView(tooltipPortView);
                }
            }
        }
    }

    private String getPortValueFromName(String sPortName) {
        String sPortValue;
        // Names are matched in lower case, so "Ignition" and "IGNITION" both work; any unknown
        // name gives "na".
        switch (sPortName.toLowerCase()) {
            case "ignition":
                sPortValue = sIgnitionPort;
                break;
            case "ac":
                sPortValue = sAcPort;
                break;
            case "fuel":
                sPortValue = sFuelPort;
                break;
            case "power":
                sPortValue = sPowerPort;
                break;
            case "door":
                sPortValue = sDoorPort;
                break;
            case "gps":
                sPortValue = sGpsPort;
                break;
            default:
                sPortValue = "na";
                break;
        }
        return sPortValue;
    }
}
