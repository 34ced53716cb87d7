// Stand-in for the SDK core's session (the core is not served).
package com.quickblox.auth.session;

public class QBSession extends QBSessionParameters {

    public QBSession(String token, int userId) {
        super(token, userId);
    }
}
