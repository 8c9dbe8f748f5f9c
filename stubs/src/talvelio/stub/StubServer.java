/*
 * Stand-in replacement of the app's REST server for runs and tests on this machine; it serves only
 * the calls com.talvelio.app makes (under /api), keeps its state in memory and uploaded files in a
 * temporary folder, and binds to 127.0.0.1 only. Plain JDK HttpServer plus Gson.
 *
 * Shapes: ids are JSON numbers (the app reads them with getAsString); times are UTC ISO-8601
 * strings with milliseconds, e.g. "2026-12-17T10:00:00.000Z". Errors are {"error": "..."} with a
 * non-2xx status; a call that needs a user and has no known bearer token gets 401.
 */
package talvelio.stub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Stream;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final long MAX_UPLOAD = 200L * 1024 * 1024, MAX_JSON = 1024 * 1024;
    static final long CHALLENGE_TTL_MS = 10 * 60 * 1000;

    /** An error reply: status and message, sent as {"error": message}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        ApiError(int status, String message) { super(message); this.status = status; }
    }

    static final class User { int id; String username, displayName, email; byte[] salt, hash; }
    static final class Video { int id, ownerId; String name; Path file; boolean isPublic; long durationMs; Instant created; }
    static final class Reaction { int id, videoId; Integer reactorId; String reactorName; Path file; Instant created; boolean shared; }
    record Challenge(int questionId, String answer, long expiresAt) {}
    record HouseAd(int id, String placement, String title, String body, String linkUrl) {}
    record Part(String filename, byte[] data) {}

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dir;
    private final int port;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> admins = new HashSet<>();
    private final AdNetwork adNetwork = new AdNetwork();

    // All state below is guarded by "this".
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Challenge> challenges = new HashMap<>();
    private final Map<Integer, Video> videos = new LinkedHashMap<>();
    private final Map<Integer, Reaction> reactions = new LinkedHashMap<>();
    private final Map<Integer, HouseAd> houseAds = new LinkedHashMap<>();
    private final Map<String, String[]> networkPlacements = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>(), magicLinks = new ArrayList<>(), adEvents = new ArrayList<>();
    private int userSeq, videoSeq, reactionSeq, adSeq, reportSeq;

    public StubServer(int port) throws IOException {
        for (String a : System.getProperty("talvelio.stub.admins", "admin").split(",")) {
            if (!a.isBlank()) admins.add(a.trim().toLowerCase(Locale.ROOT));
        }
        dir = Files.createTempDirectory("talvelio-stub-");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 50);
        this.port = server.getAddress().getPort();
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(StubServer::deleteQuietly);
        } catch (IOException ignored) { /* the temporary folder is already gone */ }
    }

    public String apiBase() { return origin() + "/api"; }

    String origin() { return "http://127.0.0.1:" + port; }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.addHouseAd("post_react", "Talvelio Pro", "Longer reactions, no banners.", "https://example.com/talvelio-pro");
        s.useAdNetwork("feed_banner", "demo-key", "feed_banner");
        s.addNetworkAd("demo-key", "feed_banner", "demo-1", "https://example.com/offer",
                "Try the demo offer", "A plain ad from the local ad network stand-in.", "Sponsored", null);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        s.start();
        System.out.println(s.apiBase());
    }

    // ── Seeding and observation (tests and main) ──
    public synchronized int addHouseAd(String placement, String title, String body, String linkUrl) {
        houseAds.put(++adSeq, new HouseAd(adSeq, placement, title, body, linkUrl));
        return adSeq;
    }

    public synchronized void useAdNetwork(String placement, String key, String slot) {
        networkPlacements.put(placement, new String[]{key, slot});
        adNetwork.addKey(key);
    }

    public void addNetworkAd(String key, String slot, String id, String url, String title, String body,
                             String label, String image) {
        adNetwork.addAd(key, slot, id, url, title, body, label, image);
    }

    /** House-ad events posted to /api/ads/{id}/event: ad_id, kind, placement, video_id, username, at. */
    public synchronized List<JsonObject> adEvents() { return copy(adEvents); }
    /** Events posted to the ad network's /adnet/e, one per event: key, src, ad, type, slot, at. */
    public List<JsonObject> networkEvents() { return adNetwork.events(); }
    public int feedRequests() { return adNetwork.feedRequests(); }
    /** id, content_type, content_id, reason, reporter_id, reporter_username, created_at. */
    public synchronized List<JsonObject> reports() { return copy(reports); }
    /** email, known (an account has that address), at. */
    public synchronized List<JsonObject> magicLinkRequests() { return copy(magicLinks); }

    public synchronized String lastMagicLinkEmail() {
        return magicLinks.isEmpty() ? null : magicLinks.get(magicLinks.size() - 1).get("email").getAsString();
    }

    public synchronized boolean hasUser(String username) { return findUser(username) != null; }

    /** All videos, oldest first, in the app's shape plus owner_id. */
    public synchronized List<JsonObject> videos() {
        return videos.values().stream().map(v -> with(videoJson(v), "owner_id", v.ownerId)).toList();
    }

    /** All reactions, oldest first, in the app's shape plus reactor_id and shared. */
    public synchronized List<JsonObject> reactions() {
        return reactions.values().stream().map(r -> with(with(reactionJson(r), "reactor_id", r.reactorId), "shared", r.shared)).toList();
    }

    /** Drops every video and the reactions to them, as on a fresh server (the public feed is shared by all tests). */
    public synchronized void clearVideos() {
        reactions.clear();
        videos.clear();
    }

    /** Folder holding the uploaded files. */
    public Path uploadDir() { return dir; }

    /** Creates a user without the anti-spam check and returns a fresh token; throws a RuntimeException if invalid or taken. */
    public synchronized String createUser(String username, String password, String displayName) {
        checkCredentials(username, password);
        if (findUser(username) != null) throw new IllegalArgumentException("Username already taken");
        return newToken(newUser(username.trim(), password, displayName, null));
    }

    // ── Dispatch ──
    private void handle(HttpExchange ex) {
        try {
            route(ex);
        } catch (Exception e) {
            try {
                send(ex, e instanceof ApiError a ? a.status : 500, jo("error", e instanceof ApiError ? e.getMessage() : "Internal error"));
            } catch (IOException | RuntimeException ignored) { /* headers already sent or client gone */ }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String m = ex.getRequestMethod().toUpperCase(Locale.ROOT), path = ex.getRequestURI().getPath();
        String[] seg = path.split("/");
        if (path.startsWith("/adnet/")) {
            adNetwork.handle(ex, m, path.substring("/adnet".length()));
        } else if (path.equals("/admin") && m.equals("GET")) {
            sendHtml(ex, 200, "<h1>Talvelio admin</h1><p>Local stand-in admin page; counts are at /api/admin/dashboard.</p>");
        } else if (seg.length == 4 && seg[1].equals("watch") && m.equals("GET")) {
            watchPage(ex, seg[2], id(seg[3]));
        } else if (!path.startsWith("/api/")) {
            throw new ApiError(404, "Not found");
        } else {
            switch (m + " " + path.substring(4)) {
                case "POST /auth/challenge" -> challenge(ex);
                case "POST /auth/register" -> register(ex);
                case "POST /auth/login" -> login(ex);
                case "POST /auth/magic-link" -> magicLink(ex);
                case "GET /auth/me" -> send(ex, 200, jo("user", userJson(auth(ex, true))));
                case "DELETE /auth/account" -> deleteAccount(ex);
                case "POST /videos/upload" -> uploadVideo(ex);
                case "GET /videos/feed/public" -> listVideos(ex, null);
                case "GET /videos/sent" -> listVideos(ex, auth(ex, true));
                case "POST /reactions/anonymous" -> uploadReaction(ex);
                case "GET /reactions/received" -> receivedReactions(ex);
                case "GET /stats" -> stats(ex);
                case "GET /stats/new-reactions" -> newReactions(ex);
                case "POST /stats/report" -> report(ex);
                case "GET /admin/dashboard" -> dashboard(ex);
                case "GET /ads/active" -> activeAd(ex);
                default -> routeWithId(ex, m, Arrays.copyOfRange(seg, 2, seg.length));
            }
        }
    }

    /** Routes under /api that hold an id; s is the path after /api, e.g. ["videos", "7", "visibility"]. */
    private void routeWithId(HttpExchange ex, String m, String[] s) throws IOException {
        if ((m.equals("GET") || m.equals("HEAD")) && s.length == 3 && s[0].equals("files")) {
            sendFile(ex, storedFile(s[1], id(s[2])));
            return;
        }
        int id = s.length >= 2 ? id(s[1]) : -1;
        switch (m + " " + (s.length == 3 ? s[0] + "/{id}/" + s[2] : s.length == 2 ? s[0] + "/{id}" : "")) {
            case "POST videos/{id}/visibility" -> setVisibility(ex, id);
            case "DELETE videos/{id}" -> deleteVideo(ex, id);
            case "POST reactions/{id}/share" -> shareReaction(ex, id);
            case "DELETE reactions/{id}" -> deleteReaction(ex, id);
            case "POST ads/{id}/event" -> adEvent(ex, id);
            default -> throw new ApiError(404, "Not found");
        }
    }

    // ── Auth ──
    private void challenge(HttpExchange ex) throws IOException {
        readBody(ex, MAX_JSON);
        int a = 1 + random.nextInt(20), b = 1 + random.nextInt(20);
        String token = randomToken();
        synchronized (this) {
            long now = System.currentTimeMillis();
            challenges.values().removeIf(c -> c.expiresAt() < now);
            challenges.put(token, new Challenge(0, String.valueOf(a + b), now + CHALLENGE_TTL_MS));
        }
        JsonArray questions = new JsonArray();
        questions.add(jo("id", 0, "question", "What is " + a + " + " + b + "?"));
        send(ex, 200, jo("challenge_token", token, "questions", questions, "expires_in", CHALLENGE_TTL_MS / 1000));
    }

    private void register(HttpExchange ex) throws IOException {
        JsonObject b = jsonBody(ex);
        String username = str(b, "username"), password = raw(b, "password"), token = str(b, "challenge_token");
        checkCredentials(username, password);
        if (token == null) throw new ApiError(400, "Please answer the anti-spam question");
        synchronized (this) {
            Challenge c = challenges.remove(token); // single use, whatever the outcome
            if (c == null || c.expiresAt() < System.currentTimeMillis()) throw new ApiError(400, "Anti-spam check expired, please try again");
            if (!answered(b.get("challenge_answers"), c)) throw new ApiError(400, "Wrong answer to the anti-spam question");
            if (findUser(username) != null) throw new ApiError(409, "Username already taken");
            String email = str(b, "email");
            User u = newUser(username, password, str(b, "display_name"), email != null && email.contains("@") ? email : null);
            send(ex, 200, jo("token", newToken(u), "user", userJson(u)));
        }
    }

    private static boolean answered(JsonElement answers, Challenge c) {
        if (answers == null || !answers.isJsonArray()) return false;
        for (JsonElement e : answers.getAsJsonArray()) {
            JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
            String id = str(o, "id"), answer = str(o, "answer");
            if (String.valueOf(c.questionId()).equals(id) && answer != null
                    && answer.replaceAll("\\s+", "").equalsIgnoreCase(c.answer())) return true;
        }
        return false;
    }

    private void login(HttpExchange ex) throws IOException {
        JsonObject b = jsonBody(ex);
        String username = str(b, "username"), password = raw(b, "password");
        if (username == null || password == null) throw new ApiError(400, "Username and password required");
        synchronized (this) {
            User u = findUser(username);
            if (u == null || !MessageDigest.isEqual(u.hash, hash(u.salt, password))) throw new ApiError(401, "Invalid username or password");
            send(ex, 200, jo("token", newToken(u), "user", userJson(u)));
        }
    }

    private void magicLink(HttpExchange ex) throws IOException {
        String email = str(jsonBody(ex), "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) throw new ApiError(400, "Enter a valid email address");
        synchronized (this) {
            boolean known = users.values().stream().anyMatch(u -> email.equalsIgnoreCase(u.email));
            magicLinks.add(jo("email", email, "known", known, "at", now()));
        }
        send(ex, 200, jo("sent", true, "message", "If an account uses that address, a sign-in link is on its way."));
    }

    private void deleteAccount(HttpExchange ex) throws IOException {
        User u = auth(ex, true);
        List<Path> files = new ArrayList<>();
        synchronized (this) {
            for (Video v : new ArrayList<>(videos.values())) if (v.ownerId == u.id) files.addAll(removeVideo(v));
            reactions.values().removeIf(r -> Objects.equals(r.reactorId, u.id) && files.add(r.file));
            tokens.values().removeIf(id -> id == u.id);
            users.remove(u.id);
        }
        files.forEach(StubServer::deleteQuietly);
        send(ex, 200, jo("deleted", true));
    }

    private static void checkCredentials(String username, String password) {
        if (username == null || password == null) throw new ApiError(400, "Username and password required");
        if (username.trim().length() < 3) throw new ApiError(400, "Username must be at least 3 characters");
        if (!username.trim().matches("\\S{1,40}")) throw new ApiError(400, "Username must be at most 40 characters, without spaces");
        if (password.length() < 6) throw new ApiError(400, "Password must be at least 6 characters");
    }

    private User newUser(String username, String password, String displayName, String email) {
        User u = new User();
        u.id = ++userSeq;
        u.username = username;
        u.displayName = displayName == null || displayName.isBlank() ? username : cap(displayName.trim(), 60);
        u.email = email;
        u.salt = new byte[16];
        random.nextBytes(u.salt);
        u.hash = hash(u.salt, password);
        users.put(u.id, u);
        return u;
    }

    private String newToken(User u) {
        String t = randomToken();
        tokens.put(t, u.id);
        return t;
    }

    private User findUser(String username) {
        for (User u : users.values()) if (username != null && u.username.equalsIgnoreCase(username.trim())) return u;
        return null;
    }

    /** The caller, from "Authorization: Bearer <token>"; an unknown token counts as none. */
    private User auth(HttpExchange ex, boolean required) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        String token = h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : null;
        User u;
        synchronized (this) {
            Integer id = token == null ? null : tokens.get(token);
            u = id == null ? null : users.get(id);
        }
        if (u == null && required) throw new ApiError(401, token == null ? "Login required" : "Session expired");
        return u;
    }

    // ── Videos ──
    private void uploadVideo(HttpExchange ex) throws IOException {
        User u = auth(ex, true);
        Map<String, Part> form = multipart(ex);
        byte[] data = fileField(form, "video");
        String file = form.get("video").filename(), title = field(form, "title"), given = field(form, "original_name");
        String name = title != null ? title : given != null ? given : file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1);
        Path path = save("v-", data);
        synchronized (this) {
            Video v = new Video();
            v.id = ++videoSeq;
            v.ownerId = u.id;
            v.name = name.isBlank() ? "video.mp4" : cap(name.trim(), 200);
            v.file = path;
            v.isPublic = truthy(field(form, "is_public"));
            v.durationMs = Math.max(0, num(field(form, "duration_ms")));
            v.created = Instant.now().truncatedTo(ChronoUnit.MILLIS);
            videos.put(v.id, v);
            send(ex, 200, jo("video", videoJson(v)));
        }
    }

    /** The public feed ("videos") when owner is null, else the owner's own videos ("sent"); newest first. */
    private void listVideos(HttpExchange ex, User owner) throws IOException {
        JsonArray out = new JsonArray();
        synchronized (this) {
            videos.values().stream().filter(v -> owner == null ? v.isPublic : v.ownerId == owner.id)
                    .sorted(Comparator.comparing((Video v) -> v.created).thenComparingInt(v -> v.id).reversed())
                    .forEach(v -> out.add(videoJson(v)));
        }
        send(ex, 200, jo(owner == null ? "videos" : "sent", out));
    }

    private void setVisibility(HttpExchange ex, int id) throws IOException {
        User u = auth(ex, true);
        JsonElement e = jsonBody(ex).get("is_public");
        if (e == null || !e.isJsonPrimitive()) throw new ApiError(400, "is_public required");
        JsonPrimitive p = e.getAsJsonPrimitive();
        boolean pub = p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? p.getAsDouble() != 0 : truthy(p.getAsString());
        synchronized (this) {
            Video v = ownedVideo(u, id);
            v.isPublic = pub;
            send(ex, 200, jo("video", videoJson(v), "is_public", pub ? 1 : 0));
        }
    }

    private void deleteVideo(HttpExchange ex, int id) throws IOException {
        User u = auth(ex, true);
        List<Path> files;
        synchronized (this) {
            files = removeVideo(ownedVideo(u, id));
        }
        files.forEach(StubServer::deleteQuietly);
        send(ex, 200, jo("deleted", true));
    }

    private Video ownedVideo(User u, int id) {
        Video v = videos.get(id);
        if (v == null) throw new ApiError(404, "Video not found");
        if (v.ownerId != u.id) throw new ApiError(403, "Only the owner can change this video");
        return v;
    }

    /** Drops a video and the reactions to it from the state; returns the files to delete. */
    private List<Path> removeVideo(Video v) {
        List<Path> files = new ArrayList<>(List.of(v.file));
        reactions.values().removeIf(r -> r.videoId == v.id && files.add(r.file));
        videos.remove(v.id);
        return files;
    }

    private JsonObject videoJson(Video v) {
        User o = users.get(v.ownerId);
        long count = reactions.values().stream().filter(r -> r.videoId == v.id).count();
        return jo("id", v.id, "original_name", v.name, "video_url", apiBase() + "/files/videos/" + v.id,
                "thumbnail_url", null, "is_public", v.isPublic ? 1 : 0, "reaction_count", count,
                "duration_ms", v.durationMs, "created_at", TIME.format(v.created),
                "sender_username", o == null ? null : o.username, "sender_display_name", o == null ? null : o.displayName);
    }

    // ── Reactions ──
    private void uploadReaction(HttpExchange ex) throws IOException {
        User u = auth(ex, false);
        Map<String, Part> form = multipart(ex);
        byte[] data = fileField(form, "reaction");
        String videoId = field(form, "video_id"), name = field(form, "reactor_name");
        if (videoId == null) throw new ApiError(400, "video_id required");
        int vid = id(videoId);
        Path path = save("r-", data);
        synchronized (this) {
            if (!videos.containsKey(vid)) {
                deleteQuietly(path);
                throw new ApiError(404, "Video not found");
            }
            Reaction r = new Reaction();
            r.id = ++reactionSeq;
            r.videoId = vid;
            r.reactorId = u == null ? null : u.id;
            r.reactorName = name != null ? cap(name, 60) : u == null ? null : u.displayName;
            r.file = path;
            r.created = Instant.now().truncatedTo(ChronoUnit.MILLIS);
            reactions.put(r.id, r);
            send(ex, 200, jo("reaction", reactionJson(r)));
        }
    }

    private void receivedReactions(HttpExchange ex) throws IOException {
        User u = auth(ex, true);
        JsonArray out = new JsonArray();
        synchronized (this) {
            receivedBy(u).stream()
                    .sorted(Comparator.comparing((Reaction r) -> r.created).thenComparingInt(r -> r.id).reversed())
                    .forEach(r -> out.add(reactionJson(r)));
        }
        send(ex, 200, jo("reactions", out));
    }

    private List<Reaction> receivedBy(User u) {
        List<Reaction> out = new ArrayList<>();
        for (Reaction r : reactions.values()) if (videos.get(r.videoId).ownerId == u.id) out.add(r);
        return out;
    }

    private void shareReaction(HttpExchange ex, int id) throws IOException {
        User u = auth(ex, true);
        synchronized (this) {
            Reaction r = reactions.get(id);
            if (r == null) throw new ApiError(404, "Reaction not found");
            if (videos.get(r.videoId).ownerId != u.id) throw new ApiError(403, "Only the owner of the video can share this reaction");
            r.shared = true;
            send(ex, 200, jo("watch_url", origin() + "/watch/r/" + r.id, "video_id", r.videoId));
        }
    }

    private void deleteReaction(HttpExchange ex, int id) throws IOException {
        User u = auth(ex, true);
        Reaction r;
        synchronized (this) {
            r = reactions.get(id);
            if (r == null) throw new ApiError(404, "Reaction not found");
            boolean allowed = Objects.equals(r.reactorId, u.id) || videos.get(r.videoId).ownerId == u.id;
            if (!allowed) throw new ApiError(403, "Only the video owner or the reactor can delete this reaction");
            reactions.remove(id);
        }
        deleteQuietly(r.file);
        send(ex, 200, jo("deleted", true));
    }

    private JsonObject reactionJson(Reaction r) {
        Video v = videos.get(r.videoId);
        User who = r.reactorId == null ? null : users.get(r.reactorId);
        return jo("id", r.id, "video_id", r.videoId, "reactor_display_name", who == null ? null : who.displayName,
                "reactor_username", who == null ? null : who.username, "reactor_name", r.reactorName,
                "reaction_url", apiBase() + "/files/reactions/" + r.id, "thumbnail_url", null, "video_thumbnail_url", null,
                "video_url", apiBase() + "/files/videos/" + r.videoId, "video_name", v.name, "created_at", TIME.format(r.created));
    }

    /** /watch/v/{id}: any existing video (private ones are link-only); /watch/r/{id}: shared reactions only. */
    private void watchPage(HttpExchange ex, String kind, int id) throws IOException {
        String src = null;
        synchronized (this) {
            if (kind.equals("v") && videos.containsKey(id)) src = apiBase() + "/files/videos/" + id;
            if (kind.equals("r") && reactions.containsKey(id) && reactions.get(id).shared) src = apiBase() + "/files/reactions/" + id;
        }
        if (src == null) sendHtml(ex, 404, "<h1>Not found</h1>");
        else sendHtml(ex, 200, "<h1>Talvelio</h1><video src=\"" + src + "\" controls playsinline style=\"max-width:100%\"></video>");
    }

    private synchronized Path storedFile(String kind, int id) {
        Path p = kind.equals("videos") && videos.containsKey(id) ? videos.get(id).file
                : kind.equals("reactions") && reactions.containsKey(id) ? reactions.get(id).file : null;
        if (p == null) throw new ApiError(404, "File not found");
        return p;
    }

    // ── Stats, reports, admin ──
    private void stats(HttpExchange ex) throws IOException {
        User u = auth(ex, true);
        synchronized (this) {
            send(ex, 200, jo("videos_sent", videos.values().stream().filter(v -> v.ownerId == u.id).count(),
                    "reactions_received", receivedBy(u).size(),
                    "public_videos", videos.values().stream().filter(v -> v.ownerId == u.id && v.isPublic).count()));
        }
    }

    private void newReactions(HttpExchange ex) throws IOException {
        User u = auth(ex, true);
        Instant since = parseSince(query(ex).get("since"));
        synchronized (this) {
            send(ex, 200, jo("new_reactions", receivedBy(u).stream().filter(r -> r.created.isAfter(since)).count()));
        }
    }

    /** ISO time with or without a zone (no zone = UTC); missing or unparseable gives the epoch, so all count. */
    static Instant parseSince(String s) {
        if (s == null || s.isBlank()) return Instant.EPOCH;
        s = s.trim();
        String plus = s.length() > 10 ? s.substring(0, 10) + s.substring(10).replace(' ', '+') : s; // unencoded '+'
        for (String c : new String[]{s, plus}) {
            try { return OffsetDateTime.parse(c).toInstant(); } catch (RuntimeException ignored) { /* next form */ }
        }
        try { return LocalDateTime.parse(s.replace(' ', 'T')).toInstant(ZoneOffset.UTC); } catch (RuntimeException e) { return Instant.EPOCH; }
    }

    private void report(HttpExchange ex) throws IOException {
        User u = auth(ex, true);
        JsonObject b = jsonBody(ex);
        String type = str(b, "content_type"), contentId = str(b, "content_id"), reason = str(b, "reason");
        if (type == null || contentId == null) throw new ApiError(400, "content_type and content_id required");
        synchronized (this) {
            boolean exists = switch (type) {
                case "video" -> videos.containsKey(id(contentId));
                case "reaction" -> reactions.containsKey(id(contentId));
                default -> throw new ApiError(400, "content_type must be video or reaction");
            };
            if (!exists) throw new ApiError(404, "Content not found");
            reports.add(jo("id", ++reportSeq, "content_type", type, "content_id", contentId,
                    "reason", reason == null ? null : cap(reason, 500), "reporter_id", u.id,
                    "reporter_username", u.username, "created_at", now()));
        }
        send(ex, 200, jo("reported", true));
    }

    private void dashboard(HttpExchange ex) throws IOException {
        User u = auth(ex, true);
        synchronized (this) {
            if (!admins.contains(u.username.toLowerCase(Locale.ROOT))) throw new ApiError(403, "Admins only");
            send(ex, 200, jo("users", users.size(), "videos", videos.size(), "reactions", reactions.size(), "reports", reports.size()));
        }
    }

    // ── Ads ──
    private void activeAd(HttpExchange ex) throws IOException {
        String placement = query(ex).get("placement");
        if (placement == null || placement.isBlank()) throw new ApiError(400, "placement required");
        synchronized (this) {
            String[] net = networkPlacements.get(placement);
            HouseAd ad = null;
            for (HouseAd a : houseAds.values()) if (a.placement().equals(placement)) ad = a; // the newest wins
            if (net != null) {
                send(ex, 200, jo("network", jo("base", origin() + "/adnet", "key", net[0], "slot", net[1])));
            } else if (ad != null) {
                send(ex, 200, jo("ad", jo("id", ad.id(), "title", ad.title(), "body", ad.body(), "link_url", ad.linkUrl())));
            } else {
                send(ex, 200, new JsonObject());
            }
        }
    }

    private void adEvent(HttpExchange ex, int id) throws IOException {
        User u = auth(ex, false);
        JsonObject b = jsonBody(ex);
        synchronized (this) {
            if (!houseAds.containsKey(id)) throw new ApiError(404, "Ad not found");
            if (str(b, "kind") == null) throw new ApiError(400, "kind required");
            adEvents.add(jo("ad_id", id, "kind", str(b, "kind"), "placement", str(b, "placement"),
                    "video_id", str(b, "video_id"), "username", u == null ? null : u.username, "at", now()));
        }
        send(ex, 200, jo("ok", true));
    }

    // ── Helpers ──
    private static JsonObject userJson(User u) {
        return jo("id", u.id, "username", u.username, "display_name", u.displayName);
    }

    /** Builds an object from key/value pairs; values may be null, String, Number, Boolean or JsonElement. */
    static JsonObject jo(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) with(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JsonObject with(JsonObject o, String key, Object v) {
        if (v instanceof JsonElement e) o.add(key, e);
        else if (v instanceof Number n) o.addProperty(key, n);
        else if (v instanceof Boolean b) o.addProperty(key, b);
        else o.add(key, v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        return o;
    }

    static List<JsonObject> copy(List<JsonObject> list) { return list.stream().map(JsonObject::deepCopy).toList(); }

    private static byte[] hash(byte[] salt, String password) {
        MessageDigest md;
        try { md = MessageDigest.getInstance("SHA-256"); } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
        md.update(salt);
        return md.digest(password.getBytes(StandardCharsets.UTF_8));
    }

    private String randomToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private Path save(String prefix, byte[] data) throws IOException {
        return Files.write(dir.resolve(prefix + UUID.randomUUID() + ".mp4"), data);
    }

    static void deleteQuietly(Path p) {
        try { Files.deleteIfExists(p); } catch (IOException ignored) { /* harmless leftover in the temp folder */ }
    }

    static String now() { return TIME.format(Instant.now()); }

    /** A number from text, or -1 when absent or not a number. */
    private static long num(String s) {
        try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return -1; }
    }

    private static int id(String s) { return (int) Math.max(-1, Math.min(num(s), Integer.MAX_VALUE)); }

    private static boolean truthy(String s) {
        return s != null && Set.of("1", "true", "yes", "on").contains(s.trim().toLowerCase(Locale.ROOT));
    }

    private static String cap(String s, int max) { return s.length() > max ? s.substring(0, max) : s; }

    /** A primitive member as a trimmed string, or null when absent, null, not primitive or blank. */
    static String str(JsonObject o, String key) {
        String s = raw(o, key);
        return s == null || s.isBlank() ? null : s.trim();
    }

    /** A primitive member as an untrimmed string (passwords), or null. */
    static String raw(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            int i = pair.indexOf('=');
            try {
                out.putIfAbsent(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new ApiError(400, "Bad query string");
            }
        }
        return out;
    }

    static byte[] readBody(HttpExchange ex, long max) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            byte[] data = in.readNBytes((int) max + 1);
            if (data.length > max) throw new ApiError(413, "Request body too large");
            return data;
        }
    }

    static JsonObject jsonBody(HttpExchange ex) throws IOException {
        String s = new String(readBody(ex, MAX_JSON), StandardCharsets.UTF_8).trim();
        if (s.isEmpty()) return new JsonObject();
        JsonElement e = null;
        try { e = JsonParser.parseString(s); } catch (RuntimeException ignored) { /* answered with the 400 below */ }
        if (e == null || !e.isJsonObject()) throw new ApiError(400, "Invalid JSON body");
        return e.getAsJsonObject();
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i);\\s*boundary=\"?([^\";]+)\"?");

    /** Parses a multipart/form-data body into its parts by field name (the first one wins). */
    static Map<String, Part> multipart(HttpExchange ex) throws IOException {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = BOUNDARY.matcher(ct == null ? "" : ct);
        if (ct == null || !ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !bm.find()) {
            throw new ApiError(400, "Expected a multipart/form-data body");
        }
        byte[] body = readBody(ex, MAX_UPLOAD);
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, blank, start);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) throw new ApiError(400, "Malformed multipart body");
            String name = null, filename = null;
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    name = dispositionParam(line, "name");
                    filename = dispositionParam(line, "filename");
                }
            }
            if (name != null) parts.putIfAbsent(name, new Part(filename, Arrays.copyOfRange(body, headEnd + 4, end)));
            pos = end + 2;
        }
        return parts;
    }

    private static String dispositionParam(String line, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))").matcher(line);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    /** A plain (non-file) form field, trimmed, or null when absent or blank. */
    private static String field(Map<String, Part> form, String name) {
        Part p = form.get(name);
        String s = p == null || p.filename() != null ? "" : new String(p.data(), StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? null : s;
    }

    /** The bytes of a required, non-empty file field. */
    private static byte[] fileField(Map<String, Part> form, String name) {
        Part p = form.get(name);
        if (p == null || p.filename() == null) throw new ApiError(400, "Missing file (form field \"" + name + "\")");
        if (p.data().length == 0) throw new ApiError(400, "The uploaded file is empty");
        return p.data();
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        sendBytes(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange ex, int status, String inner) throws IOException {
        String page = "<!doctype html><html><head><meta charset=\"utf-8\"><title>Talvelio</title></head><body>"
                + inner + "</body></html>";
        sendBytes(ex, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static void sendBytes(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = status == 204 || data.length == 0 || ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, noBody ? -1 : data.length);
        if (noBody) return;
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void sendFile(HttpExchange ex, Path file) throws IOException {
        try {
            sendBytes(ex, 200, "video/mp4", Files.readAllBytes(file));
        } catch (NoSuchFileException e) {
            throw new ApiError(404, "File not found");
        }
    }
}
