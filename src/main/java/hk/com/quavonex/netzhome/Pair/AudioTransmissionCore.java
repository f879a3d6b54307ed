/*
 * Older pairing helper that builds the same packet bytes as AudioMessageEncode, but takes a text
 * route through strings of '0' and '1'. PackPacketToBinaryString wraps one command and its content
 * in a PacketElements packet and turns it into a bit string. BinaryStringToAudioByte turns a set
 * of such strings into PCM bytes, one clip per bit, and keeps a running DataTime total.
 * setAudioTrackData loads those bytes into a looping static AudioTrack, which PlayAudioData then
 * plays at maximum volume. The remaining helpers read the device's Wi-Fi IP and SSID from
 * WifiManager and format the IP as hex or dotted text.
 */
package hk.com.quavonex.netzhome.Pair;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import hk.com.quavonex.netzhome.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;

@Deprecated
public class AudioTransmissionCore {

    static final int[] AudioSources = new int[]{
            R.raw.o1010signal0, R.raw.o1010signal1, R.raw.silent_raw};
    static final int sampleRate = 40000;

    /**
     * Units added to DataTime for each bit clip and for each packet's leading silence.
     */
    private static final long signal_time = 10;
    private static final long silent_time = 100;
    AudioManager audioManager;
    public int maxVolume;
    public int userVolume;
    private byte[] byte_signal_0 = null;
    private byte[] byte_signal_1 = null;
    private byte[] byte_silent;
    private AudioTrack _audioDataTrack;
    private long DataTime;
    /**
     * Raw value from WifiInfo.getIpAddress, refreshed by every IP getter before use; the first
     * octet sits in the low byte.
     */
    private int _IP_in_Interger;
    private Context mContext;

