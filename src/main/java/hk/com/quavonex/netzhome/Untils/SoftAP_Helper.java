/*
 * Builds each command as an ordered field map, encodes it into one line and sends it over a fresh
 * socket that is always closed afterwards. Every public method returns whether the reply started
 * with "OK", so connection failures, timeouts and refusals all come back as false. ap_info goes to
 * the configured soft-AP host, while the direct commands go to the IP the caller passes. Calls
 * block for up to the connect and read timeouts, so they cannot run on Android's main thread.
 */
package hk.com.quavonex.netzhome.Untils;

import android.util.Log;

import hk.com.quavonex.netzhome.Model.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Talks to a device over TCP: hands it the home Wi-Fi while the phone is joined to the device's
 * soft AP, and sends direct light/power commands on the LAN.
 * <p>
 * Each call opens one connection and sends one line of URL-encoded (UTF-8) fields,
 * {@code cmd=<command>&name=value...\n}; the device answers one line and the call succeeds when
 * that line starts with "OK". Commands: {@code ap_info} (ssid, password, user_id, customer_id,
 * timezone), {@code light_color} (value RRGGBB hex), {@code brightness} (value 1-100),
 * {@code color_temp} (value, the 4-hex-digit warm/cool pair), {@code power} (value 1/0); the
 * direct commands also carry the device's {@code key}.
 * <p>
 * The soft AP address comes from the system property {@code softap.host} (default the soft-AP
 * gateway 192.168.4.1) and the device port from {@code softap.port} (default 7200, the port the
 * pairing broadcast targets).
 */
public class SoftAP_Helper {
    private static final String TAG = "SoftAP_Helper";
    private static final String DEFAULT_HOST = "192.168.4.1";
    private static final int DEFAULT_PORT = 7200;
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 3000;

    /**
     * Read on each call, so the property can change between sends.
     */
    private static String getSoftApHost() {
        return System.getProperty("softap.host", DEFAULT_HOST);
    }

    private static int getPort() {
        // Integer.getInteger also falls back to 7200 when the property is set but is not a valid
        // integer.
        return Integer.getInteger("softap.port", DEFAULT_PORT);
    }

    /**
     * Sends the home network's SSID and password (plus the account, customer id and time zone
     * offset) to the device's soft AP. True once the device acknowledged.
     */
    public boolean send_AP_info(String ssid, String pw) {
        Map<String, String> fields = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so cmd is always the first field on the line.
        fields.put("cmd", "ap_info");
        fields.put("ssid", ssid);
        fields.put("password", pw);
        fields.put("user_id", Common.UserID);
        fields.put("customer_id", Common.CustomerID);
        // For example, "8.000000" for a phone at UTC+8.
        fields.put("timezone", Common.getTimeZoneOffset());
        return send(getSoftApHost(), fields);
    }

    /**
     * rgb is 0xRRGGBB; higher bits are ignored.
     */
    public boolean send_light_color(int rgb, String ip, String key) {
        // The mask drops the upper byte and %06X pads to six digits, e.g. 0xFF26BEC2 is sent as
        // "26BEC2" and 0xFF as "0000FF".
        return sendDirect(ip, key, "light_color", String.format(Locale.US, "%06X", rgb & 0xFFFFFF));
    }

    public boolean send_brightness(int level, String ip, String key) {
        // The level is sent as given; the 1-100 range is not checked here.
        return sendDirect(ip, key, "brightness", Integer.toString(level));
    }

    public boolean send_light_color_temp(String value, String ip, String key) {
        return sendDirect(ip, key, "color_temp", value);
    }

    public boolean send_powerstate(boolean on, String ip, String key) {
        return sendDirect(ip, key, "power", on ? "1" : "0");
    }

    private boolean sendDirect(String ip, String key, String cmd, String value) {
        // A missing IP fails at once, without opening a socket.
        if (ip == null || ip.isEmpty()) return false;
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("cmd", cmd);
        fields.put("key", key);
        fields.put("value", value);
        return send(ip, fields);
    }

    private boolean send(String host, Map<String, String> fields) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, getPort()), CONNECT_TIMEOUT);
            // The read timeout applies to readLine, so a device that never answers makes the call
            // fail after about three seconds with a SocketTimeoutException, caught below.
            socket.setSoTimeout(READ_TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write((encode(fields) + "\n").getBytes("UTF-8"));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String reply = in.readLine();
            Log.d(TAG, fields.get("cmd") + " -> " + reply);
            // Case and surrounding spaces are ignored, e.g. " ok " passes. A connection closed
            // before any line gives null and false.
            return reply != null && reply.trim().toUpperCase(Locale.US).startsWith("OK");
        } catch (IOException e) {
            // Every I/O failure ends here as false, including timeouts, a refused connection and
            // an unresolvable host.
            Log.w(TAG, fields.get("cmd") + " to " + host + " failed: " + e.getMessage());
            return false;
        } finally {
            try {
                // Closing the socket also closes its streams, so the reader and the output stream
                // need no close of their own.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String encode(Map<String, String> fields) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            // Keys and values are form-encoded, e.g. ssid "My Home" is sent as "ssid=My+Home", and
            // a null value is sent as the key and "=" with nothing after it.
            sb.append(URLEncoder.encode(field.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
