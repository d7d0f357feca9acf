/*
 * Holds one day's travel figures for a vehicle as twelve strings, set once by the constructor and
 * read back through getters. There is no parsing or checking, so any null or empty value from the
 * caller is returned as is.
 */
package com.taltator.mapmygen.vts.model;

/**
 * One day of a vehicle's travel detail, stored as the server's strings.
 */
public class TravelDetailItem {
    private String date, distance, running, idle, stop, inactive, avg, max, alert, vehicleNumber, COMPANY, vehicle_type;

    /**
     * All twelve arguments are strings matched by position, date first and vehicle type last, so
     * swapped values compile and appear only as wrong text.
     */
    public TravelDetailItem(String date, String distance, String running, String idle, String stop, String inactive,
                            String avg, String max, String alert, String vehicleNumber, String COMPANY, String vehicle_type) {
        this.date = date;
        this.distance = distance;
        this.running = running;
        this.idle = idle;
        this.stop = stop;
        this.inactive = inactive;
        this.avg = avg;
        this.max = max;
        this.alert = alert;
        this.vehicleNumber = vehicleNumber;
        this.COMPANY = COMPANY;
        this.vehicle_type = vehicle_type;
    }

    public String getDate() {
        return date;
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

    public String getInactive() {
        return inactive;
    }

    public String getAvg() {
        return avg;
    }

    public String getMax() {
        return max;
    }

    public String getAlert() {
        return alert;
    }

    public String getCOMPANY() {
        return COMPANY;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }
}
