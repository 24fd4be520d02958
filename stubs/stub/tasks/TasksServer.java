/*
 * A small stand-in for the Google Tasks API (REST v1) server, used by the app's tests and
 * runnable alone (see README). It keeps task lists and tasks in memory, checks a fixed
 * bearer token and answers the few calls the app makes through Google's Java client:
 *   GET  /tasks/v1/users/@me/lists
 *   GET  /tasks/v1/lists/{tasklist}/tasks[?updatedMin=RFC3339]   (other query params ignored)
 *   POST /tasks/v1/lists/{tasklist}/tasks
 *   GET  /tasks/v1/lists/{tasklist}/tasks/{task}
 *   PUT  /tasks/v1/lists/{tasklist}/tasks/{task}
 * Dates go out as RFC 3339 in UTC with milliseconds, e.g. "2026-12-15T10:00:00.000Z".
 */
package stub.tasks;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Every request runs through handle, which checks the bearer token, splits and decodes the path
 * after the prefix and routes on segment count and method. All writes, whether from HTTP or
 * putTask, go through store, which normalises dates and status, assigns ids and positions, and
 * stamps updated on the task and its list. Both the handler and the public methods are
 * synchronized on the instance, so they share lists and nextId without interleaving.
 */
public class TasksServer {
    private static final String PREFIX = "/tasks/v1/";
    private static final DateTimeFormatter RFC3339 =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final String[] KEPT = {"title", "notes", "status", "due", "completed", "parent"};

    private static final class TaskList {
        final String title;
        String updated = now();
        final Map<String, Map<String, String>> tasks = new LinkedHashMap<>();
        TaskList(String title) { this.title = title; }
    }

    private final String token;
    private final Map<String, TaskList> lists = new LinkedHashMap<>();
    private HttpServer server;
    private int port;
    private long nextId = 1;

    public TasksServer(String token) { this.token = token; }

    /** Binds 127.0.0.1 on the given port (0 = any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public synchronized void addList(String id, String title) { lists.put(id, new TaskList(title)); }

    /** Adds a task (new id, or the given "id" if unknown), or changes the one named by "id"
     *  (given fields only); sets updated to now; returns the id. */
    public synchronized String putTask(String listId, Map<String, String> fields) {
        TaskList list = lists.get(listId);
        if (list == null) throw new IllegalArgumentException("unknown task list " + listId);
        Map<String, String> old = fields.get("id") == null ? null : list.tasks.get(fields.get("id"));
        Map<String, String> t = old != null ? old : new LinkedHashMap<>();
        for (String k : KEPT) if (fields.containsKey(k)) t.put(k, fields.get(k));
        return store(list, t, fields.get("id")).get("id");
    }

    public synchronized Map<String, String> task(String listId, String id) {
        TaskList list = lists.get(listId);
        Map<String, String> t = list == null ? null : list.tasks.get(id);
        return t == null ? null : new LinkedHashMap<>(t);
    }

    public synchronized List<Map<String, String>> tasks(String listId) {
        List<Map<String, String>> out = new ArrayList<>();
        TaskList list = lists.get(listId);
        if (list != null) for (Map<String, String> t : list.tasks.values()) out.add(new LinkedHashMap<>(t));
        return out;
    }

    private static String now() { return RFC3339.format(Instant.now()); }

    /** Lenient RFC 3339 parse (with or without millis, Z or offset); null if unparseable. */
    private static Instant parse(String s) {
        try { return OffsetDateTime.parse(s.trim().replace(' ', '+')).toInstant(); } catch (RuntimeException e) { return null; }
    }

