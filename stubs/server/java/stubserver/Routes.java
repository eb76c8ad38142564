/*
 * The app's HTTP calls, one route each (paths match case-insensitively, trailing slashes
 * stripped), answered from the data file's collections and what the app posted before.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static stubserver.MonitoringServer.Reply;
import static stubserver.MonitoringServer.Request;
import static stubserver.MonitoringServer.array;
import static stubserver.MonitoringServer.envelope;
import static stubserver.MonitoringServer.parseDate;
import static stubserver.MonitoringServer.text;

/**
 * Registers one handler per method and path; POST, PUT and DELETE routes add, change or remove
 * rows through MonitoringServer that later GET routes read back, and the Google map routes answer
 * only from the "places" collection.
 */
final class Routes {

    private static final String SEARCHES = "smartpaniccuenta|spcuentaseguimiento|vehicle|message|t_parametros"
            + "|p_encuesta_respondidasSearch|ServTec|CuentaByDealerAwcc|TGGeoFenseByDealer|p_posicionesSP";

    static void register(MonitoringServer s) {
        // Login and start-up (UserService, TestIpPortService, TestServerUseCase)
        s.route("POST", "/login", r -> login(s, r, false));
        s.route("POST", "/loginConfig", r -> login(s, r, true));
        s.route("GET", "/getBtnAlarmsPath", r -> found(s.where("btnalarmspath", "dealer", r.param("dealer")), s));
        s.route("GET", "/testServer", r -> Reply.text(200, "OK"));
        s.route("GET", "/landing", r -> html("Dealer", "Install the app and scan your dealer's QR code."));
        s.route("GET", "/Rest/Security/Modules/11/Security", r -> Reply.json(s.rows("modules")));
        // Lists (ExtJS filter, account, imei, dates)
        s.route("GET", "/Rest/Search/ReporteHistorico", r -> Reply.json(envelope(history(s, r), r)));
        s.route("GET", "/rest/search/(" + SEARCHES + ")", r -> Reply.json(envelope(s.select(r.group(1), r, "cuentaId", "id"), r)));
        s.route("GET", "/rest/cuenta/([^/]+)", r -> one(s.findById("cuenta", "id", r.group(1))));
        s.route("GET", "/Rest/Cuenta/([^/]+)/MedicalInfo", r -> Reply.json(array(s.where("MedicalInfo", "cuentaId", r.group(1)))));
        s.route("GET", "/Rest/Cuenta/([^/]+)/Usuario", r -> Reply.json(array(s.where("Usuario", "cuentaId", r.group(1)))));
        s.route("GET", "/Rest/Cuenta/([^/]+)/LlamadaGrabada", r -> Reply.json(s.absolute(array(s.where("LlamadaGrabada", "cuentaId", r.group(1))))));
        s.route("GET", "/Rest/(t_medicos|panel|t_paneles|Zona)", r -> Reply.json(envelope(s.select(r.group(1), r), r)));
        s.route("GET", "/handler/EncuestaHTML", r -> poll(s, r));
        s.route("GET", "/handler/SmartPanicsAlarmHandler", r -> Reply.json(envelope(s.select("evento", r, "imei", "imei"), r)));
        s.route("GET", "/getEvento", r -> one(s.findById("evento", "id", r.param("id"))));
        s.route("GET", "/getMultimediaEvento", r -> Reply.json(s.absolute(array(s.where("multimedia", "eventoId", r.param("id"))))));
        s.route("GET", "/getComandos", r -> Reply.json(array(s.select("comandos", r, "cuentaId", "cuentaId"))));
        s.route("GET", "/getComandosEnviados", r -> Reply.json(array(s.select("comandosEnviados", r, "cuentaId", "cuentaId"))));
        s.route("GET", "/rest/p_SpRemoteBtn", r -> Reply.json(envelope(s.select("p_SpRemoteBtn", r), r)));
        s.route("GET", "/Rest/DispositivoMovil/([^/]+)", r -> dispositivo(s.findById("vehicle", "movilId", r.group(1))));
        // What the app posts, kept for later reads
        s.route("POST", "/handler/SmartPanicsAlarmHandler", r -> event(s, r));
        s.route("POST", "/Rest/p_posicionesSP", r -> position(s, r));
        s.route("POST", "/rest/upload/new", r -> upload(s, r));
        s.route("POST", "/handler/SearchPost", r -> pet(s, r));
        s.route("POST", "/rest/p_push_queue", r -> Reply.json(s.insert("p_push_queue", "Id", body(r))));
        s.route("POST", "/enviarComando", r -> command(s, r));
        s.route("POST", "/rest/p_SpRemoteBtn", r -> Reply.json(s.insert("p_SpRemoteBtn", "Id", body(r))));
        s.route("PUT", "/rest/p_SpRemoteBtn/([^/]+)", r -> one(s.update("p_SpRemoteBtn", "Id", r.group(1), body(r))));
        s.route("DELETE", "/rest/p_SpRemoteBtn/([^/]+)", r -> s.delete("p_SpRemoteBtn", "Id", r.group(1)) ? Reply.json(success()) : notFound());
        s.route("PUT", "/rest/message/([^/]+)", r -> one(s.update("message", "Id", r.group(1), body(r))));
        s.route("PUT", "/Rest/Usuario/([^/]+)", r -> one(s.update("smartpaniccuenta", "UsuIdKey", r.group(1), body(r))));
        s.route("PUT", "/Rest/DispositivoMovil/([^/]+)", r -> dispositivo(s.update("vehicle", "movilId", r.group(1), body(r))));
        // Files: uploads served back, generated images
        s.route("GET", "/gallery/(.+)", r -> file(s.file(r.group(1)), r.group(1)));
        s.route("GET", "/(ANDROID|ExtraButtons)/([^/]+)\\.png", r -> new Reply(200, "image/png", png(r.group(2))));
        s.route("GET", "/Calls/([^/]+)\\.mp3", r -> new Reply(200, "audio/mpeg", ("ID3 recording " + r.group(1)).getBytes(StandardCharsets.UTF_8)));
        // Google map APIs (AppParams.GOOGLE_MAPS_API_URL pointed here)
        s.route("GET", "/maps/api/place/autocomplete/json", r -> autocomplete(s, r));
        s.route("GET", "/maps/api/place/details/json", r -> details(s, r));
        s.route("GET", "/maps/api/geocode/json", r -> geocode(s, r));
        s.route("GET", "/maps/api/directions/json", r -> directions(r));
    }

