/*
 * Supplies the CloudToken used to get and delete push tokens.
 */
package com.quickblox.messages.services.token;

public interface TokenCreator {

    CloudToken createToken();
}
