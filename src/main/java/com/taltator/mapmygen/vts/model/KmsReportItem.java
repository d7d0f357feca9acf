/*
 * Holds one vehicle's distances for three periods as text, read only through getters. With no
 * constructor or setters, the fields can get values only by reflection, as a JSON reader does; an
 * instance made with new returns null from every getter.
 */
package com.taltator.mapmygen.vts.model;

/**
 * One vehicle's travelled distance for today, yesterday and this month, as text.
 */
public class KmsReportItem {
    private String vehicleNo, vehicleType, company, todayTravelDistance, yesterdayTravelDistance, monthTravelDistance;

    public String getVehicleNo() {
        return vehicleNo;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getCompany() {
        return company;
    }

    public String getTodayTravelDistance() {
        return todayTravelDistance;
    }

    public String getYesterdayTravelDistance() {
        return yesterdayTravelDistance;
    }

    public String getMonthTravelDistance() {
        return monthTravelDistance;
    }
}
