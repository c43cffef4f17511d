/*
 * A small working replacement of the Metavera web service, for tests and the start command
 * (`mvn -q test -Dtest=StartApp`, which runs it through ReplacementServer on 127.0.0.1). It keeps
 * drivers, reservations, trips, vehicle types, lots and stacks in memory, seeded from
 * stubs/server/metavera-seed.json, and computes every reply from that state.
 *
 * Protocol (what net.fennoren.app.metavera.Metavera sends): <context>/<operation>?user=…&password=…
 * &ambientId=…&<parameters>, URL-encoded, times as epoch seconds. Replies are XML without white
 * space between elements, in UTF-8 with no charset in the Content-Type; a refusal is
 * <fault><member><name>code</name><value>…</value></member><member><name>message</name>
 * <value>…</value></member></fault>, as Parser.parseFault reads it.
 */
package net.fennoren.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Checks the user and password in the query of every request, then dispatches on the last path
 * segment in answer and wraps the result in a response element. Refusals are thrown as Fault and
 * written as a fault element, still with HTTP status 200. Seed reservation times are minute
 * offsets, moved onto epoch seconds from the current half hour. Each reservation counts as past,
 * current or future by comparing its start and end with the clock at the time of the request.
 * Bookings, edits and searches test overlaps through one check that can leave out the reservation
 * being changed.
 */
public class MetaveraReplacement implements HttpHandler {

    private static final int HALF_HOUR = 30 * 60;
    private static final String[] FEATURE_FLAGS = {"airConditioning", "babyAnchor", "cdPlayer", "foldRearSeat", "dogFree"};

    /**
     * A reservation; start and end are epoch seconds. A past one has a trip when startOdo and
     * endOdo are set; the trip carries the reservation's id.
     */
    public static class Reservation {
        public int id;
        public String user;
        public int stack;
        public long start;
        public long end;
        public String memo = "";
        public Integer startOdo;
        public Integer endOdo;
    }

    private static class User { String user, password, name; List<Message> messages; }
    private static class Message { int id; String title, text, priority; }
    private static class VehicleType { int id; String name, description, image; double hourlyRate; }
    private static class Lot { int id; String name, address; double latitude, longitude; }
    private static class Feature { String name, description; }
    private static class Stack { int id, lot, type, year, odometer; String plate, make, model, colour; List<Feature> features; }
    private static class Seed {
        Map<String, Object> configuration;
        List<User> users;
        List<VehicleType> vehicleTypes;
        List<Lot> lots;
        List<Stack> stacks;
        List<Reservation> reservations;
    }

    private static class Fault extends RuntimeException {
        final int code;
        Fault(int code, String message) { super(message); this.code = code; }
    }

    private final String baseUrl;
    private final Seed data;

    /**
     * Seeds the state from stubs/server/metavera-seed.json; seed times count from now rounded down
     * to a half hour. baseUrl, e.g. "http://127.0.0.1:8089", is where the back office serves images.
     */
    public MetaveraReplacement(String baseUrl) {
        this.baseUrl = baseUrl;
        try {
            data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/metavera-seed.json")), StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("metavera-seed.json not readable", e);
        }
        long origin = now() - now() % HALF_HOUR;
        for (Reservation r : data.reservations) {
            r.start = origin + r.start * 60;
            r.end = origin + r.end * 60;
        }
    }

    public synchronized boolean checkCredentials(String user, String password) {
        User u = findUser(user);
        return u != null && u.password.equals(password);
    }

    /**
     * The user's reservations, oldest first: the live objects, so a test may move their times.
     */
    public synchronized List<Reservation> findReservations(String user) {
        List<Reservation> list = new ArrayList<>();
        for (Reservation r : data.reservations)
            if (r.user.equals(user)) list.add(r);
        return byStart(list);
    }

