/*
 * Fetches one page of events, copies the paging totals into an optional bundle and parses each
 * item through parseEvent.
 */
package com.quickblox.messages.query;

import android.os.Bundle;

import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.messages.model.QBEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of events; a bundle, when set, receives "current_page", "per_page" and "total_entries".
 */
public class GetEventsTask extends JsonTask<ArrayList<QBEvent>> {
    private Bundle bundle;

    public GetEventsTask(QBPagedRequestBuilder requestBuilder) {
        // Paging goes in the query string, e.g. page 2 with 1 per page gives
        // /events.json?page=2&per_page=1.
        super("GET", "/events.json?page=" + requestBuilder.getPage() + "&per_page=" + requestBuilder.getPerPage());
    }

    /**
     * Set this before perform so it gets filled; a null bundle skips the paging data.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    ArrayList<QBEvent> parse(String answer) throws JSONException {
        JSONObject page = new JSONObject(answer);
        if (bundle != null) {
            // Each key must be present as an int in the answer, or the JSONException fails the
            // whole request.
            for (String key : new String[]{"current_page", "per_page", "total_entries"}) {
                bundle.putInt(key, page.getInt(key));
            }
        }
        JSONArray items = page.getJSONArray("items");
        ArrayList<QBEvent> events = new ArrayList<QBEvent>();
        for (int i = 0; i < items.length(); i++) {
            events.add(parseEvent(items.getJSONObject(i)));
        }
        return events;
    }
}
