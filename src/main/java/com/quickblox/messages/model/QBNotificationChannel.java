package com.quickblox.messages.model;

import java.util.Locale;

public enum QBNotificationChannel {
    GCM;

    /** The lower-case name that the server uses. */
    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
