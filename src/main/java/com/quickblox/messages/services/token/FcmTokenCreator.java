/*
 * Acts as its own CloudToken, getting and deleting Firebase instance-ID tokens for a sender id.
 */
package com.quickblox.messages.services.token;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class FcmTokenCreator implements TokenCreator, CloudToken {
    /**
     * The scope passed with each Firebase token call; get and delete must use the same one.
     */
    private static final String SCOPE = "FCM";

    @Override
    public CloudToken createToken() {
        return this;
    }

    @Override
    public String getToken(String senderId) throws IOException {
        return FirebaseInstanceId.getInstance().getToken(senderId, SCOPE);
    }

    @Override
    public void deleteToken(String senderId) throws IOException {
        FirebaseInstanceId.getInstance().deleteToken(senderId, SCOPE);
    }
}
