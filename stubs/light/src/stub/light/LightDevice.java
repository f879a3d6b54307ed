package stub.light;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a smart light on the LAN, as the app's direct control (Untils/SoftAP_Helper) talks
 * to it: a plain loopback TCP server, not the device's firmware. Each connection carries one line
 * of URL-encoded fields (cmd=light_color|brightness|color_temp|power, key, value); the light
 * answers "OK" when key is its id and the value fits the command, else "ERR", and keeps the
 * commands it accepted.
 *
 * Run:   java stubs/light/src/stub/light/LightDevice.java [port] [id]   (port 0 = free port)
 * In-process: new LightDevice(id).start(0) returns the bound port; received(); stop().
 */
public class LightDevice {

    private final String id;
    private final List<Map<String, String>> received = new ArrayList<>();
    private ServerSocket server;

    public LightDevice(String id) {
        this.id = id;
    }

    public static void main(String[] args) throws Exception {
        LightDevice light = new LightDevice(args.length > 1 ? args[1] : "NZH0022A0000002");
        System.out.println("light stand-in listening on " + light.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    OutputStream out = s.getOutputStream();
                    out.write(((line != null && accept(parse(line))) ? "OK\n" : "ERR\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException ignored) {
                }
            }
        }, "light-stand-in");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** The commands accepted so far, oldest first. */
    public synchronized List<Map<String, String>> received() {
        return new ArrayList<>(received);
    }

    private synchronized boolean accept(Map<String, String> f) {
        String cmd = f.getOrDefault("cmd", ""), value = f.getOrDefault("value", "");
        boolean ok = id.equalsIgnoreCase(f.get("key")) && (
                cmd.equals("light_color") && value.matches("[0-9A-F]{6}")
                || cmd.equals("brightness") && value.matches("\\d+") && Integer.parseInt(value) >= 1 && Integer.parseInt(value) <= 100
                || cmd.equals("color_temp") && value.matches("[0-9A-F]{4}")
                || cmd.equals("power") && (value.equals("1") || value.equals("0")));
        if (ok) received.add(f);
        return ok;
    }

    private static Map<String, String> parse(String line) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String pair : line.trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return f;
    }
}
