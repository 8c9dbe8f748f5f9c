/*
 * A plain stand-in of the ad network the app's banner talks to, served by StubServer under /adnet
 * on the same 127.0.0.1 port, for runs and tests on this machine; state in memory.
 * GET /adnet/feed?key=&slot=&limit= answers {"ads": [{id, url, title, body, label, image}], "ttl": 300};
 * POST /adnet/e {key, src, events: [{ad, type, slot}]} records the events and answers 204.
 * An unknown key gets 403.
 */
package talvelio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.*;

final class AdNetwork {
    private final Set<String> keys = new HashSet<>();
    private final List<JsonObject> ads = new ArrayList<>(), events = new ArrayList<>();
    private int feedRequests;

    synchronized void addKey(String key) { keys.add(key); }

    synchronized void addAd(String key, String slot, String id, String url, String title, String body, String label, String image) {
        keys.add(key);
        ads.add(StubServer.jo("key", key, "slot", slot, "id", id, "url", url, "title", title, "body", body,
                "label", label, "image", image));
    }

    synchronized List<JsonObject> events() { return StubServer.copy(events); }

    synchronized int feedRequests() { return feedRequests; }

    void handle(HttpExchange ex, String method, String path) throws IOException {
        if (path.equals("/feed") && method.equals("GET")) feed(ex);
        else if (path.equals("/e") && method.equals("POST")) collect(ex);
        else throw new StubServer.ApiError(404, "Not found");
    }

    private void feed(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        String key = q.get("key"), slot = q.get("slot");
        int limit = 1;
        try { limit = Math.max(1, Math.min(10, Integer.parseInt(q.getOrDefault("limit", "1")))); } catch (NumberFormatException ignored) { }
        JsonArray out = new JsonArray();
        synchronized (this) {
            feedRequests++;
            if (key == null || !keys.contains(key)) throw new StubServer.ApiError(403, "Unknown key");
            for (JsonObject ad : ads) {
                if (out.size() < limit && key.equals(ad.get("key").getAsString()) && ad.get("slot").getAsString().equals(slot)) {
                    JsonObject a = ad.deepCopy();
                    a.remove("key");
                    a.remove("slot");
                    out.add(a);
                }
            }
        }
        StubServer.send(ex, 200, StubServer.jo("ads", out, "ttl", 300));
    }

    private void collect(HttpExchange ex) throws IOException {
        JsonObject b = StubServer.jsonBody(ex);
        String key = StubServer.str(b, "key");
        JsonElement list = b.get("events");
        synchronized (this) {
            if (key == null || !keys.contains(key)) throw new StubServer.ApiError(403, "Unknown key");
            if (list == null || !list.isJsonArray()) throw new StubServer.ApiError(400, "events required");
            List<JsonObject> batch = new ArrayList<>();
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject ev = e.isJsonObject() ? e.getAsJsonObject() : null;
                String ad = StubServer.str(ev, "ad"), type = StubServer.str(ev, "type");
                if (ad == null || type == null) throw new StubServer.ApiError(400, "Each event needs ad and type");
                batch.add(StubServer.jo("key", key, "src", StubServer.str(b, "src"), "ad", ad, "type", type,
                        "slot", StubServer.str(ev, "slot"), "at", StubServer.now()));
            }
            events.addAll(batch);
        }
        StubServer.sendBytes(ex, 204, "application/json", new byte[0]);
    }
}
