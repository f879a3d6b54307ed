/*
 * Each short goes on as low byte then high byte, and the byte count written is halved back to
 * shorts, with error codes passed through unchanged.
 */
package stub.host;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The Robolectric host device's AudioTrack, as Robolectric has it, that also plays 16-bit PCM handed over as
 * shorts (on a phone write(short[], ...) plays them; Robolectric's AudioTrack only takes bytes): the samples go
 * on as little-endian bytes, so listeners of played audio hear them. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(AudioTrack.class)
public class ShadowAudioTrackPcm16 extends ShadowAudioTrack {

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        byte[] bytes = new byte[sizeInShorts * 2];
        for (int i = 0; i < sizeInShorts; i++) {
            bytes[2 * i] = (byte) audioData[offsetInShorts + i];
            bytes[2 * i + 1] = (byte) (audioData[offsetInShorts + i] >> 8);
        }
        int written = native_write_byte(bytes, 0, bytes.length, format, isBlocking);
        return written < 0 ? written : written / 2;
    }
}