    /**
     * The device is the smartpaniccuenta row of the body's Imei: its account, group, user, button
     * states and tracking settings, over the "account" defaults; the dealer "config" points its reader at this
     * server. An unknown device gets no smartPanic (and status LANDING on login-config).
     */
    private static Reply login(MonitoringServer s, Request r, boolean config) {
        JsonObject body = body(r);
        JsonObject row = s.findById("smartpaniccuenta", "Imei", text(body, "Imei"));
        JsonObject conf = s.absolute(s.object("config")).getAsJsonObject();
        conf.addProperty("readerIp", s.getIp());
        conf.addProperty("readerPort", String.valueOf(s.getPort()));
        JsonObject out = new JsonObject();
        out.addProperty("status", row == null && config ? "LANDING" : "OK");
        out.add("config", conf);
        if (row == null) {
            out.add("smartPanic", JsonNull.INSTANCE);
            return Reply.json(out);
        }
        if (!text(body, "pushToken").isEmpty()) row.add("PushToken", body.get("pushToken"));
        JsonObject account = s.object("account").deepCopy();
        String[] keys = {"idcuenta", "CuentaId", "idgrupo", "GrupoId", "nombre", "Nombre", "telefono", "Telefono",
                "awccusertoken", "AwccUserToken", "awccuserid", "UsuiId", "btnHomePanico", "BtnHomePanico",
                "btnHomeFuego", "BtnHomeFuego", "btnHomeAsistencia", "BtnHomeAsistencia", "btnHomeEnCamino", "BtnHomeEnCamino",
                "TrackingEnabled", "TrackingEnabled", "TrackingDistance", "TrackingDistance", "TrackingTime", "TrackingTime"};
        for (int i = 0; i < keys.length; i += 2) account.add(keys[i], row.get(keys[i + 1]));
        out.add("smartPanic", account);
        return Reply.json(out);
    }

