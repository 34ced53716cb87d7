/*
 * Holds a device udid, fixed at construction, for subscription requests.
 */
package com.quickblox.messages.model;

public class QBDevice {
    private final String id;

    public QBDevice(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
