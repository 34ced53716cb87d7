/*
 * Action and extra keys of the local broadcast that carries a received push.
 */
package com.quickblox.messages;

public class PushBroadcastKeys {
    public static final String ACTION = "com.quickblox.messages.NEW_PUSH_MESSAGE";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_MESSAGE = "message";
}