    /** An event: kept as an "evento" (with its position and its files as multimedia) and in the account's history. */
    private static Reply event(MonitoringServer s, Request r) {
        JsonObject e = body(r);
        String id = String.valueOf(s.newId());
        String name = text(e, "event");
        JsonObject ev = e.deepCopy();
        ev.addProperty("id", id);
        if (text(e, "text").isEmpty()) ev.addProperty("text", name);
        ev.add("gps_rLatitud", e.get("latitude"));
        ev.add("gps_rLongitud", e.get("longitude"));
        ev.add("gps_rAccuracy", e.get("accuracy"));
        s.rows("evento").add(ev);
        String[][] media = {{"audioFiles", "MP3", ""}, {"imageFiles", "JPG", ".jpg"}, {"videoFiles", "MP4", ""}};
        String image = null;
        for (String[] m : media) {
            for (String f : text(e, m[0]).split("/")) {
                if (f.isEmpty()) continue;
                JsonObject item = new JsonObject();
                item.addProperty("eventoId", id);
                item.addProperty("rxi_cTipo", m[1]);
                // Uploads are named "<imei>_<name>", pictures without their ".jpg" in the event.
                item.addProperty("urlMedia", "/gallery/" + text(e, "imei") + "_" + f + (f.contains(".") ? "" : m[2]));
                s.rows("multimedia").add(item);
                if (image == null && m[1].equals("JPG")) image = s.base() + item.get("urlMedia").getAsString();
            }
        }
        JsonObject device = s.findById("smartpaniccuenta", "Imei", text(e, "imei"));
        if (device != null) {
            JsonObject h = new JsonObject();
            h.add("cuentaId", device.get("CuentaId"));
            h.addProperty("rec_tfechahora", MonitoringServer.dateTime(new Date(e.get("timestamp").getAsLong())));
            h.addProperty("webCliente", 1);
            h.addProperty("alarma", name);
            h.addProperty("descripcion", (text(e, "alarmCode") + " " + text(e, "text")).trim());
            h.add("latitud", e.get("latitude"));
            h.add("longitud", e.get("longitude"));
            h.addProperty("alerta", Arrays.asList("1", "2", "3", "6").contains(text(e, "alarmId")) ? 1 : 0);
            h.addProperty("tipo", "");
            if (image != null) h.addProperty("imagen", image);
            s.rows("ReporteHistorico").add(h);
        }
        JsonObject out = success();
        out.addProperty("id", id);
        return Reply.json(out);
    }

    /** A position: kept, and it becomes the tracked device's last position. */
    private static Reply position(MonitoringServer s, Request r) {
        JsonObject p = s.insert("p_posicionesSP", "id", body(r));
        JsonObject tracked = s.findById("spcuentaseguimiento", "Imei", text(p, "imei"));
        if (tracked != null) {
            JsonObject config = new JsonObject();
            config.add("Latitud", p.get("latitude"));
            config.add("Longitud", p.get("longitude"));
            config.add("Accuracy", p.get("accuracy"));
            tracked.addProperty("Config", config.toString());
        }
        return Reply.json(success());
    }

    /** Keeps each uploaded part under its file name (served by /gallery); answers the names as a JSON array. */
    private static Reply upload(MonitoringServer s, Request r) {
        JsonArray names = new JsonArray();
        for (Map.Entry<String, byte[]> part : MonitoringServer.multipart(r).entrySet()) {
            s.putFile(part.getKey(), part.getValue());
            names.add(part.getKey());
        }
        return Reply.json(names);
    }

