/*
 * Keeps a vehicle's id and text values for the lists. Three constructors fill different subsets,
 * the rest stay null, and the getters return values unchanged. The full constructor reuses the
 * five-value one, so those five values are set in one place.
 */
package com.taltator.mapmygen.vts.model;

/**
 * One vehicle row. Each screen fills only the values its own list shows: the replay list its
 * number, status, location and type, the vehicle info list its driver, the vehicle list the rest;
 * values not given stay null.
 */
public class VehicleListItem {
    private int vehicleId;
    private String vehicleNumber, vehicleStatus, location, vehicleType, driverNo, driverName;
    /**
     * Coordinates and port values come in as strings and are kept as given; nothing here turns
     * them into numbers or booleans.
     */
    private String lat, lon, imeiNo, ignPort, acPort, fuelPort, pwrPort, tankPort, doorPort, tempraturePort, gpsPort;
    private String dataReceiveTime, speed;

    /**
     * Sets only the five basic values; driver, port, position, time and speed values all stay
     * null.
     */
    public VehicleListItem(int vehicleId, String vehicleNumber, String vehicleStatus, String location, String vehicleType) {
        this.vehicleId = vehicleId;
        this.vehicleNumber = vehicleNumber;
        this.vehicleStatus = vehicleStatus;
        this.location = location;
        this.vehicleType = vehicleType;
    }

    /**
     * Leaves vehicleStatus, location and vehicleType null, so those getters return null on an item
     * built this way and callers must check before using them.
     */
    public VehicleListItem(int vehicleId, String vehicleNumber, String driverNo, String driverName) {
        this.vehicleId = vehicleId;
        this.vehicleNumber = vehicleNumber;
        this.driverNo = driverNo;
        this.driverName = driverName;
    }

    public VehicleListItem(int vehicleId, String vehicleNumber, String vehicleStatus, String location, String vehicleType,
                           String driverNo, String lat, String lon, String imeiNo, String ignPort, String acPort,
                           String fuelPort, String pwrPort, String tankPort, String doorPort, String tempraturePort,
                           String gpsPort, String dataReceiveTime, String speed) {
        // Hands the first five values to the short constructor, so changing how they are stored
        // takes one edit. driverName is the one value this constructor leaves null.
        this(vehicleId, vehicleNumber, vehicleStatus, location, vehicleType);
        this.driverNo = driverNo;
        this.lat = lat;
        this.lon = lon;
        this.imeiNo = imeiNo;
        this.ignPort = ignPort;
        this.acPort = acPort;
        this.fuelPort = fuelPort;
        this.pwrPort = pwrPort;
        this.tankPort = tankPort;
        this.doorPort = doorPort;
        this.tempraturePort = tempraturePort;
        this.gpsPort = gpsPort;
        this.dataReceiveTime = dataReceiveTime;
        this.speed = speed;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getVehicleStatus() {
        return vehicleStatus;
    }

    public String getLocation() {
        return location;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getDriverNo() {
        return driverNo;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getIgnPort() {
        return ignPort;
    }

    public String getAcPort() {
        return acPort;
    }

    public String getFuelPort() {
        return fuelPort;
    }

    public String getPwrPort() {
        return pwrPort;
    }

    public String getDoorPort() {
        return doorPort;
    }

    public String getGpsPort() {
        return gpsPort;
    }

    public String getDataReceiveTime() {
        return dataReceiveTime;
    }

    public String getSpeed() {
        return speed;
    }
}
