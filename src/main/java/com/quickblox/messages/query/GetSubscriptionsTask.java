/*
 * Lists subscriptions via GET /subscriptions.json, parsed by JsonTask.parseSubscriptions.
 */
package com.quickblox.messages.query;

import com.quickblox.messages.model.QBSubscription;

import org.json.JSONException;

import java.util.ArrayList;

public class GetSubscriptionsTask extends JsonTask<ArrayList<QBSubscription>> {

    public GetSubscriptionsTask() {
        this("GET");
    }

    /**
     * Package-private so CreateSubscriptionTask can POST to the same path and reuse this parse.
     */
    GetSubscriptionsTask(String method) {
        super(method, "/subscriptions.json");
    }

    @Override
    ArrayList<QBSubscription> parse(String answer) throws JSONException {
        return parseSubscriptions(answer);
    }
}
