/*
 * Runs one pairing attempt through either the UDP multicast encoder or the audio encoder, and
 * reports its outcome through TCP callbacks. start() creates the chosen encoder with the shared
 * Common.UserID and begins sending; stop() halts whichever encoder exists. When a device replies
 * over TCP, onDataReceived checks and decodes the packet and classifies the reply. It then
 * notifies NexusPairListener and returns a fixed acknowledgement to the sender.
 */
package hk.com.quavonex.netzhome.Pair;

import android.content.Context;
import android.util.Log;

import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.Network.PacketComposer;
import hk.com.quavonex.netzhome.Model.Network.TCPHelper;

import java.util.EventListener;
import java.util.HashMap;

public class NexusPair implements TCPHelper.TCPHelperResponseListener {

    public int timeout = 60;
    private UdpMessageEncode wireless = null;
    private AudioMessageEncode wired = null;
    private Context context;
    private NexusPairListener pairListener;
    private String ssid;
    private String password;
    private boolean isPairing;

    public NexusPair(Context context, NexusPairListener pairListener, String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        isPairing = false;
        this.context = context;

        this.pairListener = pairListener;

    }

    /**
     * Each call builds a fresh encoder and replaces the reference held in the matching field.
     */
    public void start(boolean wireless) {
        if (wireless) {
            this.wireless = new UdpMessageEncode(context, ssid, password, Common.UserID);
            this.wireless.start();
        } else {
            wired = new AudioMessageEncode(context, ssid, password, Common.UserID);
            wired.start();
        }
        Log.d("Pair", "Start pairing with wireless: " + wireless);
        isPairing = true;
    }

    public void stop() {
        if (wireless != null) {
            wireless.stop();
        }
        // The audio encoder is only stopped while it reports pairing, because its stop() uses the
        // AudioTrack that a successful start() creates.
        if (wired != null && wired.isPairing()) {
            wired.stop();
        }
        isPairing = false;
        Log.d("Pair", "Stop pairing");
    }

    public boolean getIsPairing() {
        return isPairing;
    }

    @Override
    public void onClientConnected(String clientIP) {
        Log.d("Pair", clientIP);
    }

    @Override
    public void onClientDisconnected(String clientIP) {

    }

    /**
     * A packet that fails the check reports PairFail and returns null. Otherwise the "#" entry of
     * the decoded map picks the result: "E" means PairCustomerError, and any other value means
     * PairFinish.
     */
    @Override
    public byte[] onDataReceived(String clientIP, byte[] data) {

        String msg = null;
        try {
            msg = PacketComposer.checkAndDecryptPacket(data);
        } catch (PacketComposer.PacketErrorException e) {
            e.printStackTrace();
            pairListener.pairFinish(PairResult.PairFail);
            return null;
        }
        HashMap<String, String> response = PacketComposer.breakdownPacket(msg);
        if (response.get("#").equals("E"))
            pairListener.pairFinish(PairResult.PairCustomerError);
        else
            pairListener.pairFinish(PairResult.PairFinish);
        // This fixed byte reply goes back to the client after any packet that decoded.
        return "S@*#99000000".getBytes();
    }

    @Override
    public void tcpTimeout() {
    }


    public enum PairResult {PairFinish, PairCustomerError, PairFail}

    public interface NexusPairListener extends EventListener {
        void pairFinish(PairResult result);
    }

    /**
     * Command bytes used by UdpMessageEncode, with the same values as
     * AudioTransmissionCore.Commands.
     */
    protected static class Commands {
        public static final byte SSID = 0x51;
        public static final byte Password = 0x52;
        public static final byte IP = 0x53;
        public static final byte UserID = 0x54;
        public static final byte OTA = 0x55;
        public static final byte CustomerID = 0x56;
        public static final byte Activation = 0x57;
        public static final byte Power = 0x58;
        public static final byte Channel = 0x59;
        public static final byte Sensitivity = 0x5a;
        public static final byte DebugPort = 0x5b;
        public static final byte DevelopMode = 0x5c;
        public static final byte TimeZoneOffset = 0x5d;
        public static final byte TutkUID = 0x5e;
        public static final byte Terminator = (byte) 0xa5;
    }
}
