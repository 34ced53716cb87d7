/*
 * Builds the subscribe request body from a QBSubscription and posts it, inheriting the parsing of
 * the answer's subscription list.
 */
package com.quickblox.messages.query;

import com.quickblox.messages.model.QBSubscription;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscribes a device; the server answers with all subscriptions, the new one included.
 */
public class CreateSubscriptionTask extends GetSubscriptionsTask {
    private final QBSubscription subscription;

    public CreateSubscriptionTask(QBSubscription subscription) {
        // POSTs to the same /subscriptions.json path whose answer GetSubscriptionsTask.parse
        // reads.
        super("POST");
        this.subscription = subscription;
    }

    @Override
    JSONObject body() throws JSONException {
        // The environment goes out through toString, e.g. DEVELOPMENT as "development", and the
        // registration ID is sent as the push token.
        JSONObject pushToken = new JSONObject()
                .put("environment", subscription.getEnvironment())
                .put("client_identification_sequence", subscription.getRegistrationID());
        // The platform is always "android"; the udid comes from the subscription's device.
        JSONObject device = new JSONObject()
                .put("platform", "android")
                .put("udid", subscription.getDevice().getId());
        return new JSONObject()
                .put("notification_channel", subscription.getNotificationChannel())
                .put("push_token", pushToken)
                .put("device", device);
    }
}
