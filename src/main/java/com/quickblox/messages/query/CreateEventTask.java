package com.quickblox.messages.query;

import com.quickblox.messages.model.QBEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a push event; the server answers with the stored event and its id.
 */
public class CreateEventTask extends JsonTask<QBEvent> {
    private final QBEvent event;

    public CreateEventTask(QBEvent event) {
        this("POST", "/events.json", event);
    }

    CreateEventTask(String method, String path, QBEvent event) {
        super(method, path);
        this.event = event;
    }

    @Override
    JSONObject body() throws JSONException {
        return eventJson(event);
    }

    @Override
    QBEvent parse(String answer) throws JSONException {
        return parseEvent(new JSONObject(answer));
    }
}
