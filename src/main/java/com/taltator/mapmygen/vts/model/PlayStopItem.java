/*
 * Carries one record of text values plus a latitude and longitude pair through plain getters and
 * setters, with no validation, conversion or logic, so whatever a caller sets is returned
 * unchanged.
 */
package com.taltator.mapmygen.vts.model;

public class PlayStopItem{

    /**
     * Every one of these is held as text, so any numeric content must be parsed by the caller
     * before arithmetic or sorting, and a field never set reads back as null.
     */
    private String AVGSPEED, LOCATION, DISTANCE, DURATION, PARKING, DEPARTURE, ARRIVAL, NOOFALERT,STOPNO;
    /**
     * The only numeric fields. They default to 0.0 when never set, so an unset position cannot be
     * told apart from a real 0,0 point.
     */
    private double LAT, LON;
    /**
     * millis is a String rather than a long, so ordering records by it needs parsing first.
     * spdUnit is stored on its own and is never applied to AVGSPEED anywhere here.
     */
    private String TOTALDISTANCE, TOTALDURATION, millis, spdUnit;

    public String getTOTALDISTANCE() {
        return TOTALDISTANCE;
    }

    public void setTOTALDISTANCE(String TOTALDISTANCE) {
        this.TOTALDISTANCE = TOTALDISTANCE;
    }

    public String getTOTALDURATION() {
        return TOTALDURATION;
    }

    public void setTOTALDURATION(String TOTALDURATION) {
        this.TOTALDURATION = TOTALDURATION;
    }

    public String getMillis() {
        return millis;
    }

    public void setMillis(String millis) {
        this.millis = millis;
    }

    public String getSpdUnit() {
        return spdUnit;
    }

    public void setSpdUnit(String spdUnit) {
        this.spdUnit = spdUnit;
    }

    public String getAVGSPEED() {
        return AVGSPEED;
    }

    public void setAVGSPEED(String AVGSPEED) {
        this.AVGSPEED = AVGSPEED;
    }

    public double getLAT() {
        return LAT;
    }

    public void setLAT(double LAT) {
        this.LAT = LAT;
    }

    public double getLON() {
        return LON;
    }

    public void setLON(double LON) {
        this.LON = LON;
    }

    public String getLOCATION() {
        return LOCATION;
    }

    public void setLOCATION(String LOCATION) {
        this.LOCATION = LOCATION;
    }

    public String getDISTANCE() {
        return DISTANCE;
    }

    public void setDISTANCE(String DISTANCE) {
        this.DISTANCE = DISTANCE;
    }

    public String getDURATION() {
        return DURATION;
    }

    public void setDURATION(String DURATION) {
        this.DURATION = DURATION;
    }

    public String getPARKING() {
        return PARKING;
    }

    public void setPARKING(String PARKING) {
        this.PARKING = PARKING;
    }

    public String getDEPARTURE() {
        return DEPARTURE;
    }

    public void setDEPARTURE(String DEPARTURE) {
        this.DEPARTURE = DEPARTURE;
    }

    public String getARRIVAL() {
        return ARRIVAL;
    }

    public void setARRIVAL(String ARRIVAL) {
        this.ARRIVAL = ARRIVAL;
    }

    public String getNOOFALERT() {
        return NOOFALERT;
    }

    public void setNOOFALERT(String NOOFALERT) {
        this.NOOFALERT = NOOFALERT;
    }

    public String getSTOPNO() {
        return STOPNO;
    }

    public void setSTOPNO(String STOPNO) {
        this.STOPNO = STOPNO;
    }
}
