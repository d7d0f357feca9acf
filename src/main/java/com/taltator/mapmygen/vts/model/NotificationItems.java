package com.taltator.mapmygen.vts.model;

/**
 * One stored notification: its title and its message text.
 */
public class NotificationItems {
    private String title, data;

    public NotificationItems(String title, String data) {
        this.title = title;
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }
}
