// Stand-in for the tracking server: the vehicles' position histories and the figures it computes from them.
package vtsserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** Positions by vehicle id, sorted by time, and the distance, time and stop figures over them. */
final class Tracks {
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("dd-MM-uuuu HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT);

    static final class P {
        long t;
        double lat, lon;
        int speed;
        Float angle;
        boolean ign;
        String loc;
    }

    private final Map<Integer, List<P>> mByVehicle = new HashMap<>();

    /** With "shiftToToday" set, position, alert and RFID times move by whole days so the latest position day is today. */
    Tracks(JsonObject data) {
        List<JsonObject> positions = new ArrayList<>();
        for (JsonElement v : data.getAsJsonArray("vehicles"))
            for (JsonElement p : v.getAsJsonObject().getAsJsonArray("positions")) positions.add(p.getAsJsonObject());
        if (data.has("shiftToToday") && data.get("shiftToToday").getAsBoolean()) {
            LocalDate last = LocalDate.MIN;
            for (JsonObject p : positions) last = max(last, LocalDateTime.parse(p.get("time").getAsString(), DT).toLocalDate());
            long days = positions.isEmpty() ? 0 : ChronoUnit.DAYS.between(last, LocalDate.now());
            List<JsonElement> timed = new ArrayList<>(positions);
            data.getAsJsonArray("alerts").forEach(timed::add);
            data.getAsJsonArray("rfid").forEach(timed::add);
            for (JsonElement e : timed) {
                JsonObject o = e.getAsJsonObject();
                o.addProperty("time", DT.format(LocalDateTime.parse(o.get("time").getAsString(), DT).plusDays(days)));
            }
        }
        for (JsonElement e : data.getAsJsonArray("vehicles")) {
            List<P> list = new ArrayList<>();
            for (JsonElement pe : e.getAsJsonObject().getAsJsonArray("positions")) {
                JsonObject o = pe.getAsJsonObject();
                P p = new P();
                p.t = ms(o.get("time").getAsString());
                p.lat = o.get("lat").getAsDouble();
                p.lon = o.get("lon").getAsDouble();
                p.speed = o.get("speed").getAsInt();
                p.angle = o.has("angle") ? o.get("angle").getAsFloat() : null;
                p.ign = "ON".equalsIgnoreCase(o.get("ignition").getAsString());
                p.loc = o.get("location").getAsString();
                list.add(p);
            }
            list.sort(Comparator.comparingLong(p -> p.t));
            mByVehicle.put(e.getAsJsonObject().get("id").getAsInt(), list);
        }
    }

    private static LocalDate max(LocalDate a, LocalDate b) {
        return a.isAfter(b) ? a : b;
    }

    /** A JSON object from key, value pairs (strings, numbers, booleans or JSON elements); a null value is left out. */
    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, String.valueOf(v));
        }
        return o;
    }

    static long ms(String s) {
        return LocalDateTime.parse(s, DT).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String dt(long ms) {
        return DT.format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()));
    }

    static String hhmm(long ms) {
        return String.format(Locale.US, "%02d:%02d", ms / 3600000, ms / 60000 % 60);
    }

    static String km(double km) {
        return String.format(Locale.US, "%.2f km", km);
    }

    static String avg(double km, long runMs) {
        return (runMs == 0 ? 0 : Math.round(km / (runMs / 3600000.0))) + " km/h";
    }

    /** Great-circle distance in km. */
    static double km(P a, P b) {
        double r = Math.PI / 180, dLat = (b.lat - a.lat) * r, dLon = (b.lon - a.lon) * r;
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(a.lat * r) * Math.cos(b.lat * r) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    static double distance(List<P> ps) {
        double d = 0;
        for (int i = 1; i < ps.size(); i++) d += km(ps.get(i - 1), ps.get(i));
        return d;
    }

    List<P> track(int vehicleId) {
        return mByVehicle.getOrDefault(vehicleId, new ArrayList<>());
    }

    P last(int vehicleId) {
        List<P> l = track(vehicleId);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    List<P> range(int vehicleId, long from, long to) {
        List<P> out = new ArrayList<>();
        for (P p : track(vehicleId)) if (p.t >= from && p.t <= to) out.add(p);
        return out;
    }

    /**
     * Travel figures of the points of [from, to]: each gap between two points counts as running when
     * the first point moves, else as idle (ignition on) or stop; the range not covered by points is
     * inactive.
     */
    static JsonObject summary(List<P> ps, long from, long to) {
        long run = 0, idle = 0, stop = 0;
        int max = 0;
        for (int i = 0; i < ps.size(); i++) {
            P p = ps.get(i);
            max = Math.max(max, p.speed);
            long d = i + 1 < ps.size() ? ps.get(i + 1).t - p.t : 0;
            if (p.speed > 0) run += d;
            else if (p.ign) idle += d;
            else stop += d;
        }
        double km = distance(ps);
        long covered = ps.isEmpty() ? 0 : ps.get(ps.size() - 1).t - ps.get(0).t;
        return put(new JsonObject(), "RUNNINGDISTANCE", km(km), "RUNNINGTIME", hhmm(run), "IDELTIME", hhmm(idle), "STOPTIME", hhmm(stop),
                "INACTIVETIME", hhmm(Math.max(0, to - from - covered)), "AVGSPEED", avg(km, run), "MAXSPEED", max + " km/h");
    }

    /**
     * Stops, keyed and ordered by the index of their first point: each run of zero-speed points, lasting
     * until the next point or, for the last run, until end. DISTANCE and DURATION are the travel since
     * the previous stop, PARKING the stop itself, TOTALDISTANCE and TOTALDURATION the travel since the
     * first point.
     */
    static TreeMap<Integer, JsonObject> stops(List<P> ps, List<Long> alertTimes, long end) {
        TreeMap<Integer, JsonObject> out = new TreeMap<>();
        double total = 0, leg = 0;
        long totalRun = 0, legRun = 0;
        for (int i = 0; i < ps.size(); ) {
            P p = ps.get(i);
            int j = i;
            if (p.speed == 0) {
                while (j + 1 < ps.size() && ps.get(j + 1).speed == 0) j++;
                long dep = j + 1 < ps.size() ? ps.get(j + 1).t : Math.max(end, ps.get(j).t);
                if (dep > p.t) {
                    long alerts = alertTimes.stream().filter(t -> t >= p.t && t <= dep).count();
                    out.put(i, put(new JsonObject(), "STOPNO", String.valueOf(out.size() + 1), "LAT", p.lat, "LON", p.lon, "LOCATION", p.loc,
                            "ARRIVAL", dt(p.t), "DEPARTURE", dt(dep), "DURATION", hhmm(legRun), "PARKING", hhmm(dep - p.t),
                            "DISTANCE", km(leg), "AVGSPEED", avg(leg, legRun), "NOOFALERT", String.valueOf(alerts),
                            "TOTALDISTANCE", km(total), "TOTALDURATION", hhmm(totalRun), "millis", String.valueOf(p.t), "spdUnit", "km/h"));
                    leg = 0;
                    legRun = 0;
                }
            } else if (i + 1 < ps.size()) {
                legRun += ps.get(i + 1).t - p.t;
                totalRun += ps.get(i + 1).t - p.t;
            }
            for (int k = i; k <= j && k + 1 < ps.size(); k++) {
                double d = km(ps.get(k), ps.get(k + 1));
                total += d;
                leg += d;
            }
            i = j + 1;
        }
        return out;
    }

    /** The points of a replay, each with the travel so far; a point where a stop begins also carries that stop's fields. */
    static List<JsonObject> playback(List<P> ps, List<Long> alertTimes, long end) {
        Map<Integer, JsonObject> stops = stops(ps, alertTimes, end);
        List<JsonObject> out = new ArrayList<>();
        double total = 0;
        long run = 0;
        for (int i = 0; i < ps.size(); i++) {
            P p = ps.get(i);
            out.add(put(stops.getOrDefault(i, new JsonObject()), "LAT", p.lat, "LON", p.lon, "LOCATION", p.loc, "SPEED", String.valueOf(p.speed),
                    "ANGLE", p.angle, "IGNITION", p.ign ? "ON" : "OFF", "DATETIME", dt(p.t), "millis", String.valueOf(p.t),
                    "TOTALDISTANCE", km(total), "TOTALDURATION", hhmm(run), "spdUnit", "km/h"));
            if (i + 1 < ps.size()) {
                total += km(p, ps.get(i + 1));
                if (p.speed > 0) run += ps.get(i + 1).t - p.t;
            }
        }
        return out;
    }
}
