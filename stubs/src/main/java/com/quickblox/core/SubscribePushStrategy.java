// Stand-in for the SDK core's push subscribe strategy.
package com.quickblox.core;

public enum SubscribePushStrategy {
    ALWAYS, MANUAL
}
