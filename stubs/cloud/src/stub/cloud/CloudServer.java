/*
 * Runs a local HTTP server whose in-memory State answers every request. start() discards any
 * running server, fills a new State from the seed JSON and sends every path to handle(). handle()
 * parses the request into a Req, runs State.call while holding the State's monitor, then returns a
 * Raw picture or page as-is or wraps any other result, or an ApiError code, in the envelope.
 * announce, report and tokens lock the same State, so hooks and app requests never interleave. A
 * report that changes scode or F runs the bound users' rules, which can switch other devices
 * through their rule actions.
 */
package stub.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the smart-home cloud. It replaces the vendor backend that the app reaches through
 * Retrofit (Api/API_Interface), and the hosts the app loads device pictures, avatars and the
 * sign-up page from. It is a plain local server, not the real service: state lives in memory,
 * starts from a seed file (stubs/cloud/seed.json) and is changed by the requests the app makes.
 *
 * Every API answer is HTTP 200 with {"resCode":"200","resMessage":"...","resData":...}; errors
 * use other resCode strings. All scalar values are JSON strings (or booleans where the app reads
 * booleans), because the app round-trips bodies through Gson, which turns numbers into doubles.
 *
 * Run:   java stubs/cloud/src/stub/cloud/CloudServer.java [port] [seedfile]   (port 0 = free port)
 * In-process: CloudServer.start(port, seedPath) returns the bound port; CloudServer.stop().
 * Device stand-in hooks: POST /stub/announce?device_id=...  and  POST /stub/report?device_id=...
 * (or the static announce(...) / report(...) methods).
 * The same server also stands in for the picture and page hosts: device pictures under pic/device/
 * and pic/default/, avatars under pic/user/, the sign-up page at site/register, the terms, about
 * and instructions pages under site/, and the video guides' player at embed/<id> (setting youtube.url).
 */
public class CloudServer {

