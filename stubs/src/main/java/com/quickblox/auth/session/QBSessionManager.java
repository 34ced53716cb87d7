// Stand-in for the SDK core's session manager: holds the session, hands its token to the requests and
// tells the listeners when a session is created, updated or restored.
package com.quickblox.auth.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton keeping one session in memory; create, update and restore replace it and notify
 * listeners, while deleteSession clears it silently.
 */
public class QBSessionManager {
    private static final QBSessionManager INSTANCE = new QBSessionManager();
    private final List<QBSessionListenerImpl> listeners = new CopyOnWriteArrayList<>();
    private volatile QBSessionParameters sessionParameters;

    public static QBSessionManager getInstance() {
        return INSTANCE;
    }

    public void addListener(QBSessionListenerImpl listener) {
        listeners.add(listener);
    }

    public QBSessionParameters getSessionParameters() {
        return sessionParameters;
    }

    public String getToken() {
        QBSessionParameters parameters = sessionParameters;
        return parameters == null ? null : parameters.getToken();
    }

    public void createSession(QBSession session) {
        sessionParameters = session;
        listeners.forEach(listener -> listener.onSessionCreated(session));
    }

    public void updateSession(QBSessionParameters parameters) {
        sessionParameters = parameters;
        listeners.forEach(listener -> listener.onSessionUpdated(parameters));
    }

    public void restoreSession(QBSession session) {
        sessionParameters = session;
        listeners.forEach(listener -> listener.onSessionRestored(session));
    }

    public void deleteSession() {
        sessionParameters = null;
    }
}
