/*
 * Holds one stop's coordinates and eight text values, all set once by the constructor and read
 * back unchanged through getters. Nothing is parsed, so each value keeps whatever format the
 * caller passed.
 */
package com.taltator.mapmygen.vts.model;

/**
 * One stop of a vehicle: its position and the server's text values for it.
 */
public class StopReportDetailItem {
    /**
     * The coordinates are the only numbers kept, so they can go straight into a map position
     * without parsing.
     */
    private double lat, lon;
    private String location, distance, duration, parking, departure, arrival, noOfAlert, stopNo;

    /**
     * Eight string arguments follow one another by position, with departure before arrival, so a
     * swapped pair still compiles and shows up only as wrong text.
     */
    public StopReportDetailItem(double lat, double lon, String location, String distance, String duration, String parking,
                                String departure, String arrival, String noOfAlert, String stopNo) {
        this.lat = lat;
        this.lon = lon;
        this.location = location;
        this.distance = distance;
        this.duration = duration;
        this.parking = parking;
        this.departure = departure;
        this.arrival = arrival;
        this.noOfAlert = noOfAlert;
        this.stopNo = stopNo;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getLocation() {
        return location;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public String getParking() {
        return parking;
    }

    public String getDeparture() {
        return departure;
    }

    public String getArrival() {
        return arrival;
    }

    public String getNoOfAlert() {
        return noOfAlert;
    }

    public String getStopNo() {
        return stopNo;
    }
}
