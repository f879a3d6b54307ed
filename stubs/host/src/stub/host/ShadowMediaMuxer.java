/*
 * The output format argument is ignored and the file is opened only in start, unlike Android,
 * which opens the file in the constructor and rejects unknown formats.
 */
package stub.host;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The Robolectric host device's MediaMuxer (Android's own MP4 writer, native on a phone), MPEG-4 output only:
 * the samples go through JCodec's MP4 muxer, so a real .mp4 file comes out. Video: H.264 access units in
 * Annex-B form, the track's csd-0/csd-1 (SPS/PPS) put in front of the first one; audio: raw AAC frames, each
 * given back the ADTS header JCodec reads the stream format from. Times are the samples' presentation times
 * (microseconds); each sample lasts until the next one of its track. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(MediaMuxer.class)
public class ShadowMediaMuxer {

    private static final int TIMESCALE = 1000000;

    private String path;
    private final List<MediaFormat> formats = new ArrayList<>();
    private final List<MuxerTrack> tracks = new ArrayList<>();
    private final List<Packet> pending = new ArrayList<>();
    private final List<Long> durations = new ArrayList<>();
    private FileChannelWrapper channel;
    private MP4Muxer muxer;
    private long frameNo;

    @Implementation
    protected void __constructor__(String path, int format) {
        this.path = path;
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        // Tracks can be added here even after start, because the JCodec track is only made at its
        // first sample; Android throws IllegalStateException for that.
        formats.add(format);
        tracks.add(null);
        pending.add(null);
        durations.add(1L);
        return formats.size() - 1;
    }

    @Implementation
    protected void start() {
        try {
            channel = NIOUtils.writableChannel(new File(path));
            muxer = MP4Muxer.createMP4MuxerToChannel(channel);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo info) {
        // Called before start, this fails on the null muxer with a NullPointerException, where
        // Android throws IllegalStateException.
        MediaFormat format = formats.get(trackIndex);
        boolean video = format.getString(MediaFormat.KEY_MIME).startsWith("video/");
        ByteBuffer data = ByteBuffer.allocate(info.size + 256);
        if (tracks.get(trackIndex) == null) {
            if (video) {
                tracks.set(trackIndex, muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
                        new Size(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT)), ColorSpace.YUV420)));
                data.put(format.getByteBuffer("csd-0").duplicate());
                data.put(format.getByteBuffer("csd-1").duplicate());
            } else {
                tracks.set(trackIndex, muxer.addCompressedAudioTrack(Codec.AAC, new AudioFormat(format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                        16, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT), true, false)));
            }
        }
        if (!video) {
            data.put(adtsHeader(format.getByteBuffer("csd-0"), info.size));
        }
        ByteBuffer sample = byteBuf.duplicate();
        sample.position(info.offset);
        sample.limit(info.offset + info.size);
        data.put(sample);
        data.flip();
        Packet packet = Packet.createPacket(data, info.presentationTimeUs, TIMESCALE, 0, frameNo++,
                (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? Packet.FrameType.KEY : Packet.FrameType.INTER, null);
        flush(trackIndex, packet.getPts());
        pending.set(trackIndex, packet);
    }

    @Implementation
    protected void stop() {
        try {
            for (int i = 0; i < pending.size(); i++) {
                flush(i, -1);
            }
            muxer.finish();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            release();
        }
    }

    @Implementation
    protected void release() {
        if (channel != null) {
            NIOUtils.closeQuietly(channel);
            channel = null;
        }
    }

    /** Writes the track's held sample, lasting until nextPts (the last one as long as the one before it). */
    private void flush(int trackIndex, long nextPts) {
        Packet held = pending.get(trackIndex);
        if (held == null) {
            return;
        }
        if (nextPts > held.getPts()) {
            durations.set(trackIndex, nextPts - held.getPts());
        }
        held.setDuration(durations.get(trackIndex));
        try {
            tracks.get(trackIndex).addFrame(held);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pending.set(trackIndex, null);
    }

    /** ADTS header for one raw AAC frame of the stream the AudioSpecificConfig describes. */
    private static byte[] adtsHeader(ByteBuffer config, int size) {
        int profile = ((config.get(0) & 0xff) >> 3) - 1;
        int rateIndex = ((config.get(0) & 0x07) << 1) | ((config.get(1) & 0xff) >> 7);
        int channels = ((config.get(1) & 0xff) >> 3) & 0x0f;
        int length = size + 7;
        return new byte[] {(byte) 0xff, (byte) 0xf1, (byte) ((profile << 6) | (rateIndex << 2) | (channels >> 2)),
                (byte) (((channels & 3) << 6) | (length >> 11)), (byte) (length >> 3), (byte) (((length & 7) << 5) | 0x1f), (byte) 0xfc};
    }
}
