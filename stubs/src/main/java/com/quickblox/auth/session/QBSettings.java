// Stand-in for the SDK core's settings: app context, push strategy and API endpoint (base URL).
package com.quickblox.auth.session;

import android.content.Context;

import com.quickblox.core.SubscribePushStrategy;

/**
 * This stub has no init for app credentials, unlike the QuickBlox SDK; it keeps only context, push
 * strategy and endpoint.
 */
public class QBSettings {
    private static final QBSettings INSTANCE = new QBSettings();
    private volatile Context context;
    private volatile SubscribePushStrategy subscribePushStrategy = SubscribePushStrategy.MANUAL;
    private volatile String apiEndpoint;

    public static QBSettings getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public QBSettings setContext(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public SubscribePushStrategy getSubscribePushStrategy() {
        return subscribePushStrategy;
    }

    public QBSettings setSubscribePushStrategy(SubscribePushStrategy subscribePushStrategy) {
        this.subscribePushStrategy = subscribePushStrategy;
        return this;
    }

    public String getApiEndpoint() {
        return apiEndpoint;
    }

    public QBSettings setApiEndpoint(String apiEndpoint) {
        this.apiEndpoint = apiEndpoint;
        return this;
    }
}
