/*
 * Holds the set of subscription listeners and delivers SubscribeService's success and error
 * outcomes to them on the main thread. SubscribeService runs on a worker thread and calls the
 * package-private notify methods. These post a Runnable to a main-looper Handler, and each
 * Runnable then walks the listeners registered at that moment.
 */
package com.quickblox.messages.services;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class QBPushManager {

    /**
     * A copy-on-write set ignores duplicate registrations and lets a listener add or remove
     * listeners during a callback, since iteration works on a snapshot.
     */
    private Set<QBSubscribeListener> listeners = new CopyOnWriteArraySet<QBSubscribeListener>();
    private static QBPushManager instance;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static QBPushManager getInstance() {
        if (instance == null) {
            instance = new QBPushManager();
        }
        return instance;
    }

    public void addListener(QBSubscribeListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(QBSubscribeListener listener) {
        listeners.remove(listener);
    }

    public Collection<QBSubscribeListener> getListeners() {
        return Collections.unmodifiableCollection(listeners);
    }

    void notifySubscriptionCreated() {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                for (QBSubscribeListener listener : getListeners()) {
                    listener.onSubscriptionCreated();
                }
            }
        });
    }

    /**
     * errorCode is the Play services result code when that check fails, and -1 for token or server
     * errors.
     */
    void notifySubscriptionError(final Exception exception, final int errorCode) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                for (QBSubscribeListener listener : getListeners()) {
                    listener.onSubscriptionError(exception, errorCode);
                }
            }
        });
    }


    public interface QBSubscribeListener {
        void onSubscriptionCreated();

        void onSubscriptionError(Exception e, int resultCode);
    }
}
