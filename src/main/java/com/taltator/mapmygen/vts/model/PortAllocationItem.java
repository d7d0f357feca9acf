/*
 * Pairs a property (id, name and category) with a list of port entries, plus a checked flag and
 * the chosen port's id and name. One constructor builds a fresh entry, and the other rebuilds an
 * entry that already has a selection.
 */
package com.taltator.mapmygen.vts.model;

import java.util.ArrayList;

public class PortAllocationItem {
    private int propertyId;
    private String propertyName;
    private String propertyCategory;
    private boolean isChecked;
    /**
     * Stored by reference. The constructors, the setter and the getter all share the caller's
     * list, so any change made through one holder shows up in every other.
     */
    private ArrayList<AddDeviceSpinnerItem> alPortData;
    private String devicePortSpeciId;
    private String selectedPortName;

    /**
     * Leaves isChecked false, and devicePortSpeciId and selectedPortName null, until their setters
     * run.
     */
    public PortAllocationItem(int propertyId, String propertyName, String propertyCategory, ArrayList<AddDeviceSpinnerItem> alPortData) {
        this.propertyId = propertyId;
        this.propertyName = propertyName;
        this.propertyCategory = propertyCategory;
        this.alPortData = alPortData;
    }

    /**
     * Sets every field at once. The port id string comes second here, ahead of the int propertyId.
     */
    public PortAllocationItem(boolean isChecked, String devicePortSpeciId, int propertyId, String propertyName, String propertyCategory, ArrayList<AddDeviceSpinnerItem> alPortData, String selectedPortName) {
        this.isChecked = isChecked;
        this.propertyId = propertyId;
        this.devicePortSpeciId = devicePortSpeciId;
        this.propertyName = propertyName;
        this.propertyCategory = propertyCategory;
        this.alPortData = alPortData;
        this.selectedPortName = selectedPortName;
    }

    public String getDevicePortSpeciId() {
        return devicePortSpeciId;
    }

    public void setDevicePortSpeciId(String devicePortSpeciId) {
        this.devicePortSpeciId = devicePortSpeciId;
    }

    public String getSelectedPortName() {
        return selectedPortName;
    }

    public void setSelectedPortName(String selectedPortName) {
        this.selectedPortName = selectedPortName;
    }

    public ArrayList<AddDeviceSpinnerItem> getAlPortData() {
        return alPortData;
    }

    public void setAlPortData(ArrayList<AddDeviceSpinnerItem> alPortData) {
        this.alPortData = alPortData;
    }

    public String getPropertyCategory() {
        return propertyCategory;
    }

    public void setPropertyCategory(String propertyCategory) {
        this.propertyCategory = propertyCategory;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Paired with isChecked() rather than a getIsChecked getter, which is the bean-style naming
     * for a boolean field called isChecked.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }
}
