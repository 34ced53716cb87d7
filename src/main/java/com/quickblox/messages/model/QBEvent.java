/*
 * A mutable push event with an id fixed at construction (0 by default) plus a message, an
 * environment and recipient user ids. JsonTask writes these into the server's JSON and reads them
 * back from it.
 */
package com.quickblox.messages.model;

import java.util.ArrayList;
import java.util.List;

public class QBEvent {
    private int id;
    private String message;
    private QBEnvironment environment;
    /**
     * Starts empty, not null, so eventJson's isEmpty check and parseEvent's appends work on a new
     * event.
     */
    private List<Integer> userIds = new ArrayList<Integer>();

    public QBEvent() {
    }

    public QBEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public QBEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(QBEnvironment environment) {
        this.environment = environment;
    }

    public List<Integer> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Integer> userIds) {
        this.userIds = userIds;
    }
}
