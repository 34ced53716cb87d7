// Stand-in for the SDK core's session listener.
package com.quickblox.auth.session;

public class QBSessionListenerImpl {

    public void onSessionCreated(QBSession session) {
    }

    public void onSessionUpdated(QBSessionParameters sessionParameters) {
    }

    public void onSessionRestored(QBSession session) {
    }
}
