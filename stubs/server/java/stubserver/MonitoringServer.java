/*
 * STAND-IN for the monitoring server the app talks to. The real server (which also commands the
 * alarm receivers and other machines) cannot be had here, so this small server answers the app's
 * HTTP calls on 127.0.0.1 from stubs/server/data.json: it filters the rows by what each request
 * carries (ExtJS "filter" parameter, account, imei, dates, ids), keeps what the app posts (events,
 * positions, uploaded files, pushes, commands, message states, pets, button links) so that later
 * reads show it, and records every request for tests and runs. It also answers the three Google
 * map calls (place autocomplete and details, geocode, directions) from the "places" rows.
 * It is started in-process by the tests and by the launcher; it is not part of the app.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MonitoringServer {

    /** One request as the server received it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;
        String[] groups = new String[0];

        Request(String method, String path, Map<String, String> query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonElement json() {
            return JsonParser.parseString(bodyText());
        }

        /** A query parameter (name case-insensitive), "" when missing. */
        String param(String name) {
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return "";
        }

        /** A query parameter as a number, the given default when missing or empty. */
        int intParam(String name, int missing) {
            String v = param(name);
            return v.isEmpty() ? missing : Integer.parseInt(v);
        }

        String group(int i) {
            return groups[i];
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : " " + query) + (body.length > 0 ? " " + bodyText() : "");
        }
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonElement e) {
            return new Reply(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Handler {
        Reply handle(Request r) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String regex, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            this.handler = handler;
        }
    }

    private final JsonObject data;
    private final List<Route> routes = new ArrayList<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer server;
    private int nextId = 1000;

    public MonitoringServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        Routes.register(this);
    }

    /** Starts on 127.0.0.1 at the given port (0 for a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1", the address the app stores as its server ip. */
    public String getIp() {
        return "http://127.0.0.1";
    }

    /** "http://127.0.0.1:<port>", the base of the URLs the server hands out. */
    public String base() {
        return getIp() + ":" + getPort();
    }

    /** The requests received so far whose path contains the given text (case-insensitive). */
    public List<Request> requests(String pathPart) {
        List<Request> out = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.toLowerCase(Locale.US).contains(pathPart.toLowerCase(Locale.US))) out.add(r);
            }
        }
        return out;
    }

    /** A collection of the data file, with what the app posted to it. */
    public synchronized JsonArray rows(String collection) {
        for (String key : data.keySet()) {
            if (key.equalsIgnoreCase(collection) && data.get(key).isJsonArray()) return data.getAsJsonArray(key);
        }
        data.add(collection, new JsonArray());
        return data.getAsJsonArray(collection);
    }

    public synchronized JsonObject object(String name) {
        return data.getAsJsonObject(name);
    }

    public byte[] file(String name) {
        return files.get(name.toLowerCase(Locale.US));
    }

    void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, regex, handler));
    }

    synchronized int newId() {
        return nextId++;
    }

    void putFile(String name, byte[] bytes) {
        files.put(name.toLowerCase(Locale.US), bytes);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String rawQuery = ex.getRequestURI().getRawQuery();
            Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), parseQuery(rawQuery), readAll(ex.getRequestBody()));
            for (String h : ex.getRequestHeaders().keySet()) r.headers.put(h, ex.getRequestHeaders().getFirst(h));
            requests.add(r);
            reply = dispatch(r);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply.body);
        os.close();
    }

    private Reply dispatch(Request r) throws Exception {
        String path = r.path.replaceAll("/+$", "");
        if (path.isEmpty()) path = "/";
        for (Route route : routes) {
            if (!route.method.equals(r.method)) continue;
            Matcher m = route.pattern.matcher(path);
            if (m.matches()) {
                r.groups = new String[m.groupCount() + 1];
                for (int i = 0; i <= m.groupCount(); i++) r.groups[i] = m.group(i);
                synchronized (this) {
                    return route.handler.handle(r);
                }
            }
        }
        return Reply.text(404, "404 Not Found: " + r.method + " " + r.path);
    }

    // ---------------------------------------------------------------- generic handlers

    /**
     * The rows of a collection that pass the request's ExtJS filter (an array of
     * {property, value} or one such object) and the given parameter-to-field matches, paged by
     * start/limit.
     */
    List<JsonObject> select(String collection, Request r, String... paramToField) {
        List<JsonObject> out = new ArrayList<>();
        String filterParam = r.param("filter");
        JsonElement filter = filterParam.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(filterParam);
        JsonArray filters = filter.isJsonArray() ? filter.getAsJsonArray() : new JsonArray();
        if (filter.isJsonObject()) filters.add(filter);
        for (JsonElement e : rows(collection)) {
            JsonObject row = e.getAsJsonObject();
            boolean ok = true;
            for (JsonElement f : filters) {
                JsonObject fo = f.getAsJsonObject();
                ok &= matches(row, fo.get("property").getAsString(), fo.get("value"));
            }
            for (int i = 0; i + 1 < paramToField.length; i += 2) {
                String v = r.param(paramToField[i]);
                if (!v.isEmpty()) ok &= matches(row, paramToField[i + 1], new JsonPrimitive(v));
            }
            if (ok) out.add(row);
        }
        return out;
    }

    /** ExtJS-style match; a property may carry an operator: "p:NOT", "p:LIKENOT", "p:ISNOTNULLOREMPTYTRIM". */
    static boolean matches(JsonObject row, String property, JsonElement value) {
        String op = "";
        int colon = property.indexOf(':');
        if (colon > 0) {
            op = property.substring(colon + 1).toUpperCase(Locale.US);
            property = property.substring(0, colon);
        }
        property = property.replaceFirst("^_", "");
        String want = text(value);
        JsonElement got = row.get(property);
        String have = text(got);
        switch (op) {
            case "NOT":
                for (String w : want.split(",")) if (w.trim().equals(have)) return false;
                return true;
            case "LIKENOT":
                return !have.contains(want);
            case "ISNOTNULLOREMPTYTRIM":
                return !have.trim().isEmpty();
            default:
                return got != null && have.equals(want);
        }
    }

    /**
     * {"success":true,"total":N,"rows":[…]} of the rows, sorted by the ExtJS sort parameter and
     * paged by start/limit, or by page/limit when start stays 0 (as the app pages).
     */
    static JsonObject envelope(List<JsonObject> rows, Request r) {
        rows = sort(rows, r);
        int start = r.intParam("start", 0);
        int limit = r.intParam("limit", Integer.MAX_VALUE);
        int pageNo = r.intParam("page", 1);
        if (start == 0 && pageNo > 1 && limit != Integer.MAX_VALUE) start = (pageNo - 1) * limit;
        JsonArray page = new JsonArray();
        for (int i = start; i < rows.size() && page.size() < limit; i++) page.add(rows.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("total", rows.size());
        o.add("rows", page);
        return o;
    }

    /** The rows ordered by the ExtJS "sort" parameter ([{property, direction}]), text order. */
    static List<JsonObject> sort(List<JsonObject> rows, Request r) {
        String sort = r.param("sort");
        if (!sort.startsWith("[")) return rows;
        List<JsonObject> out = new ArrayList<>(rows);
        JsonArray keys = JsonParser.parseString(sort).getAsJsonArray();
        out.sort((a, b) -> {
            for (JsonElement k : keys) {
                String p = k.getAsJsonObject().get("property").getAsString();
                int c = text(a, p).compareTo(text(b, p));
                if (c != 0) return "DESC".equalsIgnoreCase(text(k.getAsJsonObject(), "direction")) ? -c : c;
            }
            return 0;
        });
        return out;
    }

    /** A member as text, "" when missing or null. */
    static String text(JsonObject o, String key) {
        return text(o.get(key));
    }

    /** A value as text: a primitive's own text, other JSON as written, "" for none or null. */
    static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The rows of a collection whose field has the given value. */
    List<JsonObject> where(String collection, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rows(collection)) {
            if (matches(e.getAsJsonObject(), field, new JsonPrimitive(value))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** A copy with every text that is a server path ("/…") made an absolute URL of this server. */
    JsonElement absolute(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(base() + e.getAsString());
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(absolute(x));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) o.add(m.getKey(), absolute(m.getValue()));
            return o;
        }
        return e;
    }

    /** The date-time format of the server's rows (rec_tfechahora, fechaHora). */
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    static String dateTime(Date d) {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(d);
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        return a;
    }

    JsonObject findById(String collection, String idField, String id) {
        for (JsonElement e : rows(collection)) {
            JsonElement v = e.getAsJsonObject().get(idField);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Adds the posted JSON object to a collection with a new id under idField and returns it. */
    JsonObject insert(String collection, String idField, JsonObject row) {
        if (!row.has(idField)) row.addProperty(idField, newId());
        rows(collection).add(row);
        return row;
    }

    /** Copies the body's members onto the row with that id; null when there is none. */
    JsonObject update(String collection, String idField, String id, JsonObject body) {
        JsonObject row = findById(collection, idField, id);
        if (row == null) return null;
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals(idField)) row.add(e.getKey(), e.getValue());
        }
        return row;
    }

    boolean delete(String collection, String idField, String id) {
        JsonObject row = findById(collection, idField, id);
        return row != null && rows(collection).remove(row);
    }

    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern FIELD_NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** The parts of a multipart body: each part's file name (or field name) to its bytes. */
    static Map<String, byte[]> multipart(Request r) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = r.headers.getOrDefault("Content-type", "");
        int b = type.indexOf("boundary=");
        if (b < 0) return parts;
        String sep = "--" + type.substring(b + 9).replace("\"", "");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(sep))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            Matcher m = FILE_NAME.matcher(head);
            Matcher n = FIELD_NAME.matcher(head);
            String name = m.find() ? m.group(1) : n.find() ? n.group(1) : "part" + parts.size();
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /** The text read in the given format; null when it is empty or does not parse. */
    static Date parseDate(String text, String format) {
        if (text.isEmpty()) return null;
        try {
            return new SimpleDateFormat(format, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(k), decode(v));
        }
        return q;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        // '+' stays a plus: the app sends dates and phone numbers with it unencoded.
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }
}
