/*
 * Acts as its own CloudToken, getting and deleting GCM InstanceID tokens under INSTANCE_ID_SCOPE
 * for a sender id.
 */
package com.quickblox.messages.services.token;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GcmTokenCreator implements TokenCreator, CloudToken {
    private final InstanceID instanceID;

    public GcmTokenCreator(Context context) {
        // Looked up once per creator from the given context and reused for every token call.
        instanceID = InstanceID.getInstance(context);
    }

    @Override
    public CloudToken createToken() {
        return this;
    }

    @Override
    public String getToken(String senderId) throws IOException {
        return instanceID.getToken(senderId, InstanceID.INSTANCE_ID_SCOPE);
    }

    @Override
    public void deleteToken(String senderId) throws IOException {
        instanceID.deleteToken(senderId, InstanceID.INSTANCE_ID_SCOPE);
    }
}
