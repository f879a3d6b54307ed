/*
 * Builds outgoing device packets as text and checks, decrypts and splits incoming ones. getPacket
 * fills a template with an encryption marker, the response code, the parameter length and the
 * accumulated parameters. calculateCheckSun then writes the body length and an XOR checksum over
 * everything from index 7. On receipt, checkAndDecryptPacket decrypts when byte 4 says so and then
 * calls validatePacket, which repeats that XOR. breakdownPacket splits the body into device ID,
 * flag and key/value entries.
 */
package hk.com.quavonex.netzhome.Model.Network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;

public class PacketComposer {
    private static final String PacketTemperate = "";
    private int responseCode;
    private boolean encryption = false;
    /**
     * Grows with each addParam call and is never cleared, so one composer builds one packet.
     */
    private String params;

    public PacketComposer() {
        // By default there is no encryption and the response code is 99.
        this(false, 99);
    }

    public PacketComposer(boolean needEncryption, int code) {
        this.responseCode = code;
        this.encryption = needEncryption;

        params = "";
    }

    public void addParam(String key, String value) {
        params += String.format("", key, value);
    }

    public String getPacket() {
        String packet = PacketTemperate;
        packet = packet.replace("", encryption ? "" : "");
        packet = packet.replace("", String.format("", responseCode));
        // The length value placed here is the parameter text length plus 2.
        packet = packet.replace("", String.format("", params.length() + 2));
        packet = packet.replace("", params);
        return calculateCheckSun(packet);
    }

    public byte[] getPacketData() {
        // This returns null when encryption is on, so callers sending the bytes must use
        // unencrypted composers.
        return encryption ? null : getPacket().getBytes();
    }

    /**
     * XORs every byte from index 7 to the end and counts them. A 30-byte packet gives a count of
     * 23. The text at indexes 5–6 is replaced by that count, and the checksum is appended.
     */
    public static String calculateCheckSun(String packet) {
        byte checksum = 0;
        byte[] charArray = packet.getBytes();
        int len = 0;
        for (int i = 7; i < charArray.length; i++) {
            checksum = (byte)(checksum ^ charArray[i]);
            len++;
        }

        return packet.substring(0, 5) + String.format("", len) + packet.substring(7, charArray.length) + String.format("", checksum);
    }

    public static  byte[] encryptPacket(String packet) {
        byte[] data = packet.getBytes();


        return data;
    }

    /**
     * Input shorter than 25 bytes is rejected. One trailing zero byte is dropped. Byte 4 decides
     * between plain and decrypted text, and any other value leaves rtv null, which is reported as
     * a checksum error.
     */
    public static  String checkAndDecryptPacket(byte[] packet) throws PacketErrorException {
        String rtv = null;
        if (packet.length < 25) {
            throw new PacketErrorException(PacketErrorException.ErrorType.PacketLengthError);
        }
        if (packet[packet.length - 1] == 0x00) {
            packet = Arrays.copyOf(packet, packet.length - 1);
        }
        if (packet[4] == 78) {
            rtv = new String(packet);
        } else if (packet[4] == 89) {
            rtv = decryptPacket(packet);
        }

        if (rtv == null || !validatePacket(rtv)) {
            throw new PacketErrorException(PacketErrorException.ErrorType.PacketChecksumError);
        }
        return rtv;
    }

    /**
     * Bytes 16–21 must be six hex digits. Otherwise parseInt throws NumberFormatException, which
     * is not a PacketErrorException. The key is the XOR of the three bytes: "0A0B0C" gives
     * 0x0A^0x0B^0x0C = 0x0D.
     */
    private static String decryptPacket(byte[] packet) {
        String keyHex = new String(Arrays.copyOfRange(packet, 16, 22));
        Log.d("TCP", keyHex);
        int raw = Integer.parseInt(keyHex, 16);

        byte key = 0x00;
        key ^= 0xFF & (raw >> 0);
        key ^= 0xFF & (raw >> 8);
        key ^= 0xFF & (raw >> 16);

        return DecryptData(key, packet);
    }

    /**
     * The first 22 bytes (the header, including the key digits) are copied unchanged. After that,
     * even indexes are XORed with the key, and odd indexes are XORed and then bit-inverted.
     */
    private static String DecryptData(byte decrypted_key, byte[] encrypted_data_stream) {
        ByteArrayOutputStream decrypted_data_stream = new ByteArrayOutputStream();
        decrypted_data_stream.write(encrypted_data_stream, 0, 22);
        for(int i = 22; i < encrypted_data_stream.length; i++){
            if (i % 2 == 0){
                decrypted_data_stream.write((byte)(encrypted_data_stream[i] ^ decrypted_key));
            }
            else{
                decrypted_data_stream.write((byte)~(encrypted_data_stream[i] ^ decrypted_key));
            }

        }

        return new String(decrypted_data_stream.toByteArray());
    }

    /**
     * The last two characters, read as hex, seed the XOR, and the body bytes from index 7 are
     * folded in. A match cancels out to zero. Non-hex trailing characters return false rather than
     * throw.
     */
    public static boolean validatePacket(String packet) {
        byte cs = 0;

        String csS = packet.substring(packet.length() - 2);
        try {
            cs = (byte) Integer.parseInt(csS, 16);
        } catch (NumberFormatException e) {
            return false;
        }

        String body = packet.substring(7, packet.length() - 2);

        byte[] buf = body.getBytes();
        for (byte b : buf) {
            cs = (byte) (cs ^ b);
        }

        return cs == 0;
    }

    //analyze the index [7] to [length - 2]
    public static HashMap<String, String> breakdownPacket(String packet) {
        // The body must hold at least 16 characters, or substring throws. Only entries that split
        // into exactly two parts are stored, as key and value.
        String s = packet.substring(7, packet.length() - 2);
        String deviceID = s.substring(0, 15);
        String flag = s.substring(15, 16);
        String[] arrays = s.substring(16).split("");

        HashMap<String, String> map = new HashMap<>();
        map.put(PacketParamKeySet.DeviceID, deviceID);
        map.put(PacketParamKeySet.Flag, flag);

        for (String array : arrays) {
            String[] arr = array.split("");
            if (arr.length == 2) {
                map.put(arr[0], arr[1]);
            }
        }

        return map;
    }


    public static final class PacketParamKeySet {
        public static final String DeviceID = "";
        public static final String Flag = "";
    }

    /**
     * The message is chosen by the error type. Because the enum is private, only code inside
     * PacketComposer can create these.
     */
    public static class PacketErrorException extends Exception {
        private String detailMessage;

        public PacketErrorException(ErrorType type) {
            switch (type) {
                case PacketLengthError:
                    this.detailMessage = "";
                    break;
                case PacketChecksumError:
                    this.detailMessage = "";
                    break;
                default:
                    this.detailMessage = "";
                    break;
            }
        }

        @Override
        public String getMessage() {
            return this.detailMessage;
        }


        private enum ErrorType {
            PacketLengthError, PacketChecksumError
        }
    }
}
