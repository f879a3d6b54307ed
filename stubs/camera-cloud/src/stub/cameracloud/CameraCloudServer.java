/*
 * Runs an in-memory HTTP server on the loopback interface that answers camera-account API calls in
 * an encrypted scheme. The key-exchange call is decrypted under the 8-character prefix it carries,
 * creates a new session key and puts it first in the session list. Every other call is decrypted
 * by trying the sessions newest first, each with its session key plus the 4-character prefix, and
 * a request no session key decrypts gets an empty 400 answer. The decoded parameters pick a
 * handler that reads or changes the seeded accounts and cameras, and each call is logged. Replies
 * are JSON encrypted the same way, with an RSA-wrapped inner key when the client sent its public
 * key. All handling holds one lock on the state, and every start rebuilds that state from the
 * seed.
 */
package stub.cameracloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the camera cloud: the partner server the camera SDK (com.solrinor, PartnerApi) talks
 * to at UtilParam.YW_prefix (camera.cloud.url + "app/"). It is a plain local server, not the real
 * service: state lives in memory and starts from a fixed seed (one account,
 * demo@example.com_netzhome, with two cameras; one more camera waits in pairing mode). Each camera
 * holds its alarms (id, time "yyyy-MM-dd HH:mm:ss") and the hours its SD card has recorded; the
 * seeded cameras hold a few alarms each, recorded in the hours they happened.
 *
 * It speaks the SDK's request/reply scheme, mirrored from the SDK's cipher classes (DataCipher /
 * StringCipher, AES, RSAUtil, SHA1Util):
 * - GET {api}?data={P}{hex}: hex is AES-256-CBC (key SHA-256 of the key string, 16-byte IV in
 *   front), the plaintext "k1:v1&k2:v2". On partnerSecurity.do P has 8 chars and is the whole key;
 *   elsewhere P has 4 chars and the key is the session key (keyValue) + P.
 * - partnerSecurity.do carries pk = AES-128-CBC/Base64 of "exp:mod" (the client's RSA key) under
 *   the first 16 hex chars of HMAC-SHA1("HMAC_SECRET_PLACEHOLDER", "androidacme3.52.0"). The reply
 *   gives status, sk (a fresh 16-char key RSA-encrypted to the client) and biz (AES under that key)
 *   holding serverBean.keyValue and serverBean.pubKey (AES of this server's "exp:mod").
 * - Other calls carry biz (AES of the parameters plus exp/mod/mac under a random 16-char key) and sk
 *   (that key RSA-encrypted to this server). Replies are {Q}{hex} with the same cipher under
 *   keyValue + Q, holding status and, where there is data, sk/biz as above.
 *
 * Run:   java stubs/camera-cloud/src/stub/cameracloud/CameraCloudServer.java [port]  (0 = free port)
 * In-process: CameraCloudServer.start(port) returns the bound port; CameraCloudServer.stop().
 * Settings: camera.host / camera.port (default 127.0.0.1 / 10088) - where partnerCurrent.do and
 * partnerDownAlarmVideo.do send the app (the camera stand-in).
 * A path it does not implement answers the SDK's error status (ERROR).
 */
public class CameraCloudServer {

    static final String SEED_UID = "demo@example.com_netzhome";
    /** The camera in pairing mode: it hears the sound wave and joins the polling account. */
    static final String PAIRING_SID = "NZHCAM0000000010";
    static final int MAX_SUB_USERS = 5;

    private static HttpServer server;
    private static ExecutorService executor;
    private static State state;

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("camera cloud stand-in listening on " + port);
    }

    public static synchronized int start(int port) throws IOException {
        stop();
        state = new State();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", CameraCloudServer::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "camera-cloud-stand-in");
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

    /** A copy of one camera's state (name, remark, alarmStatus, ...), or null when unknown. */
    public static Map<String, String> camera(String sid) {
        synchronized (state) {
            Camera c = state.cameras.get(sid);
            return c == null ? null : new LinkedHashMap<>(c.fields);
        }
    }

    /** The sids in an account, in order. */
    public static List<String> cameras(String uid) {
        synchronized (state) {
            Account a = state.accounts.get(uid);
            return a == null ? List.of() : new ArrayList<>(a.sids);
        }
    }

    /** The APIs called so far, in order (e.g. "partnerDeleteDev.do sid=..."). */
    public static List<String> calls() {
        synchronized (state) {
            return new ArrayList<>(state.calls);
        }
    }

    // ------------------------------------------------------------------ state

    static class Camera {
        final Map<String, String> fields = new LinkedHashMap<>();
        String admin;
        final Set<String> users = new LinkedHashSet<>();
        /** Alarms, oldest first: alarmID, alarmTime ("yyyy-MM-dd HH:mm:ss"), isRead, isDownload. */
        final List<Map<String, Object>> alarms = new ArrayList<>();
        /** Day (yyyyMMdd) -> the hours (HH) recorded on the SD card that day. */
        final Map<String, Set<String>> recorded = new TreeMap<>();

        Camera(String sid, String name, String innerIP, String mac) {
            fields.put("sid", sid);
            fields.put("name", name);
            fields.put("remark", "");
            fields.put("status", "1");
            fields.put("version", "3.5.1");
            fields.put("innerIP", innerIP);
            fields.put("macAddress", mac);
            fields.put("type", "1");
            fields.put("ledStatus", "1");
            fields.put("soundLeadStatus", "1");
            fields.put("alarmStatus", "0");
            fields.put("alarmSoundStatus", "0");
            fields.put("alarmStartTime", "0");
            fields.put("alarmEndTime", "0");
            fields.put("alarmGrade", "2");
            fields.put("flipStat", "0");
            fields.put("offlineModelStatus", "0");
            fields.put("storeStatus", "0");
            fields.put("definition", "1");
            fields.put("sdcardStatus", "1");
            fields.put("sdcardAvailable", "2048");
            fields.put("sdcardTotal", "8192");
            fields.put("zone", "");
            fields.put("season", "0");
        }
    }

    static class Account {
        final List<String> sids = new ArrayList<>();
    }

    static class Session {
        final String keyValue;

        Session(String keyValue) {
            this.keyValue = keyValue;
        }
    }

    static class State {
        final Map<String, Account> accounts = new LinkedHashMap<>();
        final Map<String, Camera> cameras = new LinkedHashMap<>();
        final List<Session> sessions = new ArrayList<>();
        final Map<String, Integer> voicePolls = new HashMap<>();
        final List<String> calls = new ArrayList<>();
        final KeyPair serverKeys;
        int lastAlarmId;

        State() {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                serverKeys = g.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Account demo = new Account();
            accounts.put(SEED_UID, demo);
            Camera door = new Camera("NZHCAM0000000008", "Front door camera", "127.0.0.1", "AC:00:00:00:00:08");
            Camera garden = new Camera("NZHCAM0000000009", "Garden camera", "127.0.0.1", "AC:00:00:00:00:09");
            bind(demo, SEED_UID, door);
            bind(demo, SEED_UID, garden);
            alarm(door, "2026-03-02 08:15:30");
            alarm(garden, "2026-03-02 21:40:12");
            alarm(door, "2026-03-03 19:42:05");
            alarm(door, "2026-03-04 07:05:48");
            alarm(garden, "2026-03-04 06:30:45");
            cameras.put(PAIRING_SID, new Camera(PAIRING_SID, "New camera", "127.0.0.1", "AC:00:00:00:00:10"));
        }

        void bind(Account a, String uid, Camera c) {
            cameras.put(c.fields.get("sid"), c);
            c.admin = uid;
            c.users.add(uid);
            a.sids.add(c.fields.get("sid"));
        }

        /** The camera raised an alarm at time ("yyyy-MM-dd HH:mm:ss") and recorded that hour. */
        void alarm(Camera c, String time) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("alarmID", String.valueOf(++lastAlarmId));
            a.put("alarmTime", time);
            a.put("isRead", 0);
            a.put("isDownload", 0);
            c.alarms.add(a);
            c.recorded.computeIfAbsent(time.substring(0, 10).replace("-", ""), d -> new TreeSet<>()).add(time.substring(11, 13));
        }
    }

    // ------------------------------------------------------------------ HTTP

    private static void handle(HttpExchange ex) throws IOException {
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            String api = path.substring(path.lastIndexOf('/') + 1);
            String data = query(ex.getRequestURI().getRawQuery()).getOrDefault("data", "");
            State s = state;
            synchronized (s) {
                body = api.equals("partnerSecurity.do") ? security(s, data) : business(s, api, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = "";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(body.isEmpty() ? 400 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** "k1:v1&k2:v2" as the SDK joins its parameters (a value runs to the next '&'). */
    private static Map<String, String> params(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : text.split("&")) {
            int i = kv.indexOf(':');
            if (i > 0) m.put(kv.substring(0, i), kv.substring(i + 1));
        }
        return m;
    }

    private static String security(State s, String data) throws Exception {
        String prefix = data.substring(0, 8);
        Map<String, String> p = params(Crypto.decrypt(data.substring(8), prefix));
        s.calls.add("partnerSecurity.do");
        Session session = new Session(Crypto.randomKey(16));
        s.sessions.add(0, session);
        String replyKey = Crypto.randomKey(8);
        Map<String, Object> serverBean = new LinkedHashMap<>();
        serverBean.put("keyValue", session.keyValue);
        Map<String, Object> reply = new LinkedHashMap<>();
        if (p.containsKey("pk")) {
            String encryptKey = Crypto.hmacSha1("HMAC_SECRET_PLACEHOLDER", "android" + "acme" + "3.5" + "2.0").substring(0, 16);
            PublicKey client = Crypto.publicKey(Crypto.aesDecrypt(p.get("pk"), encryptKey));
            RSAPublicKey mine = (RSAPublicKey) s.serverKeys.getPublic();
            String skKey = Crypto.randomKey(16);
            serverBean.put("pubKey", Crypto.aesEncrypt(hex(mine.getPublicExponent()) + ":" + hex(mine.getModulus()), skKey));
            reply.put("status", "OK");
            reply.put("sk", Crypto.rsaEncrypt(client, skKey));
            reply.put("biz", Crypto.aesEncrypt(Json.write(Map.of("serverBean", serverBean)), skKey));
        } else {
            // the older scheme (PartnerApi.fetchSecurityKey): the key in clear inside the reply
            reply.put("status", "OK");
            reply.put("serverBean", serverBean);
        }
        return replyKey + Crypto.encrypt(Json.write(reply), replyKey);
    }

    private static String business(State s, String api, String data) throws Exception {
        String prefix = data.substring(0, 4);
        Session session = null;
        Map<String, String> outer = null;
        for (Session candidate : s.sessions) {
            String plain = Crypto.decrypt(data.substring(4), candidate.keyValue + prefix);
            if (plain != null && plain.indexOf(':') > 0) {
                session = candidate;
                outer = params(plain);
                break;
            }
        }
        if (session == null) return "";
        Map<String, String> p = outer;
        PublicKey client = null;
        if (outer.containsKey("biz") && outer.containsKey("sk")) {
            String bizKey = new String(Crypto.rsaDecrypt(s.serverKeys, outer.get("sk")), StandardCharsets.UTF_8);
            p = params(Crypto.aesDecrypt(outer.get("biz"), bizKey));
            client = Crypto.publicKey(p.get("exp") + ":" + p.get("mod"));
        }
        s.calls.add(api + (p.containsKey("sid") ? " sid=" + p.get("sid") : ""));
        Reply r = answer(s, api, p);

        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", r.status);
        if (r.errorMsg != null) reply.put("errorMsg", r.errorMsg);
        if (r.data != null) {
            if (client != null) {
                String skKey = Crypto.randomKey(16);
                reply.put("sk", Crypto.rsaEncrypt(client, skKey));
                reply.put("biz", Crypto.aesEncrypt(Json.write(r.data), skKey));
            } else {
                reply.putAll(r.data);
            }
        }
        String replyPrefix = Crypto.randomKey(4);
        return replyPrefix + Crypto.encrypt(Json.write(reply), session.keyValue + replyPrefix);
    }

    // ------------------------------------------------------------------ the APIs

    static class Reply {
        final String status;
        final Map<String, Object> data;
        String errorMsg;

        Reply(String status, Map<String, Object> data) {
            this.status = status;
            this.data = data;
        }
    }

    static Reply ok() {
        return new Reply("OK", null);
    }

    static Reply ok(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return new Reply("OK", m);
    }

    static Reply status(String status) {
        return new Reply(status, null);
    }

    static Reply error(String errorMsg) {
        Reply r = new Reply("ERROR", null);
        r.errorMsg = errorMsg;
        return r;
    }

    private static Reply answer(State s, String api, Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        Account account = s.accounts.get(uid);
        String sid = p.get("sid");
        Camera cam = sid == null || account == null || !account.sids.contains(sid) ? null : s.cameras.get(sid);
        switch (api) {
            case "partnerInit.do": {
                // a partner user is known to this cloud from its first init
                if (account == null) s.accounts.put(uid, new Account());
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("uid", uid);
                user.put("token", Crypto.hmacSha1("stand-in", uid));
                return ok("userBean", user);
            }
            case "partnerRegist.do":
                if (account != null) return status("REPEAT");
                s.accounts.put(uid, new Account());
                return ok();
            case "partnerLogin.do":
                return account == null ? status("NOUSR") : ok();
            case "partnerDevList.do": {
                if (account == null) return status("NOUSR");
                List<Object> result = new ArrayList<>();
                for (String each : account.sids) result.add(devInfo(s.cameras.get(each), uid));
                return ok("result", result);
            }
            case "partnerBindUserList.do": {
                if (cam == null) return status("ERROR");
                List<Object> users = new ArrayList<>();
                for (String u : cam.users) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("uid", u);
                    m.put("isAdmin", u.equals(cam.admin) ? 1 : 0);
                    users.add(m);
                }
                return ok("userList", users);
            }
            case "partnerAddUser.do": {
                if (cam == null) return status("ERROR");
                String name = p.get("name");
                Account other = s.accounts.get(name);
                if (other == null) return status("NOUSER");
                if (cam.users.contains(name)) return status("REPEAT");
                if (cam.users.size() > MAX_SUB_USERS) return status("OUTMAX");
                cam.users.add(name);
                other.sids.add(sid);
                return ok();
            }
            case "partnerDeleteBindUser.do": {
                if (cam == null) return status("ERROR");
                String name = p.get("name");
                if (!cam.users.remove(name)) return status("ERROR");
                Account other = s.accounts.get(name);
                if (other != null) other.sids.remove(sid);
                return ok();
            }
            case "partnerDeleteDev.do": {
                if (cam == null) return status("NODEV");
                if (uid.equals(cam.admin)) {
                    for (String u : cam.users) {
                        Account a = s.accounts.get(u);
                        if (a != null) a.sids.remove(sid);
                    }
                    cam.users.clear();
                    cam.admin = null;
                } else {
                    cam.users.remove(uid);
                    account.sids.remove(sid);
                }
                return ok();
            }
            case "partnerCheckBindVoice.do":
            case "partnerCheckGatewayBind.do":
                return checkVoice(s, uid, account, p.getOrDefault("code", ""));
            case "partnerCurrent.do":
            case "partnerPlayBack.do":
            case "partnerDownAlarmVideo.do": {
                if (cam == null) return error("NODEV");
                if ("0".equals(cam.fields.get("status"))) return error("NOT-ONLINE");
                if (api.equals("partnerPlayBack.do")) {
                    // "day,HH,HH;day,HH" as ITHKVideoView splits it
                    List<String> days = new ArrayList<>();
                    cam.recorded.forEach((day, hours) -> days.add(day + "," + String.join(",", hours)));
                    Map<String, Object> playBack = new LinkedHashMap<>();
                    playBack.put("videoDaylist", String.join(";", days));
                    return ok("playBack", playBack);
                }
                return ok("serverBean", cameraServer());
            }
            case "partnerGetAlarm.do":
                return account == null ? status("NOUSR") : alarmPage(s, uid, account, p);
            case "partnerDeleteAlarm.do":
                if (cam == null) return status("NODEV");
                return cam.alarms.removeIf(a -> a.get("alarmID").equals(p.get("id"))) ? ok() : status("ERROR");
            case "partnerGetGatewayList.do":
                return ok("result", new ArrayList<>());
            case "partnerGetTerminalList.do":
                return ok("terminal", new ArrayList<>());
        }
        // the settings of one camera
        String[] field = SETTINGS.get(api);
        if (field != null) {
            if (cam == null) return status("NODEV");
            if ("0".equals(cam.fields.get("status"))) return status("OFFLINE");
            for (int i = 0; i < field.length; i += 2) {
                String value = p.get(field[i + 1]);
                if (value == null) return status("ERROR");
                if (value.equals("on")) value = "1";
                if (value.equals("off")) value = "0";
                cam.fields.put(field[i], value);
            }
            if (api.equals("partnerSetAlarm.do") && "1".equals(cam.fields.get("alarmStatus"))) {
                cam.fields.put("alarmSoundStatus", "1");
            }
            if (api.equals("partnerSetSDCardFormat.do")) {
                cam.fields.put("sdcardAvailable", cam.fields.get("sdcardTotal"));
            }
            return ok();
        }
        // the rest (gateway terminals, questions, passwords, APN): not implemented here
        return status("ERROR");
    }

    /** A camera as the account uid sees it in lists: its fields, and init 1 when uid is its admin. */
    private static Map<String, Object> devInfo(Camera c, String uid) {
        Map<String, Object> m = new LinkedHashMap<>(c.fields);
        m.put("init", uid.equals(c.admin) ? "1" : "0");
        return m;
    }

    /** One page (page from 1, size alarms) of the account's cameras' alarms, newest first, each with its camera. */
    private static Reply alarmPage(State s, String uid, Account account, Map<String, String> p) {
        int page;
        int size;
        try {
            page = Integer.parseInt(p.get("page"));
            size = Integer.parseInt(p.get("size"));
        } catch (NumberFormatException e) {
            return status("ERROR");
        }
        if (page < 1 || size < 1) return status("ERROR");
        List<Map<String, Object>> all = new ArrayList<>();
        for (String sid : account.sids) {
            Camera c = s.cameras.get(sid);
            for (Map<String, Object> a : c.alarms) {
                Map<String, Object> alarm = new LinkedHashMap<>(a);
                alarm.put("devInfo", devInfo(c, uid));
                all.add(alarm);
            }
        }
        all.sort((a, b) -> ((String) b.get("alarmTime")).compareTo((String) a.get("alarmTime")));
        int from = Math.min((page - 1) * size, all.size());
        return ok("alarmList", new ArrayList<>(all.subList(from, Math.min(from + size, all.size()))));
    }

    /** api -> pairs of (camera field, request parameter) it sets. */
    static final Map<String, String[]> SETTINGS = new HashMap<>();

    static {
        SETTINGS.put("partnerDevName.do", new String[]{"name", "name"});
        SETTINGS.put("partnerDevRemark.do", new String[]{"remark", "remark"});
        SETTINGS.put("partnerSetLed.do", new String[]{"ledStatus", "status"});
        SETTINGS.put("partnerSetVoice.do", new String[]{"soundLeadStatus", "status"});
        SETTINGS.put("partnerSetAlarm.do", new String[]{"alarmStatus", "status"});
        SETTINGS.put("partnerSetAlarmSound.do", new String[]{"alarmSoundStatus", "status"});
        SETTINGS.put("partnerSetAlarmTime.do", new String[]{"alarmStartTime", "start", "alarmEndTime", "end"});
        SETTINGS.put("partnerSetAlarmGrade.do", new String[]{"alarmGrade", "status"});
        SETTINGS.put("partnerSetFlip.do", new String[]{"flipStat", "status"});
        SETTINGS.put("partnerSetTime.do", new String[]{"zone", "zone"});
        SETTINGS.put("partnerSetSeason.do", new String[]{"season", "season"});
        SETTINGS.put("partnerSetOffLine.do", new String[]{"offlineModelStatus", "status", "definition", "quality"});
        SETTINGS.put("partnerSetLocalStore.do", new String[]{"storeStatus", "status"});
        SETTINGS.put("partnerSetLocalStoreQuality.do", new String[]{"definition", "quality"});
        SETTINGS.put("partnerSetSDCardFormat.do", new String[]{});
        SETTINGS.put("partnerSetRtspInfo.do", new String[]{});
    }

    /**
     * Binding by sound wave: the first check of a code finds nothing heard yet (WAIT); by the next
     * one the camera in pairing mode has heard the code and joins the polling account (OK), or
     * answers BINDED with its admin when another account owns it.
     */
    private static Reply checkVoice(State s, String uid, Account account, String code) {
        if (account == null) return status("ERROR");
        int polls = s.voicePolls.merge(code, 1, Integer::sum);
        if (polls < 2) return status("WAIT");
        Camera c = s.cameras.get(PAIRING_SID);
        if (c.admin != null && !c.admin.equals(uid)) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("initUser", c.admin);
            Reply r = ok("info", info);
            return new Reply("BINDED", r.data);
        }
        if (c.admin == null) s.bind(account, uid, c);
        return ok();
    }

    /** Where the SDK finds the camera (link, detection and transfer servers): the camera stand-in, reached as on the LAN (dowhat 2). */
    static Map<String, Object> cameraServer() {
        String host = System.getProperty("camera.host", "127.0.0.1");
        int port = Integer.getInteger("camera.port", 10088);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("linkIP", host);
        m.put("linkPort", port);
        m.put("firstDetectionIP", host);
        m.put("firstDetectionPortTcp", port);
        m.put("firstDetectionPortUdp", port);
        m.put("secondDetectionIP", host);
        m.put("secondDetectionPortTcp", port);
        m.put("secondDetectionPortUdp", port);
        m.put("tranIP", host);
        m.put("tranPortTcp", port);
        m.put("tranPortUdp", port);
        m.put("defTranIP", host);
        m.put("defTranPortTcp", port);
        m.put("defTranPortUdp", port);
        m.put("devInner", host);
        m.put("devOuter", host);
        m.put("devPortTcp", port);
        m.put("devPortUdp", port);
        m.put("status", 1);
        m.put("dowhat", 2);
        m.put("transVideoLong", 10);
        m.put("videoStatus", "1");
        return m;
    }

    private static String hex(BigInteger n) {
        StringBuilder sb = new StringBuilder();
        for (byte b : n.toByteArray()) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // ------------------------------------------------------------------ crypto (the SDK's scheme)

    static final class Crypto {
        static final SecureRandom RANDOM = new SecureRandom();
        static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

        static String randomKey(int length) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
            return sb.toString();
        }

        /** DataCipher/StringCipher: AES-256-CBC, key SHA-256(key), hex of IV || ciphertext. */
        static String encrypt(String plain, String key) throws Exception {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha256(key), "AES"), new IvParameterSpec(iv));
            byte[] enc = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : iv) sb.append(String.format("%02x", b));
            for (byte b : enc) sb.append(String.format("%02x", b));
            return sb.toString();
        }

        /** The inverse of encrypt; null when the key does not fit. */
        static String decrypt(String hex, String key) {
            try {
                byte[] in = new byte[hex.length() / 2];
                for (int i = 0; i < in.length; i++) in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sha256(key), "AES"), new IvParameterSpec(in, 0, 16));
                return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return null;
            }
        }

        /** util.AES: AES-128-CBC under the 16 UTF-8 bytes of key, Base64 of IV || ciphertext. */
        static String aesEncrypt(String plain, String key) {
            try {
                byte[] iv = new byte[16];
                RANDOM.nextBytes(iv);
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
                byte[] enc = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
                byte[] out = new byte[16 + enc.length];
                System.arraycopy(iv, 0, out, 0, 16);
                System.arraycopy(enc, 0, out, 16, enc.length);
                return Base64.getEncoder().encodeToString(out);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        static String aesDecrypt(String base64, String key) throws Exception {
            byte[] in = Base64.getMimeDecoder().decode(base64.trim());
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(in, 0, 16));
            return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        }

        /** RSAUtil: RSA/ECB/PKCS1Padding, Base64 on the wire. */
        static String rsaEncrypt(PublicKey key, String text) {
            try {
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.ENCRYPT_MODE, key);
                return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        static byte[] rsaDecrypt(KeyPair keys, String base64) throws Exception {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return c.doFinal(Base64.getMimeDecoder().decode(base64));
        }

        /** "exp:mod" in hex, as PartnerApi sends its key. */
        static PublicKey publicKey(String expMod) throws Exception {
            String[] parts = expMod.split(":");
            return KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(parts[1], 16), new BigInteger(parts[0], 16)));
        }

        static String hmacSha1(String key, String data) {
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                StringBuilder sb = new StringBuilder();
                for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
                return sb.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        static byte[] sha256(String key) throws Exception {
            return MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        }
    }

    // ------------------------------------------------------------------ JSON out

    static final class Json {
        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(o, sb);
            return sb.toString();
        }

        private static void write(Object o, StringBuilder sb) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (o instanceof Collection) {
                sb.append('[');
                boolean first = true;
                for (Object e : (Collection<?>) o) {
                    if (!first) sb.append(',');
                    first = false;
                    write(e, sb);
                }
                sb.append(']');
            } else if (o instanceof Number || o instanceof Boolean) {
                sb.append(o);
            } else {
                sb.append('"');
                for (char ch : o.toString().toCharArray()) {
                    if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                    else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
                }
                sb.append('"');
            }
        }
    }
}
