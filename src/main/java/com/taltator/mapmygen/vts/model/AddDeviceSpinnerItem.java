package com.taltator.mapmygen.vts.model;

/**
 * One entry of the add-device choices (reseller, company, device model, port, ...): the server's id
 * and the name shown.
 */
public class AddDeviceSpinnerItem {
    private int id;
    private String name;

    public AddDeviceSpinnerItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
