/*
 * A small working replacement of the back office (ServicesPath.BACKOFFICE_PATH and the token URL
 * of ServicesConfigs) for tests and the start command (`mvn -q test -Dtest=StartApp`). It answers
 * under /en/ with JSON (UTF-8, not cached) from in-memory state seeded from
 * stubs/server/backoffice-seed.json: version messages, gas stations, issue types, car diary and
 * damages, session tokens, refuel and ticket posts with their uploads, and placeholder images.
 */
package net.fennoren.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers each request under handle by matching path and method to a private handler, and every
 * public method is synchronized on the same instance, so tests and requests see one consistent
 * in-memory state. A refuel post is accepted only with an X-CSRF-Token that an earlier token
 * request issued, plus user and password that the given MetaveraReplacement accepts. Ticket and
 * refuel posts share one code counter starting at 1001, and an upload only succeeds for a code
 * such a post has already returned. Unmatched routes get a 404 JSON error, and a RuntimeException
 * while reading the request gets a 400.
 */
public class BackOfficeReplacement implements HttpHandler {

    private static final String SEED = "stubs/server/backoffice-seed.json";
    private static final String API = "/en/api/";
    private static final Pattern UPLOAD = Pattern.compile("/en/api/(fennoren_segnalazione|fennoren_rifornimento)/([^/]+)/upload_ticket");
    private static final Pattern IMAGE = Pattern.compile("/en/images/(.+)\\.png");

    private final MetaveraReplacement metavera;
    private final String baseUrl;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private final JsonArray versionMessages;
    private final JsonArray gasStations;
    private final JsonArray issueTypes;
    /** plate -> entries, newest first */
    private final JsonObject diary;
    private final JsonObject damages;

    private final Set<String> tokens = new HashSet<>();
    /** code -> record, for each kind of post */
    private final Map<String, Map<String, String>> refuels = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> tickets = new LinkedHashMap<>();
    private int nextCode = 1001;

    /**
     * Seeds itself from stubs/server/backoffice-seed.json (relative to the working directory).
     * baseUrl, such as "http://127.0.0.1:18089", is where image URLs point.
     */
    public BackOfficeReplacement(MetaveraReplacement metavera, String baseUrl) {
        this.metavera = metavera;
        this.baseUrl = baseUrl;
        JsonObject seed;
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        versionMessages = seed.getAsJsonArray("version_messages");
        gasStations = seed.getAsJsonArray("gas_stations");
        issueTypes = seed.getAsJsonArray("issue_types");
        diary = seed.getAsJsonObject("diary");
        damages = seed.getAsJsonObject("damages");
    }

    /**
     * Adds a message shown to builds fromBuild..toBuild (both included) of os; returns its Id.
     */
    public synchronized int addVersionMessage(String os, int fromBuild, int toBuild, String title, String description, String link, int dismissable) {
        JsonObject m = new JsonObject();
        m.addProperty("Id", versionMessages.size() + 1);
        m.addProperty("os", os);
        m.addProperty("from_build", fromBuild);
        m.addProperty("to_build", toBuild);
        m.addProperty("title", title);
        m.addProperty("description", description);
        m.addProperty("link", link);
        m.addProperty("dismissable", dismissable);
        versionMessages.add(m);
        return versionMessages.size();
    }

    /** The refuels received, oldest first: code, user and the posted fields (plus ticket_data once uploaded). */
    /** The gas stations served, which a test may change between requests. */
    public synchronized JsonArray gasStations() {
        return gasStations;
    }

    public synchronized List<Map<String, String>> refuels() {
        return copy(refuels);
    }

    /** The tickets received, oldest first: code, user, plate, issue_type, description, address (plus ticket_data). */
    public synchronized List<Map<String, String>> tickets() {
        return copy(tickets);
    }

