/*
 * Stands in for the camera device (or the relay server in front of it) that the camera SDK's
 * TransportManager talks to over TCP: JDK only, on 127.0.0.1.
 *
 * Protocol (all lengths little-endian):
 * - 0x32 control packet: [0]=0x32, [1..2] body length, [3..6] a 4-char key suffix, [7] 0, then the
 *   body: JSON encrypted as the SDK's StringCipher does (AES-256-CBC, key = SHA-256(session key +
 *   suffix), hex of IV || ciphertext).
 * - The client sends {type:connect, umac, sid, ...}; the camera answers a connect packet with the
 *   stream parameters (sps, pps in Base64, width, height, timeGap, audioType, audioSample,
 *   audioChannel, bitRate). After {type:startup} it streams video in 0x46 packets (25-byte header:
 *   length, flag = packet count << 2 | 0 for a key frame, sub-index, frame index, packet index,
 *   timestamp, packet count, sub-index; at most 1400 payload bytes) and, every fifth frame, audio
 *   in 0x5A packets (11-byte header: length, sequence, timestamp; 10 codec frames of 20 bytes, the
 *   200 ms of a TONE_HZ sine tone that follow).
 * - A connect with video-playback other than "0" (1: SD-card video, 2: an alarm's clip) is answered
 *   with video-playback 1, playbackGap (PLAYBACK_LENGTH s for an hour of the SD card,
 *   ALARM_CLIP_LENGTH s for an alarm) and playback-initTime, the request-date it asked for
 *   ("yyyyMMdd-HH", or "yyyyMMdd-HH-mm-ss" for an alarm) as yyyyMMddHHmmss.
 * - {type:control, cmd:...}: "pause" stops the audio, "running" resumes it, "playback-pause" and
 *   "playback-play" stop and resume the video, "close" ends the
 *   connection, "resetBitRate" takes the bitRate field, turnLeft/Right/Up/Down are PTZ moves;
 *   every command is logged (received()).
 * - 0x5A/0x5B packets from the client (talk-back audio) are counted (talkBytes()).
 *
 * The picture is a real H.264 stream this class encodes itself: every frame an IDR picture
 * (Baseline profile, CAVLC), WIDTH x HEIGHT, dark grey (luma 40) with a
 * light vertical bar (luma 220, BAR pixels wide) that moves BAR pixels to the right each frame:
 * frame n has the bar at x = barX(n).
 *
 * The audio is 8 kHz 16-bit mono in the codec that the SDK's AudioLibC decodes: samples averaged
 * in pairs to 4 kHz, each coded in 2 bits (sign, and whether the change is below or above the step)
 * against a prediction whose step grows by 8/5 after an outer code and shrinks by 4/5 after an
 * inner one; the encoder's state runs on from packet to packet of a connection.
 *
 * Run alone: java stubs/camera/src/stub/camera/CameraServer.java PORT SESSIONKEY
 */
