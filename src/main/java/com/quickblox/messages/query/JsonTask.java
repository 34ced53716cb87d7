/*
 * Runs one HTTP request for a push task and turns the answer into its result. perform joins the
 * path to the API endpoint from QBSettings, adds the session token and writes body() as JSON when
 * a subclass gives one. It then hands a successful answer to parse(); an error status or any I/O
 * or JSON failure becomes a QBResponseException. The static helpers convert events and
 * subscriptions for the subclasses.
 */
package com.quickblox.messages.query;

import android.text.TextUtils;

import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBSubscription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The tasks' HTTP and JSON plumbing: a request to the endpoint set in QBSettings, with the session token.
 */
abstract class JsonTask<T> implements Performer<T> {
    private final String method;
    private final String path;

    /**
     * The path is appended as is, so it starts with "/" and may carry a query string.
     */
    JsonTask(String method, String path) {
        this.method = method;
        this.path = path;
    }

    /** The request body, or null to send none. */
    JSONObject body() throws JSONException {
        return null;
    }

    /**
     * The default for tasks whose answer is ignored, such as the deletes, which then return null.
     */
    T parse(String answer) throws JSONException {
        return null;
    }

    @Override
    public T perform() throws QBResponseException {
        try {
            URL url = new URL(QBSettings.getInstance().getApiEndpoint() + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            String token = QBSessionManager.getInstance().getToken();
            if (token != null) {
                connection.setRequestProperty("QB-Token", token);
            }
            JSONObject body = body();
            if (body != null) {
                // Output must be enabled and the body written before getResponseCode sends the
                // request.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // getInputStream throws on a 4xx or 5xx status, so those answers are read from the
            // error stream.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400) {
                // An error answer must hold an "errors" array: ["Not found"] gives "Not found",
                // and two texts are joined with ", ".
                JSONArray errors = new JSONObject(answer).getJSONArray("errors");
                ArrayList<String> texts = new ArrayList<String>();
                for (int i = 0; i < errors.length(); i++) {
                    texts.add(errors.getString(i));
                }
                throw new QBResponseException(TextUtils.join(", ", texts));
            }
            return parse(answer);
        } catch (IOException | JSONException e) {
            // toString keeps the class name, e.g. a refused connection reads
            // "java.net.ConnectException: ...".
            throw new QBResponseException(e.toString());
        }
    }

    /**
     * Reads a top-level array of {"subscription": {...}} wrappers and takes only the id and the
     * device udid; an empty array gives an empty list.
     */
    static ArrayList<QBSubscription> parseSubscriptions(String answer) throws JSONException {
        JSONArray items = new JSONArray(answer);
        ArrayList<QBSubscription> subscriptions = new ArrayList<QBSubscription>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject json = items.getJSONObject(i).getJSONObject("subscription");
            QBSubscription subscription = new QBSubscription(json.getInt("id"));
            subscription.setDeviceUdid(json.getJSONObject("device").getString("udid"));
            subscriptions.add(subscription);
        }
        return subscriptions;
    }

    /**
     * E.g. "hello" to users 12 and 13 with no environment gives
     * {"event":{"notification_type":"push","user":{"ids":"12,13"},"message":"hello"}}.
     */
    static JSONObject eventJson(QBEvent event) throws JSONException {
        // A null value leaves its key out; enums are written by their toString().
        JSONObject json = new JSONObject().put("notification_type", "push")
                .put("environment", event.getEnvironment())
                .put("user", event.getUserIds().isEmpty() ? null
                        : new JSONObject().put("ids", TextUtils.join(",", event.getUserIds())))
                .put("message", event.getMessage());
        return new JSONObject().put("event", json);
    }

    static QBEvent parseEvent(JSONObject wrapper) throws JSONException {
        // Expects the same "event" wrapper; a missing id throws, while message, environment and
        // user may be absent.
        JSONObject json = wrapper.getJSONObject("event");
        QBEvent event = new QBEvent(json.getInt("id"));
        event.setMessage(json.optString("message", null));
        String environment = json.optString("environment", null);
        if (environment != null) {
            event.setEnvironment(QBEnvironment.valueOf(environment.toUpperCase(Locale.ROOT)));
        }
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            // The ids come as one comma-separated string, trimmed so that "12, 13" also gives 12
            // and 13.
            for (String id : TextUtils.split(user.getString("ids"), ",")) {
                event.getUserIds().add(Integer.valueOf(id.trim()));
            }
        }
        return event;
    }
}
