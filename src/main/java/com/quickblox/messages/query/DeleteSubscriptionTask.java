/*
 * Deletes a subscription by its server id; sends no body, and perform returns null.
 */
package com.quickblox.messages.query;

import com.quickblox.messages.model.QBSubscription;

public class DeleteSubscriptionTask extends JsonTask<Void> {

    public DeleteSubscriptionTask(QBSubscription subscription) {
        super("DELETE", "/subscriptions/" + subscription.getId() + ".json");
    }
}
