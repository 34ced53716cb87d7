package com.quickblox.messages.model;

import java.util.Locale;

public enum QBEnvironment {
    DEVELOPMENT, PRODUCTION;

    /** The lower-case word that the server and the manifest meta-data use. */
    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
