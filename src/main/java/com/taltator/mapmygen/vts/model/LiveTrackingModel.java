/*
 * Carries a vehicle's id, number, status, type, position and angle, all fixed at construction. It
 * exposes the position and number through the ClusterItem methods, so the clustering code can
 * place and label the vehicle.
 */
package com.taltator.mapmygen.vts.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One vehicle on the live map, the item the ClusterManager clusters. Its title is the vehicle
 * number; it has no snippet.
 */
public class LiveTrackingModel implements ClusterItem {
    private int vehicleId;
    private String vehicleNumber, vehicleStatus, vehicleType;
    private LatLng latLng;
    private float angle;

    public LiveTrackingModel(int vehicleId, String vehicleNumber, String vehicleStatus, String vehicleType, LatLng latLng, float angle) {
        this.vehicleId = vehicleId;
        this.vehicleNumber = vehicleNumber;
        this.vehicleStatus = vehicleStatus;
        this.vehicleType = vehicleType;
        this.latLng = latLng;
        this.angle = angle;
    }

    @Override
    public LatLng getPosition() {
        // getLatLng returns this same LatLng object, so the clusterer and the app's own code read
        // one shared position.
        return latLng;
    }

    @Override
    public String getTitle() {
        return vehicleNumber;
    }

    @Override
    public String getSnippet() {
        // With no snippet, the title is the only text the item offers to whatever displays it.
        return null;
    }

    public LatLng getLatLng() {
        return latLng;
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

    public String getVehicleType() {
        return vehicleType;
    }

    public float getAngle() {
        return angle;
    }
}
