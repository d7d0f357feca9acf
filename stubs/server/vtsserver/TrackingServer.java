// Stand-in for the tracking server: the app's "mobileservice" form posts and its WebService.asmx SOAP commands, answered from one JSON data file.
package vtsserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import static java.nio.charset.StandardCharsets.UTF_8;
import static vtsserver.Tracks.put;

/**
 * Serves http://127.0.0.1:port/mobileservice (form posts told apart by "method") and
 * http://127.0.0.1:81/WebService.asmx. The data file is read once; writes change only the copy in memory.
 */
public class TrackingServer {
    /**
     * These are the only names portInfo accepts as comma-separated entries of a port_info value;
     * the match is case sensitive, so "gps" is refused.
     */
    private static final List<String> PORTS = Arrays.asList("IGNITION", "AC", "POWER", "DOOR", "GPS", "FUEL", "TANK", "TEMPRATURE");
    /**
     * These are the values vehicleRows accepts for a requested status. TOTAL matches every
     * vehicle, and every other entry is a value that status() can return.
     */
    private static final List<String> STATUSES = Arrays.asList("TOTAL", "RUNNING", "STOP", "IDLE", "INACTIVE", "NODATA");
    /**
     * Every SOAP reply, faults included, is sent with this content type.
     */
    private static final String XML = "text/xml; charset=utf-8";

    /**
     * This server serves the form posts on the port given to start, while mSoap always binds port
     * 81, whatever that port is.
     */
    private final HttpServer mHttp;
    private final HttpServer mSoap;
    /**
     * This is the parsed data file, and handlers change it in place. Because the two servers can
     * run handlers at the same time, every call into answer or command holds the lock on this
     * server.
     */
    private final JsonObject mData;
    /**
     * It is built from the same tree in the constructor, before either server starts. Handlers
     * read a vehicle's last point, its track and its points in a time range from it.
     */
    private final Tracks mTracks;
    /** Logged-in phones: IMEI to user id. */
    private final Map<String, Integer> mSessions = new HashMap<>();

    /** A missing or wrong request field: answered with result FAIL and this message. */
    private static class Fail extends RuntimeException {
        /**
         * A Fail can be thrown from any depth inside answer(), and serveForm turns its message
         * into the FAIL answer, so handlers need no error return values.
         */
        Fail(String message) {
            super(message);
        }
    }

    private TrackingServer(int port, JsonObject data) throws IOException {
        mData = data;
        mTracks = new Tracks(data);
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // If port 81 cannot be bound (it is in use, or the process may not open a low port), the
        // form server is stopped before rethrowing. Without that, its port would stay bound with
        // no handler owner.
        try {
            mSoap = HttpServer.create(new InetSocketAddress("127.0.0.1", 81), 0);
        } catch (IOException e) {
            mHttp.stop(0);
            throw e;
        }
        // A server without an executor runs its handlers on the thread its start() created. The
        // two servers therefore run on two threads, and a form post and a SOAP command can arrive
        // at the same moment.
        mHttp.createContext("/mobileservice", this::serveForm);
        mSoap.createContext("/WebService.asmx", this::serveSoap);
        mHttp.start();
        mSoap.start();
    }

