/*
 * Typed reads and writes of string and int values in the private "push_preferences" file. An enum
 * value is stored as its name string.
 */
package com.quickblox.messages.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push module's saved state over SharedPreferences.
 */
public class PushPreferences {
    private final SharedPreferences preferences;

    private PushPreferences(Context context) {
        preferences = context.getSharedPreferences("push_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Each call builds a new object, but all of them share the one preferences file, so a value
     * written through one is seen by the others.
     */
    public static PushPreferences getInstance(Context context) {
        return new PushPreferences(context);
    }

    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int get(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void save(String key, String value) {
        // apply() updates memory at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** Stored by name, so CloudMessageType.valueOf reads it back. */
    public void save(String key, SubscribeService.CloudMessageType value) {
        save(key, value.name());
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