    /** AltaMascotaCuenta: the pet becomes a mobile (tip_nTipo 3) of the account, its tag as plate. */
    private static Reply pet(MonitoringServer s, Request r) {
        if (!"AltaMascotaCuenta".equalsIgnoreCase(r.param("search"))) return notFound();
        JsonObject b = body(r);
        JsonObject pet = new JsonObject();
        pet.addProperty("cuentaId", text(b, "accountId"));
        pet.addProperty("nombre", text(b, "name"));
        pet.addProperty("patente", text(b, "id"));
        pet.addProperty("modelName", text(b, "breed"));
        pet.addProperty("usuiId", text(b, "userId"));
        pet.addProperty("photo", "");
        pet.addProperty("tip_nTipo", "3");
        pet.addProperty("movilId", String.valueOf(s.newId()));
        return Reply.json(s.insert("vehicle", "movilId", pet));
    }

    /** A sent command, listed afterwards as pending ("1") among the account's sent commands. */
    private static Reply command(MonitoringServer s, Request r) {
        JsonObject c = body(r);
        JsonObject sent = new JsonObject();
        sent.addProperty("cuentaId", r.param("cuentaId"));
        sent.add("comandoId", c.get("id"));
        sent.addProperty("fechaHora", MonitoringServer.dateTime(new Date()));
        sent.addProperty("cmd_cObservaciones", text(c, "name"));
        sent.addProperty("cmd_nEstado", "1");
        s.rows("comandosEnviados").add(sent);
        return Reply.json(sent);
    }

