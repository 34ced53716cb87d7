// Stand-in for the SDK core's logger.
package com.quickblox.core.helper;

import android.util.Log;

public class Lo {

    public static void g(Object message) {
        Log.d("QBPush", String.valueOf(message));
    }
}