    private static List<Map<String, String>> copy(Map<String, Map<String, String>> records) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : records.values())
            list.add(new LinkedHashMap<>(r));
        return list;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String body = read(ex.getRequestBody());
            Matcher upload = UPLOAD.matcher(path);
            Matcher image = IMAGE.matcher(path);

            if (image.matches() && method.equals("GET"))
                send(ex, 200, "image/png", png(image.group(1)));
            else if (path.equals("/en/services/session/token") && method.equals("GET"))
                token(ex);
            else if (path.equals(API + "version_messages") && method.equals("GET"))
                versionMessages(ex, query.get("os"), Integer.parseInt(query.get("build")));
            else if (path.equals(API + "fennoren_gas_stations") && method.equals("GET"))
                json(ex, 200, withImageUrls(gasStations, "image"));
            else if (path.equals(API + "user_issue_types/") && method.equals("GET"))
                issueTypes(ex);
            else if (path.equals(API + "car_diary.json") && method.equals("GET"))
                json(ex, 200, withImageUrls(entries(diary, query.get("plate")), "icon"));
            else if (path.equals(API + "car_damages.json") && method.equals("GET"))
                json(ex, 200, entries(damages, query.get("plate")));
            else if (path.equals(API + "fennoren_segnalazione/") && method.equals("POST"))
                ticket(ex, query, JsonParser.parseString(body).getAsJsonObject());
            else if (path.equals(API + "fennoren_rifornimento/") && method.equals("POST"))
                refuel(ex, query, form(body));
            else if (upload.matches() && method.equals("POST"))
                upload(ex, upload.group(1).equals("fennoren_segnalazione") ? tickets : refuels, upload.group(2), form(body));
            else
                error(ex, 404, "Risorsa non trovata");
        } catch (RuntimeException e) {
            // An unreadable request (bad JSON body, missing build number): refused, not served.
            error(ex, 400, "Richiesta non valida: " + e);
        }
    }

    private void token(HttpExchange ex) throws IOException {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes)
            token.append(String.format("%02x", b));
        tokens.add(token.toString());
        send(ex, 200, "text/plain; charset=utf-8", token.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void versionMessages(HttpExchange ex, String os, int build) throws IOException {
        JsonArray reply = new JsonArray();
        for (JsonElement e : versionMessages) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("os").getAsString().equals(os) && m.get("from_build").getAsInt() <= build && build <= m.get("to_build").getAsInt()) {
                JsonObject shown = m.deepCopy();
                shown.remove("os");
                shown.remove("from_build");
                shown.remove("to_build");
                reply.add(shown);
            }
        }
        json(ex, 200, reply);
    }

    private void issueTypes(HttpExchange ex) throws IOException {
        JsonArray reply = new JsonArray();
        for (JsonElement e : issueTypes) {
            JsonObject t = new JsonObject();
            t.add("name", e.getAsJsonObject().get("name"));
            reply.add(t);
        }
        json(ex, 200, reply);
    }

    private static JsonArray entries(JsonObject byPlate, String plate) {
        return plate != null && byPlate.has(plate) ? byPlate.getAsJsonArray(plate) : new JsonArray();
    }

    /** A copy of the items with the image name under key turned into its URL here. */
    private JsonArray withImageUrls(JsonArray items, String key) {
        JsonArray reply = items.deepCopy();
        for (JsonElement e : reply) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key))
                o.addProperty(key, baseUrl + "/en/images/" + o.get(key).getAsString() + ".png");
        }
        return reply;
    }

    /**
     * The IssueInsertData body, from a signed-in user: kept under a new code, and the ticket joins
     * its plate's diary (its description as title, its address as description, its type's icon).
     */
    private void ticket(HttpExchange ex, Map<String, String> query, JsonObject issue) throws IOException {
        if (!signedIn(query)) {
            error(ex, 403, "Credenziali non valide");
            return;
        }
        Map<String, String> record = newRecord(tickets, query.get("user"));
        for (String key : new String[]{"plate", "issue_type", "description", "address"})
            record.put(key, issue.get(key).getAsString());

        String plate = record.get("plate");
        if (!diary.has(plate))
            diary.add(plate, new JsonArray());
        int id = 1;
        for (Map.Entry<String, JsonElement> list : diary.entrySet())
            for (JsonElement e : list.getValue().getAsJsonArray())
                id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
        String icon = "segnalazione";
        for (JsonElement e : issueTypes)
            if (e.getAsJsonObject().get("name").getAsString().equals(record.get("issue_type")))
                icon = e.getAsJsonObject().get("icon").getAsString();
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id);
        entry.addProperty("created", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        entry.addProperty("title", record.get("description"));
        entry.addProperty("description", record.get("address"));
        entry.addProperty("icon", icon);
        JsonArray entries = new JsonArray();
        entries.add(entry);
        entries.addAll(diary.getAsJsonArray(plate));
        diary.add(plate, entries);

        code(ex, record);
    }

    /**
     * A refuel needs a token that token issued in X-CSRF-Token and a signed-in user; it keeps the
     * posted fields (plate, fuel_type, amount, quantity, dealer_id) under a new code.
     */
    private void refuel(HttpExchange ex, Map<String, String> query, Map<String, String> fields) throws IOException {
        String token = ex.getRequestHeaders().getFirst("X-CSRF-Token");
        if (token == null || !tokens.contains(token)) {
            error(ex, 403, "Token CSRF non valido");
            return;
        }
        if (!signedIn(query)) {
            error(ex, 403, "Credenziali non valide");
            return;
        }
        Map<String, String> record = newRecord(refuels, query.get("user"));
        record.putAll(fields);
        code(ex, record);
    }

    /** Keeps ticket_data (the photo, base64) on the record of code, if the form has it. */
    private void upload(HttpExchange ex, Map<String, Map<String, String>> records, String code, Map<String, String> fields) throws IOException {
        Map<String, String> record = records.get(code);
        if (record == null) {
            error(ex, 404, "Codice sconosciuto");
            return;
        }
        if (fields.containsKey("ticket_data"))
            record.put("ticket_data", fields.get("ticket_data"));
        code(ex, record);
    }

    /** The suffix that Metavera.pathForExternalAuth() appends: ?user=...&password=... */
    private boolean signedIn(Map<String, String> query) {
        return query.containsKey("user") && query.containsKey("password")
                && metavera.checkCredentials(query.get("user"), query.get("password"));
    }

    private Map<String, String> newRecord(Map<String, Map<String, String>> records, String user) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("code", Integer.toString(nextCode++));
        record.put("user", user);
        records.put(record.get("code"), record);
        return record;
    }

    private void code(HttpExchange ex, Map<String, String> record) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", record.get("code"));
        json(ex, 200, reply);
    }

    /** A solid square whose colour depends on the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 256f, 0.5f, 0.85f);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Query strings and form bodies: application/x-www-form-urlencoded, UTF-8. */
    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty())
            return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq < 0)
                    fields.put(URLDecoder.decode(pair, "UTF-8"), "");
                else
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void json(HttpExchange ex, int status, JsonElement reply) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", message);
        json(ex, status, reply);
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
