/*
 * A mutable device subscription with a server id fixed at construction plus channel, device,
 * registration token and environment. CreateSubscriptionTask sends these fields, while
 * parseSubscriptions fills only the id and the device.
 */
package com.quickblox.messages.model;

public class QBSubscription {
    private int id;
    private QBNotificationChannel notificationChannel;
    private QBDevice device;
    private String registrationID;
    private QBEnvironment environment;

    public QBSubscription() {
    }

    public QBSubscription(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public QBNotificationChannel getNotificationChannel() {
        return notificationChannel;
    }

    public void setNotificationChannel(QBNotificationChannel notificationChannel) {
        this.notificationChannel = notificationChannel;
    }

    public QBDevice getDevice() {
        return device;
    }

    /**
     * Each call replaces the device with a new QBDevice. getDevice stays null until then, and
     * CreateSubscriptionTask.body reads its id, so set it before sending.
     */
    public void setDeviceUdid(String udid) {
        device = new QBDevice(udid);
    }

    public String getRegistrationID() {
        return registrationID;
    }

    public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }

    public QBEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(QBEnvironment environment) {
        this.environment = environment;
    }
}
