// Stand-in for the back end server: an in-memory HTTP server speaking the push API (subscriptions and
// events). Start it with main(port) or, in tests, start(0).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps subscriptions and events in memory only, so they are lost on stop, and listens only on the
 * loopback address, unlike the hosted QuickBlox API.
 */
public class BackendServer {
    private static final Pattern PATH = Pattern.compile("/(subscriptions|events)(?:/(\\d+))?\\.json");
    private final Map<Integer, JSONObject> subscriptions = new TreeMap<>();
    private final Map<Integer, JSONObject> events = new TreeMap<>();
    private final HttpServer server;
    private int nextId = 1;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the port, 0 for any free one. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("BackendServer on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = exchange.getRequestMethod().equals("POST") ? 201 : 200;
        Object answer;
        try {
            answer = answer(exchange);
        } catch (Failure e) {
            status = e.status;
            answer = new JSONObject(Map.of("errors", List.of(e.getMessage())));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(HttpExchange exchange) throws IOException, Failure {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        // Any QB-Token value passes here and only a missing header gives 401, whereas the real API
        // rejects tokens it did not issue.
        if (exchange.getRequestHeaders().getFirst("QB-Token") == null) {
            throw new Failure(401, "Token is required");
        } else if (!path.matches()) {
            throw new Failure(404, "Not found");
        }
        String route = exchange.getRequestMethod() + " " + path.group(1) + (path.group(2) == null ? "" : "/id");
        Map<Integer, JSONObject> items = path.group(1).equals("events") ? events : subscriptions;
        int id = path.group(2) == null ? nextId : Integer.parseInt(path.group(2));
        if (!items.containsKey(id) && path.group(2) != null) {
            throw new Failure(404, "Not found: " + id);
        }
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            switch (route) {
                case "POST subscriptions":
                    JSONObject request = new JSONObject(body);
                    JSONObject device = request.getJSONObject("device");
                    subscriptions.put(nextId++, new JSONObject().put("id", id)
                            .put("notification_channel", new JSONObject().put("name", request.getString("notification_channel")))
                            .put("push_token", request.getJSONObject("push_token"))
                            .put("device", device.put("platform", new JSONObject().put("name", device.getString("platform")))));
                    // answered with all subscriptions
                case "GET subscriptions":
                    return list(subscriptions.values(), "subscription");
                case "POST events":
                    events.put(nextId++, checked(new JSONObject(body).getJSONObject("event").put("id", id)));
                    return new JSONObject().put("event", events.get(id));
                case "PUT events/id":
                    JSONObject update = new JSONObject(body).getJSONObject("event");
                    JSONObject merged = new JSONObject(events.get(id).toString());
                    for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        merged.put(key, update.get(key));
                    }
                    events.put(id, checked(merged));
                    // answered with the updated event
                case "GET events/id":
                    return new JSONObject().put("event", events.get(id));
                case "GET events":
                    int page = Math.max(1, queryInt(exchange, "page", 1));
                    int perPage = Math.max(1, queryInt(exchange, "per_page", 10));
                    List<JSONObject> all = new ArrayList<>(events.values());
                    int from = Math.min(all.size(), (page - 1) * perPage);
                    return new JSONObject().put("current_page", page).put("per_page", perPage)
                            .put("total_entries", all.size())
                            .put("items", list(all.subList(from, Math.min(all.size(), from + perPage)), "event"));
                case "DELETE events/id":
                case "DELETE subscriptions/id":
                    items.remove(id);
                    return new JSONObject();
                default:
                    throw new Failure(405, "Unsupported: " + route);
            }
        } catch (JSONException e) {
            throw new Failure(422, e.getMessage());
        }
    }

    private static JSONObject checked(JSONObject event) throws Failure {
        JSONObject user = event.optJSONObject("user");
        if (event.optString("message").isEmpty()) {
            throw new Failure(422, "Message can't be blank");
        } else if (user == null || user.optString("ids").isEmpty()) {
            throw new Failure(422, "User ids can't be blank");
        }
        return event;
    }

    private static JSONArray list(Iterable<JSONObject> items, String name) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(new JSONObject().put(name, item));
        }
        return array;
    }

    private static int queryInt(HttpExchange exchange, String name, int fallback) {
        String query = exchange.getRequestURI().getRawQuery();
        Matcher matcher = Pattern.compile("(^|&)" + name + "=(\\d+)").matcher(query == null ? "" : query);
        return matcher.find() ? Integer.parseInt(matcher.group(2)) : fallback;
    }

    private static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
