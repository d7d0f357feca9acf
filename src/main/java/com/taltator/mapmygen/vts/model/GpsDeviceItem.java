package com.taltator.mapmygen.vts.model;

import java.io.Serializable;

/**
 * One GPS device with its vehicle, as the device list shows it. Serializable so it can travel in
 * an Intent under Constants.GPS_DEVICE_ITEM. status is the text "true" for an active device.
 */
public class GpsDeviceItem implements Serializable {
    private int gpsDeviceId, vehicleId, companyId, locationId;
    private String vehicleNo, vehicleName, status, simNumber, createdDate, activationDate, totalPort,
            company, location, deviceModel, imeiNumber;
    /** The device's ports as a JSON array of {propertyId, devicePortSpeciId}. */
    private String portData;

    public int getGpsDeviceId() {
        return gpsDeviceId;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getLocationId() {
        return locationId;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getStatus() {
        return status;
    }

    public String getSimNumber() {
        return simNumber;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getActivationDate() {
        return activationDate;
    }

    public String getTotalPort() {
        return totalPort;
    }

    public String getCompany() {
        return company;
    }

    public String getLocation() {
        return location;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getImeiNumber() {
        return imeiNumber;
    }

    public String getPortData() {
        return portData;
    }
}
