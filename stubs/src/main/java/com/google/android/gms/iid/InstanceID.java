// Stand-in for GCM's InstanceID: a token per sender id and scope, kept in memory until deleted.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceID {
    public static final String INSTANCE_ID_SCOPE = "GCM";
    private static final InstanceID INSTANCE = new InstanceID();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    public String getToken(String senderId, String scope) throws IOException {
        // Makes random UUID tokens locally, whereas real GCM fetches its tokens over the network.
        return tokens.computeIfAbsent(senderId + "/" + scope, key -> UUID.randomUUID().toString());
    }

    public void deleteToken(String senderId, String scope) throws IOException {
        tokens.remove(senderId + "/" + scope);
    }
}