    private static HttpServer server;
    private static ExecutorService executor;
    private static State state;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int bound = start(port, args.length > 1 ? args[1] : null);
        System.out.println("cloud stand-in listening on " + bound);
    }

    /** Starts (or restarts) the server on 127.0.0.1; port 0 picks a free port. seedPath may be null. */
    public static synchronized int start(int port, String seedPath) throws IOException {
        stop();
        State s = new State();
        Path seed = findSeed(seedPath);
        if (seed != null) s.load(Json.obj(Json.parse(Files.readString(seed, StandardCharsets.UTF_8))));
        else System.err.println("cloud stand-in: no seed file found, starting empty");
        state = s;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", CloudServer::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Port of the running server, or -1. */
    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** A device finished provisioning and reached the cloud; smart/user/isPairing may now bind it. */
    public static void announce(String deviceId) {
        announce(deviceId, new HashMap<>());
    }

    /** As announce(id); info may carry title, version, features, mac_address. */
    public static void announce(String deviceId, Map<String, String> info) {
        State s = state;
        synchronized (s) {
            s.announce(deviceId, info);
        }
    }

    /**
     * A device pushes readings: scode (ON/OFF alarm state), F (packed temperature), battery,
     * is_lost, L (first plug 0/1), or any other deviceFeverData key. Returns false for an unknown id.
     */
    public static boolean report(String deviceId, Map<String, String> values) {
        State s = state;
        synchronized (s) {
            return s.report(deviceId, values);
        }
    }

    /** The push tokens the app has registered for a user (login, updateToken), in order. */
    public static List<String> tokens(String userId) {
        State s = state;
        synchronized (s) {
            return new ArrayList<>(s.users.get(userId).tokens);
        }
    }

    private static Path findSeed(String seedPath) {
        if (seedPath != null) return Path.of(seedPath);
        for (String c : new String[]{"stubs/cloud/seed.json", "seed.json", "../../../seed.json"}) {
            if (Files.isRegularFile(Path.of(c))) return Path.of(c);
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // HTTP plumbing
    // ------------------------------------------------------------------------------------------

    /** A non-200 answer: resCode and resMessage. */
    static class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A non-envelope answer (picture, HTML page). */
    static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** One request: path without leading '/', query and form fields merged, and uploaded parts. */
    static class Req {
        String method;
        String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(v.size() - 1);
        }

        /** Values of name[] (repeated pairs) or name, never null. */
        List<String> list(String name) {
            List<String> v = params.get(name + "[]");
            if (v == null) v = params.get(name);
            return v == null ? new ArrayList<>() : v;
        }

        /** A comma separated field as a list of trimmed, non-empty items. */
        List<String> csv(String name) {
            List<String> out = new ArrayList<>();
            String v = get(name);
            if (v != null) for (String s : v.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
            return out;
        }

        String need(String name) {
            String v = get(name);
            if (v == null || v.isEmpty()) throw new ApiError("422", "missing field " + name);
            return v;
        }

        void add(String k, String v) {
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }

        void parseUrlEncoded(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        void parseMultipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) break;
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                String name = headerParam(headers, "name");
                if (name != null) {
                    if (headerParam(headers, "filename") != null) files.put(name, content);
                    else add(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String headerParam(String headers, String key) {
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition")) continue;
                for (String part : line.split(";")) {
                    String p = part.trim();
                    if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pat, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
                return i;
            }
            return -1;
        }

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath();
            p = URLDecoder.decode(p, StandardCharsets.UTF_8);
            while (p.startsWith("/")) p = p.substring(1);
            while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
            r.path = p;
            r.parseUrlEncoded(ex.getRequestURI().getRawQuery());
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            ct = ct == null ? "" : ct;
            if (ct.toLowerCase().startsWith("multipart/")) {
                int b = ct.indexOf("boundary=");
                if (b >= 0) r.parseMultipart(body, ct.substring(b + 9).replace("\"", "").split(";")[0].trim());
            } else if (body.length > 0) {
                r.parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
            return r;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String code = "200";
        String message = "OK";
        Object data = new LinkedHashMap<String, Object>();
        try {
            Req r = Req.read(ex);
            State s = state;
            Object out;
            synchronized (s) {
                out = s.call(r);
            }
            if (out instanceof Raw) {
                Raw raw = (Raw) out;
                ex.getResponseHeaders().set("Content-Type", raw.type);
                send(ex, raw.body);
                return;
            }
            data = out;
        } catch (ApiError e) {
            code = e.code;
            message = e.getMessage();
        } catch (IllegalArgumentException e) {
            code = "422";
            message = "bad value: " + e.getMessage();
        } catch (Exception e) {
            code = "500";
            message = "internal error: " + e;
            e.printStackTrace();
        }
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("resCode", code);
        env.put("resMessage", message);
        env.put("resData", code.equals("200") ? data : new LinkedHashMap<String, Object>());
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, Json.write(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ------------------------------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------------------------------

    static class User {
        String id, email, password, nickname, mode = "ALERT", activationToken;
        boolean activated;
        final Set<String> tokens = new LinkedHashSet<>();
        byte[] avatar;
        int avatarVersion;
        long lastResetMillis;
    }

    static class Device {
        String id, code, title, version = "6E", features, mac, battery = "normal", scode = "OFF",
                noticeMode = "ALERT", localAlarm = "DISABLE", sensitivity = "0", notInAlert = "", time;
        boolean dst, lost, enabled = true;
        byte[] pic;
        int picVersion;
        final Map<String, Object> fever = new LinkedHashMap<>();
        /** Sub-devices (plugs) keyed "00", "01"...: L, TIMERS, TIMERS_ONOFF. */
        final Map<String, Map<String, Object>> subs = new LinkedHashMap<>();
        /** Load of each plug when on, in tenths of an ampere (two hex digits). */
        final Map<String, Integer> loads = new HashMap<>();
        final Map<String, List<String>> readings = new HashMap<>();
        final List<Map<String, Object>> history = new ArrayList<>();
    }

    static class Binding {
        String udid, userId, deviceId, title, roomId, scene1, scene2;
        int seq;
        boolean master, change;
        final Map<String, Map<String, String>> userData = new HashMap<>();
    }

    static class Group {
        String id, userId, name, thumbnail, thumbnailTime;
        int seq;
    }

    static class Room {
        String id, groupId, name, type, thumbnail, thumbnailTime, notificationMode;
        int seq;
    }

    static class Scene {
        String id, userId, name, icon;
        int seq;
    }

    /** A scene action or a rule action: ownerId is the scene id or the rule id. */
    static class Action {
        String id, ownerId, udid, actions;
    }

    static class Rule {
        String id, userId, name, effectiveTime;
        boolean enabled;
    }

    static class Unit {
        String id, ruleId, udid, unitKey, userId, above, below;
    }

    static class Share {
        String fromUser, toUser, deviceId;
    }

    static class Camera {
        String mac, deviceId, productCode, customerCode;
    }

    static final int MAX_RULE_UNITS = 5;
    static final int MAX_RULE_ACTIONS = 10;
    static final Set<String> MODES = Set.of("ALERT", "SAFE", "SILENT", "OFF");
    static final Set<String> UNIT_KEYS = Set.of("CHANGED", "CHANGED_FROM_OPEN_TO_CLOSE", "CHANGED_FROM_CLOSE_TO_OPEN",
            "OVER_LIMIT", "BELOW_LIMIT", "OUT_LIMIT");

    static class State {
        final Map<String, User> users = new LinkedHashMap<>();
        /** Keyed by upper-case device id. */
        final Map<String, Device> devices = new LinkedHashMap<>();
        final Map<String, Binding> bindings = new LinkedHashMap<>();
        final Map<String, Group> groups = new LinkedHashMap<>();
        final Map<String, Room> rooms = new LinkedHashMap<>();
        final Map<String, Scene> scenes = new LinkedHashMap<>();
        final Map<String, Action> sceneActions = new LinkedHashMap<>();
        final Map<String, Rule> rules = new LinkedHashMap<>();
        final Map<String, Unit> units = new LinkedHashMap<>();
        final Map<String, Action> ruleActions = new LinkedHashMap<>();
        final List<Share> shares = new ArrayList<>();
        final Map<String, Camera> cameras = new LinkedHashMap<>();
        /** Devices that reached the cloud after provisioning and wait for isPairing; upper-case ids. */
        final Map<String, Map<String, String>> waiting = new LinkedHashMap<>();
        String appInterval = "30";
        String appMinVersion = "1.0.0";
        int nextId = 5000;

        String newId() {
            return String.valueOf(nextId++);
        }

        /** Ids of scenes, rules and their parts are long hex strings, as the app reads stable list ids from their
         *  first 8 to 10 and last 8 digits: distinct in the first 10, the counter (below 0x7FFFFFFF) in the last 8. */
        String newHexId() {
            long n = nextId++;
            return String.format("%010x%014x%08x", (n * 0x9E3779B1L) & 0xFFFFFFFFFFL, 0, n);
        }

        void seen(String id) {
            try {
                nextId = Math.max(nextId, Integer.parseInt(id) + 1);
            } catch (NumberFormatException ignored) {
            }
        }

        static String now() {
            return String.valueOf(System.currentTimeMillis() / 1000);
        }

        // ---------------------------------------------------------------- seed

        void load(Map<String, Object> seed) {
            Map<String, Object> settings = Json.obj(seed.get("settings"));
            if (settings.get("appinterval") != null) appInterval = str(settings.get("appinterval"));
            if (settings.get("app_min_version") != null) appMinVersion = str(settings.get("app_min_version"));
            for (Object o : Json.arr(seed.get("users"))) {
                Map<String, Object> m = Json.obj(o);
                User u = new User();
                u.id = str(m.get("userId"));
                seen(u.id);
                u.email = str(m.get("email")).toLowerCase();
                u.password = str(m.get("password"));
                u.nickname = m.get("nickname") == null ? u.email : str(m.get("nickname"));
                if (m.get("mode") != null) u.mode = str(m.get("mode"));
                u.activated = Boolean.TRUE.equals(m.get("activated"));
                if (!u.activated) u.activationToken = newToken(u);
                users.put(u.id, u);
            }
            for (Object o : Json.arr(seed.get("place_groups"))) {
                Map<String, Object> m = Json.obj(o);
                Group g = new Group();
                g.id = str(m.get("id"));
                seen(g.id);
                g.userId = str(m.get("userId"));
                g.name = str(m.get("name"));
                g.seq = nextSeq(groups.values().stream().filter(x -> x.userId.equals(g.userId)).mapToInt(x -> x.seq));
                groups.put(g.id, g);
                for (Object ro : Json.arr(m.get("rooms"))) {
                    Map<String, Object> rm = Json.obj(ro);
                    Room r = new Room();
                    r.id = str(rm.get("id"));
                    seen(r.id);
                    r.groupId = g.id;
                    r.name = str(rm.get("name"));
                    r.type = rm.get("type") == null ? "0" : str(rm.get("type"));
                    r.notificationMode = rm.get("notification_mode") == null ? "0" : str(rm.get("notification_mode"));
                    r.seq = nextSeq(rooms.values().stream().filter(x -> x.groupId.equals(g.id)).mapToInt(x -> x.seq));
                    rooms.put(r.id, r);
                }
            }
            for (Object o : Json.arr(seed.get("devices"))) {
                Map<String, Object> m = Json.obj(o);
                Device d = seedDevice(m);
                if (m.get("owner") != null) {
                    Binding b = bind(str(m.get("owner")), d, true);
                    if (m.get("room") != null) b.roomId = str(m.get("room"));
                }
            }
            for (Object o : Json.arr(seed.get("waiting"))) {
                Map<String, Object> m = Json.obj(o);
                Map<String, String> info = new HashMap<>();
                for (Map.Entry<String, Object> e : m.entrySet())
                    if (e.getValue() instanceof String) info.put(e.getKey(), (String) e.getValue());
                announce(str(m.get("id")), info);
            }
            for (Object o : Json.arr(seed.get("cameras"))) {
                Map<String, Object> m = Json.obj(o);
                Camera c = new Camera();
                c.mac = str(m.get("mac_address"));
                c.deviceId = str(m.get("id"));
                c.productCode = c.deviceId.substring(5, 7);
                c.customerCode = str(m.get("customer_code"));
                cameras.put(c.mac.toUpperCase(), c);
            }
        }

        Device seedDevice(Map<String, Object> m) {
            Map<String, String> info = new HashMap<>();
            for (String k : new String[]{"title", "version", "features", "mac_address"})
                if (m.get(k) != null) info.put(k, str(m.get(k)));
            Device d = newDevice(str(m.get("id")), info);
            if (m.get("battery") != null) d.battery = str(m.get("battery"));
            if (m.get("scode") != null) d.scode = str(m.get("scode"));
            if (m.get("notice_mode") != null) d.noticeMode = str(m.get("notice_mode"));
            if (m.get("localalarm") != null) d.localAlarm = str(m.get("localalarm"));
            if (m.get("sensitivity") != null) setSensitivity(d, Integer.parseInt(str(m.get("sensitivity"))));
            if (m.get("not_in_alert") != null) d.notInAlert = str(m.get("not_in_alert"));
            if (m.get("dst") != null) d.dst = Boolean.TRUE.equals(m.get("dst"));
            if (m.get("timezone") != null) d.fever.put("timezone", str(m.get("timezone")));
            Map<String, Object> fever = Json.obj(m.get("deviceFeverData"));
            for (Map.Entry<String, Object> e : fever.entrySet()) d.fever.put(e.getKey(), e.getValue());
            List<Object> plugs = Json.arr(m.get("plugs"));
            for (int i = 0; i < plugs.size() && i < d.subs.size(); i++) {
                Map<String, Object> p = Json.obj(plugs.get(i));
                String key = String.format("%02d", i);
                if (p.get("load") != null) d.loads.put(key, Integer.parseInt(str(p.get("load")), 16));
                if (p.get("L") != null) setPlug(d, key, !str(p.get("L")).equals("0"), false);
            }
            for (Object h : Json.arr(m.get("history"))) {
                Map<String, Object> hm = Json.obj(h);
                addHistory(d, str(hm.get("status")), str(hm.get("time")));
            }
            return d;
        }

        // ---------------------------------------------------------------- devices

        static String deviceType(String code) {
            switch (code) {
                case "11": case "90": case "91": case "92": case "93": case "94": case "95": case "96": case "97":
                case "98": case "99": case "51": case "52": case "53": case "54": case "55": case "56":
                    return "socket";
                case "22": case "21": case "24": case "25": case "26": case "27": case "28": case "29":
                    return "light";
                case "30": case "31": case "32": case "33": case "34": case "35": case "36": case "37":
                case "38": case "39":
                    return "camera";
                default:
                    return "sensor";
            }
        }

        static String family(String code) {
            switch (deviceType(code)) {
                case "socket": return "WP";
                case "light": return "WL";
                case "camera": return "CAM";
                default: return "WT";
            }
        }

        /** Default feature word: bits 29-31 plug count, 26-28 sensitivity levels, 0 buzzer, 1 current sensor, 2 timer. */
        static String defaultFeatures(String code) {
            switch (deviceType(code)) {
                case "socket": return "20000006";
                case "light": return "20000004";
                case "camera": return "00000000";
                default: return code.equals("04") || code.equals("10") ? "0C000001" : "00000001";
            }
        }

        Device newDevice(String id, Map<String, String> info) {
            if (id == null || id.length() != 15) throw new ApiError("403", "device id must have 15 characters");
            Device d = new Device();
            d.id = id;
            d.code = id.substring(5, 7);
            d.title = info.getOrDefault("title", family(d.code) + d.code + " " + id.substring(id.length() - 4));
            d.version = info.getOrDefault("version", "6E");
            d.features = info.getOrDefault("features", defaultFeatures(d.code));
            d.mac = info.getOrDefault("mac_address", id);
            d.time = now();
            d.fever.put("3", "C0");
            d.fever.put("Y", "1");
            d.fever.put("ts", now());
            d.fever.put("timezone", "0");
            d.fever.put("S", d.sensitivity);
            switch (d.code) {
                case "08": d.fever.put("F", "650255"); break;
                case "14": d.fever.put("F", "2550065"); break;
                case "18": d.fever.put("F", "650065"); break;
                default: break;
            }
            if (deviceType(d.code).equals("light")) {
                d.fever.put("color_r", "255");
                d.fever.put("color_g", "255");
                d.fever.put("color_b", "255");
                d.fever.put("color_brightness", "100");
                d.fever.put("color_kelvin", "4000");
            }
            int plugs = 0;
            try {
                plugs = (int) ((Long.parseLong(d.features, 16) >> 29) & 7);
            } catch (NumberFormatException ignored) {
            }
            for (int i = 0; i < plugs; i++) {
                Map<String, Object> sub = new LinkedHashMap<>();
                sub.put("L", "0");
                List<Object> timers = new ArrayList<>();
                for (int t = 0; t < 4; t++) timers.add(String.format("%02X00FFFFFFFF", t));
                sub.put("TIMERS", timers);
                sub.put("TIMERS_ONOFF", false);
                d.subs.put(String.format("%02d", i), sub);
                d.loads.put(String.format("%02d", i), 10);
            }
            if (plugs > 0) d.fever.put("AMOUNT_SOCKETS", String.valueOf(plugs));
            devices.put(id.toUpperCase(), d);
            return d;
        }

        Device device(String id) {
            return id == null ? null : devices.get(id.toUpperCase());
        }

        Binding bind(String userId, Device d, boolean master) {
            for (Binding b : bindings.values())
                if (b.userId.equals(userId) && b.deviceId.equals(d.id)) return b;
            Binding b = new Binding();
            b.udid = newId();
            b.userId = userId;
            b.deviceId = d.id;
            b.master = master;
            b.seq = nextSeq(bindings.values().stream().filter(x -> x.userId.equals(userId)).mapToInt(x -> x.seq));
            bindings.put(b.udid, b);
            return b;
        }

        void unbind(Binding b) {
            bindings.remove(b.udid);
            sceneActions.values().removeIf(a -> a.udid.equals(b.udid));
            ruleActions.values().removeIf(a -> a.udid.equals(b.udid));
            units.values().removeIf(u -> u.udid.equals(b.udid));
        }

        /** The caller's binding for a device id or a user_device_id, or 403. */
        Binding binding(User u, String idOrUdid) {
            Binding b = findBinding(u, idOrUdid);
            if (b == null) throw new ApiError("403", "device not found for this user: " + idOrUdid);
            return b;
        }

        Binding findBinding(User u, String idOrUdid) {
            if (idOrUdid == null) return null;
            Binding b = bindings.get(idOrUdid);
            if (b != null && b.userId.equals(u.id)) return b;
            for (Binding x : bindings.values())
                if (x.userId.equals(u.id) && x.deviceId.equalsIgnoreCase(idOrUdid)) return x;
            return null;
        }

        List<Binding> bindingsOf(Device d) {
            List<Binding> out = new ArrayList<>();
            for (Binding b : bindings.values()) if (b.deviceId.equals(d.id)) out.add(b);
            return out;
        }

        void addHistory(Device d, String status, String time) {
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("status", status);
            h.put("time", time);
            d.history.add(0, h);
            if (d.history.size() > 100) d.history.remove(d.history.size() - 1);
        }

        void setPlug(Device d, String sub, boolean on, boolean record) {
            Map<String, Object> s = d.subs.get(sub);
            if (s == null) throw new ApiError("422", "no sub-device " + sub);
            s.put("L", on ? "1" : "0");
            boolean any = false;
            for (Map<String, Object> x : d.subs.values()) any |= "1".equals(x.get("L"));
            d.scode = any ? "ON" : "OFF";
            if (record) {
                d.time = now();
                addHistory(d, on ? "ON" : "OFF", d.time);
            }
            addReading(d, sub);
        }

        /** Current reading "FF" + 8 hex timestamp + 2 hex value, taken from the plug state. */
        void addReading(Device d, String sub) {
            Map<String, Object> s = d.subs.get(sub);
            if (s == null) return;
            int value = "1".equals(s.get("L")) ? d.loads.getOrDefault(sub, 10) : 0;
            List<String> list = d.readings.computeIfAbsent(sub, k -> new ArrayList<>());
            String r = String.format("FF%08X%02X", System.currentTimeMillis() / 1000, value & 0xFF);
            if (!list.isEmpty() && list.get(list.size() - 1).substring(2, 10).equals(r.substring(2, 10)))
                list.set(list.size() - 1, r);
            else list.add(r);
            if (list.size() > 500) list.remove(0);
        }

        void setSensitivity(Device d, int level) {
            d.sensitivity = String.valueOf(level);
            d.fever.put("S", d.sensitivity);
        }

        /** Light colour fields color_r/g/b (0-255), color_brightness (1-100), color_kelvin, each optional. */
        void lightColor(Device d, Req r) {
            for (String k : new String[]{"color_r", "color_g", "color_b", "color_brightness", "color_kelvin"}) {
                String v = r.get(k);
                if (v == null) continue;
                int n = Integer.parseInt(v);
                if (n < 0 || n > (k.equals("color_kelvin") ? 10000 : k.equals("color_brightness") ? 100 : 255))
                    throw new ApiError("422", "bad " + k + " " + v);
                d.fever.put(k, v);
            }
        }

        /** Light command "N": "01" stops an alarm; "02" + R,G,B,brightness,white as 4-hex-digit fields. */
        void applyN(Device d, String value) {
            d.fever.put("N", value);
            if (value.equals("01")) {
                d.scode = "OFF";
                return;
            }
            if (value.length() == 22 && value.startsWith("02")) {
                int[] f = new int[5];
                for (int i = 0; i < 5; i++) f[i] = Integer.parseInt(value.substring(2 + 4 * i, 6 + 4 * i), 16);
                d.fever.put("color_r", String.valueOf(Math.min(255, Math.round(f[0] * 255f / 22222))));
                d.fever.put("color_g", String.valueOf(Math.min(255, Math.round(f[1] * 255f / 22222))));
                d.fever.put("color_b", String.valueOf(Math.min(255, Math.round(f[2] * 255f / 22222))));
                d.fever.put("color_brightness", String.valueOf(Math.min(100, Math.round(f[3] * 100f / 22222))));
                d.fever.put("color_w", String.valueOf(f[4]));
            } else {
                throw new ApiError("422", "bad light command " + value);
            }
        }

        /** Applies a scene/rule action object (POWER, SENSOR_MODE, LOCAL_ALARM, COLOR, SENSITIVITY). */
        void applyActions(Device d, String actionsJson) {
            Map<String, Object> a = Json.obj(Json.parse(actionsJson));
            if (a.get("POWER") != null) {
                boolean on = !str(a.get("POWER")).equals("00");
                for (String sub : new ArrayList<>(d.subs.keySet())) setPlug(d, sub, on, true);
            }
            if (a.get("SENSOR_MODE") != null && MODES.contains(str(a.get("SENSOR_MODE")))) {
                d.noticeMode = str(a.get("SENSOR_MODE"));
                d.enabled = !d.noticeMode.equals("OFF");
            }
            if (a.get("LOCAL_ALARM") != null) d.localAlarm = str(a.get("LOCAL_ALARM")).equals("01") ? "ENABLE" : "DISABLE";
            if (a.get("COLOR") != null && deviceType(d.code).equals("light")) applyN(d, str(a.get("COLOR")));
            if (a.get("SENSITIVITY") != null) setSensitivity(d, Integer.parseInt(str(a.get("SENSITIVITY")), 16));
        }

        Map<String, Object> deviceJson(Binding b, Set<String> expand) {
            Device d = device(b.deviceId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", d.id);
            m.put("user_device_id", b.udid);
            m.put("title", b.title != null ? b.title : d.title);
            m.put("type", family(d.code) + d.code);
            m.put("version", d.version);
            m.put("features", d.features);
            m.put("battery", d.battery);
            m.put("localalarm", d.localAlarm);
            m.put("seq", String.valueOf(b.seq));
            m.put("scode", d.scode);
            m.put("status", d.lost ? "offline" : "online");
            m.put("change", b.change ? "change" : "");
            m.put("is_lost", d.lost);
            m.put("is_enabled", d.enabled);
            m.put("is_master", b.master);
            m.put("sensitivity", d.sensitivity);
            m.put("dst", d.dst);
            if (b.roomId != null) m.put("place_group_room_id", b.roomId);
            m.put("notice_mode", d.noticeMode);
            m.put("not_in_alert", d.notInAlert);
            m.put("time", d.time);
            m.put("picUrl", d.pic == null ? "pic/default/" + d.code + ".png" : "pic/device/" + d.id + ".png?v=" + d.picVersion);
            Map<String, Object> dev = new LinkedHashMap<>();
            dev.put("id", d.id);
            dev.put("mac_address", d.mac);
            m.put("device", dev);
            if (expand.contains("deviceFeverData")) {
                Map<String, Object> f = new LinkedHashMap<>(d.fever);
                f.put("is_lost", d.lost);
                m.put("deviceFeverData", f);
            }
            if (expand.contains("subDevicesFeverData")) m.put("subDevicesFeverData", Json.copy(d.subs));
            if (expand.contains("deviceScene1") && b.scene1 != null && scenes.containsKey(b.scene1))
                m.put("deviceScene1", sceneJson(scenes.get(b.scene1)));
            if (expand.contains("deviceScene2") && b.scene2 != null && scenes.containsKey(b.scene2))
                m.put("deviceScene2", sceneJson(scenes.get(b.scene2)));
            return m;
        }

        void announce(String id, Map<String, String> info) {
            Device d = device(id);
            if (d == null) d = newDevice(id, info);
            else for (Map.Entry<String, String> e : info.entrySet()) {
                if (e.getKey().equals("version")) d.version = e.getValue();
                if (e.getKey().equals("mac_address")) d.mac = e.getValue();
            }
            d.lost = false;
            waiting.put(d.id.toUpperCase(), info);
        }

        boolean report(String id, Map<String, String> values) {
            Device d = device(id);
            if (d == null) return false;
            String before = d.scode;
            boolean tempChanged = false;
            boolean event = false;
            for (Map.Entry<String, String> e : values.entrySet()) {
                String k = e.getKey(), v = e.getValue();
                switch (k) {
                    case "device_id": break;
                    case "scode": d.scode = v.toUpperCase(); event = true; break;
                    case "battery": d.battery = v; break;
                    case "is_lost": d.lost = Boolean.parseBoolean(v); break;
                    case "L": if (!d.subs.isEmpty()) setPlug(d, "00", !v.equals("0"), true); break;
                    case "F": d.fever.put("F", v); tempChanged = true; break;
                    default: d.fever.put(k, v); break;
                }
            }
            d.fever.put("ts", now());
            if (event) {
                d.time = now();
                addHistory(d, d.scode, d.time);
                if (d.scode.equals("ON")) for (Binding b : bindingsOf(d)) b.change = true;
            }
            if (event || tempChanged) runRules(d, event ? before : null, event ? d.scode : null, tempChanged);
            return true;
        }

        // ---------------------------------------------------------------- rules engine

        void runRules(Device d, String before, String after, boolean tempChanged) {
            for (Binding b : bindingsOf(d)) {
                for (Rule r : new ArrayList<>(rules.values())) {
                    if (!r.enabled || !r.userId.equals(b.userId) || !effective(r)) continue;
                    boolean fire = false;
                    for (Unit u : units.values())
                        if (u.ruleId.equals(r.id) && u.udid.equals(b.udid)) fire |= matches(u, d, before, after, tempChanged);
                    if (!fire) continue;
                    for (Action a : ruleActions.values()) {
                        Binding target = a.ownerId.equals(r.id) ? bindings.get(a.udid) : null;
                        if (target != null) applyActions(device(target.deviceId), a.actions);
                    }
                }
            }
        }

        boolean matches(Unit u, Device d, String before, String after, boolean tempChanged) {
            switch (u.unitKey) {
                case "CHANGED": return after != null;
                case "CHANGED_FROM_CLOSE_TO_OPEN": return after != null && "OFF".equals(before) && "ON".equals(after);
                case "CHANGED_FROM_OPEN_TO_CLOSE": return after != null && "ON".equals(before) && "OFF".equals(after);
                default:
                    if (!tempChanged || d.fever.get("F") == null) return false;
                    int packed = Integer.parseInt(str(d.fever.get("F")));
                    int raw = packed / 10000 != 255 ? packed / 10000 : packed % 10000;
                    if (raw == 255) return false;
                    int celsius = raw - 40;
                    boolean over = u.above != null && celsius > Integer.parseInt(u.above);
                    boolean below = u.below != null && celsius < Integer.parseInt(u.below);
                    return u.unitKey.equals("OVER_LIMIT") ? over : u.unitKey.equals("BELOW_LIMIT") ? below : over || below;
            }
        }

        /** effective_time "FFHHMMHHMM": bit 7 of the flag enables it, bits 0-6 are Sunday..Saturday. */
        static boolean effective(Rule r) {
            String t = r.effectiveTime;
            if (t == null || t.length() != 10) return true;
            int flag = Integer.parseInt(t.substring(0, 2), 16);
            if ((flag & 0x80) == 0) return true;
            Calendar c = Calendar.getInstance();
            if ((flag & 0x7F) != 0 && (flag & (1 << (c.get(Calendar.DAY_OF_WEEK) - 1))) == 0) return false;
            int sh = Integer.parseInt(t.substring(2, 4), 16), sm = Integer.parseInt(t.substring(4, 6), 16);
            int eh = Integer.parseInt(t.substring(6, 8), 16), em = Integer.parseInt(t.substring(8, 10), 16);
            if (sh > 60 || eh > 60) return true;
            int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            int start = sh * 60 + Math.min(sm, 59), end = eh * 60 + Math.min(em, 59);
            return start <= end ? now >= start && now <= end : now >= start || now <= end;
        }

        // ---------------------------------------------------------------- users

        User user(Req r) {
            String id = r.get("userId");
            User u = id == null ? null : users.get(id);
            if (u == null) throw new ApiError("401", "unknown user");
            return u;
        }

        User userByEmail(String email) {
            if (email == null) return null;
            for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
            return null;
        }

        static String pwSession(User u) {
            try {
                byte[] h = MessageDigest.getInstance("SHA-256").digest((u.id + ":" + u.password).getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 16; i++) sb.append(String.format("%02x", h[i]));
                return sb.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        static String newToken(User u) {
            return Long.toHexString(Double.doubleToLongBits(Math.random())) + u.id;
        }

        Map<String, Object> userJson(User u) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", u.id);
            m.put("username", u.email);
            m.put("email", u.email);
            m.put("nickname", u.nickname);
            m.put("mode", u.mode);
            m.put("pw_session", pwSession(u));
            m.put("appinterval", appInterval);
            if (u.avatar != null) m.put("thumbnail_relative_url", "pic/user/" + u.id + ".png?v=" + u.avatarVersion);
            return m;
        }

        // ---------------------------------------------------------------- JSON views

        Map<String, Object> sceneJson(Scene s) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", s.id);
            m.put("name", s.name);
            m.put("icon", s.icon);
            m.put("seq", String.valueOf(s.seq));
            return m;
        }

        Map<String, Object> sceneFull(Scene s) {
            Map<String, Object> m = sceneJson(s);
            List<Object> list = new ArrayList<>();
            for (Action a : sceneActions.values()) if (a.ownerId.equals(s.id)) list.add(sceneActionJson(a));
            m.put("sceneActions", list);
            return m;
        }

        Map<String, Object> sceneActionJson(Action a) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", a.id);
            m.put("scene_id", a.ownerId);
            m.put("user_device_id", a.udid);
            m.put("actions", a.actions);
            m.put("userdevice", deviceJson(bindings.get(a.udid), Set.of("deviceFeverData", "subDevicesFeverData")));
            return m;
        }

        Map<String, Object> ruleJson(Rule r, Set<String> expand) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", r.id);
            m.put("name", r.name);
            m.put("is_enabled", r.enabled);
            if (r.effectiveTime != null) m.put("effective_time", r.effectiveTime);
            List<Object> us = new ArrayList<>(), usIds = new ArrayList<>(), as = new ArrayList<>(), asIds = new ArrayList<>();
            for (Unit u : units.values()) if (u.ruleId.equals(r.id)) {
                us.add(unitJson(u));
                if (!usIds.contains(u.udid)) usIds.add(u.udid);
            }
            for (Action a : ruleActions.values()) if (a.ownerId.equals(r.id)) {
                as.add(ruleActionJson(a));
                if (!asIds.contains(a.udid)) asIds.add(a.udid);
            }
            if (expand.contains("allRuleUnits")) m.put("allRuleUnits", us);
            if (expand.contains("allRuleActions")) m.put("allRuleActions", as);
            if (expand.contains("allRuleUnitsUserDeviceID")) m.put("allRuleUnitsUserDeviceID", usIds);
            if (expand.contains("allRuleActionsUserDeviceID")) m.put("allRuleActionsUserDeviceID", asIds);
            return m;
        }

        Map<String, Object> unitJson(Unit u) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", u.id);
            m.put("rule_id", u.ruleId);
            m.put("user_device_id", u.udid);
            m.put("unit_key", u.unitKey);
            m.put("userId", u.userId);
            if (u.above != null) m.put("F_INTERNAL_TRIGGER_ABOVE", u.above);
            if (u.below != null) m.put("F_INTERNAL_TRIGGER_BELOW", u.below);
            return m;
        }

        Map<String, Object> ruleActionJson(Action a) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", a.id);
            m.put("rule_id", a.ownerId);
            m.put("user_device_id", a.udid);
            m.put("actions", a.actions);
            return m;
        }

        Map<String, Object> groupJson(Group g, boolean thumbnail) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", g.id);
            m.put("name", g.name);
            m.put("seq", String.valueOf(g.seq));
            if (g.thumbnailTime != null) m.put("thumbnail_modify_time", g.thumbnailTime);
            if (thumbnail && g.thumbnail != null) m.put("thumbnail", g.thumbnail);
            return m;
        }

        Map<String, Object> roomJson(Room r, boolean thumbnail) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", r.id);
            m.put("place_group_id", r.groupId);
            m.put("name", r.name);
            m.put("type", r.type);
            m.put("notification_mode", r.notificationMode);
            m.put("seq", String.valueOf(r.seq));
            if (r.thumbnailTime != null) m.put("thumbnail_modify_time", r.thumbnailTime);
            if (thumbnail && r.thumbnail != null) m.put("thumbnail", r.thumbnail);
            return m;
        }

        static Set<String> expand(Req r, String dflt) {
            String e = r.get("expand");
            if (e == null) e = dflt;
            return new LinkedHashSet<>(Arrays.asList(e.split(",")));
        }

        static int nextSeq(java.util.stream.IntStream seqs) {
            return seqs.max().orElse(0) + 1;
        }

        Group group(User u, String id) {
            Group g = id == null ? null : groups.get(id);
            if (g == null || !g.userId.equals(u.id)) throw new ApiError("403", "place group not found");
            return g;
        }

        Room room(User u, String id) {
            Room r = id == null ? null : rooms.get(id);
            if (r == null) throw new ApiError("403", "room not found");
            group(u, r.groupId);
            return r;
        }

        Scene scene(User u, String id) {
            Scene s = id == null ? null : scenes.get(id);
            if (s == null || !s.userId.equals(u.id)) throw new ApiError("403", "scene not found");
            return s;
        }

        Rule rule(User u, String id) {
            Rule r = id == null ? null : rules.get(id);
            if (r == null || !r.userId.equals(u.id)) throw new ApiError("403", "rule not found");
            return r;
        }

        static String actionsField(Req r) {
            String a = r.need("actions");
            try {
                Json.obj(Json.parse(a));
            } catch (RuntimeException e) {
                throw new ApiError("422", "actions must be a JSON object");
            }
            return a;
        }

        static String nullable(String v) {
            return v == null || v.isEmpty() || v.equalsIgnoreCase("NULL") ? null : v;
        }

        static String thumbTime() {
            return String.valueOf(System.currentTimeMillis());
        }

        static Map<String, Object> ok() {
            return new LinkedHashMap<>();
        }

        // ---------------------------------------------------------------- dispatch

        Object call(Req r) {
            String p = r.path;
            if (p.startsWith("pic/")) return picture(p);
            if (p.startsWith("embed/")) return page("Video guide", "<p>Video " + esc(p.substring(6)) + "</p>");
            switch (p) {
                // ---------- stand-in hooks
                case "stub/announce": {
                    Map<String, String> info = new HashMap<>();
                    for (String k : new String[]{"title", "version", "features", "mac_address"})
                        if (r.get(k) != null) info.put(k, r.get(k));
                    announce(r.need("device_id"), info);
                    return Map.of("device_id", r.get("device_id"));
                }
                case "stub/report": {
                    Map<String, String> values = new LinkedHashMap<>();
                    for (String k : r.params.keySet()) values.put(k, r.get(k));
                    if (!report(r.need("device_id"), values)) throw new ApiError("403", "unknown device");
                    return Map.of("device_id", r.get("device_id"));
                }
                // ---------- site pages
                case "site/register": return register(r);
                case "site/activate": return activate(r);
                case "site/terms": return page("Terms and conditions", "<p>Use the app with your own devices and account.</p>");
                case "site/about": return page("About", "<p>NetzHome: sockets, lights, sensors and cameras in your homes.</p>");
                case "site/instructions": return page("User instructions", "<p>Language: " + esc(String.valueOf(r.get("lang"))) + "</p>");
                // ---------- user
                case "smart/user/login": {
                    User u = userByEmail(r.get("username"));
                    if (u == null || !u.password.equals(r.get("password"))) throw new ApiError("403", "wrong username or password");
                    if (!u.activated) throw new ApiError("401", "account not activated");
                    if (r.get("token") != null && !r.get("token").isEmpty()) u.tokens.add(r.get("token"));
                    return userJson(u);
                }
                case "smart/user/logout": {
                    User u = user(r);
                    if (r.get("token") != null) u.tokens.remove(r.get("token"));
                    return ok();
                }
                case "smart/user/update": {
                    User u = user(r);
                    if (r.files.containsKey("thumbnail")) {
                        u.avatar = r.files.get("thumbnail");
                        u.avatarVersion++;
                    }
                    if (r.get("nickname") != null) {
                        if (r.get("nickname").trim().isEmpty()) throw new ApiError("422", "nickname is empty");
                        u.nickname = r.get("nickname").trim();
                    }
                    return userJson(u);
                }
                case "smart/user/getAlertMode": return userJson(user(r));
                case "smart/user/setAlertMode": {
                    User u = user(r);
                    if (!MODES.contains(r.need("mode"))) throw new ApiError("422", "unknown mode");
                    u.mode = r.get("mode");
                    return userJson(u);
                }
                case "smart/user/updateToken": {
                    User u = user(r);
                    if (r.get("old_token") != null) u.tokens.remove(r.get("old_token"));
                    if (r.get("new_token") != null && !r.get("new_token").isEmpty()) u.tokens.add(r.get("new_token"));
                    return ok();
                }
                case "smart/user/picUpload": {
                    User u = user(r);
                    Binding b = binding(u, r.need("deviceId"));
                    byte[] pic = r.files.get("picData");
                    if (pic == null || pic.length == 0) throw new ApiError("422", "missing picData");
                    Device d = device(b.deviceId);
                    d.pic = pic;
                    d.picVersion++;
                    return Map.of("picUrl", deviceJson(b, Set.of()).get("picUrl"));
                }
                case "smart/user/setPwd": {
                    User u = user(r);
                    if (!u.password.equals(r.get("oldpwd"))) throw new ApiError("403", "wrong password");
                    if (r.need("newpwd").length() < 6) throw new ApiError("422", "password too short");
                    u.password = r.get("newpwd");
                    return Map.of("pw_session", pwSession(u));
                }
                case "smart/user/resendActivation": {
                    User u = userByEmail(r.get("email"));
                    if (u == null || u.activated) throw new ApiError("401", "no account waiting for activation");
                    u.activationToken = newToken(u);
                    return Map.of("email", u.email, "activation_url", "site/activate?token=" + u.activationToken);
                }
                case "smart/user/resetpwd": {
                    User u = userByEmail(r.get("username"));
                    if (u == null) throw new ApiError("403", "user not found");
                    long nowMs = System.currentTimeMillis();
                    if (nowMs - u.lastResetMillis < 60_000) throw new ApiError("429", "reset already requested");
                    u.lastResetMillis = nowMs;
                    return Map.of("email", u.email);
                }
                case "user/app-versions":
                    return Map.of("appId", r.get("appId") == null ? "" : r.get("appId"), "min_version", appMinVersion);
                case "user/reorder-items": return reorder(r);
                // ---------- pairing
                case "userdevice/can-pair": {
                    User u = user(r);
                    String id = r.get("deviceId");
                    if (id == null || id.length() != 15) throw new ApiError("403", "invalid device id");
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("device_id", id);
                    m.put("can_pair", findBinding(u, id) == null);
                    return m;
                }
                case "smart/user/isPairing": {
                    User u = user(r);
                    String id = r.need("deviceId");
                    // a soft-AP pairing names the device by its AP's MAC, colons left out
                    for (Map.Entry<String, Map<String, String>> w : waiting.entrySet())
                        if (id.equalsIgnoreCase(w.getValue().getOrDefault("mac_address", "").replace(":", ""))) id = w.getKey();
                    Binding mine = findBinding(u, id);
                    Map<String, String> info = waiting.remove(id.toUpperCase());
                    if (mine != null && info == null) return mine.deviceId;
                    if (info == null) throw new ApiError("422", "device has not reached the cloud yet");
                    Device d = device(id) != null ? device(id) : newDevice(id, info);
                    if ("1".equals(r.get("clear_other")))
                        for (Binding b : bindingsOf(d)) if (!b.userId.equals(u.id)) unbind(b);
                    Binding b = bind(u.id, d, true);
                    b.master = true;
                    return d.id;
                }
                // ---------- devices
                case "smart/device/deviceList": {
                    User u = user(r);
                    Set<String> ex = expand(r, "subDevicesFeverData,deviceFeverData");
                    List<Object> out = new ArrayList<>();
                    bindings.values().stream().filter(b -> b.userId.equals(u.id))
                            .sorted(Comparator.comparingInt((Binding b) -> b.seq).thenComparing(b -> Integer.parseInt(b.udid)))
                            .forEach(b -> out.add(deviceJson(b, ex)));
                    return out;
                }
                case "smart/device/getDeviceDetails": {
                    User u = user(r);
                    return deviceJson(binding(u, r.get("deviceId")),
                            expand(r, "subDevicesFeverData,deviceFeverData,deviceScene1,deviceScene2"));
                }
                case "smart/device/deviceCmd": return deviceCmd(r);
                case "smart/device/commandCodeValueUpdate": {
                    User u = user(r);
                    Device d = device(binding(u, r.get("deviceId")).deviceId);
                    if (r.get("color_r") != null) {
                        lightColor(d, r);
                        return new LinkedHashMap<>(d.fever);
                    }
                    String key = r.need("key"), value = r.need("value");
                    switch (key) {
                        case "timezone": d.fever.put("timezone", value.replace(',', '.')); break;
                        case "S": setSensitivity(d, Integer.parseInt(value, 16)); break;
                        case "N": applyN(d, value); break;
                        default: d.fever.put(key, value); break;
                    }
                    return new LinkedHashMap<>(d.fever);
                }
                case "smart/device/set_user_dependent_data": {
                    User u = user(r);
                    Binding b = binding(u, r.get("deviceId"));
                    String type = r.get("type") == null ? "F_ALERT_USERS" : r.get("type");
                    String key = r.need("key");
                    String value = nullable(r.get("value"));
                    if (value != null && key.startsWith("F_")) Integer.parseInt(value);
                    Map<String, String> data = userData(b, type);
                    if (value == null) data.remove(key);
                    else data.put(key, value);
                    return new LinkedHashMap<>(data);
                }
                case "smart/device/get_user_dependent_data": {
                    User u = user(r);
                    Binding b = binding(u, r.get("deviceId"));
                    return new LinkedHashMap<>(userData(b, r.get("type") == null ? "F_ALERT_USERS" : r.get("type")));
                }
                case "smart/device/set_not_in_alert": {
                    User u = user(r);
                    Binding b = binding(u, r.get("deviceId"));
                    String v = r.get("not_in_alert") == null ? "" : r.get("not_in_alert");
                    for (String t : v.split(","))
                        if (!t.isEmpty() && !t.matches("[0-9A-Fa-f]{12}")) throw new ApiError("422", "bad timer " + t);
                    device(b.deviceId).notInAlert = v;
                    return deviceJson(b, Set.of());
                }
                case "smart/device/deviceHist": {
                    String id = r.need("deviceId");
                    Device d = device(id);
                    if (d == null && bindings.containsKey(id)) d = device(bindings.get(id).deviceId);
                    if (d == null) throw new ApiError("403", "device not found");
                    List<Object> out = new ArrayList<>();
                    for (Map<String, Object> h : d.history) out.add(new LinkedHashMap<>(h));
                    return out;
                }
                case "smart/device/setlocalalarm": {
                    User u = user(r);
                    Binding b = binding(u, r.get("deviceId"));
                    String v = r.need("localalarm").toUpperCase();
                    if (!v.equals("ENABLE") && !v.equals("DISABLE")) throw new ApiError("422", "localalarm is ENABLE or DISABLE");
                    device(b.deviceId).localAlarm = v;
                    return Map.of("localalarm", v);
                }
                case "smart/device/setcontrol": {
                    User u = user(r);
                    Device d = device(binding(u, r.get("deviceId")).deviceId);
                    String c = r.need("control");
                    boolean on = c.equals("01") || c.equals("1");
                    if (!on && !c.equals("00") && !c.equals("0")) throw new ApiError("422", "control is 01 or 00");
                    setPlug(d, r.get("subId") == null ? "00" : r.get("subId"), on, true);
                    return on ? "01" : "00";
                }
                case "smart/device/getcurrentreadings": {
                    User u = user(r);
                    Device d = device(binding(u, r.get("deviceId")).deviceId);
                    String sub = r.get("subId") == null ? "00" : r.get("subId");
                    if (!d.subs.containsKey(sub)) throw new ApiError("422", "no sub-device " + sub);
                    addReading(d, sub);
                    return new ArrayList<Object>(d.readings.get(sub));
                }
                case "smart/device/settimers": {
                    User u = user(r);
                    Device d = device(binding(u, r.get("deviceId")).deviceId);
                    Map<String, Object> sub = d.subs.get(r.get("subId") == null ? "00" : r.get("subId"));
                    if (sub == null) throw new ApiError("422", "no sub-device " + r.get("subId"));
                    List<Object> timers = new ArrayList<>();
                    boolean anyOn = false;
                    for (String t : r.csv("timers")) {
                        if (!t.matches("[0-9A-Fa-f]{12}")) throw new ApiError("422", "bad timer " + t);
                        timers.add(t.toUpperCase());
                        anyOn |= (Integer.parseInt(t.substring(2, 4), 16) & 0x80) != 0;
                    }
                    sub.put("TIMERS", timers);
                    sub.put("TIMERS_ONOFF", anyOn);
                    return Json.copy(sub);
                }
                case "smart/device/deviceSeq": {
                    User u = user(r);
                    List<String> ids = r.csv("deviceId");
                    for (int i = 0; i < ids.size(); i++) {
                        Binding b = findBinding(u, ids.get(i));
                        if (b != null) b.seq = i + 1;
                    }
                    return ok();
                }
                case "smart/device/delete": {
                    User u = user(r);
                    List<Object> removed = new ArrayList<>();
                    for (String id : r.csv("userdevice_ids")) {
                        Binding b = findBinding(u, id);
                        if (b != null) {
                            unbind(b);
                            removed.add(b.udid);
                        }
                    }
                    if (removed.isEmpty()) throw new ApiError("403", "no such device");
                    return removed;
                }
                case "smart/device/deviceUnbind": {
                    User u = user(r);
                    Binding b = binding(u, r.get("deviceId"));
                    unbind(b);
                    return Map.of("user_device_id", b.udid);
                }
                case "smart/device/resetChange": {
                    User u = user(r);
                    for (Binding b : bindings.values()) if (b.userId.equals(u.id)) b.change = false;
                    return ok();
                }
                case "smart/device/multi-device-control": return multiControl(r);
                // ---------- sharing
                case "smart/share/shareDevice": {
                    User u = user(r);
                    User target = userByEmail(r.get("email"));
                    if (target == null) throw new ApiError("403", "user not found");
                    if (target == u) throw new ApiError("422", "cannot share with yourself");
                    List<Object> shared = new ArrayList<>();
                    for (String id : r.csv("deviceId")) {
                        Device d = device(binding(u, id).deviceId);
                        if (findBinding(target, d.id) != null) continue;
                        shares.removeIf(s -> s.toUser.equals(target.id) && s.deviceId.equals(d.id));
                        Share s = new Share();
                        s.fromUser = u.id;
                        s.toUser = target.id;
                        s.deviceId = d.id;
                        shares.add(s);
                        shared.add(d.id);
                    }
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("email", target.email);
                    m.put("deviceid", shared);
                    return m;
                }
                case "smart/share/getShare": {
                    User u = user(r);
                    List<Object> ids = new ArrayList<>();
                    for (Share s : shares) if (s.toUser.equals(u.id)) ids.add(s.deviceId);
                    return Map.of("deviceid", ids);
                }
                case "smart/share/acceptShare": {
                    User u = user(r);
                    boolean accept = r.get("accept") != null;
                    List<String> ids = accept ? r.csv("accept") : r.csv("reject");
                    List<Object> done = new ArrayList<>();
                    for (Share s : new ArrayList<>(shares)) {
                        if (!s.toUser.equals(u.id) || ids.stream().noneMatch(s.deviceId::equalsIgnoreCase)) continue;
                        shares.remove(s);
                        Device d = device(s.deviceId);
                        if (accept && d != null) bind(u.id, d, false);
                        done.add(s.deviceId);
                    }
                    return Map.of("deviceid", done);
                }
                // ---------- camera links
                case "smart/device/is_activated": {
                    User u = user(r);
                    Camera c = r.get("mac_address") == null ? null : cameras.get(r.get("mac_address").toUpperCase());
                    if (c == null) throw new ApiError("403", "unknown camera");
                    Device d = device(c.deviceId);
                    if (d == null) d = newDevice(c.deviceId, Map.of("mac_address", c.mac));
                    bind(u.id, d, bindingsOf(d).isEmpty());
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("customer_code", c.customerCode);
                    m.put("product_code", c.productCode);
                    m.put("device_id", d.id);
                    return m;
                }
                case "smart/device/check": {
                    User u = user(r);
                    List<Object> remove = new ArrayList<>();
                    for (String sid : r.list("mac_addresses")) {
                        boolean mine = false;
                        for (Binding b : bindings.values())
                            if (b.userId.equals(u.id) && device(b.deviceId).mac.equalsIgnoreCase(sid)) mine = true;
                        if (!mine) remove.add(sid);
                    }
                    return remove;
                }
                case "smart/device/special-share": {
                    User u = user(r);
                    User target = userByEmail(r.get("target_username"));
                    if (target == null) throw new ApiError("403", "user not found");
                    for (String id : r.csv("userdevice_ids")) bind(target.id, device(binding(u, id).deviceId), false);
                    return ok();
                }
                case "smart/device/special-delete": {
                    User u = user(r);
                    String targetName = nullable(r.get("target_username"));
                    for (String id : r.csv("userdevice_ids")) {
                        Binding mine = binding(u, id);
                        Device d = device(mine.deviceId);
                        if (targetName == null) {
                            if (mine.master) for (Binding b : bindingsOf(d)) unbind(b);
                            else unbind(mine);
                        } else {
                            User target = userByEmail(targetName);
                            if (target == null) throw new ApiError("403", "user not found");
                            Binding tb = findBinding(target, d.id);
                            if (tb != null) unbind(tb);
                        }
                    }
                    return ok();
                }
                // ---------- scenes
                case "scene/list": {
                    User u = user(r);
                    List<Object> out = new ArrayList<>();
                    scenes.values().stream().filter(s -> s.userId.equals(u.id))
                            .sorted(Comparator.comparingInt((Scene s) -> -s.seq)).forEach(s -> out.add(sceneJson(s)));
                    return out;
                }
                case "scene/create": {
                    User u = user(r);
                    Scene s = new Scene();
                    s.id = newHexId();
                    s.userId = u.id;
                    s.name = r.need("name");
                    s.icon = r.get("icon") == null ? "0" : r.get("icon");
                    s.seq = nextSeq(scenes.values().stream().filter(x -> x.userId.equals(u.id)).mapToInt(x -> x.seq));
                    scenes.put(s.id, s);
                    return sceneJson(s);
                }
                case "scene/update": {
                    User u = user(r);
                    Scene s = scene(u, r.get("id"));
                    if (r.get("name") != null) s.name = r.get("name");
                    if (r.get("icon") != null) s.icon = r.get("icon");
                    return sceneFull(s);
                }
                case "scene/delete": {
                    User u = user(r);
                    List<Object> removed = new ArrayList<>();
                    for (String id : r.list("ids")) {
                        Scene s = scene(u, id);
                        scenes.remove(s.id);
                        sceneActions.values().removeIf(a -> a.ownerId.equals(s.id));
                        for (Binding b : bindings.values()) {
                            if (s.id.equals(b.scene1)) b.scene1 = null;
                            if (s.id.equals(b.scene2)) b.scene2 = null;
                        }
                        removed.add(s.id);
                    }
                    return removed;
                }
                case "scene/view": {
                    User u = user(r);
                    Scene s = scene(u, r.get("id"));
                    return expand(r, "").contains("sceneActions") ? sceneFull(s) : sceneJson(s);
                }
                case "scene/execute": {
                    User u = user(r);
                    Scene s = scene(u, r.get("id"));
                    List<Object> done = new ArrayList<>();
                    for (Action a : sceneActions.values()) {
                        if (!a.ownerId.equals(s.id)) continue;
                        applyActions(device(bindings.get(a.udid).deviceId), a.actions);
                        done.add(a.udid);
                    }
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", s.id);
                    m.put("user_device_ids", done);
                    return m;
                }
                case "scene-action/create": {
                    User u = user(r);
                    Scene s = scene(u, r.get("scene_id"));
                    Binding b = binding(u, r.get("user_device_id"));
                    String actions = actionsField(r);
                    for (Action a : sceneActions.values())
                        if (a.ownerId.equals(s.id) && a.udid.equals(b.udid)) throw new ApiError("422", "device already in scene");
                    Action a = new Action();
                    a.id = newHexId();
                    a.ownerId = s.id;
                    a.udid = b.udid;
                    a.actions = actions;
                    sceneActions.put(a.id, a);
                    return sceneActionJson(a);
                }
                case "scene-action/update": {
                    User u = user(r);
                    Scene s = scene(u, r.get("scene_id"));
                    Action a = sceneActions.get(r.need("id"));
                    if (a == null || !a.ownerId.equals(s.id)) throw new ApiError("403", "scene action not found");
                    a.actions = actionsField(r);
                    return sceneActionJson(a);
                }
                case "scene-action/delete": {
                    User u = user(r);
                    Scene s = scene(u, r.get("scene_id"));
                    Action a = sceneActions.get(r.need("id"));
                    if (a == null || !a.ownerId.equals(s.id)) throw new ApiError("403", "scene action not found");
                    sceneActions.remove(a.id);
                    return Map.of("id", a.id);
                }
                // ---------- rules
                case "rule/list": {
                    User u = user(r);
                    Set<String> ex = expand(r, "allRuleActionsUserDeviceID,allRuleUnitsUserDeviceID");
                    List<Object> out = new ArrayList<>();
                    for (Rule x : rules.values()) if (x.userId.equals(u.id)) out.add(ruleJson(x, ex));
                    return out;
                }
                case "rule/view": {
                    User u = user(r);
                    return ruleJson(rule(u, r.get("id")), expand(r, "allRuleUnits,allRuleActions"));
                }
                case "rule/create": {
                    User u = user(r);
                    Rule x = new Rule();
                    x.id = newHexId();
                    x.userId = u.id;
                    x.name = r.need("name");
                    x.enabled = true;
                    rules.put(x.id, x);
                    return ruleJson(x, Set.of("allRuleUnits", "allRuleActions"));
                }
                case "rule/update": {
                    User u = user(r);
                    Rule x = rule(u, r.get("id"));
                    if (r.get("name") != null) x.name = r.get("name");
                    if (r.get("is_enabled") != null)
                        x.enabled = r.get("is_enabled").equals("1") || r.get("is_enabled").equalsIgnoreCase("true");
                    if (r.get("effective_time") != null) {
                        String t = nullable(r.get("effective_time"));
                        if (t != null && !t.matches("[0-9A-Fa-f]{10}")) throw new ApiError("422", "bad effective_time");
                        x.effectiveTime = t == null ? null : t.toUpperCase();
                    }
                    return ruleJson(x, Set.of("allRuleUnits", "allRuleActions"));
                }
                case "rule/delete": {
                    User u = user(r);
                    List<Object> removed = new ArrayList<>();
                    for (String id : r.list("id")) {
                        Rule x = rule(u, id);
                        rules.remove(x.id);
                        units.values().removeIf(un -> un.ruleId.equals(x.id));
                        ruleActions.values().removeIf(a -> a.ownerId.equals(x.id));
                        removed.add(x.id);
                    }
                    return removed;
                }
                case "ruleunit/create":
                case "ruleunit/update": {
                    User u = user(r);
                    Rule x = rule(u, r.get("rule_id"));
                    Binding b = binding(u, r.get("user_device_id"));
                    String key = r.get("unit_key");
                    if (key != null && !UNIT_KEYS.contains(key)) throw new ApiError("422", "unknown unit_key");
                    String above = nullable(r.get("F_INTERNAL_TRIGGER_ABOVE")), below = nullable(r.get("F_INTERNAL_TRIGGER_BELOW"));
                    if (above != null) Integer.parseInt(above);
                    if (below != null) Integer.parseInt(below);
                    Unit un;
                    if (p.endsWith("create")) {
                        if (units.values().stream().filter(y -> y.ruleId.equals(x.id)).count() >= MAX_RULE_UNITS)
                            throw new ApiError("422", "too many rule units");
                        un = new Unit();
                        un.id = newHexId();
                        un.ruleId = x.id;
                        un.userId = u.id;
                        un.unitKey = "CHANGED";
                    } else {
                        un = units.get(r.need("id"));
                        if (un == null || !un.ruleId.equals(x.id)) throw new ApiError("403", "rule unit not found");
                    }
                    un.udid = b.udid;
                    if (key != null) un.unitKey = key;
                    un.above = above;
                    un.below = below;
                    units.put(un.id, un);
                    return unitJson(un);
                }
                case "ruleunit/delete": {
                    User u = user(r);
                    Rule x = rule(u, r.get("rule_id"));
                    Unit un = units.get(r.need("id"));
                    if (un == null || !un.ruleId.equals(x.id)) throw new ApiError("403", "rule unit not found");
                    units.remove(un.id);
                    return Map.of("id", un.id);
                }
                case "rule-action/create": {
                    User u = user(r);
                    Rule x = rule(u, r.get("rule_id"));
                    Binding b = binding(u, r.get("user_device_id"));
                    String actions = actionsField(r);
                    long n = ruleActions.values().stream().filter(a -> a.ownerId.equals(x.id)).count();
                    if (n >= MAX_RULE_ACTIONS) throw new ApiError("422", "too many rule actions");
                    for (Action a : ruleActions.values())
                        if (a.ownerId.equals(x.id) && a.udid.equals(b.udid)) throw new ApiError("422", "device already in rule");
                    Action a = new Action();
                    a.id = newHexId();
                    a.ownerId = x.id;
                    a.udid = b.udid;
                    a.actions = actions;
                    ruleActions.put(a.id, a);
                    return ruleActionJson(a);
                }
                case "rule-action/update":
                case "rule-action/delete": {
                    User u = user(r);
                    Rule x = rule(u, r.get("rule_id"));
                    Action a = ruleActions.get(r.need("id"));
                    if (a == null || !a.ownerId.equals(x.id)) throw new ApiError("403", "rule action not found");
                    if (p.endsWith("delete")) {
                        ruleActions.remove(a.id);
                        return Map.of("id", a.id);
                    }
                    a.actions = actionsField(r);
                    return ruleActionJson(a);
                }
                // ---------- homes and rooms
                case "smart/place_group/list": {
                    User u = user(r);
                    List<Object> out = new ArrayList<>();
                    groups.values().stream().filter(g -> g.userId.equals(u.id))
                            .sorted(Comparator.comparingInt((Group g) -> -g.seq)).forEach(g -> out.add(groupJson(g, false)));
                    return out;
                }
                case "smart/place_group/view": {
                    User u = user(r);
                    return groupJson(group(u, r.get("id")), expand(r, "").contains("thumbnail"));
                }
                case "smart/place_group/add": {
                    User u = user(r);
                    Group g = new Group();
                    g.id = newHexId();
                    g.userId = u.id;
                    g.name = r.need("name");
                    if (nullable(r.get("thumbnail")) != null) {
                        g.thumbnail = r.get("thumbnail");
                        g.thumbnailTime = thumbTime();
                    }
                    g.seq = nextSeq(groups.values().stream().filter(x -> x.userId.equals(u.id)).mapToInt(x -> x.seq));
                    groups.put(g.id, g);
                    return groupJson(g, false);
                }
                case "smart/place_group/update": {
                    User u = user(r);
                    Group g = group(u, r.get("id"));
                    if (r.get("name") != null) g.name = r.get("name");
                    if (nullable(r.get("thumbnail")) != null) {
                        g.thumbnail = r.get("thumbnail");
                        g.thumbnailTime = thumbTime();
                    }
                    return groupJson(g, expand(r, "").contains("thumbnail"));
                }
                case "smart/place_group/delete": {
                    User u = user(r);
                    Group g = group(u, r.get("id"));
                    for (Room rm : new ArrayList<>(rooms.values())) if (rm.groupId.equals(g.id)) deleteRoom(rm);
                    groups.remove(g.id);
                    return Map.of("id", g.id);
                }
                case "smart/place_group_room/list": {
                    User u = user(r);
                    Group g = group(u, r.get("place_group_id"));
                    List<Object> out = new ArrayList<>();
                    rooms.values().stream().filter(x -> x.groupId.equals(g.id))
                            .sorted(Comparator.comparingInt((Room x) -> -x.seq)).forEach(x -> out.add(roomJson(x, false)));
                    return out;
                }
                case "smart/place_group_room/view": {
                    User u = user(r);
                    return roomJson(room(u, r.get("id")), expand(r, "").contains("thumbnail"));
                }
                case "smart/place_group_room/add": {
                    User u = user(r);
                    Group g = group(u, r.get("place_group_id"));
                    Room rm = new Room();
                    rm.id = newHexId();
                    rm.groupId = g.id;
                    rm.name = r.need("name");
                    rm.type = r.get("type") == null ? "0" : r.get("type");
                    rm.notificationMode = r.get("notification_mode") == null ? "0" : r.get("notification_mode");
                    if (nullable(r.get("thumbnail")) != null) {
                        rm.thumbnail = r.get("thumbnail");
                        rm.thumbnailTime = thumbTime();
                    }
                    rm.seq = nextSeq(rooms.values().stream().filter(x -> x.groupId.equals(g.id)).mapToInt(x -> x.seq));
                    rooms.put(rm.id, rm);
                    return roomJson(rm, expand(r, "").contains("thumbnail"));
                }
                case "smart/place_group_room/update": {
                    User u = user(r);
                    Room rm = room(u, r.get("id"));
                    if (r.get("name") != null) rm.name = r.get("name");
                    if (r.get("type") != null) rm.type = r.get("type");
                    if (r.get("notification_mode") != null) rm.notificationMode = r.get("notification_mode");
                    if (nullable(r.get("thumbnail")) != null) {
                        rm.thumbnail = r.get("thumbnail");
                        rm.thumbnailTime = thumbTime();
                    }
                    return roomJson(rm, expand(r, "").contains("thumbnail"));
                }
                case "smart/place_group_room/delete": {
                    User u = user(r);
                    Group g = group(u, r.get("place_group_id"));
                    List<Object> removed = new ArrayList<>();
                    for (String id : r.list("id")) {
                        Room rm = room(u, id);
                        if (!rm.groupId.equals(g.id)) throw new ApiError("403", "room not in this place group");
                        deleteRoom(rm);
                        removed.add(rm.id);
                    }
                    return removed;
                }
                default:
                    throw new ApiError("404", "unknown path " + p);
            }
        }

        Map<String, String> userData(Binding b, String type) {
            return b.userData.computeIfAbsent(type, t -> {
                Map<String, String> m = new LinkedHashMap<>();
                if (t.equals("F_ALERT_USERS")) {
                    m.put("F_INTERNAL_TRIGGER_BELOW", "0");
                    m.put("F_INTERNAL_TRIGGER_ABOVE", "120");
                    m.put("F_EXTERNAL_TRIGGER_BELOW", "0");
                    m.put("F_EXTERNAL_TRIGGER_ABOVE", "120");
                }
                return m;
            });
        }

        void deleteRoom(Room rm) {
            rooms.remove(rm.id);
            for (Binding b : bindings.values()) if (rm.id.equals(b.roomId)) b.roomId = null;
        }

        /** deviceCmd: which fields are present decides what changes. Answers the device. */
        Object deviceCmd(Req r) {
            User u = user(r);
            Binding b = binding(u, r.get("deviceId"));
            Device d = device(b.deviceId);
            if (r.get("title") != null) {
                if (r.get("title").trim().isEmpty()) throw new ApiError("422", "title is empty");
                b.title = r.get("title").trim();
            }
            if (r.params.containsKey("place_group_room_id")) {
                String roomId = nullable(r.get("place_group_room_id"));
                if (roomId != null) room(u, roomId);
                b.roomId = roomId;
            }
            for (String slot : new String[]{"scene1", "scene2"}) {
                if (r.get(slot) == null) continue;
                String sceneId = nullable(r.get(slot));
                if (sceneId != null) scene(u, sceneId);
                if (slot.equals("scene1")) b.scene1 = sceneId;
                else b.scene2 = sceneId;
            }
            if (r.get("notice_mode") != null) {
                if (!MODES.contains(r.get("notice_mode"))) throw new ApiError("422", "unknown notice_mode");
                d.noticeMode = r.get("notice_mode");
            }
            if (r.get("is_enabled") != null) d.enabled = r.get("is_enabled").equals("1") || r.get("is_enabled").equalsIgnoreCase("true");
            if (r.get("dst") != null) d.dst = r.get("dst").equals("1") || r.get("dst").equalsIgnoreCase("true");
            return deviceJson(b, Set.of("deviceFeverData", "subDevicesFeverData", "deviceScene1", "deviceScene2"));
        }

        Object multiControl(Req r) {
            User u = user(r);
            String action = r.need("action");
            String value = action.equals("LIGHT_COLOR") ? r.get("value") : r.need("value");
            List<Object> done = new ArrayList<>();
            for (String id : r.csv("userdevice_ids")) {
                Binding b = binding(u, id);
                Device d = device(b.deviceId);
                switch (action) {
                    case "POWER":
                        if (d.subs.isEmpty()) continue;
                        for (String sub : new ArrayList<>(d.subs.keySet())) setPlug(d, sub, !value.equals("00"), true);
                        break;
                    case "NOTIFICATION":
                        if (!MODES.contains(value)) throw new ApiError("422", "unknown mode");
                        d.noticeMode = value;
                        d.enabled = !value.equals("OFF");
                        break;
                    case "LIGHT_COLOR":
                        if (!deviceType(d.code).equals("light")) continue;
                        if (value == null) lightColor(d, r);
                        else applyN(d, value);
                        break;
                    default:
                        throw new ApiError("422", "unknown action " + action);
                }
                done.add(b.udid);
            }
            return done;
        }

        /** user/reorder-items?type=SCENE|PLACEGROUP|PLACEGROUPROOM: items[] get seq 1..n in order. */
        Object reorder(Req r) {
            User u = user(r);
            List<String> items = r.list("items");
            String type = r.need("type");
            for (int i = 0; i < items.size(); i++) {
                String id = items.get(i);
                switch (type) {
                    case "SCENE": scene(u, id).seq = i + 1; break;
                    case "PLACEGROUP": group(u, id).seq = i + 1; break;
                    case "PLACEGROUPROOM": room(u, id).seq = i + 1; break;
                    default: throw new ApiError("422", "unknown type " + type);
                }
            }
            return ok();
        }

        // ---------------------------------------------------------------- pictures and pages

        Object picture(String p) {
            String name = p.substring(p.lastIndexOf('/') + 1).replace(".png", "");
            if (p.startsWith("pic/device/")) {
                Device d = device(name);
                if (d == null) throw new ApiError("404", "no such picture");
                return new Raw(d.pic != null ? "image/*" : "image/png", d.pic != null ? d.pic : Png.make(d.code));
            }
            if (p.startsWith("pic/default/")) return new Raw("image/png", Png.make(name));
            if (p.startsWith("pic/user/")) {
                User u = users.get(name);
                if (u == null || u.avatar == null) throw new ApiError("404", "no such picture");
                return new Raw("image/*", u.avatar);
            }
            throw new ApiError("404", "no such picture");
        }

        Object register(Req r) {
            String email = r.get("email"), password = r.get("password");
            String msg;
            if (!"POST".equals(r.method)) {
                msg = "";
            } else if (email == null || !email.contains("@") || password == null || password.length() < 6) {
                msg = "<p>Enter an e-mail address and a password of at least 6 characters.</p>";
            } else if (userByEmail(email) != null) {
                msg = "<p>This e-mail address is already registered.</p>";
            } else {
                User u = new User();
                u.id = newId();
                u.email = email.trim().toLowerCase();
                u.password = password;
                u.nickname = r.get("nickname") == null || r.get("nickname").isEmpty() ? u.email : r.get("nickname");
                u.activationToken = newToken(u);
                users.put(u.id, u);
                return page("Account created", "<p>Account " + esc(u.email) + " created. No mail is sent by this stand-in; "
                        + "<a href=\"/site/activate?token=" + u.activationToken + "\">activate it here</a>.</p>");
            }
            String q = "appId=" + URLEncoder.encode(String.valueOf(r.get("appId")), StandardCharsets.UTF_8)
                    + "&lang=" + URLEncoder.encode(String.valueOf(r.get("lang")), StandardCharsets.UTF_8);
            return page("Sign up", msg + "<form method=\"post\" action=\"/site/register?" + esc(q) + "\">"
                    + "<p><label>E-mail <input name=\"email\" type=\"email\"></label></p>"
                    + "<p><label>Password <input name=\"password\" type=\"password\"></label></p>"
                    + "<p><label>Nickname <input name=\"nickname\"></label></p>"
                    + "<p><button type=\"submit\">Sign up</button></p></form>");
        }

        Object activate(Req r) {
            String token = r.get("token");
            for (User u : users.values()) {
                if (token != null && token.equals(u.activationToken)) {
                    u.activated = true;
                    u.activationToken = null;
                    return page("Activated", "<p>Account " + esc(u.email) + " is activated. You can log in now.</p>");
                }
            }
            return page("Activation", "<p>Unknown or used activation link.</p>");
        }

        static Raw page(String title, String body) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                    + "content=\"width=device-width\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                    + body + "</body></html>";
            return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static String esc(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        static String str(Object o) {
            return o == null ? null : String.valueOf(o);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Small PNG writer: a 64x64 picture coloured from the product code, with a frame.
    // ------------------------------------------------------------------------------------------

    static class Png {
        static byte[] make(String key) {
            int size = 64;
            int h = key.hashCode();
            int r = 80 + (h & 0x7F), g = 80 + ((h >> 8) & 0x7F), b = 80 + ((h >> 16) & 0x7F);
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    boolean frame = x < 4 || y < 4 || x >= size - 4 || y >= size - 4;
                    raw.write(frame ? r / 2 : r);
                    raw.write(frame ? g / 2 : g);
                    raw.write(frame ? b / 2 : b);
                }
            }
            Deflater def = new Deflater();
            def.setInput(raw.toByteArray());
            def.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!def.finished()) z.write(buf, 0, def.deflate(buf));
            def.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            byte[] ihdr = new byte[13];
            putInt(ihdr, 0, size);
            putInt(ihdr, 4, size);
            ihdr[8] = 8; // bit depth
            ihdr[9] = 2; // RGB
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        }

        static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
            byte[] len = new byte[4];
            putInt(len, 0, data.length);
            out.writeBytes(len);
            byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
            out.writeBytes(t);
            out.writeBytes(data);
            CRC32 crc = new CRC32();
            crc.update(t);
            crc.update(data);
            byte[] c = new byte[4];
            putInt(c, 0, (int) crc.getValue());
            out.writeBytes(c);
        }

        static void putInt(byte[] a, int off, int v) {
            a[off] = (byte) (v >>> 24);
            a[off + 1] = (byte) (v >>> 16);
            a[off + 2] = (byte) (v >>> 8);
            a[off + 3] = (byte) v;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Tiny JSON reader/writer. Objects are LinkedHashMap, arrays ArrayList; numbers are read as
    // their literal text (String), so nothing turns into a double.
    // ------------------------------------------------------------------------------------------

    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length()) throw new IllegalArgumentException("trailing text at " + p.i);
            return v;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> obj(Object o) {
            if (o == null) return new LinkedHashMap<>();
            if (!(o instanceof Map)) throw new IllegalArgumentException("not a JSON object");
            return (Map<String, Object>) o;
        }

        @SuppressWarnings("unchecked")
        static List<Object> arr(Object o) {
            return o == null ? new ArrayList<>() : (List<Object>) o;
        }

        /** Deep copy of maps and lists, so answers never share mutable state. */
        @SuppressWarnings("unchecked")
        static <T> T copy(T o) {
            if (o instanceof Map) {
                Map<String, Object> m = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) m.put(e.getKey(), copy(e.getValue()));
                return (T) m;
            }
            if (o instanceof List) {
                List<Object> l = new ArrayList<>();
                for (Object x : (List<Object>) o) l.add(copy(x));
                return (T) l;
            }
            return o;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end of JSON");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                        continue;
                    }
                    expect('}');
                    return m;
                }
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                        continue;
                    }
                    expect(']');
                    return l;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw new IllegalArgumentException("bad JSON at " + i);
            return s.substring(start, i);
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("expected " + c + " at " + i);
            i++;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e); break;
                }
            }
        }

        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(sb, o);
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(StringBuilder sb, Object o) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(sb, e.getKey());
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object x : (List<Object>) o) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, x);
                }
                sb.append(']');
            } else if (o instanceof Boolean || o instanceof Number) {
                sb.append(o);
            } else {
                quote(sb, String.valueOf(o));
            }
        }

        private static void quote(StringBuilder sb, String v) {
            sb.append('"');
            for (char c : v.toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
