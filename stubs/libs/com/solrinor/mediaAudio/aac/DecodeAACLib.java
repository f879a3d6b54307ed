/*
 * Replaces the camera SDK's native library DecodeAACLib (its FAAD2-based AAC decoder, whose .so
 * is not available here), written from its caller AacDecoder. Here decoding is done by Android's
 * own AAC decoder (MediaCodec). faadInit reads the stream format from the ADTS header of the
 * first frame; a stream without ADTS headers is taken as AAC-LC at UtilParam.audioSampleRateInHz,
 * mono. faadDecode turns one AAC frame into 16-bit PCM.
 */
package com.solrinor.mediaAudio.aac;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.solrinor.util.UtilParam;

import java.nio.ByteBuffer;

public class DecodeAACLib {

	private static final int[] SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000,
			22050, 16000, 12000, 11025, 8000, 7350 };
	private static final long TIMEOUT_US = 10000;

	private MediaCodec codec;
	private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	private long frameCount = 0;
	private int sampleRate;

	/** @return 0, or -1 if no decoder could be set up **/
	public int faadInit(byte[] src, int len) {
		faadClose();
		boolean adts = len >= 7 && (src[0] & 0xff) == 0xff && (src[1] & 0xf0) == 0xf0;
		int profile = 2;
		int rateIndex = rateIndex(UtilParam.audioSampleRateInHz);
		int channels = 1;
		if (adts) {
			profile = ((src[2] >> 6) & 0x03) + 1;
			rateIndex = (src[2] >> 2) & 0x0f;
			channels = ((src[2] & 0x01) << 2) | ((src[3] >> 6) & 0x03);
		}
		sampleRate = rateIndex < SAMPLE_RATES.length ? SAMPLE_RATES[rateIndex] : 8000;
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate,
				channels > 0 ? channels : 1);
		format.setInteger(MediaFormat.KEY_IS_ADTS, adts ? 1 : 0);
		// AudioSpecificConfig: object type (5 bits), frequency index (4), channel config (4).
		byte[] config = { (byte) ((profile << 3) | (rateIndex >> 1)),
				(byte) (((rateIndex & 0x01) << 7) | (channels << 3)) };
		format.setByteBuffer("csd-0", ByteBuffer.wrap(config));
		try {
			codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
			codec.configure(format, null, null, 0);
			codec.start();
			frameCount = 0;
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			faadClose();
			return -1;
		}
	}

	/** @return the number of PCM bytes written to dst (0 while the decoder has none ready), -1 on error **/
	public int faadDecode(byte[] src, int len, byte[] dst) {
		if (codec == null) {
			return -1;
		}
		try {
			int in = codec.dequeueInputBuffer(TIMEOUT_US);
			if (in >= 0) {
				ByteBuffer buffer = codec.getInputBuffer(in);
				buffer.clear();
				buffer.put(src, 0, Math.min(len, buffer.remaining()));
				codec.queueInputBuffer(in, 0, buffer.position(), frameCount++ * 1024 * 1000000L / sampleRate, 0);
			}
			int written = 0;
			long timeout = TIMEOUT_US;
			while (true) {
				int out = codec.dequeueOutputBuffer(info, timeout);
				if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					continue;
				}
				if (out < 0) {
					break;
				}
				ByteBuffer buffer = codec.getOutputBuffer(out);
				int n = Math.min(info.size, dst.length - written);
				buffer.position(info.offset);
				buffer.get(dst, written, n);
				written += n;
				codec.releaseOutputBuffer(out, false);
				timeout = 0;
			}
			return written;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public void faadClose() {
		if (codec != null) {
			try {
				codec.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			codec.release();
			codec = null;
		}
	}

	private static int rateIndex(int rate) {
		for (int i = 0; i < SAMPLE_RATES.length; i++) {
			if (SAMPLE_RATES[i] == rate) {
				return i;
			}
		}
		return 11;
	}
}