    /**
     * The whole file is read and parsed before any socket is opened. A read failure and a bind
     * failure from the constructor both come out as UncheckedIOException; malformed JSON comes out
     * as Gson's own runtime exception.
     */
    public static TrackingServer start(int port, Path dataFile) {
        try {
            return new TrackingServer(port, new Gson().fromJson(new String(Files.readAllBytes(dataFile), UTF_8), JsonObject.class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * This reads the port actually bound, so starting with port 0 reports the port the system
     * picked. activation also sends this URL back as SERVERURL.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
    }

    /**
     * A delay of 0 closes both servers at once, without waiting for exchanges still in progress.
     */
    public void stop() {
        mHttp.stop(0);
        mSoap.stop(0);
    }

    /** Arguments: [port] [data file], by default 8080 and stubs/server/vts-data.json. */
    public static void main(String[] args) {
        // A first argument that is not a number throws NumberFormatException. The printed line is
        // the form server's base URL.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println(start(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/vts-data.json")).baseUrl());
    }

    // ---- HTTP ----

    private void serveForm(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        // The body is parsed as application/x-www-form-urlencoded text: pairs are split on &, and
        // names and values are URL-decoded as UTF-8. An empty body splits into one empty pair,
        // which is then dropped.
        for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            // The test eq > 0 drops pairs with no = and pairs with an empty name, and a repeated
            // name keeps its last value. For example, a=1&=2&b&a=3 gives only a=3.
            if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        JsonObject answer;
        // One lock on this server covers the form and SOAP paths alike, because both change mData
        // and mSessions in place.
        synchronized (this) {
            try {
                answer = answer(f);
            } catch (Fail e) {
                answer = result("FAIL", e.getMessage(), new JsonArray());
            }
        }
        // Every form answer is sent with HTTP 200, so success or failure shows only in the result
        // field.
        reply(ex, 200, "application/json; charset=utf-8", answer.toString());
    }

    private void serveSoap(HttpExchange ex) throws IOException {
        // op stays empty when the body is not XML or has no Body element with a child element. The
        // exception is swallowed, and the empty op then gets the Unknown operation fault below.
        String op = "";
        Map<String, String> p = new HashMap<>();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Without namespace awareness, getLocalName returns null for every element. With it,
            // any prefix a client uses, such as v: or soap:, is ignored.
            dbf.setNamespaceAware(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // DefaultHandler ignores recoverable errors and rethrows fatal ones, which stops the
            // parser's default handler from printing them. A fatal error still ends in the empty
            // catch below.
            db.setErrorHandler(new DefaultHandler());
            Element call = child(child(db.parse(ex.getRequestBody()).getDocumentElement(), "Body"), null);
            op = call.getLocalName();
            // Only element children count, so whitespace text between parameters is skipped. A
            // nested parameter contributes its whole trimmed text content, and a repeated name
            // keeps its last value.
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent().trim());
        } catch (Exception ignored) {
        }
        // This maps the SOAP operation to the key under which command stores the state in the
        // vehicle's commands object.
        String kind = op.equals("SubmitImmobilizeCommand") ? "IMMOBILIZE" : op.equals("SubmitSecurityCommand") ? "SECURITY" : null;
        if (kind == null) {
            // Any other operation, including one that could not be parsed, gets HTTP 500 with a
            // soap:Client fault, the status SOAP 1.1 uses for faults.
            reply(ex, 500, XML, envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown operation</faultstring></soap:Fault>"));
            return;
        }
        String result;
        synchronized (this) {
            // command reports a refusal as "FAIL: ..." text instead of throwing, so a refused
            // command still gets an HTTP 200 reply.
            result = command(kind, p);
        }
        // Only & and < are escaped, which is enough for element content. The element names come
        // from the operation, for example SubmitSecurityCommandResponse and
        // SubmitSecurityCommandResult.
        reply(ex, 200, XML, envelope("<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>"
                + result.replace("&", "&amp;").replace("<", "&lt;") + "</" + op + "Result></" + op + "Response>"));
    }

    /**
     * This returns the first element child with a matching local name, or with a null localName
     * the first element child of any name. When there is none it throws, and serveSoap swallows
     * that.
     */
    private static Element child(Node parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        throw new IllegalArgumentException("No element " + localName);
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    /**
     * The length given to sendResponseHeaders is the UTF-8 byte count, not the character count, so
     * replies with non-ASCII text are framed correctly. Closing the body stream ends the exchange.
     */
    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /**
     * An absent method reads as "" and reaches the Unknown method Fail. Each case reads the user
     * id under its own key spelling (UserId, userId, user_id, userid), and the request must use
     * exactly that spelling.
     */
    private JsonObject answer(Map<String, String> f) {
        String method = f.getOrDefault("method", "");
        switch (method) {
            case "getToConnectStatus": return activation(f);
            case "doLogin": return login(f);
            case "doLogout": return logout(f);
            case "changePassword": return changePassword(f);
            case "getDashboardData": return dashboard(f);
            case "getLiveTrackingData": return ok(vehicleRows(user(f, "UserId"), req(f, "status")));
            case "getToolTipData": return tooltip(f);
            case "getCommand": return commands(f);
            case "getPlayBackData": return playback(f);
            case "getTravelSummary": return summaries(f, false);
            case "getStopPageSummary": return summaries(f, true);
            // Both method names give the same per-day report.
            case "getTravelDetailSummary":
            case "getDailyTravelDetail": return daily(f);
            case "getStopPageDetailSummary": return stops(f);
            case "getAlertDashBoardData": return alerts(f);
            case "getDriverVehicleList": return drivers(f);
            // Passing 0 for company and branch means no filter; see vehicles.
            case "getVehicleListByUserId": return vehicleList(user(f, "userId"), 0, 0);
            case "getAllVehicle": return vehicleList(user(f, "user_id"), optInt(f, "company_id"), optInt(f, "group_id"));
            case "getGeoFence": return geofences(f);
            case "getRFIDData": return rfid(f);
            case "setMobilesetting": return setting(f);
            // The answer is a single row holding the user's stored port_info text.
            case "getPortList": return ok(put(new JsonObject(), "PORTINFO", str(user(f, "userid").getAsJsonObject("mobileSettings"), "port_info")));
            case "addPortList": return addPortList(f);
            case "getUserGroups": return userGroups(f);
            // The reseller id must exist before its themes, or on the next line its device models,
            // are listed.
            case "getVTSTheme": return ok(idNames("themes", "resellerId", id(need("resellers", reqInt(f, "reseller_id"), "reseller"))));
            case "getGPSDeviceModel": return ok(idNames("deviceModels", "resellerId", id(need("resellers", reqInt(f, "reseller_id"), "reseller"))));
            case "getCompany": return companies(f);
            case "getGroup": return branches(f, "companyId");
            case "getLocation": return branches(f, "company_id");
            case "getUsers": return users(f);
            case "getGpsDeviceResellerDeviceModelVehicleModel": return choices(f);
            case "getPortSpecification": return portSpecification(f);
            case "getGpsDeviceData": return devices(f);
            case "setAddDeviceData": return addDevice(f);
            case "editGPSDevice": return editDevice(f);
            default: throw new Fail("Unknown method " + method);
        }
    }

    // ---- answers and request fields ----

    private static JsonObject result(String result, String message, JsonArray data) {
        // A null message leaves the key out rather than sending a JSON null. data is always
        // present, even as an empty array.
        JsonObject o = put(new JsonObject(), "result", result);
        if (message != null) o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    private static JsonObject ok(Collection<JsonObject> rows) {
        return result("SUCCESS", null, rows(rows));
    }

    private static JsonObject ok(JsonObject row) {
        return ok(Arrays.asList(row));
    }

    private static JsonArray rows(Collection<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /**
     * A field that is present but blank counts as missing. The value comes back trimmed, so " 5 "
     * reads as "5".
     */
    private static String req(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail("Missing " + key);
        return v.trim();
    }

    /**
     * A number that does not parse becomes a Fail, not an escaped exception. "12a" gives "Invalid
     * key", and a blank value gives "Missing key" from req.
     */
    private static int reqInt(Map<String, String> f, String key) {
        try {
            return Integer.parseInt(req(f, key));
        } catch (NumberFormatException e) {
            throw new Fail("Invalid " + key);
        }
    }

    /** An optional id: 0 when absent or empty. */
    private static int optInt(Map<String, String> f, String key) {
        String v = f.get(key);
        // A blank value gives 0 before reqInt runs, while a present value that is not a number
        // still fails. vehicles treats 0 as "no filter".
        return v == null || v.trim().isEmpty() ? 0 : reqInt(f, key);
    }

    /**
     * A time that does not parse becomes a Fail that names the expected pattern.
     */
    private static long time(Map<String, String> f, String key) {
        try {
            return Tracks.ms(req(f, key));
        } catch (DateTimeParseException e) {
            throw new Fail("Invalid " + key + ", expected dd-MM-yyyy HH:mm:ss");
        }
    }

    /**
     * Both ends are required. Equal ends pass, and the range then covers that single instant.
     */
    private static long[] range(Map<String, String> f) {
        long from = time(f, "fromDate"), to = time(f, "toDate");
        if (from > to) throw new Fail("fromDate is after toDate");
        return new long[]{from, to};
    }

    // ---- data ----

    private static String str(JsonObject o, String key) {
        // An absent key or a JSON null reads as "", and numbers and booleans come back as their
        // text. An object value throws from getAsString.
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        // Unlike str, a missing key throws here, so every record read through num must carry that
        // numeric field.
        return o.get(key).getAsInt();
    }

    private static int id(JsonObject o) {
        return num(o, "id");
    }

    /**
     * Each call builds a fresh list holding the same JsonObject instances as mData. Changing an
     * entry therefore changes the data, but adding to the returned list does not.
     */
    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : mData.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    /**
     * This is a linear scan that returns null when nothing matches, where need fails the request
     * instead.
     */
    private JsonObject byId(String list, int id) {
        for (JsonObject o : list(list)) if (id(o) == id) return o;
        return null;
    }

    /**
     * The message names the kind and the id, for example "Unknown reseller 7".
     */
    private JsonObject need(String list, int id, String what) {
        JsonObject o = byId(list, id);
        if (o == null) throw new Fail("Unknown " + what + " " + id);
        return o;
    }

    /** The first entry whose text field equals value, ignoring case. */
    private JsonObject find(String list, String key, String value) {
        // Because the comparison goes through str, a numeric field can be searched by its text, as
        // command does with the users' id.
        for (JsonObject o : list(list)) if (str(o, key).equalsIgnoreCase(value)) return o;
        return null;
    }

    /**
     * A new id is one more than the highest id present, or 1 for an empty list; ids 1, 4 and 2
     * give 5. The record is appended to the array inside mData itself.
     */
    private JsonObject add(String list, JsonObject o) {
        int max = 0;
        for (JsonObject x : list(list)) max = Math.max(max, id(x));
        o.addProperty("id", max + 1);
        mData.getAsJsonArray(list).add(o);
        return o;
    }

    /**
     * This reads the user id under the key the calling method uses and fails on an id that does
     * not exist.
     */
    private JsonObject user(Map<String, String> f, String key) {
        return need("users", reqInt(f, key), "user");
    }

    /**
     * Each entry whose numeric key equals value becomes an {ID, NAME} row, kept in data order.
     */
    private List<JsonObject> idNames(String list, String key, int value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(list)) if (num(o, key) == value) out.add(put(new JsonObject(), "ID", id(o), "NAME", str(o, "name")));
        return out;
    }

    /** The user's vehicles, narrowed to a company and branch when those are not 0. */
    private List<JsonObject> vehicles(JsonObject user, int companyId, int branchId) {
        // A vehicle belongs to the user when its users array contains the user's id element,
        // compared as JSON values. When a company or branch filter is set, a vehicle without a
        // device is left out.
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : list("vehicles")) {
            JsonObject d = device(v);
            if (v.getAsJsonArray("users").contains(user.get("id"))
                    && (companyId == 0 || d != null && num(d, "companyId") == companyId)
                    && (branchId == 0 || d != null && num(d, "branchId") == branchId)) out.add(v);
        }
        return out;
    }

    /**
     * Only a vehicle the user is listed on is returned. Any other id, even one that exists, fails
     * with the same message.
     */
    private JsonObject visible(JsonObject user, int vehicleId) {
        for (JsonObject v : vehicles(user, 0, 0)) if (id(v) == vehicleId) return v;
        throw new Fail("Vehicle " + vehicleId + " not found for this user");
    }

    /**
     * This returns the first device whose vehicleId matches. A vehicle may have no device, so
     * callers must handle null.
     */
    private JsonObject device(JsonObject vehicle) {
        for (JsonObject d : list("devices")) if (num(d, "vehicleId") == id(vehicle)) return d;
        return null;
    }

    private String imei(JsonObject vehicle) {
        JsonObject d = device(vehicle);
        return d == null ? "" : str(d, "imei");
    }

    /**
     * An unknown modelId makes byId return null, and str then throws.
     */
    private String type(JsonObject vehicle) {
        return str(byId("vehicleModels", num(vehicle, "modelId")), "type");
    }

    /** RUNNING, IDLE or STOP from the last position, INACTIVE when it is over a day old, NODATA without one. */
    private String status(JsonObject vehicle) {
        // The checks run in order: with no last point the result is NODATA, then age over 24 hours
        // gives INACTIVE, even at speed 40. Otherwise any speed above 0 gives RUNNING, speed 0
        // with ignition on gives IDLE, and anything else gives STOP.
        Tracks.P p = mTracks.last(id(vehicle));
        if (p == null) return "NODATA";
        if (System.currentTimeMillis() - p.t > 24 * 3600 * 1000L) return "INACTIVE";
        return p.speed > 0 ? "RUNNING" : p.ign ? "IDLE" : "STOP";
    }

    /** Port states: ignition from the last position, the others as the vehicle's data has them. */
    private static Map<String, String> ports(JsonObject vehicle, Tracks.P p) {
        // A LinkedHashMap keeps IGNITION first, then the vehicle's own ports in their data order.
        // A stored port named IGNITION overwrites the computed value but keeps first place.
        Map<String, String> out = new LinkedHashMap<>();
        if (p != null) out.put("IGNITION", p.ign ? "ON" : "OFF");
        for (Map.Entry<String, JsonElement> e : vehicle.getAsJsonObject("ports").entrySet()) out.put(e.getKey(), e.getValue().getAsString());
        return out;
    }

    /**
     * The identity fields are written into o in place and o is returned. COMPANY is "" when the
     * vehicle has no device.
     */
    private JsonObject describe(JsonObject o, JsonObject vehicle) {
        JsonObject d = device(vehicle);
        return put(o, "VEHICLE_ID", id(vehicle), "VEHICLE_NUMBER", str(vehicle, "number"), "VEHICLE_TYPE", type(vehicle),
                "COMPANY", d == null ? "" : str(byId("companies", num(d, "companyId")), "name"));
    }

    /** Alerts of the given vehicles (or of one of them when vehicleId is not 0) inside [from, to], newest first. */
    private List<JsonObject> alertsOf(List<JsonObject> vehicles, long from, long to, int vehicleId) {
        // The id elements of the chosen vehicles are collected first. An alert is kept when its
        // vehicleId element is among them and its time lies in [from, to], both ends included.
        List<JsonElement> ids = new ArrayList<>();
        for (JsonObject v : vehicles) if (vehicleId == 0 || id(v) == vehicleId) ids.add(v.get("id"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : list("alerts")) {
            long t = Tracks.ms(str(a, "time"));
            if (ids.contains(a.get("vehicleId")) && t >= from && t <= to) out.add(a);
        }
        // Comparing b's time with a's sorts newest first. List.sort is stable, so alerts with
        // equal times keep their data order.
        out.sort((a, b) -> Long.compare(Tracks.ms(str(b, "time")), Tracks.ms(str(a, "time"))));
        return out;
    }

    /**
     * These are one vehicle's alert times, newest first. Passing vehicleId 0 is enough because the
     * list holds only that vehicle.
     */
    private List<Long> alertTimes(JsonObject vehicle, long from, long to) {
        List<Long> out = new ArrayList<>();
        for (JsonObject a : alertsOf(Arrays.asList(vehicle), from, to, 0)) out.add(Tracks.ms(str(a, "time")));
        return out;
    }

    /**
     * This is the start of the day in the server's default zone. On a day that begins inside a
     * daylight-saving gap, atStartOfDay gives the first valid time instead of 00:00.
     */
    private static long startOfDay(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * This uses the same default zone as startOfDay, so the two agree on where days begin and end.
     */
    private static LocalDate day(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    // ---- session ----

    private JsonObject activation(Map<String, String> f) {
        // The activation key is matched against server names ignoring case. SERVERURL is always
        // this server's own base URL, not a value from the data.
        JsonObject s = find("servers", "name", req(f, "activationkey"));
        if (s == null) throw new Fail("Invalid server name");
        return ok(put(new JsonObject(), "SERVERNAME", str(s, "name"), "SERVERURL", baseUrl(), "IPADDRESS", "127.0.0.1", "SENDERID", str(s, "senderId")));
    }

    /** SUCCESS carries a message only when the user's data has a licence warning. */
    private JsonObject login(Map<String, String> f) {
        // User names match ignoring case, while passwords must match exactly.
        JsonObject u = find("users", "userName", req(f, "UserName"));
        if (u == null || !str(u, "password").equals(req(f, "Password"))) throw new Fail("Invalid user name or password");
        // A session is recorded only when MobileIMEI is sent. A later login from the same IMEI
        // replaces the user id, and logout needs this entry.
        if (f.containsKey("MobileIMEI")) mSessions.put(f.get("MobileIMEI"), id(u));
        // The key is stored only when insert_fcm is exactly "true". If FCMKEY is absent, an empty
        // key is stored.
        if ("true".equals(f.get("insert_fcm"))) u.addProperty("fcmKey", f.getOrDefault("FCMKEY", ""));
        JsonObject settings = u.getAsJsonObject("mobileSettings");
        // SCREENINFO carries the user group's screens array as JSON text inside a string field,
        // not as a nested array. The user group and the reseller must exist, or need fails the
        // login.
        JsonObject row = put(new JsonObject(), "USERID", id(u), "USERNAME", str(u, "userName"), "USERTYPE", str(u, "type"),
                "RESELLERID", num(u, "resellerId"), "USERGROUPID", num(u, "userGroupId"),
                "PORTINFO", str(settings, "port_info"), "STARTUPSCREEN", str(settings, "startup_screen"),
                "SCREENINFO", need("userGroups", num(u, "userGroupId"), "user group").getAsJsonArray("screens").toString(),
                "PRIVACYPOLICYURL", str(need("resellers", num(u, "resellerId"), "reseller"), "privacyPolicyUrl"));
        return result("SUCCESS", u.has("licenceMessage") ? str(u, "licenceMessage") : null, rows(Arrays.asList(row)));
    }

    private JsonObject logout(Map<String, String> f) {
        // AppName must be present but is not used. A second logout from the same IMEI fails,
        // because the first one removed the session.
        String imei = req(f, "MobileIMEI");
        req(f, "AppName");
        if (mSessions.remove(imei) == null) throw new Fail("This device is not logged in");
        return result("SUCCESS", "Logged out", new JsonArray());
    }

    private JsonObject changePassword(Map<String, String> f) {
        // The checks run in order: the id must exist, then the user name must match it (ignoring
        // case), then the old password must match exactly.
        JsonObject u = user(f, "user_id");
        if (!str(u, "userName").equalsIgnoreCase(req(f, "user_name"))) throw new Fail("User name does not match");
        if (!str(u, "password").equals(req(f, "old_password"))) throw new Fail("Old password is incorrect");
        String password = req(f, "new_password");
        // req has already trimmed the new password, so only inner spaces are refused; " a b"
        // fails, while "ab " is stored as "ab".
        if (password.contains(" ")) throw new Fail("Space not allowed in password");
        u.addProperty("password", password);
        return result("SUCCESS", "Password changed successfully", new JsonArray());
    }

    // ---- vehicles ----

    /** Without "status" the counts by status (INACTIVE includes NODATA) and today's alerts; with it the vehicles of that status. */
    private JsonObject dashboard(Map<String, String> f) {
        JsonObject u = user(f, "UserId");
        // A status key that is present, even blank, switches to the vehicle list. vehicleRows then
        // fails a blank value as an invalid status.
        if (f.containsKey("status")) return ok(vehicleRows(u, f.get("status")));
        Map<String, Integer> n = new HashMap<>();
        List<JsonObject> vs = vehicles(u, 0, 0);
        // NODATA is counted as INACTIVE, so the four counts add up to TOTAL. For example, RUNNING,
        // NODATA and INACTIVE give RUNNING 1, INACTIVE 2, STOP 0, IDLE 0 and TOTAL 3.
        for (JsonObject v : vs) n.merge(status(v).replace("NODATA", "INACTIVE"), 1, Integer::sum);
        JsonObject o = new JsonObject();
        for (String s : Arrays.asList("RUNNING", "STOP", "IDLE", "INACTIVE")) o.addProperty(s, n.getOrDefault(s, 0));
        // ALERTS counts the alerts of the user's vehicles from today's local midnight up to now.
        return ok(put(o, "TOTAL", vs.size(), "ALERTS", alertsOf(vs, startOfDay(LocalDate.now()), System.currentTimeMillis(), 0).size()));
    }

    /** TOTAL gives every vehicle; INACTIVE also takes those with no data. */
    private List<JsonObject> vehicleRows(JsonObject user, String status) {
        if (!STATUSES.contains(status)) throw new Fail("Invalid status " + status);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : vehicles(user, 0, 0)) {
            String s = status(v);
            // A vehicle is kept when the request is TOTAL, when the request equals the vehicle's
            // own status, or when the request is INACTIVE and the vehicle's status is NODATA.
            if (!status.equals("TOTAL") && !status.equals(s) && !(status.equals("INACTIVE") && s.equals("NODATA"))) continue;
            Tracks.P p = mTracks.last(id(v));
            // Without a last point, the position fields read "--", ANGLE reads "0" and SPEED reads
            // "0 km/h".
            JsonObject o = put(new JsonObject(), "VEHICLE_ID", id(v), "VEHICLE_NUMBER", str(v, "number"), "VEHICLETYPE", type(v),
                    "VEHICLESTATUS", s, "DRIVER_NO", str(v, "driverNumber"), "IMEINO", imei(v),
                    "LOCATION", p == null ? "--" : p.loc, "LAT", p == null ? "--" : String.valueOf(p.lat),
                    "LON", p == null ? "--" : String.valueOf(p.lon), "ANGLE", p == null ? "0" : p.angle,
                    "DATA_RECEIVED_TIME", p == null ? "--" : Tracks.dt(p.t), "SPEED", (p == null ? 0 : p.speed) + " km/h");
            // Port states become top-level keys, with IGNITION first when there is a last point.
            ports(v, p).forEach(o::addProperty);
            if (v.has("battery")) o.addProperty("BATTERYSTATUS", str(v, "battery"));
            // Each stored command adds a key named after its kind, such as IMMOBILIZE, holding the
            // latest action, On or Off.
            for (Map.Entry<String, JsonElement> c : v.getAsJsonObject("commands").entrySet())
                o.addProperty(c.getKey(), str(c.getValue().getAsJsonObject(), "action"));
            out.add(o);
        }
        return out;
    }

    /** The last position with that day's travel so far, the parking time and the immobiliser state. */
    private JsonObject tooltip(Map<String, String> f) {
        JsonObject v = visible(user(f, "userid"), reqInt(f, "vehicleId"));
        Tracks.P p = mTracks.last(id(v));
        // A vehicle with no last point gets SUCCESS with an empty data array, not a FAIL.
        if (p == null) return ok(new ArrayList<>());
        List<Tracks.P> track = mTracks.track(id(v));
        // The walk starts at the final index and steps back over the zero-speed points that end
        // the track, to find where the current stop began. For speeds 30, 0, 0, 0, i stops at 1,
        // and STOPDURATION runs from point 1 to the last point. A moving vehicle does not move i
        // at all.
        int i = track.size() - 1;
        while (p.speed == 0 && i > 0 && track.get(i - 1).speed == 0) i--;
        // Today's travel figures run from midnight of the last point's local day up to the last
        // point, not up to now.
        long dayStart = startOfDay(day(p.t));
        JsonObject today = Tracks.summary(mTracks.range(id(v), dayStart, p.t), dayStart, p.t);
        // When no IMMOBILIZE command is stored, IMMOBILIZE reads Off and IMMOBILIZESTATUS reads
        // SUCCESS.
        JsonObject command = v.getAsJsonObject("commands").getAsJsonObject("IMMOBILIZE");
        JsonObject o = put(new JsonObject(), "VEHICLE_NUMBER", str(v, "number"), "VEHICLETYPE", type(v), "VEHICLESTATUS", status(v),
                "LOCATION", p.loc, "LAT", p.lat, "LON", p.lon, "ANGLE", p.angle, "DATA_RECEIVED_TIME", Tracks.dt(p.t),
                "SPEED", String.valueOf(p.speed), "SPEEDUNIT", "km/h", "STOPDURATION", Tracks.hhmm(p.t - track.get(i).t),
                "TRAVELDISTANCE", str(today, "RUNNINGDISTANCE"), "TRAVELDURATION", str(today, "RUNNINGTIME"), "IMEINO", imei(v),
                "ISIMMOBILIZE", v.get("immobilizer").getAsBoolean() ? "TRUE" : "FALSE",
                "IMMOBILIZE", command == null ? "Off" : str(command, "action"),
                "IMMOBILIZESTATUS", command == null ? "SUCCESS" : str(command, "status"));
        // Here the port keys get a PORT suffix, such as IGNITIONPORT, unlike the keys in
        // vehicleRows.
        ports(v, p).forEach((k, s) -> o.addProperty(k + "PORT", s));
        return ok(o);
    }

    /** One row per command sent to the device's vehicle: its kind with On/Off, and sImmobilizeStatus. */
    private JsonObject commands(Map<String, String> f) {
        // The device is found by IMEI ignoring case, and every command stored on its vehicle is
        // listed. A vehicle with no commands gives an empty SUCCESS.
        JsonObject d = find("devices", "imei", req(f, "imeiNo"));
        if (d == null) throw new Fail("Unknown IMEI");
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, JsonElement> c : need("vehicles", num(d, "vehicleId"), "vehicle").getAsJsonObject("commands").entrySet())
            out.add(put(new JsonObject(), c.getKey(), str(c.getValue().getAsJsonObject(), "action"),
                    "sImmobilizeStatus", str(c.getValue().getAsJsonObject(), "status")));
        return ok(out);
    }

    /** SubmitImmobilizeCommand / SubmitSecurityCommand: records the new state, which getCommand then gives. */
    private String command(String kind, Map<String, String> p) {
        // This returns text instead of throwing Fail, because the SOAP result is a plain string;
        // every refusal starts with "FAIL: ".
        JsonObject d = find("devices", "imei", p.getOrDefault("imeino", ""));
        if (d == null) return "FAIL: unknown IMEI";
        JsonObject v = byId("vehicles", num(d, "vehicleId"));
        String action = p.getOrDefault("action", "");
        // The action is case sensitive, so "on" and "OFF" are refused.
        if (!action.equals("On") && !action.equals("Off")) return "FAIL: action must be On or Off";
        // vehicleid is compared as text, so "007" does not match vehicle 7.
        if (v == null || !String.valueOf(id(v)).equals(p.get("vehicleid"))) return "FAIL: vehicle does not match the IMEI";
        // actionby is matched against each user's numeric id through its text, by find's string
        // comparison.
        JsonObject u = find("users", "id", p.getOrDefault("actionby", ""));
        if (u == null || !vehicles(u, 0, 0).contains(v)) return "FAIL: user may not command this vehicle";
        // Because the checks run in this order, a request that breaks several rules reports only
        // the first one. The immobilizer check comes last and applies to SECURITY as well.
        if (!v.get("immobilizer").getAsBoolean()) return "FAIL: no immobilizer fitted";
        // The new command replaces any earlier one of the same kind, so only the latest per kind
        // is kept; getCommand and the tooltip read it back.
        v.getAsJsonObject("commands").add(kind, put(new JsonObject(), "action", action, "status", "SUCCESS", "by", id(u),
                "from", p.getOrDefault("commandfrom", ""), "time", Tracks.dt(System.currentTimeMillis())));
        return (kind.equals("IMMOBILIZE") ? "Immobilize " : "Security ") + action + " command sent to " + str(v, "number");
    }

    /**
     * Each of the user's vehicles gives one row, and the driver fields are "" where the data has
     * none.
     */
    private JsonObject drivers(Map<String, String> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : vehicles(user(f, "user_id"), 0, 0))
            out.add(put(new JsonObject(), "VEHICLEID", id(v), "VEHICLENO", str(v, "number"),
                    "DRIVERNAME", str(v, "driverName"), "DRIVERNUMBER", str(v, "driverNumber")));
        return ok(out);
    }

    private JsonObject vehicleList(JsonObject user, int companyId, int branchId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : vehicles(user, companyId, branchId))
            out.add(put(describe(new JsonObject(), v), "IMEINO", imei(v), "DRIVERNAME", str(v, "driverName")));
        return ok(out);
    }

    // ---- reports ----

    private JsonObject playback(Map<String, String> f) {
        // The vehicle must belong to the user before its points and alert times in the range are
        // read.
        JsonObject v = visible(user(f, "UserId"), reqInt(f, "vehicleId"));
        long[] r = range(f);
        return ok(Tracks.playback(mTracks.range(id(v), r[0], r[1]), alertTimes(v, r[0], r[1]), r[1]));
    }

    /** One row per vehicle with points in the range: travel figures (and the stop count for stoppage), or only the distance for callFrom KMSummary. */
    private JsonObject summaries(Map<String, String> f, boolean stoppage) {
        JsonObject u = user(f, "userId");
        long[] r = range(f);
        String callFrom = f.get("callFrom");
        // callFrom may be absent or exactly "KMSummary"; any other value fails.
        boolean kms = "KMSummary".equals(callFrom);
        if (callFrom != null && !kms) throw new Fail("Invalid callFrom " + callFrom);
        List<JsonObject> out = new ArrayList<>();
        // The branch filter is read from GroupId in KMSummary mode and from groupId otherwise.
        for (JsonObject v : vehicles(u, optInt(f, "companyId"), optInt(f, kms ? "GroupId" : "groupId"))) {
            List<Tracks.P> ps = mTracks.range(id(v), r[0], r[1]);
            // A vehicle with no points in the range gets no row at all, not a row of zeros.
            if (ps.isEmpty()) continue;
            List<Long> alerts = alertTimes(v, r[0], r[1]);
            JsonObject o = kms ? put(new JsonObject(), "RUNNINGDISTANCE", Tracks.km(Tracks.distance(ps)))
                    : put(Tracks.summary(ps, r[0], r[1]), "ALERT", String.valueOf(alerts.size()));
            // TOTALSTOP is added only for the stoppage report outside KMSummary mode. KMSummary
            // rows carry only RUNNINGDISTANCE plus the identity fields.
            if (stoppage && !kms) o.addProperty("TOTALSTOP", String.valueOf(Tracks.stops(ps, alerts, r[1]).size()));
            out.add(describe(o, v));
        }
        return ok(out);
    }

    /** One row per day of the range that has points. */
    private JsonObject daily(Map<String, String> f) {
        JsonObject v = visible(user(f, "userId"), reqInt(f, "vehicleId"));
        long[] r = range(f);
        List<JsonObject> out = new ArrayList<>();
        // The loop steps through calendar days from fromDate's day to toDate's day, both included.
        for (LocalDate d = day(r[0]); !d.isAfter(day(r[1])); d = d.plusDays(1)) {
            // Each day is clipped to the range and ends one second before the next midnight. From
            // 10:00 on day 1 to 08:00 on day 2 gives day 1 10:00 to 23:59:59, then day 2 00:00 to
            // 08:00.
            long from = Math.max(r[0], startOfDay(d)), to = Math.min(r[1], startOfDay(d.plusDays(1)) - 1000);
            List<Tracks.P> ps = mTracks.range(id(v), from, to);
            if (!ps.isEmpty())
                out.add(describe(put(Tracks.summary(ps, from, to), "DATE", Tracks.DAY.format(d), "ALERT", String.valueOf(alertTimes(v, from, to).size())), v));
        }
        return ok(out);
    }

    private JsonObject stops(Map<String, String> f) {
        JsonObject v = visible(user(f, "userId"), reqInt(f, "vehicleId"));
        long[] r = range(f);
        // Each value of the map that Tracks.stops returns becomes one row, in the map's iteration
        // order.
        return ok(Tracks.stops(mTracks.range(id(v), r[0], r[1]), alertTimes(v, r[0], r[1]), r[1]).values());
    }

    private JsonObject alerts(Map<String, String> f) {
        JsonObject u = user(f, "userId");
        long[] r = range(f);
        int vehicleId = optInt(f, "vehicleId");
        // A vehicleId that is sent must be one of the user's vehicles; otherwise the request fails
        // instead of returning an empty list.
        if (vehicleId != 0) visible(u, vehicleId);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : alertsOf(vehicles(u, 0, 0), r[0], r[1], vehicleId))
            out.add(put(new JsonObject(), "VEHICLENO", str(need("vehicles", num(a, "vehicleId"), "vehicle"), "number"),
                    "ALERTDATE", str(a, "time"), "ALERT", str(a, "alert"), "CATEGORY", str(a, "category"),
                    "LOCATION", str(a, "location"), "LAT", a.get("lat"), "LON", a.get("lon")));
        return ok(out);
    }

    private JsonObject geofences(Map<String, String> f) {
        JsonObject u = user(f, "UserId");
        List<JsonObject> out = new ArrayList<>();
        // Only geofences whose userId equals this user's id are listed.
        for (JsonObject g : list("geofences"))
            if (num(g, "userId") == id(u))
                out.add(put(new JsonObject(), "ID", id(g), "NAME", str(g, "name"), "LAT", g.get("lat"), "LON", g.get("lon"), "RADIUS", g.get("radius")));
        return ok(out);
    }

    private JsonObject rfid(Map<String, String> f) {
        List<JsonObject> vehicles = vehicles(user(f, "UserId"), 0, 0);
        long[] r = range(f);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : list("rfid")) {
            long t = Tracks.ms(str(s, "time"));
            JsonObject v = byId("vehicles", num(s, "vehicleId"));
            // A scan is kept when its time is inside the range and its vehicle is one of the
            // user's. A scan with an unknown vehicle id gets null from byId, which the list never
            // contains.
            if (t >= r[0] && t <= r[1] && vehicles.contains(v))
                out.add(put(new JsonObject(), "VEHICLENO", str(v, "number"), "RFIDNO", str(s, "tag"), "DRIVERNAME", str(s, "driverName"),
                        "DATETIME", str(s, "time"), "LOCATION", str(s, "location")));
        }
        return ok(out);
    }

    // ---- settings ----

    private static String portInfo(String value) {
        if (value == null) throw new Fail("Missing port list");
        // Empty entries pass, so "IGNITION,,GPS" and "" are both accepted; split also drops
        // trailing empty entries.
        for (String s : value.split(",")) if (!s.isEmpty() && !PORTS.contains(s)) throw new Fail("Unknown port " + s);
        return value;
    }

    /** Only settings the user's data already has; port_info must list known ports. */
    private JsonObject setting(Map<String, String> f) {
        JsonObject settings = user(f, "userid").getAsJsonObject("mobileSettings");
        String field = req(f, "field"), value = f.get("value");
        // Only keys already present may be set, so a request cannot add new keys to
        // mobileSettings.
        if (!settings.has(field)) throw new Fail("Unknown setting " + field);
        // The value may be empty but not absent, and only port_info is checked for content.
        if (value == null) throw new Fail("Missing value");
        settings.addProperty(field, field.equals("port_info") ? portInfo(value) : value);
        return result("SUCCESS", "Setting saved", new JsonArray());
    }

    private JsonObject addPortList(Map<String, String> f) {
        // Unlike setting, an absent port_info fails here with "Missing port list" from portInfo.
        user(f, "userid").getAsJsonObject("mobileSettings").addProperty("port_info", portInfo(f.get("port_info")));
        return result("SUCCESS", "Port setting saved", new JsonArray());
    }

    // ---- GPS devices ----

    private JsonObject userGroups(Map<String, String> f) {
        // userId must name an existing user and projectId must be present, but the rows depend
        // only on the reseller.
        user(f, "userId");
        req(f, "projectId");
        return ok(idNames("userGroups", "resellerId", id(need("resellers", reqInt(f, "resellerId"), "reseller"))));
    }

    /** Super admins and resellers get every company of the reseller, other users only their own. */
    private JsonObject companies(Map<String, String> f) {
        JsonObject u = user(f, "userId");
        // The type is lowercased before comparing, so "Super Admin" and "RESELLER" both count.
        String type = str(u, "type").toLowerCase();
        List<JsonObject> out = new ArrayList<>();
        // This reads the ID key that idNames gave each row. For super admins and resellers the ||
        // stops early, so their records need no companyId.
        for (JsonObject c : idNames("companies", "resellerId", id(need("resellers", reqInt(f, "reseller_id"), "reseller"))))
            if (type.equals("super admin") || type.equals("reseller") || num(c, "ID") == num(u, "companyId")) out.add(c);
        return ok(out);
    }

    /** The company's branches (locations). */
    private JsonObject branches(Map<String, String> f, String companyKey) {
        // userId is checked only when it is sent. getGroup reads the company from companyId and
        // getLocation from company_id.
        if (f.containsKey("userId")) user(f, "userId");
        return ok(idNames("branches", "companyId", id(need("companies", reqInt(f, companyKey), "company"))));
    }

    private JsonObject users(Map<String, String> f) {
        int reseller = id(need("resellers", reqInt(f, "reseller_id"), "reseller"));
        int company = id(need("companies", reqInt(f, "company_id"), "company"));
        int branch = id(need("branches", reqInt(f, "branch_id"), "branch"));
        List<JsonObject> out = new ArrayList<>();
        // All three ids must exist, and a user is listed only when its reseller, company and
        // branch all match.
        for (JsonObject u : list("users"))
            if (num(u, "resellerId") == reseller && num(u, "companyId") == company && num(u, "branchId") == branch)
                out.add(put(new JsonObject(), "ID", id(u), "NAME", str(u, "userName")));
        return ok(out);
    }

    /** One row: the resellers the user may pick (all for a super admin), and the reseller's device and vehicle models. */
    private JsonObject choices(Map<String, String> f) {
        JsonObject u = user(f, "user_id");
        int reseller = id(need("resellers", reqInt(f, "reseller_id"), "reseller"));
        List<JsonObject> resellers = new ArrayList<>();
        // A super admin (type compared ignoring case) gets every reseller; any other user gets
        // only their own, whatever reseller_id is.
        for (JsonObject r : list("resellers"))
            if (str(u, "type").equalsIgnoreCase("super admin") || id(r) == num(u, "resellerId"))
                resellers.add(put(new JsonObject(), "ID", id(r), "NAME", str(r, "name")));
        // The answer is one row holding three nested arrays, not one row per item.
        return ok(put(new JsonObject(), "RESELLER", rows(resellers), "DEVICEMODEL", rows(idNames("deviceModels", "resellerId", reseller)),
                "VEHICLEMODEL", rows(idNames("vehicleModels", "resellerId", reseller))));
    }

    /** One row per port property that the model has ports of its category for, with those ports. */
    private JsonObject portSpecification(Map<String, String> f) {
        JsonObject model = need("deviceModels", reqInt(f, "device_model_id"), "device model");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject property : list("portProperties")) {
            List<JsonObject> ports = new ArrayList<>();
            // A port belongs to a property when its category text equals the property's category.
            for (JsonElement e : model.getAsJsonArray("ports"))
                if (str(e.getAsJsonObject(), "category").equals(str(property, "category")))
                    ports.add(put(new JsonObject(), "ID", str(e.getAsJsonObject(), "id"), "NAME", str(e.getAsJsonObject(), "name")));
            // Properties for which the model has no port are left out, and the rest keep their
            // data order.
            if (!ports.isEmpty())
                out.add(put(new JsonObject(), "PROPERTYID", id(property), "PROPERTYNAME", str(property, "name"),
                        "PROPERTYCATEGORY", str(property, "category"), "PORTS", rows(ports)));
        }
        return ok(out);
    }

