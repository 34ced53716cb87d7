/*
 * Deletes an event by id; sends no body, and perform returns null.
 */
package com.quickblox.messages.query;

import com.quickblox.messages.model.QBEvent;

public class DeleteEventTask extends JsonTask<Void> {

    public DeleteEventTask(QBEvent event) {
        super("DELETE", "/events/" + event.getId() + ".json");
    }
}