    public AudioTransmissionCore(Context context) {
        this.mContext = context;
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        userVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // All three clips are read fully into memory once; if any read throws, the clips after it
        // stay empty or null.
        InputStream IS_signal_0 = context.getResources().openRawResource(
                AudioSources[0]);
        InputStream IS_signal_1 = context.getResources().openRawResource(
                AudioSources[1]);
        InputStream IS_silent = context.getResources().openRawResource(
                AudioSources[2]);
        try {
            byte_signal_0 = new byte[IS_signal_0.available()];
            byte_signal_0 = IOUtils.toByteArray(IS_signal_0);
            IS_signal_0.close();
            byte_signal_1 = new byte[IS_signal_1.available()];
            byte_signal_1 = IOUtils.toByteArray(IS_signal_1);
            IS_signal_1.close();
            byte_silent = new byte[IS_silent.available()];
            byte_silent = IOUtils.toByteArray(IS_silent);
            IS_silent.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces the header, then the payload (length, command, content, 0x01, 0xa5), then the
     * checksum, all as one bit string. A single command gives the same bytes that
     * AudioMessageEncode.makePacket builds for one instruction.
     */
    public static String PackPacketToBinaryString(String content, byte command) {
        PacketElements elements = new PacketElements(content, command);
        /*
        Write elements into one byte array.
		 */
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            outputStream.write(elements.identification);
            outputStream.write(elements.playLoadOutputStream.toByteArray());
            outputStream.write(elements.getCheckSum_byte());
        } catch (IOException e) {
            e.printStackTrace();
        }
		/*
		 * Transform bytes into binary string
		 */
        String Output = BytesToBinaryString(outputStream.toByteArray());
        return Output;
    }

    /**
     * Writes each byte most significant bit first: 0xA5 becomes "10100101". The output has 8
     * characters per byte, and an empty array returns "".
     */
    public static String BytesToBinaryString(byte[] bytes) {
        if (bytes.length == 0)
            return "";
        StringBuilder sb = new StringBuilder(bytes.length * Byte.SIZE);
        for (int i = 0; i < Byte.SIZE * bytes.length; i++)
            sb.append((bytes[i / Byte.SIZE] << i % Byte.SIZE & 0x80) == 0 ? '0'
                    : '1');
        return sb.toString();
    }

    public static String[] IP_To_Hex(String IP) {
        String[] IP_array = IP.split("\\.");
        for (int i = 0; i < IP_array.length; i++) {
            IP_array[i] = Integer.toHexString(Integer.parseInt(IP_array[i]));
        }
        Log.i("OTA IP", Arrays.toString(IP_array));
        return IP_array;
    }

    /**
     * Pads single-digit parts to two digits in the caller's array itself, then joins them with
     * ':'. ["c0","a8","1","5"] becomes "c0:a8:01:05".
     */
    public static String combineHexIP(String[] IP_array) {
        String IP_address = "";
        for (int i = 0; i < IP_array.length; i++) {
            if (IP_array[i].length() < 2) {
                IP_array[i] = "0" + IP_array[i];
            }
            if (i == IP_array.length - 1) {
                IP_address = IP_address + IP_array[i];
            } else {
                IP_address = IP_address + IP_array[i] + ":";
            }
        }
        return IP_address;
    }

    /**
     * release() frees the track but leaves the field set, so setAudioTrackData must run again
     * before the next PlayAudioData.
     */
    public void StopPlayingAudioData() {
        try {
            if (_audioDataTrack != null) {
                _audioDataTrack.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure, including a track that was never set, is caught and printed rather than thrown.
     */
    public void PlayAudioData() {
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
                    AudioManager.FLAG_SHOW_UI);
            _audioDataTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int get_IP_in_Interger() {
        getIpAddressFromWifiManager();
        return _IP_in_Interger;
    }

    /**
     * Returns "" when WifiManager reports address 0, such as when there is no Wi-Fi connection.
     * Octets are taken from the low byte upward, so 0x0501A8C0 becomes "c0:a8:01:05".
     */
    public String IP_In_hex() {

        getIpAddressFromWifiManager();
        if (_IP_in_Interger == 0) {
            return "";
        }
        String IP_address_1 = Integer.toHexString((_IP_in_Interger & 0xFF));
        String IP_address_2 = Integer
                .toHexString(((_IP_in_Interger >> 8) & 0xFF));
        String IP_address_3 = Integer.toHexString(((_IP_in_Interger >> 16)
                & 0xFF));
        String IP_address_4 = Integer.toHexString(((_IP_in_Interger >> 24)
                & 0xFF));

        String[] IP_array = new String[]{IP_address_1, IP_address_2,
                IP_address_3, IP_address_4};
        return combineHexIP(IP_array);
    }

    public String getHostAddress() {
        getIpAddressFromWifiManager();
        // BigInteger gives big-endian bytes, and reversing them puts the low byte, the first
        // octet, first. So 0x0501A8C0 becomes 192.168.1.5.
        byte[] IPbytearray = BigInteger.valueOf(_IP_in_Interger)
                .toByteArray();
        ByteArrayOutputStream ReversedIPbytearray = new ByteArrayOutputStream();
        for (int i = IPbytearray.length - 1; i >= 0; i--) {
            ReversedIPbytearray.write(IPbytearray[i]);
        }
        InetAddress myaddr = null;
        try {
            myaddr = InetAddress.getByAddress(ReversedIPbytearray.toByteArray());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // If InetAddress rejects the reversed byte array, myaddr stays null and so does the
        // result.
        return (myaddr != null) ? myaddr.getHostAddress() : null;
    }

    private void getIpAddressFromWifiManager() {
        WifiManager wifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        _IP_in_Interger = wifiInfo.getIpAddress();
    }

    public AudioTrack getAudioTrack() {
        return _audioDataTrack;
    }

    /**
     * Any earlier track is released first, so only one native track is held at a time.
     */
    public void setAudioTrackData(byte[] audioDataInBytes) {
        if (_audioDataTrack != null) {
            _audioDataTrack.release();
        }
        _audioDataTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, audioDataInBytes.length,
                AudioTrack.MODE_STATIC);
        _audioDataTrack.write(audioDataInBytes, 0, audioDataInBytes.length);
        // The loop end is given in frames, and 4 bytes make one stereo 16-bit frame; -1 repeats
        // until release.
        _audioDataTrack.setLoopPoints(0, audioDataInBytes.length / 4, -1);
    }

    /**
     * Each packet string becomes a silent clip followed by one clip per character. DataTime ends
     * as 100 per packet plus 10 per bit, so two packets of 40 bits give 200 + 800 = 1000.
     */
    public byte[] BinaryStringToAudioByte(String[] data_binary_array) {
        long dataTime = 0;
        ByteArrayOutputStream audioDataInBytes = new ByteArrayOutputStream();
        for (String _data_binary : data_binary_array) {

			/*
			Make silent at the beginning of each packet's audio data.
			 */
            for (byte i : byte_silent)
                audioDataInBytes.write(i);
            dataTime += silent_time;
            char[] data_char = _data_binary.toCharArray();
            for (char aData_char : data_char) {
                // '0' (48) is even and '1' (49) is odd, so the parity of the character picks the
                // clip.
                if (aData_char % 2 == 0) {
                    for (byte i : byte_signal_0)
                        audioDataInBytes.write(i);
                } else {
                    for (byte i : byte_signal_1)
                        audioDataInBytes.write(i);
                }
                dataTime += signal_time;
            }
        }
        setDataTime(dataTime);
        Log.i("data packet", Arrays.toString(data_binary_array));
        return audioDataInBytes.toByteArray();
    }

    public long getDataTime() {
        return DataTime;
    }

    public void setDataTime(long dataTime) {
        DataTime = dataTime;
    }

    public String getWifiSSID() {
        WifiManager wifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiInfo returns the SSID in double quotes, and this strips them.
        return wifiInfo.getSSID().replace("\"", "");
    }

    /**
     * Holds one packet: payload bytes plus a checksum that XORs every payload byte with the seed
     * checkSumKey.
     */
    private static class PacketElements {
        private final int contentLength;
        final byte[] identification = new byte[]{(byte) 0xaa, (byte) 0xaa,
                (byte)0xcc};
        final byte terminator_length = 0x01;
        final byte terminator_command = (byte)0xa5;
        private final byte checkSumKey = 0x55;
        ByteArrayOutputStream playLoadOutputStream = new ByteArrayOutputStream();
        private byte checkSum_byte;

        public PacketElements(String content, byte command) {
            // String.getBytes uses the platform charset, so contentLength counts encoded bytes,
            // not characters.
            contentLength = content.getBytes().length;
            playLoadOutputStream = new ByteArrayOutputStream();
            playLoadOutputStream.write(data_length());
            playLoadOutputStream.write(command);
            for (byte b : content.getBytes()) {
                playLoadOutputStream.write(b);
            }
            playLoadOutputStream.write(terminator_length);
            playLoadOutputStream.write(terminator_command);
            setCheckSum_byte(checkSumKey);
        }

        public void setCheckSum_byte(byte initialChecksum_byte) {
            for (byte b : playLoadOutputStream.toByteArray()) {
                initialChecksum_byte ^= b;
            }
            this.checkSum_byte = initialChecksum_byte;
        }

        public byte getCheckSum_byte() {
            return checkSum_byte;
        }

        public byte data_length() {
            // The length field counts content plus the command byte, cast to 8 bits.
            return ((byte) (contentLength + 1));
        }
    }

    /**
     * Values sent in a packet's command field; AudioMessageEncode uses these constants when it
     * builds its instructions.
     */
    public static class Commands {
        public static final byte Channel = 0x59;
        public static final byte DebugPort = 0x5b;
        public static final byte DevelopMode = 0x5c;
        public static final byte IP = 0x53;
        public static final byte OTA = 0x55;
        public static final byte Activation = 0x57;
        public static final byte CUSTOMER_ID = 0x56;
        public static final byte Password = 0x52;
        public static final byte Power = 0x58;
        public static final byte SSID = 0x51;
        public static final byte Terminator = (byte)0xa5;
        public static final byte Sensitivity = 0x5a;
        public static final byte UserID = 0x54;
        public static final byte TimeZoneOffset = 0x5d;
        public static final byte TutkUID = 0x5e;
    }
}