    /**
     * Adds a reservation as it is, without the checks a booking gets; returns its id.
     */
    public synchronized int addReservation(String user, int stackId, long start, long end, String memo) {
        Reservation r = new Reservation();
        r.id = nextId();
        r.user = user;
        r.stack = stackId;
        r.start = start;
        r.end = end;
        r.memo = memo;
        data.reservations.add(r);
        return r.id;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String xml;
        try {
            Map<String, String> p = parameters(exchange.getRequestURI().getRawQuery());
            if (!checkCredentials(p.get("user"), p.get("password")))
                throw new Fault(401, "Utente o password non validi");
            xml = "<response>" + answer(path.substring(path.lastIndexOf('/') + 1), findUser(p.get("user")), p) + "</response>";
        } catch (Fault f) {
            xml = fault(f.code, f.getMessage());
        } catch (RuntimeException e) {
            xml = fault(400, "Richiesta non valida: " + e);
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(String operation, User u, Map<String, String> p) {
        long now = now();
        StringBuilder sb = new StringBuilder();
        switch (operation) {
            case "getDriversIntrestingThings": {
                sb.append("<WSDriversIntrestingThings>").append(configuration(u))
                        .append("<WSGetCurrentAndFutureReservationsResult>");
                Reservation current = current(u);
                if (current != null) sb.append(reservation(current));
                sb.append("<futureReservations>");
                for (Reservation r : reservations(u, 1)) sb.append(reservation(r));
                sb.append("</futureReservations></WSGetCurrentAndFutureReservationsResult><driverMessages>");
                for (Message m : u.messages) sb.append(message(m));
                return sb.append("</driverMessages></WSDriversIntrestingThings>").toString();
            }
            case "getConfiguration":
                return configuration(u);
            case "currentReservation": {
                Reservation current = current(u);
                if (current == null) throw new Fault(404, "Nessuna prenotazione in corso");
                return reservation(current);
            }
            case "futureReservations":
            case "pastReservations":
                for (Reservation r : reservations(u, operation.startsWith("future") ? 1 : -1)) sb.append(reservation(r));
                return sb.toString();
            case "getDriverMessages":
                for (Message m : u.messages) sb.append(message(m));
                return sb.toString();
            case "pastTrips":
                for (Reservation r : reservations(u, -1)) {
                    if (r.startOdo == null) continue;
                    sb.append("<DBEntityTrip>").append(el("id", r.id)).append(el("startStamp", r.start)).append(el("endStamp", r.end))
                            .append(el("startOdo", r.startOdo)).append(el("endOdo", r.endOdo))
                            .append(el("timezone", data.configuration.get("timeZone"))).append("</DBEntityTrip>");
                }
                return sb.toString();
            case "allVehicleTypes":
                for (VehicleType t : data.vehicleTypes) sb.append(vehicleType(t));
                return sb.toString();
            case "resultsFromStackFilter":
                return search(p);
            case "availabilityForStack": {
                Stack stack = findStack(p.get("stackId"));
                for (long t = seconds(p, "startStamp"); t < seconds(p, "endStamp"); t += HALF_HOUR) {
                    boolean available = !inThePast(t) && free(stack.id, t, t + HALF_HOUR, 0);
                    sb.append("<DBTimeSlot>").append(el("time", t)).append(el("available", available ? "1" : "")).append("</DBTimeSlot>");
                }
                return sb.toString();
            }
            case "tripEstimate": {
                Stack stack = findStack(p.get("stackId"));
                long start = seconds(p, "startStamp"), end = seconds(p, "endStamp");
                if (end <= start) throw new Fault(422, "La fine deve seguire l'inizio");
                return escape(estimate(stack, start, end));
            }
            case "makeReservation": {
                Stack stack = findStack(p.get("stackId"));
                long start = seconds(p, "startStamp"), end = seconds(p, "endStamp");
                checkTimes(stack.id, start, end, 0);
                addReservation(u.user, stack.id, start, end, p.containsKey("memo") ? p.get("memo") : "");
                return "1";
            }
            case "cancelReservation": {
                Reservation r = own(u, p);
                if (r.start <= now) throw new Fault(409, "La prenotazione è già iniziata e non si può eliminare");
                data.reservations.remove(r);
                return "1";
            }
            case "editReservationTimes": {
                Reservation r = own(u, p);
                if (r.start <= now) throw new Fault(409, "La prenotazione è già iniziata e non si può modificare");
                long start = seconds(p, "startStamp"), end = seconds(p, "endStamp");
                checkTimes(r.stack, start, end, r.id);
                r.start = start;
                r.end = end;
                return "1";
            }
            case "extendReservation": {
                Reservation r = own(u, p);
                long end = seconds(p, "endStamp");
                if (r.end <= now) throw new Fault(409, "La prenotazione è già terminata");
                if (end <= r.end) throw new Fault(422, "La nuova fine deve seguire quella attuale");
                if (!free(r.stack, r.end, end, r.id)) throw new Fault(409, "L'auto è già prenotata in quell'orario");
                r.end = end;
                return "1";
            }
            case "endNowReservation": {
                Reservation r = own(u, p);
                if (r.start > now || r.end <= now) throw new Fault(409, "La prenotazione non è in corso");
                Stack stack = findStack(String.valueOf(r.stack));
                r.end = now;
                r.startOdo = stack.odometer;
                stack.odometer += Math.max(1, (int) ((now - r.start) / 240));
                r.endOdo = stack.odometer;
                return "<WSStatusWithMessage>" + el("status", 1) + el("code", "ENDED") + el("message", "Prenotazione terminata") + "</WSStatusWithMessage>";
            }
            default:
                throw new Fault(404, "Operazione sconosciuta: " + operation);
        }
    }

    // MARK: search

    private String search(Map<String, String> p) {
        final long start = seconds(p, "aStackFilter[startTime]"), end = seconds(p, "aStackFilter[endTime]");
        List<String> types = new ArrayList<>();
        for (Map.Entry<String, String> e : p.entrySet())
            if (e.getKey().startsWith("aStackFilter[vehicleTypeIds]")) types.add(e.getValue());
        final boolean located = p.containsKey("aStackFilter[latitude]") && p.containsKey("aStackFilter[longitude]");
        final double lat = located ? Double.parseDouble(p.get("aStackFilter[latitude]")) : 0;
        final double lon = located ? Double.parseDouble(p.get("aStackFilter[longitude]")) : 0;
        final boolean showAll = "1".equals(p.get("showAll"));

        final Map<Stack, String> ranks = new HashMap<>();
        final Map<Stack, Long> shifts = new HashMap<>();
        for (Stack s : data.stacks) {
            if (!types.isEmpty() && !types.contains(String.valueOf(s.type))) continue;
            if (!inThePast(start) && free(s.id, start, end, 0)) {
                ranks.put(s, "good");
                continue;
            }
            // the nearest start, within three hours either way, where the same length is free
            for (long step = 1; step <= 6 && !shifts.containsKey(s); step++) {
                for (long d : new long[]{step * HALF_HOUR, -step * HALF_HOUR}) {
                    if (!shifts.containsKey(s) && !inThePast(start + d) && free(s.id, start + d, end + d, 0)) shifts.put(s, d);
                }
            }
            if (showAll) ranks.put(s, shifts.containsKey(s) ? "maybe" : "bad");
        }

        // lots nearest first (by name without coordinates), then good, maybe, bad within a lot
        List<Stack> found = new ArrayList<>(ranks.keySet());
        Collections.sort(found, new Comparator<Stack>() {
            @Override
            public int compare(Stack a, Stack b) {
                Lot la = lot(a), lb = lot(b);
                int c = located ? Double.compare(distance(lat, lon, la), distance(lat, lon, lb)) : la.name.compareTo(lb.name);
                if (c == 0) c = Integer.compare(la.id, lb.id);
                if (c == 0) c = Integer.compare(rankOrder(ranks.get(a)), rankOrder(ranks.get(b)));
                return c != 0 ? c : Integer.compare(a.id, b.id);
            }
        });

        StringBuilder sb = new StringBuilder();
        SimpleDateFormat hours = new SimpleDateFormat("dd/MM HH:mm", Locale.ITALY);
        for (Stack s : found) {
            String rank = ranks.get(s);
            sb.append("<DBRankedStacks>").append(el("rank", rank)).append(el("stackId", s.id));
            if (located) sb.append(el("distance", Math.round(distance(lat, lon, lot(s)) * 10) / 10.0));
            if (rank.equals("maybe")) {
                long bestStart = start + shifts.get(s), bestEnd = end + shifts.get(s);
                sb.append(el("flexMessage", "Libera dal " + hours.format(new Date(bestStart * 1000)) + " al " + hours.format(new Date(bestEnd * 1000))))
                        .append(el("bestStartStamp", bestStart)).append(el("bestEndStamp", bestEnd));
            }
            sb.append(stack(s)).append("</DBRankedStacks>");
        }
        return sb.toString();
    }

    private static int rankOrder(String rank) {
        return rank.equals("good") ? 0 : rank.equals("maybe") ? 1 : 2;
    }

    private static double distance(double lat, double lon, Lot lot) {
        double dLat = Math.toRadians(lot.latitude - lat), dLon = Math.toRadians(lot.longitude - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lot.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // MARK: state

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * A time lies in the past once its half hour is over.
     */
    private static boolean inThePast(long time) {
        return time < now() - now() % HALF_HOUR;
    }

    private boolean free(int stackId, long start, long end, int exceptId) {
        for (Reservation r : data.reservations)
            if (r.stack == stackId && r.id != exceptId && r.start < end && start < r.end) return false;
        return true;
    }

    private void checkTimes(int stackId, long start, long end, int exceptId) {
        if (end <= start) throw new Fault(422, "La fine deve seguire l'inizio");
        if (inThePast(start)) throw new Fault(422, "Non si può prenotare nel passato");
        if (!free(stackId, start, end, exceptId)) throw new Fault(409, "L'auto è già prenotata in quell'orario");
    }

    private User findUser(String user) {
        for (User u : data.users)
            if (u.user.equals(user)) return u;
        return null;
    }

    private Stack findStack(String id) {
        for (Stack s : data.stacks)
            if (String.valueOf(s.id).equals(id)) return s;
        throw new Fault(404, "Auto sconosciuta: " + id);
    }

    private Lot lot(Stack s) {
        for (Lot l : data.lots)
            if (l.id == s.lot) return l;
        throw new Fault(500, "Parcheggio sconosciuto: " + s.lot);
    }

    private VehicleType type(Stack s) {
        for (VehicleType t : data.vehicleTypes)
            if (t.id == s.type) return t;
        throw new Fault(500, "Tipo di veicolo sconosciuto: " + s.type);
    }

    private Reservation own(User u, Map<String, String> p) {
        for (Reservation r : data.reservations)
            if (String.valueOf(r.id).equals(p.get("reservationId"))) {
                if (!r.user.equals(u.user)) throw new Fault(403, "La prenotazione non è tua");
                return r;
            }
        throw new Fault(404, "Prenotazione sconosciuta: " + p.get("reservationId"));
    }

    private Reservation current(User u) {
        for (Reservation r : reservations(u, 0)) return r;
        return null;
    }

    /**
     * The user's past (-1), current (0) or future (1) reservations, oldest first.
     */
    private List<Reservation> reservations(User u, int when) {
        long now = now();
        List<Reservation> list = new ArrayList<>();
        for (Reservation r : data.reservations) {
            int w = r.end <= now ? -1 : r.start <= now ? 0 : 1;
            if (r.user.equals(u.user) && w == when) list.add(r);
        }
        return byStart(list);
    }

    private static List<Reservation> byStart(List<Reservation> list) {
        Collections.sort(list, new Comparator<Reservation>() {
            @Override
            public int compare(Reservation a, Reservation b) {
                return Long.compare(a.start, b.start);
            }
        });
        return list;
    }

    private int nextId() {
        int id = 0;
        for (Reservation r : data.reservations) id = Math.max(id, r.id);
        return id + 1;
    }

    /**
     * The type's hourly rate times the hours, e.g. "€ 12,50".
     */
    private String estimate(Stack s, long start, long end) {
        return "€ " + String.format(Locale.ITALY, "%.2f", type(s).hourlyRate * (end - start) / 3600.0);
    }

    // MARK: XML

    private String configuration(User u) {
        Map<String, Object> c = data.configuration;
        return "<WSGetConfigurationResult>" + el("timeZone", c.get("timeZone"))
                + el("tripTimeResolution", ((Number) c.get("tripTimeResolution")).intValue())
                + el("driverName", u.name) + el("otherAccountType", c.get("otherAccountType"))
                + el("maxReservationMemoLength", ((Number) c.get("maxReservationMemoLength")).intValue())
                + el("extraFieldIsJobCode", c.get("extraFieldIsJobCode"))
                + el("driverLanguageLocale", c.get("driverLanguageLocale")) + "</WSGetConfigurationResult>";
    }

    private String reservation(Reservation r) {
        Stack s = findStack(String.valueOf(r.stack));
        long now = now();
        String status = r.end <= now ? "conclusa" : r.start <= now ? "in corso" : "confermata";
        return "<DBEntityReservation>" + el("id", r.id) + el("startStamp", r.start) + el("endStamp", r.end)
                + el("status", status) + el("memo", r.memo) + el("estimate", estimate(s, r.start, r.end))
                + stack(s) + "</DBEntityReservation>";
    }

    private String stack(Stack s) {
        Lot l = lot(s);
        VehicleType t = type(s);
        StringBuilder sb = new StringBuilder("<DBEntityStack>");
        sb.append(el("id", s.id)).append(el("descr", s.make + " " + s.model + " " + s.plate)).append(el("status", "attivo"))
                .append(el("lotDescription", l.name)).append(el("locationDescription", l.address))
                .append(el("latitude", l.latitude)).append(el("longitude", l.longitude))
                .append(el("isFuzzyLocation", false)).append(el("podFee", false)).append(vehicleType(t))
                .append("<DBEntityVehicle>").append(el("plate", s.plate)).append(el("make", s.make)).append(el("model", s.model))
                .append(el("colour", s.colour)).append(el("year", s.year))
                .append(el("remark", t.name + " " + s.make + " " + s.model + " " + s.colour));
        for (String flag : FEATURE_FLAGS) {
            boolean has = false;
            for (Feature f : s.features) has |= f.name.equals(flag);
            sb.append(el(flag, has));
        }
        sb.append("<features>");
        for (Feature f : s.features)
            sb.append("<WSAmenity>").append(el("name", f.name)).append(el("description", f.description)).append("</WSAmenity>");
        return sb.append("</features></DBEntityVehicle></DBEntityStack>").toString();
    }

    private String vehicleType(VehicleType t) {
        String image = baseUrl + "/en/images/" + t.image;
        return "<DBEntityVehicleType>" + el("id", t.id) + el("descr", t.name) + el("longDescr", t.description)
                + el("thumbDest", image) + el("imageDest", image) + "</DBEntityVehicleType>";
    }

    private static String message(Message m) {
        return "<DBEntityMessage>" + el("messageId", m.id) + el("descr", m.title) + el("text", m.text)
                + el("priority", m.priority) + "</DBEntityMessage>";
    }

    private static String fault(int code, String message) {
        return "<fault><member>" + el("name", "code") + el("value", code) + "</member><member>" + el("name", "message")
                + el("value", message) + "</member></fault>";
    }

    private static String el(String tag, Object value) {
        return "<" + tag + ">" + escape(String.valueOf(value)) + "</" + tag + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // MARK: request

    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> p = new HashMap<>();
        if (rawQuery == null) return p;
        try {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return p;
    }

    private static long seconds(Map<String, String> p, String name) {
        if (!p.containsKey(name)) throw new Fault(400, "Parametro mancante: " + name);
        return Long.parseLong(p.get(name));
    }
}
