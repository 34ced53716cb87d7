/*
 * Exposes the push-notification server operations as factory methods that wrap subscription and
 * event arguments in Performer tasks. When the class is first loaded, it also hooks automatic push
 * subscription into the session lifecycle. The static block registers one session listener with
 * the session manager singleton. Whenever a session with a user is created or restored, and on
 * every session update, the listener asks SubscribeService to subscribe this device, passing false
 * so any stored registration is kept. SubscribeService in turn calls createSubscription and
 * deleteSubscription here and runs the returned task with perform().
 */
package com.quickblox.messages;

import android.os.Bundle;

import com.quickblox.auth.session.QBSession;
import com.quickblox.auth.session.QBSessionListenerImpl;
import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.auth.session.QBSessionParameters;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.core.helper.Lo;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.server.Performer;
import com.quickblox.messages.query.CreateEventTask;
import com.quickblox.messages.query.CreateSubscriptionTask;
import com.quickblox.messages.query.DeleteEventTask;
import com.quickblox.messages.query.DeleteSubscriptionTask;
import com.quickblox.messages.query.GetEventTask;
import com.quickblox.messages.query.GetEventsTask;
import com.quickblox.messages.query.GetSubscriptionsTask;
import com.quickblox.messages.query.UpdateEventTask;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.messages.services.SubscribeService;

import java.util.ArrayList;

public class QBPushNotifications {

    static {
        // Runs once, on class initialization, so sessions created before anything first touches
        // QBPushNotifications are never seen by this listener.
        QBSessionManager.getInstance().addListener(new QBSessionListenerImpl() {
            @Override
            public void onSessionCreated(QBSession qbSession) {
                // A user id of 0 is treated as a session without a user, and no subscription is
                // attempted for it.
                if (qbSession.getUserId() != 0) {
                    Lo.g("QBSessionListener onSessionCreated: WITH USER");
                    SubscribeService.subscribeToPushes(QBSettings.getInstance().getContext(), false);
                } else {
                    Lo.g("QBSessionListener onSessionCreated: WITHOUT USER");
                }
            }

            @Override
            public void onSessionUpdated(QBSessionParameters sessionParameters) {
                Lo.g("QBSessionListener onSessionUpdated");
                // Unlike the other two callbacks, no user check is made here; SubscribeService
                // itself skips the work when a registration id is already stored.
                SubscribeService.subscribeToPushes(QBSettings.getInstance().getContext(), false);
            }

            @Override
            public void onSessionRestored(QBSession qbSession) {
                // The restored session argument is not consulted; the user is read from the
                // manager's current parameters, which may be null.
                QBSessionParameters qbSessionParameters = QBSessionManager.getInstance().getSessionParameters();
                if (qbSessionParameters != null && qbSessionParameters.getUserId() != 0) {
                    SubscribeService.subscribeToPushes(QBSettings.getInstance().getContext(), false);
                }
            }
        });
    }

    // Subscriptions

    public static Performer<ArrayList<QBSubscription>> createSubscription(QBSubscription subscription) {
        return new CreateSubscriptionTask(subscription);
    }

    public static Performer<ArrayList<QBSubscription>> getSubscriptions() {
        return new GetSubscriptionsTask();
    }

    public static Performer<Void> deleteSubscription(int subscriptionId) {
        return new DeleteSubscriptionTask(new QBSubscription(subscriptionId));
    }

    // Events

    public static Performer<QBEvent> createEvent(QBEvent event) {
        return new CreateEventTask(event);
    }

    public static Performer<ArrayList<QBEvent>> getEvents(QBPagedRequestBuilder requestBuilder, Bundle bundle) {
        GetEventsTask query = new GetEventsTask(requestBuilder);
        query.setBundle(bundle);
        return query;
    }

    public static Performer<QBEvent> getEvent(int eventId) {
        return new GetEventTask(new QBEvent(eventId));
    }

    public static Performer<QBEvent> updateEvent(QBEvent event) {
        return new UpdateEventTask(event);
    }

    public static Performer<Void> deleteEvent(QBEvent event) {
        // Delegates to the id overload, so event must be non-null and only its id is used.
        return deleteEvent(event.getId());
    }

    public static Performer<Void> deleteEvent(int eventId) {
        return new DeleteEventTask(new QBEvent(eventId));
    }
}
