/*
 * Holds one vehicle's stoppage summary: an int vehicle id plus twelve strings, all given once to
 * the constructor and returned unchanged by the getters. Nothing converts or validates them, so
 * null or empty values pass straight through.
 */
package com.taltator.mapmygen.vts.model;

/**
 * One vehicle's stoppage summary for a range, stored as the server's strings.
 */
public class StopReportItem {
    /**
     * The id is the one numeric value, kept apart from the display strings so a row can be tied to
     * its vehicle without parsing text.
     */
    private int vehicleID;
    private String company, vehicle, distance, running, idle, stop, avg, max, alerts, totalstop, inActiveTime, vehicleType;

    /**
     * The twelve string arguments are matched only by position, in field order, so two swapped
     * values still compile and appear only as wrong text.
     */
    public StopReportItem(int vehicleID, String company, String vehicle, String distance, String running, String idle, String stop,
                          String avg, String max, String alerts, String totalstop, String inActiveTime, String vehicleType) {
        this.vehicleID = vehicleID;
        this.company = company;
        this.vehicle = vehicle;
        this.distance = distance;
        this.running = running;
        this.idle = idle;
        this.stop = stop;
        this.avg = avg;
        this.max = max;
        this.alerts = alerts;
        this.totalstop = totalstop;
        this.inActiveTime = inActiveTime;
        this.vehicleType = vehicleType;
    }

    public int getVehicleID() {
        return vehicleID;
    }

    public String getCompany() {
        return company;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getDistance() {
        return distance;
    }

    public String getRunning() {
        return running;
    }

    public String getIdle() {
        return idle;
    }

    public String getStop() {
        return stop;
    }

    public String getAvg() {
        return avg;
    }

    public String getMax() {
        return max;
    }

    public String getAlerts() {
        return alerts;
    }

    public String getTotalstop() {
        return totalstop;
    }

    public String getInActiveTime() {
        return inActiveTime;
    }

    public String getVehicleType() {
        return vehicleType;
    }
}
