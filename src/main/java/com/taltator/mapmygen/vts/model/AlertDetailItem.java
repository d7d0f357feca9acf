/*
 * Holds one alert as five strings, set once in the constructor and read back unchanged through
 * getters. Nothing here parses or checks them, so a null or empty value from the caller comes back
 * out as is.
 */
package com.taltator.mapmygen.vts.model;

/**
 * One alert row of the alert report, stored as the server's strings.
 */
public class AlertDetailItem {
    private String vehicle_number, alert_datetime, ignition_type, location, category_id;

    /**
     * Arguments are matched by position in field order, so two swapped strings still compile and
     * show up only as wrong text.
     */
    public AlertDetailItem(String vehicle_number, String alert_datetime, String ignition_type, String location, String category_id) {
        this.vehicle_number = vehicle_number;
        this.alert_datetime = alert_datetime;
        this.ignition_type = ignition_type;
        this.location = location;
        this.category_id = category_id;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public String getAlert_datetime() {
        return alert_datetime;
    }

    public String getIgnition_type() {
        return ignition_type;
    }

    public String getLocation() {
        return location;
    }

    public String getCategory_id() {
        return category_id;
    }
}
