/*
 * A small stand-in for the CRM server's REST v4 API, used by the app's tests and the
 * README's start command. It serves POST /service/v4/rest.php (and /service/v2/rest.php)
 * on 127.0.0.1, reads users, modules, fields and layouts from one data file
 * (stubs/crm-data.json) and keeps records in memory only.
 */
package stub.crm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import org.json.simple.JSONValue;
import org.json.simple.parser.*;

/** In-memory stand-in of the CRM REST v4 API. All public methods are thread-safe. */
@SuppressWarnings({"unchecked", "rawtypes"})
public class CrmServer {
    private static final DateTimeFormatter GMT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final ContainerFactory ORDERED = new ContainerFactory() {
        @Override public Map createObjectContainer() { return new LinkedHashMap(); }
        @Override public List creatArrayContainer() { return new ArrayList(); }
    };
    private static final Set<String> SESSION_METHODS = Set.of("get_available_modules", "get_module_fields",
            "get_module_layout", "get_entry_list", "get_entry", "set_entry", "search_by_module",
            "get_upcoming_activities");
    private static final Pattern LOGOUT_SESSION = Pattern.compile("session\"?\\s*[=:]\\s*\"?([^,}\\s\"]+)");
    private static final Pattern BETWEEN = Pattern.compile(
            "(?i)^\\s*(?:\\w+\\.)?(\\w+)\\s+between\\s+'([^']*)'\\s+and\\s+'([^']*)'\\s*$");
    private static final Pattern EQUALS = Pattern.compile("(?i)^\\s*(?:\\w+\\.)?(\\w+)\\s*=\\s*'([^']*)'\\s*$");
    private static final Pattern ORDER = Pattern.compile("(?i)^\\s*(?:\\w+\\.)?(\\w+)(?:\\s+(asc|desc))?\\s*$");

    private volatile String version;
    private final List<Map<String, Object>> users;
    private final Map<String, Map<String, Object>> modules = new LinkedHashMap<>();
    private final Map<String, Map<String, Map<String, Object>>> fields = new LinkedHashMap<>();
    private final Map<String, Map<String, Map<String, String>>> store = new LinkedHashMap<>();
    // Sessions stay here until logout or expireSessions and never time out by themselves, unlike
    // SugarCRM, whose REST sessions are PHP sessions that expire when idle.
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private volatile boolean verbose;

