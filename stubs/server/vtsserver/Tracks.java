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

/** Positions by vehicle id, sorted by time, and the distance, time and stop figures over them. */
final class Tracks {
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("dd-MM-uuuu HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT);

    static final class P {
        long t;
        double lat, lon;
        int speed;
        float angle;
        boolean ign;
        String loc;
    }

    private final Map<Integer, List<P>> mByVehicle = new HashMap<>();

    /** With "shiftToToday" set, every position, alert and RFID time moves by whole days so the latest position day is today. */
    Tracks(JsonObject data) {
        if (data.has("shiftToToday") && data.get("shiftToToday").getAsBoolean()) {
            LocalDate last = null;
            for (JsonElement v : data.getAsJsonArray("vehicles"))
                for (JsonElement p : v.getAsJsonObject().getAsJsonArray("positions")) {
                    LocalDate d = LocalDateTime.parse(p.getAsJsonObject().get("time").getAsString(), DT).toLocalDate();
                    if (last == null || d.isAfter(last)) last = d;
                }
            long days = last == null ? 0 : ChronoUnit.DAYS.between(last, LocalDate.now());
            for (JsonElement v : data.getAsJsonArray("vehicles"))
                for (JsonElement p : v.getAsJsonObject().getAsJsonArray("positions")) shift(p.getAsJsonObject(), days);
            for (JsonElement a : data.getAsJsonArray("alerts")) shift(a.getAsJsonObject(), days);
            for (JsonElement r : data.getAsJsonArray("rfid")) shift(r.getAsJsonObject(), days);
        }
        for (JsonElement e : data.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject();
            List<P> list = new ArrayList<>();
            for (JsonElement pe : v.getAsJsonArray("positions")) {
                JsonObject o = pe.getAsJsonObject();
                P p = new P();
                p.t = ms(o.get("time").getAsString());
                p.lat = o.get("lat").getAsDouble();
                p.lon = o.get("lon").getAsDouble();
                p.speed = o.get("speed").getAsInt();
                p.angle = o.get("angle").getAsFloat();
                p.ign = "ON".equalsIgnoreCase(o.get("ignition").getAsString());
                p.loc = o.get("location").getAsString();
                list.add(p);
            }
            list.sort(Comparator.comparingLong(p -> p.t));
            mByVehicle.put(v.get("id").getAsInt(), list);
        }
    }

    private static void shift(JsonObject o, long days) {
        o.addProperty("time", DT.format(LocalDateTime.parse(o.get("time").getAsString(), DT).plusDays(days)));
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
            if (i + 1 == ps.size()) break;
            long d = ps.get(i + 1).t - p.t;
            if (p.speed > 0) run += d;
            else if (p.ign) idle += d;
            else stop += d;
        }
        double km = distance(ps);
        long covered = ps.isEmpty() ? 0 : ps.get(ps.size() - 1).t - ps.get(0).t;
        JsonObject o = new JsonObject();
        o.addProperty("RUNNINGDISTANCE", km(km));
        o.addProperty("RUNNINGTIME", hhmm(run));
        o.addProperty("IDELTIME", hhmm(idle));
        o.addProperty("STOPTIME", hhmm(stop));
        o.addProperty("INACTIVETIME", hhmm(Math.max(0, to - from - covered)));
        o.addProperty("AVGSPEED", avg(km, run));
        o.addProperty("MAXSPEED", max + " km/h");
        return o;
    }

    /**
     * Stops, keyed by the index of their first point: each run of zero-speed points, lasting until the
     * next point or, for the last run, until end. DISTANCE and DURATION are the travel since the previous stop, PARKING the stop
     * itself, TOTALDISTANCE and TOTALDURATION the travel since the first point.
     */
    static Map<Integer, JsonObject> stops(List<P> ps, List<Long> alertTimes, long end) {
        Map<Integer, JsonObject> out = new HashMap<>();
        double total = 0, leg = 0;
        long totalRun = 0, legRun = 0;
        int n = 0;
        for (int i = 0; i < ps.size(); ) {
            P p = ps.get(i);
            int j = i;
            if (p.speed == 0) {
                while (j + 1 < ps.size() && ps.get(j + 1).speed == 0) j++;
                long dep = j + 1 < ps.size() ? ps.get(j + 1).t : Math.max(end, ps.get(j).t);
                if (dep > p.t) {
                    JsonObject o = new JsonObject();
                    o.addProperty("STOPNO", String.valueOf(++n));
                    o.addProperty("LAT", p.lat);
                    o.addProperty("LON", p.lon);
                    o.addProperty("LOCATION", p.loc);
                    o.addProperty("ARRIVAL", dt(p.t));
                    o.addProperty("DEPARTURE", dt(dep));
                    o.addProperty("DURATION", hhmm(legRun));
                    o.addProperty("PARKING", hhmm(dep - p.t));
                    o.addProperty("DISTANCE", km(leg));
                    o.addProperty("AVGSPEED", avg(leg, legRun));
                    o.addProperty("NOOFALERT", String.valueOf(alertTimes.stream().filter(t -> t >= p.t && t <= dep).count()));
                    o.addProperty("TOTALDISTANCE", km(total));
                    o.addProperty("TOTALDURATION", hhmm(totalRun));
                    o.addProperty("millis", String.valueOf(p.t));
                    o.addProperty("spdUnit", "km/h");
                    out.put(i, o);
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
            JsonObject o = stops.containsKey(i) ? stops.get(i) : new JsonObject();
            o.addProperty("LAT", p.lat);
            o.addProperty("LON", p.lon);
            o.addProperty("LOCATION", p.loc);
            o.addProperty("SPEED", String.valueOf(p.speed));
            o.addProperty("ANGLE", p.angle);
            o.addProperty("IGNITION", p.ign ? "ON" : "OFF");
            o.addProperty("DATETIME", dt(p.t));
            o.addProperty("millis", String.valueOf(p.t));
            o.addProperty("TOTALDISTANCE", km(total));
            o.addProperty("TOTALDURATION", hhmm(run));
            o.addProperty("spdUnit", "km/h");
            out.add(o);
            if (i + 1 < ps.size()) {
                total += km(p, ps.get(i + 1));
                if (p.speed > 0) run += ps.get(i + 1).t - p.t;
            }
        }
        return out;
    }
}
