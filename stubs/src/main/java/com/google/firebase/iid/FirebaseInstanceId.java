// Stand-in for Firebase's FirebaseInstanceId: a token per sender id and scope, kept in memory until
// deleted; getToken() gives the latest one made.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private volatile String current;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return current;
    }

    public String getToken(String senderId, String scope) throws IOException {
        current = tokens.computeIfAbsent(senderId + "/" + scope, key -> UUID.randomUUID().toString());
        return current;
    }

    public void deleteToken(String senderId, String scope) throws IOException {
        if (Objects.equals(tokens.remove(senderId + "/" + scope), current)) {
            current = null;
        }
    }
}