    /** Normalises dates, assigns id/position if new, sets updated to now, keeps it in the list. */
    private Map<String, String> store(TaskList list, Map<String, String> t, String wantedId) {
        for (String k : new String[] {"due", "completed"}) {
            Instant d = t.get(k) == null ? null : parse(t.get(k));
            // Here due keeps its time of day, while the real Tasks API keeps only the date of due
            // and discards the time.
            if (d != null) t.put(k, RFC3339.format(d));
        }
        if (!"completed".equals(t.get("status"))) { t.put("status", "needsAction"); t.remove("completed"); }
        else t.putIfAbsent("completed", now());
        if (!t.containsKey("id")) {
            String id = wantedId != null ? wantedId : "task-" + nextId++;
            t.put("id", id);
            t.put("position", String.format("%020d", list.tasks.size() + 1));
            list.tasks.put(id, t);
        }
        t.put("updated", now());
        list.updated = t.get("updated");
        return t;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.equals("Bearer " + token)) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"https://accounts.google.com/\"");
                error(ex, 401, "Invalid Credentials");
                return;
            }
            String path = ex.getRequestURI().getRawPath();
            if (!path.startsWith(PREFIX)) { error(ex, 404, "Not Found"); return; }
            String[] p = path.substring(PREFIX.length()).split("/");
            for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(p[i], StandardCharsets.UTF_8);
            String method = ex.getRequestMethod();
            if (p.length == 3 && p[0].equals("users") && p[1].equals("@me") && p[2].equals("lists")
                    && method.equals("GET")) {
                JSONArray items = new JSONArray();
                for (Map.Entry<String, TaskList> e : lists.entrySet()) items.add(listJson(e.getKey(), e.getValue()));
                JSONObject o = new JSONObject();
                o.put("kind", "tasks#taskLists");
                o.put("items", items);
                send(ex, 200, o);
                return;
            }
            if (p.length < 3 || p.length > 4 || !p[0].equals("lists") || !p[2].equals("tasks")) {
                error(ex, 404, "Not Found");
                return;
            }
            TaskList list = lists.get(p[1]);
            if (list == null) { error(ex, 404, "Task list not found."); return; }
            if (p.length == 3 && method.equals("GET")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                Instant min = null;
                if (q.get("updatedMin") != null && (min = parse(q.get("updatedMin"))) == null) {
                    error(ex, 400, "Invalid value for updatedMin");
                    return;
                }
                // Every matching task comes back in one response with no nextPageToken, while the
                // real API pages its results at 20 by default.
                JSONArray items = new JSONArray();
                for (Map<String, String> t : list.tasks.values())
                    if (min == null || !parse(t.get("updated")).isBefore(min)) items.add(taskJson(p[1], t));
                JSONObject o = new JSONObject();
                o.put("kind", "tasks#tasks");
                if (!items.isEmpty()) o.put("items", items);
                send(ex, 200, o);
            } else if (p.length == 3 && method.equals("POST")) {
                Map<String, String> t = new LinkedHashMap<>();
                copyFields(body(ex), t);
                send(ex, 200, taskJson(p[1], store(list, t, null)));
            } else if (p.length == 4) {
                Map<String, String> t = list.tasks.get(p[3]);
                if (t == null) { error(ex, 404, "Task not found."); return; }
                if (method.equals("GET")) {
                    send(ex, 200, taskJson(p[1], t));
                } else if (method.equals("PUT")) {
                    JSONObject b = body(ex);
                    for (String k : KEPT) t.remove(k);
                    copyFields(b, t);
                    send(ex, 200, taskJson(p[1], store(list, t, null)));
                } else {
                    // DELETE and PATCH on a task get 405 here, while the real API supports both.
                    error(ex, 405, "Method not allowed");
                }
            } else {
                error(ex, 405, "Method not allowed");
            }
        } catch (Exception e) {
            try { error(ex, 400, "Bad request: " + e); } catch (IOException | RuntimeException ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void copyFields(JSONObject src, Map<String, String> dst) {
        for (String k : KEPT) if (src.get(k) != null) dst.put(k, String.valueOf(src.get(k)));
    }

    private JSONObject listJson(String id, TaskList l) {
        JSONObject o = new JSONObject();
        o.put("kind", "tasks#taskList");
        o.put("id", id);
        o.put("title", l.title);
        o.put("updated", l.updated);
        o.put("selfLink", "http://127.0.0.1:" + port + PREFIX + "users/@me/lists/" + id);
        return o;
    }

    private JSONObject taskJson(String listId, Map<String, String> t) {
        JSONObject o = new JSONObject();
        // Responses carry no etag field, which the real API includes on tasks and task lists.
        o.put("kind", "tasks#task");
        o.putAll(t);
        o.put("selfLink", "http://127.0.0.1:" + port + PREFIX + "lists/" + listId + "/tasks/" + t.get("id"));
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JSONObject body(HttpExchange ex) throws Exception {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        Object o = new JSONParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        if (!(o instanceof JSONObject)) throw new IllegalArgumentException("body is not a JSON object");
        return (JSONObject) o;
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JSONObject err = new JSONObject();
        err.put("code", code);
        err.put("message", message);
        JSONObject o = new JSONObject();
        o.put("error", err);
        send(ex, code, o);
    }

    private static void send(HttpExchange ex, int code, JSONObject o) throws IOException {
        byte[] b = o.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    /** Runs it alone: args [port] [token]; one list "My Tasks" with id "default-list". */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String token = args.length > 1 ? args[1] : "token-123";
        TasksServer s = new TasksServer(token);
        s.addList("default-list", "My Tasks");
        int p = s.start(port);
        System.out.println("Google Tasks stub: root URL http://127.0.0.1:" + p + "/  (bearer token " + token + ")");
    }
}
