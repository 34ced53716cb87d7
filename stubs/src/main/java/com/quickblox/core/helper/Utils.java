// Stand-in for the SDK core's helpers.
package com.quickblox.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Utils {

    /** Made on the first call and kept, so it stays the same for one install. */
    public static synchronized String generateDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        if (!preferences.contains("id")) {
            preferences.edit().putString("id", UUID.randomUUID().toString()).commit();
        }
        return preferences.getString("id", null);
    }
}