    /** ReporteHistorico: the account's events (Cuentas), between FechaDesde and FechaHasta, by Alertas and Tipos. */
    private static List<JsonObject> history(MonitoringServer s, Request r) {
        Date from = parseDate(r.param("FechaDesde"), "MM-dd-yyyy");
        Date to = parseDate(r.param("FechaHasta"), "MM-dd-yyyy HH:mm:ss");
        String types = r.param("Tipos");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : s.select("ReporteHistorico", r, "Cuentas", "cuentaId", "Alertas", "alerta")) {
            Date d = parseDate(text(row, "rec_tfechahora"), MonitoringServer.DATE_TIME);
            if (from != null && (d == null || d.before(from)) || to != null && (d == null || d.after(to))) continue;
            if (!types.isEmpty() && !Arrays.asList(types.split(",")).contains(text(row, "tipo"))) continue;
            out.add(row);
        }
        return out;
    }

    private static Reply poll(MonitoringServer s, Request r) {
        List<JsonObject> polls = s.select("p_encuesta_respondidasSearch", r, "Id", "enr_encidkey", "imei", "enr_eprcuser");
        return polls.isEmpty() ? notFound() : html(text(polls.get(0), "enr_encname"), text(polls.get(0), "enc_descripcion"));
    }

    private static Reply dispositivo(JsonObject movil) {
        if (movil == null) return notFound();
        JsonObject d = new JsonObject();
        for (String k : new String[]{"movilId", "cuentaId", "nombre", "photo"}) d.add(k, movil.get(k));
        return Reply.json(d);
    }

    // ---------------------------------------------------------------- Google map APIs

    private static Reply autocomplete(MonitoringServer s, Request r) {
        // Google reads the form-encoded input: '+' is a space.
        String input = r.param("input").replace('+', ' ').toLowerCase(Locale.US);
        // Each prediction carries only description and place_id, matched as a substring of the
        // description, while Google's Place Autocomplete predictions also carry fields such as
        // structured_formatting, terms and matched_substrings.
        JsonArray predictions = new JsonArray();
        for (JsonElement e : s.rows("places")) {
            JsonObject place = e.getAsJsonObject();
            if (input.isEmpty() || !text(place, "description").toLowerCase(Locale.US).contains(input)) continue;
            JsonObject p = new JsonObject();
            p.add("description", place.get("description"));
            p.add("place_id", place.get("place_id"));
            predictions.add(p);
        }
        JsonObject out = google(predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        out.add("predictions", predictions);
        return Reply.json(out);
    }

    private static Reply details(MonitoringServer s, Request r) {
        // Only the placeid parameter is read, while Google's Place Details takes place_id; the
        // result is the stored place with formatted_address copied from its description.
        JsonObject place = s.findById("places", "place_id", r.param("placeid"));
        JsonObject out = google(place == null ? "NOT_FOUND" : "OK");
        if (place != null) out.add("result", result(place));
        return Reply.json(out);
    }

    /** The nearest place within 10 km of latlng. */
    private static Reply geocode(MonitoringServer s, Request r) {
        double[] at = latLng(r.param("latlng"));
        // Only reverse geocoding by latlng is answered, so a request by address gets
        // INVALID_REQUEST here, where Google's Geocoding API would geocode it.
        if (at == null) return Reply.json(google("INVALID_REQUEST"));
        JsonObject nearest = null;
        double best = 10000;
        for (JsonElement e : s.rows("places")) {
            JsonObject loc = e.getAsJsonObject().getAsJsonObject("geometry").getAsJsonObject("location");
            double d = distance(at[0], at[1], loc.get("lat").getAsDouble(), loc.get("lng").getAsDouble());
            if (d <= best) {
                best = d;
                nearest = e.getAsJsonObject();
            }
        }
        JsonObject out = google(nearest == null ? "ZERO_RESULTS" : "OK");
        JsonArray results = new JsonArray();
        // At most one result is returned, where Google's reverse geocoding usually lists several
        // addresses for a point.
        if (nearest != null) results.add(result(nearest));
        out.add("results", results);
        return Reply.json(out);
    }

    /** The straight-line distance and the time it takes at 40 km/h. */
    private static Reply directions(Request r) {
        double[] from = latLng(r.param("origin"));
        double[] to = latLng(r.param("destination"));
        if (from == null || to == null) return Reply.json(google("INVALID_REQUEST"));
        long meters = Math.round(distance(from[0], from[1], to[0], to[1]));
        long seconds = Math.round(meters / (40 / 3.6));
        // The route has one leg with only distance and duration, where Google's Directions API
        // also returns fields such as steps, addresses and an overview polyline.
        JsonObject leg = new JsonObject();
        leg.add("distance", valueText(meters, String.format(Locale.US, "%.1f km", meters / 1000.0)));
        leg.add("duration", valueText(seconds, Math.max(1, Math.round(seconds / 60.0)) + " mins"));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject out = google("OK");
        out.add("routes", routes);
        return Reply.json(out);
    }

    private static JsonObject result(JsonObject place) {
        JsonObject p = place.deepCopy();
        p.add("formatted_address", place.get("description"));
        return p;
    }

    private static JsonObject google(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject valueText(long value, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("text", text);
        return o;
    }

    private static double[] latLng(String text) {
        String[] p = text.split(",");
        try {
            return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Haversine distance in meters. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // ---------------------------------------------------------------- small helpers

    private static JsonObject body(Request r) {
        return r.json().getAsJsonObject();
    }

    private static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    private static Reply one(JsonObject row) {
        return row == null ? notFound() : Reply.json(row);
    }

    /** The first row, its server paths made absolute URLs; 404 when there is none. */
    private static Reply found(List<JsonObject> rows, MonitoringServer s) {
        return rows.isEmpty() ? notFound() : Reply.json(s.absolute(rows.get(0)));
    }

    private static Reply notFound() {
        return Reply.text(404, "404 Not Found");
    }

    private static Reply html(String title, String body) {
        String page = "<html><body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply file(byte[] bytes, String name) {
        if (bytes == null) return notFound();
        String n = name.toLowerCase(Locale.US);
        String type = n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".mp3") ? "audio/3gpp"
                : n.endsWith(".png") ? "image/png" : "application/octet-stream";
        return new Reply(200, type, bytes);
    }

    /** A small PNG of one colour, taken from the name. */
    private static byte[] png(String name) throws Exception {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0xFFFFFF).getRGB();
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
