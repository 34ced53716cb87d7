// Stand-in for the SDK core's session parameters: token and user id (0: no user).
package com.quickblox.auth.session;

public class QBSessionParameters {
    private final String token;
    private final int userId;

    public QBSessionParameters(String token, int userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }
}