    /** Loads the data file (a path, relative to the working directory = project root). */
    public CrmServer(String dataFile) {
        Map<String, Object> data;
        try {
            data = (Map<String, Object>) new JSONParser().parse(
                    Files.readString(Path.of(dataFile), StandardCharsets.UTF_8), ORDERED);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + dataFile, e);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad JSON in " + dataFile + ": " + e, e);
        }
        version = str(data.get("version"));
        for (Map<String, Object> m : (List<Map<String, Object>>) data.get("modules")) {
            String key = str(m.get("module_key"));
            modules.put(key, m);
            Map<String, Map<String, Object>> defs = new LinkedHashMap<>();
            List<Map<String, Object>> listed = (List<Map<String, Object>>) m.getOrDefault("fields", List.of());
            if (!listed.isEmpty()) {
                defs.put("id", field("id", "id", "ID"));
                for (Map<String, Object> f : listed) defs.put(str(f.get("name")), f);
                defs.putIfAbsent("date_entered", field("date_entered", "datetime", "Date Created"));
                defs.putIfAbsent("date_modified", field("date_modified", "datetime", "Date Modified"));
                defs.putIfAbsent("deleted", field("deleted", "bool", "Deleted"));
            }
            fields.put(key, defs);
            store.put(key, new LinkedHashMap<>());
        }
        users = (List<Map<String, Object>>) data.getOrDefault("users", List.of());
        if (store.containsKey("Users")) {
            for (Map<String, Object> u : users) {
                Map<String, Object> rec = new LinkedHashMap<>(u);
                rec.remove("password");
                rec.putIfAbsent("status", "Active");
                rec.keySet().retainAll(fields.get("Users").keySet());
                put("Users", str(u.get("id")), rec, false);
            }
        }
    }

    private static Map<String, Object> field(String name, String type, String label) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("name", name);
        f.put("type", type);
        f.put("label", label);
        f.put("required", 0);
        return f;
    }

    // ---------------------------------------------------------------- Java API for tests

    /** Binds 127.0.0.1 on the port (0 = a free one) and returns the port actually used. */
    public synchronized int start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "crm-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    /** The URL to give the app as its server URL, e.g. http://127.0.0.1:8089 (after start). */
    public synchronized String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        pool = null;
    }

    /** Overrides the version that get_server_info reports. */
    public void setVersion(String version) { this.version = version; }

    /** Creates a record; unset fields become "", deleted "0", dates now (GMT) unless given. Returns the id. */
    public synchronized String addRecord(String module, Map<String, ?> values) {
        return put(module, str(values.get("id")), values, true).get("id");
    }

    /** Changes the given fields of a record; date_modified becomes now (GMT) unless given. */
    public synchronized void updateRecord(String module, String id, Map<String, ?> values) {
        if (record(module, id) == null) throw new IllegalArgumentException("no " + module + " record " + id);
        put(module, id, values, true);
    }

    /** A copy of the record's current field values, or null. */
    public synchronized Map<String, String> record(String module, String id) {
        Map<String, String> r = store.getOrDefault(module, Map.of()).get(id);
        return r == null ? null : new LinkedHashMap<>(r);
    }

    /** Copies of all records of a module (deleted ones too), in creation order. */
    public synchronized List<Map<String, String>> records(String module) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : store.getOrDefault(module, Map.of()).values()) out.add(new LinkedHashMap<>(r));
        return out;
    }

    /** How many calls of a REST method (e.g. "set_entry") have arrived so far, whatever their outcome. */
    public int requestCount(String method) {
        AtomicInteger n = counts.get(method.toLowerCase(Locale.ROOT));
        return n == null ? 0 : n.get();
    }

    /** Forgets all sessions, so the next call that needs one answers error 11. */
    public void expireSessions() { sessions.clear(); }

    /** Starts the server alone. Args: [port (8089)] [dataFile (stubs/crm-data.json)] [version]. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        CrmServer s = new CrmServer(args.length > 1 ? args[1] : "stubs/crm-data.json");
        if (args.length > 2) s.setVersion(args[2]);
        s.verbose = true;
        s.start(port);
        System.out.println(s.url());
        System.out.println("users: admin/admin123, jim/jim123; Ctrl-C stops");
    }

    // ---------------------------------------------------------------- records

    private Map<String, String> put(String module, String id, Map<String, ?> values, boolean strict) {
        Map<String, Map<String, Object>> defs = fields.get(module);
        if (defs == null) throw new IllegalArgumentException("unknown module " + module);
        Map<String, Map<String, String>> recs = store.get(module);
        if (strict) {
            for (String k : values.keySet()) {
                if (!defs.containsKey(k)) throw new IllegalArgumentException("no field " + k + " in " + module);
            }
        }
        id = str(id);
        Map<String, String> rec = id.isEmpty() ? null : recs.get(id);
        String now = now();
        if (rec == null) {
            rec = new LinkedHashMap<>();
            for (String f : defs.keySet()) rec.put(f, "");
            rec.put("id", id.isEmpty() ? UUID.randomUUID().toString() : id);
            rec.put("date_entered", now);
            recs.put(rec.get("id"), rec);
        }
        for (Map.Entry<String, ?> e : values.entrySet()) {
            if (!defs.containsKey(e.getKey()) || e.getKey().equals("id")) continue;
            Object v = e.getValue();
            rec.put(e.getKey(), v instanceof Boolean ? ((Boolean) v ? "1" : "0") : str(v));
        }
        if (str(values.get("date_modified")).isEmpty()) rec.put("date_modified", now);
        if (str(rec.get("date_entered")).isEmpty()) rec.put("date_entered", now);
        if (str(rec.get("deleted")).isEmpty()) rec.put("deleted", "0");
        if (defs.containsKey("full_name") && defs.containsKey("last_name")) {
            rec.put("full_name", (str(rec.get("first_name")) + " " + str(rec.get("last_name"))).trim());
        }
        // like the real server, fill relate/parent display names from the ids when the target exists
        for (Map<String, Object> f : defs.values()) {
            String type = str(f.get("type"));
            if (!type.equals("relate") && !type.equals("parent")) continue;
            String target = type.equals("parent") ? str(rec.get("parent_type")) : str(f.get("related_module"));
            Map<String, String> other = store.getOrDefault(target, Map.of()).get(str(rec.get(str(f.get("id_name")))));
            if (other != null) rec.put(str(f.get("name")), displayName(target, other));
        }
        return rec;
    }

    private static String displayName(String module, Map<String, String> r) {
        if (r.containsKey("full_name")) return str(r.get("full_name"));
        if (module.equals("Users")) return (str(r.get("first_name")) + " " + str(r.get("last_name"))).trim();
        return str(r.get("name"));
    }

    private static Map<String, Object> nameValues(Map<String, String> rec, List<?> select) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : rec.entrySet()) {
            if (select == null || select.isEmpty() || e.getKey().equals("id") || select.contains(e.getKey())) {
                out.put(e.getKey(), nv(e.getKey(), e.getValue()));
            }
        }
        return out;
    }

    private static Map<String, Object> entry(String module, Map<String, String> rec, List<?> select) {
        return obj("id", rec.get("id"), "module_name", module, "name_value_list", nameValues(rec, select));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            int code = 200;
            String body;
            if (!path.endsWith("/service/v4/rest.php") && !path.endsWith("/service/v2/rest.php")) {
                code = 404;
                body = JSONValue.toJSONString(error("Not Found", 404, "no such path: " + path));
            } else {
                Map<String, String> p = new LinkedHashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
                body = call(p.getOrDefault("method", ""), p.getOrDefault("rest_data", ""));
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Answers one REST call; returns the JSON text of the reply. */
    String call(String rawMethod, String restData) {
        String method = rawMethod.trim().toLowerCase(Locale.ROOT);
        counts.computeIfAbsent(method, k -> new AtomicInteger()).incrementAndGet();
        if (verbose) System.out.println(now() + " " + method + " " + restData);
        try {
            if (method.equals("get_server_info")) {
                return JSONValue.toJSONString(obj("flavor", "CE", "version", version, "gmt_time", now()));
            }
            if (method.equals("logout")) {
                Matcher m = LOGOUT_SESSION.matcher(restData == null ? "" : restData);
                if (m.find()) sessions.remove(m.group(1));
                return "null";
            }
            if (!method.equals("login") && !SESSION_METHODS.contains(method)) {
                return JSONValue.toJSONString(error("Unknown Method", 1000, "unknown method: " + rawMethod));
            }
            Object in = restData == null || restData.isBlank() ? new LinkedHashMap<>()
                    : new JSONParser().parse(restData, ORDERED);
            if (!(in instanceof Map)) {
                return JSONValue.toJSONString(error("Invalid Input", 1001, "rest_data must be a JSON object"));
            }
            Map<String, Object> a = (Map<String, Object>) in;
            if (method.equals("login")) return JSONValue.toJSONString(login(a));
            if (!sessions.containsKey(str(a.get("session")))) {
                return JSONValue.toJSONString(error("Invalid Session ID", 11, "The session ID is invalid"));
            }
            Object reply;
            synchronized (this) {
                reply = switch (method) {
                    // The filter argument is ignored, so every module of the data file is listed,
                    // whereas SugarCRM's v4 get_available_modules narrows the list by its filter.
                    case "get_available_modules" -> availableModules();
                    case "get_module_fields" -> moduleFields(a);
                    case "get_module_layout" -> moduleLayout(a);
                    case "get_entry_list" -> entryList(a);
                    case "get_entry" -> getEntry(a);
                    case "set_entry" -> setEntry(a);
                    case "search_by_module" -> search(a);
                    default -> upcoming();
                };
            }
            return JSONValue.toJSONString(reply);
        } catch (ParseException e) {
            return JSONValue.toJSONString(error("Invalid Input", 1001, "rest_data is not JSON: " + e));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return JSONValue.toJSONString(error("Server Error", 1002, e.toString()));
        }
    }

    // ---------------------------------------------------------------- REST methods

    private Map<String, Object> login(Map<String, Object> a) {
        Map<String, Object> auth = a.get("user_auth") instanceof Map ? (Map<String, Object>) a.get("user_auth") : Map.of();
        for (Map<String, Object> u : users) {
            if (str(u.get("user_name")).equals(str(auth.get("user_name")))
                    && md5(str(u.get("password"))).equals(str(auth.get("password")))) {
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, str(u.get("id")));
                Map<String, Object> nvl = new LinkedHashMap<>();
                nvl.put("user_id", nv("user_id", str(u.get("id"))));
                nvl.put("user_name", nv("user_name", str(u.get("user_name"))));
                // These preferences are the same fixed values for every user here, while SugarCRM
                // reads them from the user's own settings.
                nvl.put("user_language", nv("user_language", "en_us"));
                nvl.put("user_currency_id", nv("user_currency_id", "-99"));
                nvl.put("user_currency_name", nv("user_currency_name", "US Dollars"));
                nvl.put("user_default_dateformat", nv("user_default_dateformat", "Y-m-d"));
                nvl.put("user_default_timeformat", nv("user_default_timeformat", "H:i"));
                return obj("id", session, "module_name", "Users", "name_value_list", nvl);
            }
        }
        return error("Invalid Login", 10, "Login attempt failed please check the username and password");
    }

    private Object availableModules() {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> m : modules.values()) {
            List<Object> acls = new ArrayList<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) m.getOrDefault("acls", Map.of())).entrySet()) {
                acls.add(obj("action", e.getKey(), "access", e.getValue()));
            }
            list.add(obj("module_key", m.get("module_key"), "module_label", m.get("module_label"),
                    "favorite_enabled", false, "acls", acls));
        }
        return obj("modules", list);
    }

    private Object moduleFields(Map<String, Object> a) {
        String module = str(a.get("module_name"));
        Map<String, Map<String, Object>> defs = fields.get(module);
        if (defs == null) return noModule(module);
        List<?> asked = a.get("fields") instanceof List ? (List<?>) a.get("fields") : List.of();
        Map<String, Object> out = new LinkedHashMap<>();
        for (Object name : asked.isEmpty() ? new ArrayList<Object>(defs.keySet()) : asked) {
            Map<String, Object> f = defs.get(str(name));
            if (f == null) continue;
            Map<String, Object> options = new LinkedHashMap<>();
            for (Object o : (List<?>) f.getOrDefault("options", List.of())) options.put(str(o), nv(str(o), str(o)));
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("name", f.get("name"));
            j.put("type", f.get("type"));
            j.put("group", "");
            j.put("id_name", str(f.get("id_name")));
            j.put("label", str(f.get("label")));
            j.put("required", f.get("required") == null ? 0 : f.get("required"));
            j.put("options", options);
            j.put("related_module", str(f.get("related_module")));
            j.put("calculated", false);
            j.put("len", "");
            out.put(str(name), j);
        }
        // link_fields is always empty and len always blank in this stub, while SugarCRM fills both
        // from the module's field definitions.
        return obj("module_name", module, "table_name", module.toLowerCase(Locale.ROOT),
                "module_fields", out, "link_fields", new ArrayList<>());
    }

    private Object moduleLayout(Map<String, Object> a) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Object mod : list(a.get("module_names"), null)) {
            Map<String, Object> m = modules.get(str(mod));
            if (m == null) continue;
            Map<String, Object> layouts = (Map<String, Object>) m.getOrDefault("layouts", Map.of());
            Map<String, Object> types = new LinkedHashMap<>();
            for (Object type : list(a.get("type"), "default")) {
                Map<String, Object> views = new LinkedHashMap<>();
                for (Object view : list(a.get("view"), "detail")) {
                    Object rows = layouts.getOrDefault(str(view), new ArrayList<>());
                    views.put(str(view), obj("panels", obj("default", rows)));
                }
                types.put(str(type), views);
            }
            out.put(str(mod), types);
        }
        return out;
    }

    private Object entryList(Map<String, Object> a) {
        String module = str(a.get("module_name"));
        if (!fields.containsKey(module)) return noModule(module);
        String deleted = str(a.get("deleted"));
        boolean withDeleted = deleted.equals("1") || deleted.equalsIgnoreCase("true");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : store.get(module).values()) {
            if (withDeleted || !"1".equals(r.get("deleted"))) found.add(r);
        }
        String query = str(a.get("query")).trim();
        if (!query.isEmpty()) {
            Matcher b = BETWEEN.matcher(query), e = EQUALS.matcher(query);
            // Only a single between or equals clause is evaluated, by plain string comparison on
            // the stored values, whereas SugarCRM hands the query to its database as an SQL WHERE
            // clause.
            if (b.matches()) {
                found.removeIf(r -> str(r.get(b.group(1))).compareTo(b.group(2)) < 0
                        || str(r.get(b.group(1))).compareTo(b.group(3)) > 0);
            } else if (e.matches()) {
                found.removeIf(r -> !str(r.get(e.group(1))).equals(e.group(2)));
            } else {
                return error("Invalid Query", 1003, "the stand-in server only understands "
                        + "\"<table>.<field> between '<a>' and '<b>'\" and \"<table>.<field> = '<v>'\": " + query);
            }
        }
        String orderBy = str(a.get("order_by")).trim();
        if (!orderBy.isEmpty()) {
            Matcher o = ORDER.matcher(orderBy);
            if (!o.matches()) return error("Invalid Query", 1003, "bad order_by: " + orderBy);
            // Sorts on one column by string comparison, while SugarCRM puts order_by into the SQL
            // ORDER BY.
            Comparator<Map<String, String>> c = Comparator.comparing(r -> str(r.get(o.group(1))));
            found.sort("desc".equalsIgnoreCase(o.group(2)) ? c.reversed() : c);
        }
        int offset = Math.max(0, toInt(a.get("offset"), 0));
        int max = toInt(a.get("max_results"), -1);
        int end = max <= 0 ? found.size() : (int) Math.min(found.size(), (long) offset + max);
        List<Object> page = new ArrayList<>();
        // Passing null returns every field, so the request's select_fields is ignored here, while
        // SugarCRM's get_entry_list returns only the selected fields.
        for (int i = offset; i < end; i++) page.add(entry(module, found.get(i), null));
        // relationship_list is always empty because link_name_to_fields_array is ignored, unlike
        // SugarCRM, which returns the linked records it names.
        return obj("result_count", page.size(), "total_count", found.size(), "next_offset", offset + page.size(),
                "entry_list", page, "relationship_list", new ArrayList<>());
    }

    private Object getEntry(Map<String, Object> a) {
        String module = str(a.get("module_name"));
        if (!fields.containsKey(module)) return noModule(module);
        Map<String, String> r = store.get(module).get(str(a.get("id")));
        List<Object> list = new ArrayList<>();
        if (r != null) list.add(entry(module, r, a.get("select_fields") instanceof List ? (List<?>) a.get("select_fields") : null));
        return obj("entry_list", list, "relationship_list", new ArrayList<>());
    }

    private Object setEntry(Map<String, Object> a) {
        String module = str(a.get("module_name"));
        if (!fields.containsKey(module)) return noModule(module);
        Object given = a.containsKey("name_value_lists") ? a.get("name_value_lists") : a.get("name_value_list");
        Map<String, Object> values = new LinkedHashMap<>();
        if (given instanceof List) {
            for (Object o : (List<?>) given) {
                if (o instanceof Map) values.put(str(((Map<?, ?>) o).get("name")), ((Map<?, ?>) o).get("value"));
            }
        } else if (given instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) given).entrySet()) {
                values.put(e.getKey(), e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get("value") : e.getValue());
            }
        }
        Map<String, String> rec = put(module, str(values.get("id")), values, false);
        return obj("id", rec.get("id"), "entry_list", nameValues(rec, null));
    }

    private Object search(Map<String, Object> a) {
        // Only the display name is matched, and offset, max_results, select_fields and
        // assigned_user_id are ignored, although SugarCRM's v4 search_by_module takes all of these
        // arguments.
        String text = str(a.get("search_string")).replace("%", "").trim().toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Object mod : list(a.get("modules"), null)) {
            List<Object> hits = new ArrayList<>();
            for (Map<String, String> r : store.getOrDefault(str(mod), Map.of()).values()) {
                String name = displayName(str(mod), r);
                if (!"1".equals(r.get("deleted")) && name.toLowerCase(Locale.ROOT).contains(text)) {
                    hits.add(obj("id", nv("id", r.get("id")), "name", nv("name", name)));
                }
            }
            out.add(obj("name", str(mod), "records", hits));
        }
        return obj("entry_list", out);
    }

    private Object upcoming() {
        String now = now();
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] md : new String[][] {{"Calls", "date_start"}, {"Meetings", "date_start"}, {"Tasks", "date_due"}}) {
            for (Map<String, String> r : store.getOrDefault(md[0], Map.of()).values()) {
                String date = str(r.get(md[1]));
                if (!"1".equals(r.get("deleted")) && date.compareTo(now) > 0) {
                    out.add(obj("id", r.get("id"), "module", md[0], "date_due", date, "summary", str(r.get("name"))));
                }
            }
        }
        out.sort(Comparator.comparing(o -> str(o.get("date_due"))));
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> error(String name, int number, String description) {
        return obj("name", name, "number", number, "description", description);
    }

    private static Map<String, Object> noModule(String module) {
        return error("Module Does Not Exist", 20, "This module is not available on this server: " + module);
    }

    private static Map<String, Object> nv(String name, Object value) {
        return obj("name", name, "value", value);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<?> list(Object o, String dflt) {
        if (o instanceof List && !((List<?>) o).isEmpty()) return (List<?>) o;
        if (o instanceof String && !((String) o).isEmpty()) return List.of(o);
        return dflt == null ? List.of() : List.of(dflt);
    }

    private static int toInt(Object o, int dflt) {
        try {
            return Integer.parseInt(str(o).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String str(Object o) { return o == null ? "" : String.valueOf(o); }

    private static String now() { return GMT.format(ZonedDateTime.now(ZoneOffset.UTC)); }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
