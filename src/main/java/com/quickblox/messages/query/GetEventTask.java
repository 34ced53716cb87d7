/*
 * Fetches one event by id, e.g. /events/5.json, with no body, and parses the {"event": ...} answer
 * via parseEvent.
 */
package com.quickblox.messages.query;

import com.quickblox.messages.model.QBEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEventTask extends JsonTask<QBEvent> {

    public GetEventTask(QBEvent event) {
        super("GET", "/events/" + event.getId() + ".json");
    }

    @Override
    QBEvent parse(String answer) throws JSONException {
        return parseEvent(new JSONObject(answer));
    }
}
