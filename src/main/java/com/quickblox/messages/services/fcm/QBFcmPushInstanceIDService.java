/*
 * On each Firebase instance ID token refresh, logs the new token and calls
 * SubscribeService.subscribeToPushes, passing this service.
 */
package com.quickblox.messages.services.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.quickblox.core.helper.Lo;
import com.quickblox.messages.services.SubscribeService;

public class QBFcmPushInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // getToken() can return null before a token exists; concatenation then logs "null" rather
        // than throwing.
        Lo.g("QBFcmPushInstanceIDService: Refreshed token: " + refreshedToken);

        // Subscribe to pushes again with the refreshed token
        SubscribeService.subscribeToPushes(this, true);
    }
}
