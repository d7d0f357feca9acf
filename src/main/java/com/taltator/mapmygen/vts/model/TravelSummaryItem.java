/*
 * Holds one vehicle's travel summary for a range: an int vehicle id and eleven strings, set once
 * in the constructor and returned unchanged. No value is converted or checked.
 */
package com.taltator.mapmygen.vts.model;

/**
 * One vehicle's travel summary for a range, stored as the server's strings.
 */
public class TravelSummaryItem {
    /**
     * The only numeric value, kept so a summary row can be tied to its vehicle without parsing its
     * display text.
     */
    private int vehicleId;
    private String company, vehicle, distance, running, idle, stop, inactive, avg, max, alert, vehicle_type;

    /**
     * The eleven string arguments are matched by position in field order, so two swapped values
     * compile and show up only as wrong text.
     */
    public TravelSummaryItem(int vehicleId, String company, String vehicle, String distance, String running, String idle,
                             String stop, String inactive, String avg, String max, String alert, String vehicle_type) {
        this.vehicleId = vehicleId;
        this.company = company;
        this.vehicle = vehicle;
        this.distance = distance;
        this.running = running;
        this.idle = idle;
        this.stop = stop;
        this.inactive = inactive;
        this.avg = avg;
        this.max = max;
        this.alert = alert;
        this.vehicle_type = vehicle_type;
    }

    public int getVehicleId() {
        return vehicleId;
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

    public String getVehicle_type() {
        return vehicle_type;
    }
}