    /** Keys as model.GpsDeviceItem's fields, plus what editing needs. */
    private JsonObject deviceRow(JsonObject d) {
        JsonObject v = need("vehicles", num(d, "vehicleId"), "vehicle");
        JsonObject model = need("deviceModels", num(d, "modelId"), "device model");
        // status is the active flag as text, totalPort is the model's port count, and portData is
        // the stored ports array as JSON text. An unknown vehicle, model, company or branch fails
        // the request.
        return put(new JsonObject(), "gpsDeviceId", id(d), "deviceName", str(d, "name"), "vehicleId", id(v), "vehicleNo", str(v, "number"),
                "vehicleName", str(byId("vehicleModels", num(v, "modelId")), "name"), "status", String.valueOf(d.get("active").getAsBoolean()),
                "simNumber", str(d, "sim"), "imeiNumber", str(d, "imei"), "createdDate", str(d, "created"),
                "activationDate", str(d, "activated"), "expiryDate", str(d, "expiry"),
                "totalPort", String.valueOf(model.getAsJsonArray("ports").size()), "resellerId", num(d, "resellerId"),
                "companyId", num(d, "companyId"), "company", str(need("companies", num(d, "companyId"), "company"), "name"),
                "locationId", num(d, "branchId"), "location", str(need("branches", num(d, "branchId"), "branch"), "name"),
                "deviceModelId", id(model), "deviceModel", str(model, "name"), "portData", d.getAsJsonArray("ports").toString());
    }

