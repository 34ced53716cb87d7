/*
 * Wraps the Google Play services availability checks made before requesting a push token, and
 * relays received push messages to the app as a local broadcast.
 */
package com.quickblox.messages.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quickblox.core.helper.Lo;
import com.quickblox.messages.PushBroadcastKeys;

public class PlayServicesHelper {

    static boolean isPlayServicesAvailable(Context context) {

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int resultCode = getPlayServicesResultCode(context);


        // Any code other than SUCCESS returns false; the resolvable versus unsupported split only
        // changes the log message, and callers re-query the code through
        // getPlayServicesResultCode.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(resultCode)) {
                Lo.g("GooglePlayServices are not available");
            } else {
                Lo.g("This device is not supported.");
            }
            return false;
        }
        return true;
    }

    static int getPlayServicesResultCode(Context context) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        return api.isGooglePlayServicesAvailable(context);
    }

    public static void broadcastGcmMessage(Context context, String from, String message) {
        Intent gcmBroadcastIntent = new Intent(PushBroadcastKeys.ACTION);
        gcmBroadcastIntent.putExtra(PushBroadcastKeys.EXTRA_FROM, from);
        gcmBroadcastIntent.putExtra(PushBroadcastKeys.EXTRA_MESSAGE, message);
        // LocalBroadcastManager delivers only inside this app's process, so receivers must
        // register through it and filter on PushBroadcastKeys.ACTION.
        LocalBroadcastManager.getInstance(context).sendBroadcast(gcmBroadcastIntent);
    }
}
