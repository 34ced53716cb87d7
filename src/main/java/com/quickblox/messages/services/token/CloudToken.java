/*
 * Gets or deletes a push registration token for a sender id.
 */
package com.quickblox.messages.services.token;

import java.io.IOException;

public interface CloudToken {

    String getToken(String senderId) throws IOException;

    void deleteToken(String senderId) throws IOException;
}