    private JsonObject devices(Map<String, String> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : vehicles(user(f, "user_id"), 0, 0)) {
            JsonObject d = device(v);
            // Vehicles without a device are skipped.
            if (d != null) out.add(deviceRow(d));
        }
        return ok(out);
    }

    /** A JSON array of {propertyId, devicePortSpeciId}, as PortAllocationItem serializes; entries without a port are left out. */
    private JsonArray portData(String text, JsonObject model) {
        JsonArray out = new JsonArray();
        // Blank or absent text means no ports.
        if (text == null || text.trim().isEmpty()) return out;
        try {
            for (JsonElement e : new Gson().fromJson(text, JsonArray.class)) {
                JsonObject o = e.getAsJsonObject();
                // Entries with no port, or a null port, are dropped. Every other entry must name a
                // port id of the model and a port property that exists.
                if (!o.has("devicePortSpeciId") || o.get("devicePortSpeciId").isJsonNull()) continue;
                String port = o.get("devicePortSpeciId").getAsString();
                boolean found = false;
                // Port ids are compared as text, so a request value of 5 matches a stored id of 5
                // whether either side holds it as a number or as a string.
                for (JsonElement p : model.getAsJsonArray("ports")) found |= str(p.getAsJsonObject(), "id").equals(port);
                if (!found) throw new Fail("Port " + port + " is not a port of " + str(model, "name"));
                out.add(put(new JsonObject(), "propertyId", id(need("portProperties", o.get("propertyId").getAsInt(), "port property")),
                        "devicePortSpeciId", port));
            }
        } catch (Fail e) {
            // A Fail is rethrown unchanged so its message survives. Any other runtime error, from
            // malformed JSON or a wrong element type, becomes "Invalid port data".
            throw e;
        } catch (RuntimeException e) {
            throw new Fail("Invalid port data");
        }
        return out;
    }

    private String newImei(Map<String, String> f, String key, JsonObject except) {
        String imei = req(f, key);
        // In Java, \d matches only the ASCII digits 0 to 9 by default, so the IMEI must be exactly
        // 15 of them.
        if (!imei.matches("\\d{15}")) throw new Fail("IMEI must be 15 digits");
        JsonObject other = find("devices", "imei", imei);
        // The device being edited may keep its own IMEI. The != test compares identity, which
        // works because find and need both hand back the stored objects themselves.
        if (other != null && other != except) throw new Fail("IMEI " + imei + " already exists");
        return imei;
    }

    /** Adds a vehicle and its device, and a new company, branch or user where its id is 0. Everything is checked before anything is added. */
    private JsonObject addDevice(Map<String, String> f) {
        // The user named by UserName must exist and is also put on the new vehicle.
        JsonObject adder = find("users", "userName", req(f, "UserName"));
        if (adder == null) throw new Fail("Unknown user " + f.get("UserName"));
        int reseller = id(need("resellers", reqInt(f, "resellerId"), "reseller"));
        // companyId 0 means a new company made from companyName; any other id must exist and
        // belong to the reseller.
        JsonObject company = reqInt(f, "companyId") == 0 ? null : need("companies", reqInt(f, "companyId"), "company");
        if (company != null && num(company, "resellerId") != reseller) throw new Fail("Company is not of this reseller");
        String companyName = company == null ? req(f, "companyName") : null;
        JsonObject branch = reqInt(f, "branchId") == 0 ? null : need("branches", reqInt(f, "branchId"), "branch");
        // An existing branch needs an existing company that owns it, so companyId 0 with branchId
        // 3 fails and a new company always gets a new branch.
        if (branch != null && (company == null || num(branch, "companyId") != id(company))) throw new Fail("Branch is not of this company");
        String branchName = branch == null ? req(f, "branchName") : null;
        JsonObject owner = reqInt(f, "UserId") == 0 ? null : need("users", reqInt(f, "UserId"), "user");
        // UserId 0 means a new owner. Its login id must be unused, and its password, mobile
        // number, theme and user group are checked now, although the user is only added further
        // down.
        if (owner == null) {
            if (find("users", "userName", req(f, "LoginId")) != null) throw new Fail("Login id " + f.get("LoginId") + " already exists");
            req(f, "Pwd");
            req(f, "MobileNumber");
            need("themes", reqInt(f, "ThemeId"), "theme");
            need("userGroups", reqInt(f, "UserGroupId"), "user group");
        }
        String number = req(f, "VehicleNumber");
        // Vehicle numbers are compared without spaces and ignoring case, so "ab 12" clashes with
        // "AB12".
        for (JsonObject v : list("vehicles"))
            if (str(v, "number").replace(" ", "").equalsIgnoreCase(number.replace(" ", ""))) throw new Fail("Vehicle " + number + " already exists");
        int vehicleModel = id(need("vehicleModels", reqInt(f, "VehicleModelId"), "vehicle model"));
        String sim = req(f, "SimNumber"), imei = newImei(f, "ImeiNo", null);
        JsonObject model = need("deviceModels", reqInt(f, "DeviceModelId"), "device model");
        // ExpiryDate is optional; when given it must parse with Tracks.DAY, and the text is stored
        // as sent.
        String expiry = f.getOrDefault("ExpiryDate", "").trim();
        try {
            if (!expiry.isEmpty()) Tracks.DAY.parse(expiry);
        } catch (DateTimeParseException e) {
            throw new Fail("Invalid ExpiryDate, expected dd-MM-yyyy");
        }
        JsonArray ports = portData(f.get("portdata"), model);

        // The adds follow a fixed order because each needs an id made by the one before: company,
        // then branch, then owner, then vehicle, then device.
        if (company == null) company = add("companies", put(new JsonObject(), "name", companyName, "resellerId", reseller));
        if (branch == null) branch = add("branches", put(new JsonObject(), "name", branchName, "companyId", id(company)));
        if (owner == null)
            owner = add("users", put(new JsonObject(), "userName", req(f, "LoginId"), "password", req(f, "Pwd"), "type", "User",
                    "mobile", req(f, "MobileNumber"), "resellerId", reseller, "companyId", id(company), "branchId", id(branch),
                    "themeId", reqInt(f, "ThemeId"), "userGroupId", reqInt(f, "UserGroupId"),
                    "mobileSettings", put(new JsonObject(), "port_info", "IGNITION,POWER,GPS", "startup_screen", "1243")));
        JsonArray users = new JsonArray();
        users.add(owner.get("id"));
        // The adder is listed second unless they are the owner, so both see the vehicle through
        // vehicles() without a duplicate id.
        if (id(adder) != id(owner)) users.add(adder.get("id"));
        // The vehicle starts with no driver, ports, commands or positions, and with no
        // immobilizer, so command refuses it.
        JsonObject v = add("vehicles", put(new JsonObject(), "number", number, "modelId", vehicleModel, "driverName", "", "driverNumber", "",
                "users", users, "ports", new JsonObject(), "immobilizer", false, "commands", new JsonObject(), "positions", new JsonArray()));
        // created and activated are set to today's date in the server's zone, written with
        // Tracks.DAY.
        String today = Tracks.DAY.format(LocalDate.now());
        JsonObject d = add("devices", put(new JsonObject(), "name", number, "imei", imei, "sim", sim, "modelId", id(model),
                "vehicleId", id(v), "resellerId", reseller, "companyId", id(company), "branchId", id(branch),
                "created", today, "activated", today, "expiry", expiry, "active", true, "ports", ports));
        return result("SUCCESS", "Device added successfully", rows(Arrays.asList(deviceRow(d))));
    }

    /** Changes a device of one of the user's vehicles. */
    private JsonObject editDevice(Map<String, String> f) {
        JsonObject u = user(f, "userId");
        if (!str(u, "userName").equalsIgnoreCase(req(f, "userName"))) throw new Fail("User name does not match");
        JsonObject d = need("devices", reqInt(f, "gpsDeviceId"), "GPS device");
        // Both the device's current vehicle and, further down, the requested vehicleId must belong
        // to the user.
        visible(u, num(d, "vehicleId"));
        int reseller = id(need("resellers", reqInt(f, "resellerId"), "reseller"));
        JsonObject company = need("companies", reqInt(f, "companyId"), "company");
        JsonObject branch = need("branches", reqInt(f, "locationId"), "location");
        if (num(company, "resellerId") != reseller || num(branch, "companyId") != id(company)) throw new Fail("Company or location does not match");
        // Passing d as the exception lets the device keep its current IMEI without counting as a
        // clash.
        String name = req(f, "deviceName"), sim = req(f, "simNumber"), imei = newImei(f, "imeiNo", d);
        JsonObject model = need("deviceModels", reqInt(f, "deviceModelId"), "device model");
        int vehicle = id(visible(u, reqInt(f, "vehicleId")));
        // Java evaluates every argument first, so portData's checks run before put changes any
        // field of d.
        put(d, "ports", portData(f.get("port_data"), model), "name", name, "sim", sim, "imei", imei, "modelId", id(model),
                "vehicleId", vehicle, "resellerId", reseller, "companyId", id(company), "branchId", id(branch));
        return result("SUCCESS", "Device updated successfully", rows(Arrays.asList(deviceRow(d))));
    }
}
