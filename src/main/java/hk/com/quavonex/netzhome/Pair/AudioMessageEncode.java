/*
 * Encodes the Wi-Fi SSID, password and pairing details as a sound that loops on the music stream.
 * start() builds three packets: SSID, password, and one that bundles IP, user ID, customer ID and
 * time-zone offset. makeAudio turns each bit into one of two preloaded PCM clips, adds a silent
 * clip after each packet, and loads the result into a static, endlessly looping AudioTrack. send()
 * raises the music volume to maximum and plays it. stop() halts the track and restores the volume
 * that was read when the object was built.
 */
package hk.com.quavonex.netzhome.Pair;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.Network.NetworkTools;
import hk.com.quavonex.netzhome.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class AudioMessageEncode {
    /**
     * Sample rate given to the AudioTrack in makeAudio; the raw clips are played at this rate
     * without resampling.
     */
    private static final int SampleRate = 40000;
    /**
     * 0, 1, silent.
     */
    private static final int[] AudioSources = new int[]{R.raw.o1010signal0, R.raw.o1010signal1, R.raw.silent_raw};
    /**
     * Three fixed bytes that open every packet; makePacket leaves them out of the checksum.
     */
    private final byte[] Header = new byte[]{(byte) 0xaa, (byte) 0xaa, (byte) 0xcc};
    private Context context;
    private String customerID = Common.CustomerID;
    private String ssid;
    private String password;
    private String userID;
    /**
     * Raw bytes loaded in the constructor, one slot per entry of AudioSources; a slot stays null
     * if reading it throws.
     */
    private byte[][] audioFiles = new byte[3][];
    private AudioTrack audioDataTrack;
    private AudioManager audioManager;
    private int maxVolume;
    /**
     * Volume read at construction; stop() writes it back after send() has forced the stream to
     * maxVolume.
     */
    private int userVolume;
    private boolean isPairing;

    public AudioMessageEncode(Context context, String ssid, String password, String userID) {
        this.ssid = ssid;
        this.password = password;
        this.userID = userID;
        isPairing = false;
        this.context = context;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        userVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The clips are read once here, so each start() can rebuild the audio without reopening
        // the resources.
        for (int i = 0; i < AudioSources.length; i++) {
            try {
                InputStream is = context.getResources().openRawResource(AudioSources[i]);
                audioFiles[i] = new byte[is.available()];
                audioFiles[i] = IOUtils.toByteArray(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean start() {
        // Restarting first halts the old track, restores the volume and clears the flag, and only
        // then builds a new track.
        if (isPairing)
            stop();
        ArrayList<ArrayList<Byte>> messageArray = new ArrayList<>();
        messageArray.add(makePacket(Instruction.newInstance(AudioTransmissionCore.Commands.SSID, ssid)));
        messageArray.add(makePacket(Instruction.newInstance(AudioTransmissionCore.Commands.Password, password)));
        // These four instructions share one packet, so they share one header and one checksum.
        messageArray.add(makePacket(Instruction.newInstance(AudioTransmissionCore.Commands.IP, NetworkTools.getIPHEXString(context)),
                Instruction.newInstance(AudioTransmissionCore.Commands.UserID, userID),
                Instruction.newInstance(AudioTransmissionCore.Commands.CUSTOMER_ID, customerID),
                Instruction.newInstance(AudioTransmissionCore.Commands.TimeZoneOffset, Common.getTimeZoneOffset())));
        try {
            makeAudio(messageArray);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The flag must be set before send(), which plays only while isPairing is true.
        isPairing = true;
        send();
        return true;
    }

    public void stop() {
        // Needs an earlier successful start(); audioDataTrack is only assigned in makeAudio.
        audioDataTrack.stop();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, userVolume, AudioManager.FLAG_SHOW_UI);
        isPairing = false;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    private void send() {
        if (isPairing) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
            audioDataTrack.play();
        }
    }

    /**
     * Packet layout is header, then length, command and data for each instruction, then 0x01, 0xa5
     * and a checksum. The checksum is the XOR of every byte after the header, seeded with 0x55.
     * Example: one instruction 0x51 with data "ab" gives aa aa cc 03 51 61 62 01 a5, followed by
     * 0x55^03^51^61^62^01^a5.
     */
    private ArrayList<Byte> makePacket(Instruction... instructions) {
        ArrayList<Byte> message = new ArrayList<>();
        byte cs = 0x55;
        for (byte b : Header) {
            message.add(b);
        }
        for (Instruction instruction : instructions) {
            byte command = instruction.command;
            byte[] data = instruction.data.getBytes();
            // The length counts the data bytes plus the command byte and is kept to 8 bits.
            message.add((byte) ((data.length + 1) & 0xff));
            cs ^= (byte) ((data.length + 1) & 0xff);
            message.add(command);
            cs ^= command;
            for (byte b : data) {
                message.add(b);
                cs ^= b;
            }
        }
        // The closing pair has the same shape as an instruction with length 1, command 0xa5
        // (Commands.Terminator) and no data.
        message.add((byte) 0x01);
        cs ^= 0x01;
        message.add((byte) 0xa5);
        // cs already includes the 0x01, so XOR with 0xa5 finishes the checksum over every byte
        // after the header.
        message.add((byte) (cs ^ 0xa5));
        return message;
    }

    private void makeAudio(ArrayList<ArrayList<Byte>> messageArray) throws IOException {
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        for (ArrayList<Byte> message : messageArray) {
            for (Byte b : message) {
                byte b1 = b;
                // Bits go out most significant first, and each bit becomes a full copy of clip 1
                // or clip 0.
                for (int i = 7; i >= 0; i--) {
                    if (((b1 >> i) & 1) == 1)
                        audio.write(audioFiles[1]);
                    else
                        audio.write(audioFiles[0]);
                }
            }
            // A silent clip follows every packet and separates it from the next one in the loop.
            audio.write(audioFiles[2]);
        }
        byte[] audioData = audio.toByteArray();
        // Stereo 16-bit PCM uses 4 bytes per frame, so an 80,000-byte buffer gives 20,000 frames
        // for the loop end.
        int audioFrameLength = audioData.length / 4;
        audioDataTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                SampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, audioData.length,
                AudioTrack.MODE_STATIC);
        audioDataTrack.write(audioData, 0, audioData.length);
        // A loop count of -1 makes the static track repeat the whole buffer until stop().
        audioDataTrack.setLoopPoints(0, audioFrameLength, -1);
    }

    public boolean isPairing() {
        return isPairing;
    }


    private static class Instruction {
        public byte command;
        public String data;

        public static Instruction newInstance(byte command, String data) {
            return new Instruction(command, data);
        }

        private Instruction(byte command, String data) {
            this.command = command;
            this.data = data;
        }
    }
}
