/*
 * Replacement for Espressif's Esptouch library (com.espressif.iot.esptouch.EsptouchTask), written
 * from the app's callers. Instead of Esptouch's packet-length encoding it uses a plain UDP format:
 *
 *   request (sent every 500 ms to esptouch.target:esptouch.port), UTF-8, lines split by '\n':
 *     ESPTOUCH / <ssid> / <bssid> / <password> / <1 if the SSID is hidden, else 0>
 *   answer (a device sends it back to the request's source address and port):
 *     ESPTOUCH-ACK / <device bssid or id>
 *
 * System properties: esptouch.target (default 255.255.255.255), esptouch.port (default 7001),
 * esptouch.replyPort (local port requests go out from and answers come to; default 0 = any free
 * port), esptouch.timeout (ms for a whole run; default 58000).
 */
package com.espressif.iot.esptouch;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EsptouchTask implements IEsptouchTask {
    private static final String TAG = "EsptouchTask";
    static final String REQUEST = "ESPTOUCH";
    static final String ANSWER = "ESPTOUCH-ACK";
    private static final long SEND_INTERVAL_MS = 500;

    private final String ssid;
    private final String bssid;
    private final String password;
    private final boolean ssidHidden;

    private volatile IEsptouchListener listener;
    private volatile boolean interrupted;
    private volatile DatagramSocket socket;
    private boolean executed;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        this(apSsid, apBssid, apPassword, false, context);
    }

    /**
     * The context is never used here. Espressif's EsptouchTask uses it to find the phone's local
     * Wi-Fi address.
     */
    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
        ssid = apSsid == null ? "" : apSsid;
        bssid = apBssid == null ? "" : apBssid;
        password = apPassword == null ? "" : apPassword;
        ssidHidden = isSsidHidden;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener esptouchListener) {
        listener = esptouchListener;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        synchronized (this) {
            if (executed) throw new IllegalStateException("an Esptouch task can be executed only once");
            executed = true;
        }
        int wanted = expectTaskResultCount <= 0 ? Integer.MAX_VALUE : expectTaskResultCount;
        Map<String, IEsptouchResult> found = new LinkedHashMap<>();
        byte[] request = (REQUEST + "\n" + ssid + "\n" + bssid + "\n" + password + "\n" + (ssidHidden ? "1" : "0"))
                .getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket s = new DatagramSocket(Integer.getInteger("esptouch.replyPort", 0))) {
            socket = s;
            s.setBroadcast(true);
            InetAddress target = InetAddress.getByName(System.getProperty("esptouch.target", "255.255.255.255"));
            int port = Integer.getInteger("esptouch.port", 7001);
            long deadline = System.currentTimeMillis() + Long.getLong("esptouch.timeout", 58000L);
            long nextSend = 0;
            byte[] buf = new byte[512];
            long now;
            while (!interrupted && found.size() < wanted && (now = System.currentTimeMillis()) < deadline) {
                if (now >= nextSend) {
                    s.send(new DatagramPacket(request, request.length, target, port));
                    nextSend = now + SEND_INTERVAL_MS;
                }
                s.setSoTimeout((int) Math.max(1, Math.min(nextSend, deadline) - now));
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                String[] lines = new String(packet.getData(), packet.getOffset(), packet.getLength(),
                        StandardCharsets.UTF_8).split("\n");
                if (lines.length < 2 || !ANSWER.equals(lines[0].trim())) continue;
                String deviceId = lines[1].trim();
                if (deviceId.isEmpty() || found.containsKey(deviceId)) continue;
                IEsptouchResult result = new Result(deviceId, packet.getAddress());
                found.put(deviceId, result);
                IEsptouchListener l = listener;
                if (l != null) l.onEsptouchResultAdded(result);
            }
        } catch (IOException e) {
            if (!interrupted) Log.w(TAG, "esptouch failed", e);
        } finally {
            socket = null;
        }
        return new ArrayList<>(found.values());
    }

    @Override
    public void interrupt() {
        interrupted = true;
        DatagramSocket s = socket;
        if (s != null) s.close();
    }

    private static final class Result implements IEsptouchResult {
        private final String bssid;
        private final InetAddress address;

        Result(String bssid, InetAddress address) {
            this.bssid = bssid;
            this.address = address;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public InetAddress getInetAddress() {
            return address;
        }

        @Override
        public String toString() {
            return "bssid=" + bssid + ", address=" + address.getHostAddress();
        }
    }
}