package stub.camera;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CameraServer {

    public static final int WIDTH = 176;
    public static final int HEIGHT = 144;
    public static final int BAR = 16;
    public static final int TIME_GAP = 40;
    public static final int LUMA_BACKGROUND = 40;
    public static final int LUMA_BAR = 220;
    /** The length in seconds of what a playback request gets: an hour of the SD card, or an alarm's clip. */
    public static final int PLAYBACK_LENGTH = 3600;
    public static final int ALARM_CLIP_LENGTH = 30;
    /** The tone in the audio: frequency (Hz) and peak level of its 16-bit samples. */
    public static final int TONE_HZ = 400;
    public static final int TONE_AMPLITUDE = 8000;

    private static ServerSocket server;
    private static String sessionKey;
    private static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private static volatile int talkBytes;
    private static volatile int bitRate = 480000;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws Exception {
        int port = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("camera stand-in on 127.0.0.1:" + port);
        Thread.sleep(Long.MAX_VALUE); // the connections run on daemon threads
    }

    /** Starts listening on 127.0.0.1 (port 0: a free one); returns the port. */
    public static synchronized int start(int port, String key) throws IOException {
        stop();
        sessionKey = key;
        received.clear();
        talkBytes = 0;
        bitRate = 480000;
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        final ServerSocket listening = server;
        Thread accept = new Thread("camera-accept") {
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket client = listening.accept();
                        Thread serving = new Thread("camera-client") {
                            public void run() {
                                serve(client);
                            }
                        };
                        serving.setDaemon(true);
                        serving.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            server = null;
        }
    }

    /** The JSON bodies of the control packets received, in order. */
    public static List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    /** Payload bytes of talk-back audio received. */
    public static int talkBytes() {
        return talkBytes;
    }

    /** Left edge of the bar in frame n (frames count from 1). */
    public static int barX(int frame) {
        return (frame * BAR) % WIDTH;
    }

    // ------------------------------------------------------------------ connection

    private static class Connection {
        final Socket socket;
        final OutputStream out;
        volatile boolean streaming;
        volatile boolean audio = true;
        volatile boolean paused;
        /** Tone samples encoded so far, and the encoder's prediction and step. */
        long toneSamples;
        int predicted;
        int step = 16;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(byte[] packet) throws IOException {
            out.write(packet);
            out.flush();
        }
    }

    private static void serve(Socket socket) {
        try {
            Connection c = new Connection(socket);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int type = in.readUnsignedByte();
                if (type == 0x32) {
                    byte[] head = new byte[7];
                    in.readFully(head);
                    int len = (head[0] & 0xff) | (head[1] & 0xff) << 8;
                    byte[] body = new byte[len];
                    in.readFully(body);
                    String json = decrypt(new String(body, "US-ASCII").trim(), sessionKey + new String(head, 2, 4, "US-ASCII"));
                    received.add(json);
                    System.out.println("camera stand-in received " + json);
                    if (!handle(c, json)) {
                        break;
                    }
                } else if (type == 0x5A || type == 0x5B) {
                    byte[] head = new byte[10];
                    in.readFully(head);
                    int len = (head[0] & 0xff) | (head[1] & 0xff) << 8;
                    in.readFully(new byte[len]);
                    talkBytes += len;
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Acts on one control packet; false ends the connection. */
    private static boolean handle(final Connection c, String json) throws Exception {
        String type = field(json, "type");
        String cmd = field(json, "cmd");
        if ("connect".equals(type)) {
            String video = field(json, "video-playback");
            boolean playback = !"0".equals(video);
            String start = (String.valueOf(field(json, "request-date")).replace("-", "") + "00000000000000").substring(0, 14);
            String reply = "{\"type\":\"connect\",\"sps\":\"" + Base64.getEncoder().encodeToString(sps())
                    + "\",\"pps\":\"" + Base64.getEncoder().encodeToString(pps())
                    + "\",\"width\":" + WIDTH + ",\"height\":" + HEIGHT + ",\"timeGap\":" + TIME_GAP
                    + ",\"audioType\":\"pcm\",\"audioSample\":8000,\"audioChannel\":1"
                    + (playback ? ",\"video-playback\":1,\"playbackGap\":" + ("2".equals(video) ? ALARM_CLIP_LENGTH : PLAYBACK_LENGTH)
                            + ",\"playback-initTime\":\"" + start + "\""
                            : ",\"video-playback\":0,\"playbackGap\":0,\"playback-initTime\":\"\"")
                    + ",\"bitRate\":" + bitRate + "}";
            c.send(controlPacket(reply));
        } else if ("startup".equals(type) && !c.streaming) {
            c.streaming = true;
            Thread streaming = new Thread("camera-stream") {
                public void run() {
                    stream(c);
                }
            };
            streaming.setDaemon(true);
            streaming.start();
        } else if ("pause".equals(cmd)) {
            c.audio = false;
        } else if ("running".equals(cmd)) {
            c.audio = true;
        } else if ("playback-pause".equals(cmd)) {
            c.paused = true;
        } else if ("playback-play".equals(cmd)) {
            c.paused = false;
        } else if ("close".equals(cmd)) {
            c.streaming = false;
            return false;
        } else if ("resetBitRate".equals(cmd)) {
            bitRate = Integer.parseInt(field(json, "bitRate"));
            c.send(controlPacket("{\"type\":\"control\",\"cmd\":\"deviceState\",\"bitRate\":" + bitRate + "}"));
        }
        return true;
    }

    private static void stream(Connection c) {
        int packetIndex = 0;
        long start = System.currentTimeMillis();
        try {
            for (int frame = 1; c.streaming; frame++) {
                if (c.paused) {
                    frame--;
                    Thread.sleep(TIME_GAP);
                    continue;
                }
                int timestamp = (int) (System.currentTimeMillis() - start);
                byte[] au = accessUnit(frame);
                int count = (au.length + 1399) / 1400;
                for (int sub = 0; sub < count; sub++) {
                    int from = sub * 1400;
                    int len = Math.min(1400, au.length - from);
                    byte[] p = new byte[25 + len];
                    p[0] = 0x46;
                    putShort(p, 1, len);
                    p[3] = (byte) (count << 2);
                    p[4] = (byte) sub;
                    putInt(p, 5, frame);
                    putInt(p, 9, packetIndex++);
                    putInt(p, 13, timestamp);
                    putShort(p, 17, count);
                    putShort(p, 19, sub);
                    System.arraycopy(au, from, p, 25, len);
                    c.send(p);
                }
                if (c.audio && frame % 5 == 1) {
                    byte[] tone = tone(c);
                    byte[] a = new byte[11 + tone.length];
                    a[0] = 0x5A;
                    putShort(a, 1, tone.length);
                    putInt(a, 3, frame / 5);
                    putInt(a, 7, timestamp);
                    System.arraycopy(tone, 0, a, 11, tone.length);
                    c.send(a);
                }
                Thread.sleep(TIME_GAP);
            }
        } catch (Exception e) {
            c.streaming = false;
        }
    }

    // ------------------------------------------------------------------ audio

    /** Sample n (8 kHz) of the tone. */
    private static int toneSample(long n) {
        return (int) Math.round(TONE_AMPLITUDE * Math.sin(2 * Math.PI * TONE_HZ * n / 8000.0));
    }

    /** The connection's next 10 codec frames of the tone (1600 samples, 200 ms): 4 half-rate samples a byte. */
    private static byte[] tone(Connection c) {
        byte[] out = new byte[200];
        for (int b = 0; b < out.length; b++) {
            for (int k = 0; k < 4; k++) {
                int diff = (toneSample(c.toneSamples++) + toneSample(c.toneSamples++) >> 1) - c.predicted;
                int sign = diff < 0 ? 1 : 0;
                int outer = Math.abs(diff) >= c.step ? 1 : 0;
                int delta = outer == 1 ? c.step * 3 / 2 : c.step / 2;
                c.predicted = Math.max(-32768, Math.min(32767, c.predicted + (sign == 1 ? -delta : delta)));
                c.step = Math.max(16, Math.min(16384, outer == 1 ? c.step * 8 / 5 : c.step * 4 / 5));
                out[b] = (byte) (out[b] << 2 | sign << 1 | outer);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ H.264 (I_PCM)

    static byte[] sps() {
        Bits b = new Bits();
        b.u(8, 66); // Baseline
        b.u(8, 0);
        b.u(8, 30); // level 3.0
        b.ue(0); // seq_parameter_set_id
        b.ue(0); // log2_max_frame_num_minus4
        b.ue(2); // pic_order_cnt_type
        b.ue(1); // max_num_ref_frames
        b.u(1, 0); // gaps_in_frame_num_value_allowed_flag
        b.ue(WIDTH / 16 - 1);
        b.ue(HEIGHT / 16 - 1);
        b.u(1, 1); // frame_mbs_only_flag
        b.u(1, 1); // direct_8x8_inference_flag
        b.u(1, 0); // frame_cropping_flag
        b.u(1, 0); // vui_parameters_present_flag
        return nal(0x67, b.trailing());
    }

    static byte[] pps() {
        Bits b = new Bits();
        b.ue(0); // pic_parameter_set_id
        b.ue(0); // seq_parameter_set_id
        b.u(1, 0); // CAVLC
        b.u(1, 0); // bottom_field_pic_order_in_frame_present_flag
        b.ue(0); // num_slice_groups_minus1
        b.ue(0); // num_ref_idx_l0_default_active_minus1
        b.ue(0); // num_ref_idx_l1_default_active_minus1
        b.u(1, 0); // weighted_pred_flag
        b.u(2, 0); // weighted_bipred_idc
        b.se(2); // pic_init_qp_minus26: QP 28
        b.se(0); // pic_init_qs_minus26
        b.se(0); // chroma_qp_index_offset
        b.u(1, 1); // deblocking_filter_control_present_flag
        b.u(1, 0); // constrained_intra_pred_flag
        b.u(1, 0); // redundant_pic_cnt_present_flag
        return nal(0x68, b.trailing());
    }

    /**
     * One IDR picture, with its start code. Every macroblock is Intra_16x16 with DC prediction and
     * a single DC coefficient (QP 28, where a DC level L adds exactly L to each luma sample), so
     * each macroblock comes out flat at its target luma; chroma stays at its prediction, 128.
     */
    static byte[] accessUnit(int frame) {
        int bar = barX(frame);
        int mbWidth = WIDTH / 16;
        int mbHeight = HEIGHT / 16;
        int[] luma = new int[mbWidth * mbHeight];
        Bits b = new Bits();
        b.ue(0); // first_mb_in_slice
        b.ue(7); // slice_type: I (all slices)
        b.ue(0); // pic_parameter_set_id
        b.u(4, 0); // frame_num
        b.ue(frame & 1); // idr_pic_id: differs between neighbouring IDR pictures
        b.u(1, 0); // no_output_of_prior_pics_flag
        b.u(1, 0); // long_term_reference_flag
        b.se(0); // slice_qp_delta
        b.ue(1); // disable_deblocking_filter_idc
        for (int my = 0; my < mbHeight; my++) {
            for (int mx = 0; mx < mbWidth; mx++) {
                int target = mx * 16 >= bar && mx * 16 < bar + BAR ? LUMA_BAR : LUMA_BACKGROUND;
                int predicted;
                if (mx > 0 && my > 0) {
                    predicted = (luma[my * mbWidth + mx - 1] + luma[(my - 1) * mbWidth + mx] + 1) >> 1;
                } else if (mx > 0) {
                    predicted = luma[my * mbWidth + mx - 1];
                } else if (my > 0) {
                    predicted = luma[(my - 1) * mbWidth + mx];
                } else {
                    predicted = 128;
                }
                luma[my * mbWidth + mx] = target;
                b.ue(3); // mb_type I_16x16_2_0_0: DC prediction, no AC, no chroma residual
                b.ue(0); // intra_chroma_pred_mode: DC
                b.se(0); // mb_qp_delta
                dcLevel(b, target - predicted);
            }
        }
        byte[] slice = nal(0x65, b.trailing());
        byte[] au = new byte[4 + slice.length];
        au[3] = 1;
        System.arraycopy(slice, 0, au, 4, slice.length);
        return au;
    }

    /** Intra16x16DCLevel (CAVLC, nC below 2) holding one coefficient, level, at scan position 0. */
    private static void dcLevel(Bits b, int level) {
        if (level == 0) {
            b.u(1, 1); // coeff_token: no coefficients
            return;
        }
        if (level == 1 || level == -1) {
            b.u(2, 1); // coeff_token: one coefficient, a trailing one
            b.u(1, level < 0 ? 1 : 0);
        } else {
            b.u(6, 5); // coeff_token: one coefficient, no trailing ones
            // levelCode, less the 2 the decoder adds back for the first level after < 3 trailing ones
            int code = (level > 0 ? 2 * level - 2 : -2 * level - 1) - 2;
            if (code < 14) {
                b.u(code + 1, 1); // level_prefix
            } else if (code < 30) {
                b.u(15, 1);
                b.u(4, code - 14);
            } else {
                b.u(16, 1);
                b.u(12, code - 30);
            }
        }
        b.u(1, 1); // total_zeros 0
    }

    /** NAL header and payload with emulation prevention bytes (SPS and PPS travel so, without start code). */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(rbsp.length + 16);
        out.write(header);
        int zeros = 0;
        for (byte value : rbsp) {
            int v = value & 0xff;
            if (zeros >= 2 && v <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    private static class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int v = value + 1;
            int bits = 32 - Integer.numberOfLeadingZeros(v);
            u(bits - 1, 0);
            u(bits, v);
        }

        void se(int value) {
            ue(value > 0 ? 2 * value - 1 : -2 * value);
        }

        void align() {
            while (count != 0) {
                u(1, 0);
            }
        }

        byte[] trailing() {
            u(1, 1);
            align();
            return out.toByteArray();
        }
    }

    // ------------------------------------------------------------------ packets

    private static byte[] controlPacket(String json) throws Exception {
        String suffix = randomKey();
        byte[] body = encrypt(json, sessionKey + suffix).getBytes("US-ASCII");
        byte[] p = new byte[8 + body.length];
        p[0] = 0x32;
        putShort(p, 1, body.length);
        System.arraycopy(suffix.getBytes("US-ASCII"), 0, p, 3, 4);
        System.arraycopy(body, 0, p, 8, body.length);
        return p;
    }

    private static String randomKey() {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(\"([^\"]*)\"|(-?\\d+))").matcher(json);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    private static void putShort(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
    }

    private static void putInt(byte[] b, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static SecretKeySpec key(String key) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), "AES");
    }

    private static String encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(key), new IvParameterSpec(iv));
        byte[] ct = cipher.doFinal(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte v : iv) {
            sb.append(String.format("%02x", v & 0xff));
        }
        for (byte v : ct) {
            sb.append(String.format("%02x", v & 0xff));
        }
        return sb.toString();
    }

    private static String decrypt(String hex, String key) throws Exception {
        byte[] in = new byte[hex.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(key), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
    }
}
