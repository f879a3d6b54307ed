/*
 * Stand-in for a smart-home device (socket, light or sensor) waiting to be paired. It is not the
 * device's firmware: a plain JDK program that takes the home Wi-Fi the two ways the app hands it
 * over, and then reports to the cloud as a real device would once it is on the network.
 *
 *   Esptouch (the replacement in stubs/libs/com/espressif/iot/esptouch): UDP datagrams
 *     ESPTOUCH \n <ssid> \n <bssid> \n <password> \n <hidden 1/0>   answered to the sender with
 *     ESPTOUCH-ACK \n <the device's MAC>
 *   soft AP (hk.com.quavonex.netzhome.Untils.SoftAP_Helper): one TCP line of URL-encoded fields,
 *     cmd=ap_info&ssid=..&password=..&user_id=..&customer_id=..&timezone=..   answered "OK"
 *     (other commands are answered "ERROR").
 *
 * On taking the Wi-Fi it announces itself to the cloud stand-in:
 *   POST <cloud url>stub/announce?device_id=<id>&mac_address=<mac>
 * and remembers what it was given (ssid(), password(), lastCommand()).
 *
 * Run:  java stubs/device/src/stub/device/DeviceServer.java <device id> <mac> <cloud url> [udp port] [tcp port]
 *       (defaults 7001 and 7200, the Esptouch and soft-AP ports the app uses; 0 = a free port)
 * In-process: DeviceServer.start(...) returns the running stand-in; udpPort(), tcpPort(), stop().
 * It listens on 127.0.0.1 only.
 */
package stub.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceServer {
    private final String deviceId;
    private final String mac;
    private final String cloudUrl;
    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private volatile boolean running = true;
    private volatile String ssid;
    private volatile String password;
    private volatile Map<String, String> lastCommand = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: DeviceServer <device id> <mac> <cloud url> [udp port] [tcp port]");
            System.exit(2);
        }
        DeviceServer d = start(args[0], args[1], args[2],
                args.length > 3 ? Integer.parseInt(args[3]) : 7001, args.length > 4 ? Integer.parseInt(args[4]) : 7200);
        System.out.println("device stand-in " + args[0] + ": Esptouch on udp " + d.udpPort() + ", soft AP on tcp " + d.tcpPort());
        Thread.currentThread().join(); // its threads are daemons: run until killed
    }

    public static DeviceServer start(String deviceId, String mac, String cloudUrl, int udpPort, int tcpPort) throws IOException {
        return new DeviceServer(deviceId, mac, cloudUrl, udpPort, tcpPort);
    }

    private DeviceServer(String deviceId, String mac, String cloudUrl, int udpPort, int tcpPort) throws IOException {
        this.deviceId = deviceId;
        this.mac = mac;
        this.cloudUrl = cloudUrl.endsWith("/") ? cloudUrl : cloudUrl + "/";
        InetAddress loopback = InetAddress.getLoopbackAddress();
        udp = new DatagramSocket(new InetSocketAddress(loopback, udpPort));
        tcp = new ServerSocket(tcpPort, 8, loopback);
        thread("device-esptouch", this::serveEsptouch);
        thread("device-softap", this::serveSoftAp);
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public String ssid() {
        return ssid;
    }

    public String password() {
        return password;
    }

    public Map<String, String> lastCommand() {
        return lastCommand;
    }

    public void stop() {
        running = false;
        udp.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void serveEsptouch() {
        byte[] buf = new byte[1024];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(p);
                String[] lines = new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.UTF_8).split("\n", -1);
                // The BSSID and hidden-flag fields are never read, and a datagram with fewer than
                // four lines or another first line is dropped without an ack.
                if (lines.length < 4 || !lines[0].equals("ESPTOUCH")) continue;
                // Only the first Esptouch datagram sets the Wi-Fi and announces, and later ones
                // get the MAC ack but change nothing, whereas the soft AP path overwrites ssid and
                // password on every ap_info.
                if (ssid == null) {
                    ssid = lines[1];
                    password = lines[3];
                    announce();
                }
                byte[] ack = ("ESPTOUCH-ACK\n" + mac).getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(ack, ack.length, p.getSocketAddress()));
            } catch (IOException e) {
                if (running) System.err.println("device stand-in: " + e);
            }
        }
    }

    private void serveSoftAp() {
        while (running) {
            try (Socket s = tcp.accept()) {
                s.setSoTimeout(3000);
                String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
                Map<String, String> fields = new LinkedHashMap<>();
                if (line != null) {
                    for (String pair : line.trim().split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                lastCommand = fields;
                // user_id, customer_id and timezone are only kept in lastCommand, and an ap_info
                // without a password leaves password null.
                boolean ok = "ap_info".equals(fields.get("cmd")) && fields.get("ssid") != null && !fields.get("ssid").isEmpty();
                if (ok) {
                    ssid = fields.get("ssid");
                    password = fields.get("password");
                }
                OutputStream out = s.getOutputStream();
                out.write((ok ? "OK\n" : "ERROR\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (ok) announce();
            } catch (IOException e) {
                if (running) System.err.println("device stand-in: " + e);
            }
        }
    }

    /** The device joined the home network and reports to the cloud. */
    private void announce() {
        try {
            // A failed announce is only logged and never retried, so the cloud may not know the
            // device even though ssid() already reports the Wi-Fi as taken.
            URL url = new URL(cloudUrl + "stub/announce?device_id=" + URLEncoder.encode(deviceId, "UTF-8")
                    + "&mac_address=" + URLEncoder.encode(mac, "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().close();
            c.getInputStream().close();
            c.disconnect();
        } catch (IOException e) {
            System.err.println("device stand-in: announce failed: " + e);
        }
    }
}
