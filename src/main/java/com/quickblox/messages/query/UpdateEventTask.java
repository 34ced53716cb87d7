/*
 * PUTs the event's fields to /events/<id>.json, reusing CreateEventTask's body and parse.
 */
package com.quickblox.messages.query;

import com.quickblox.messages.model.QBEvent;

public class UpdateEventTask extends CreateEventTask {

    public UpdateEventTask(QBEvent event) {
        super("PUT", "/events/" + event.getId() + ".json", event);
    }
}
