// Stand-in for the SDK core's request performer: perform() runs on the calling thread.
package com.quickblox.core.server;

import com.quickblox.core.exception.QBResponseException;

public interface Performer<T> {

    T perform() throws QBResponseException;
}
