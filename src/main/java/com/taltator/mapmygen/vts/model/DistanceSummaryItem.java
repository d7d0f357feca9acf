package com.taltator.mapmygen.vts.model;

import com.google.gson.annotations.SerializedName;

/**
 * One vehicle's distance for a range. Gson fills it from a KMSummary row, so each field's
 * SerializedName is the server's key.
 */
public class DistanceSummaryItem {
    @SerializedName("VEHICLE_NUMBER")
    private String vehicleNumber;
    @SerializedName("RUNNINGDISTANCE")
    private String distance;

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getDistance() {
        return distance;
    }
}
