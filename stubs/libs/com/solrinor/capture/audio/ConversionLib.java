/*
 * Replaces the camera SDK's native library ConversionLib (its FAAC-based PCM-to-AAC encoder, whose
 * .so is not available here), written from its caller AudioPipeline. Here encoding is done by
 * Android's own AAC encoder (MediaCodec), AAC-LC. Each output frame is given an ADTS header, the
 * same framing as the AAC the camera sends (which the MP4 writer strips again).
 */
package com.solrinor.capture.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class ConversionLib {

	private static final int[] SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000,
			22050, 16000, 12000, 11025, 8000, 7350 };
	private static final int ADTS_HEADER = 7;
	private static final long TIMEOUT_US = 20000;

	private MediaCodec encoder;
	private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	private int sampleRate;
	private int channels;
	private long samplesQueued = 0;

	/**
	 * @param params gets [0] = PCM samples to pass per call (1024 per channel) and [1] = the most
	 *               bytes one call can return
	 * @return 0, or -1 if no encoder could be set up
	 */
	public int AACEncoderOpen1(int sampleRate, int channels, long[] params) {
		this.sampleRate = sampleRate;
		this.channels = channels;
		if (params != null && params.length >= 2) {
			params[0] = 1024L * channels;
			params[1] = 768L * channels + ADTS_HEADER;
		}
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_BIT_RATE, Math.max(16000, sampleRate * 2) * channels);
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 2 * channels);
		try {
			encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
			encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			encoder.start();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			AACEncoderClose1();
			return -1;
		}
	}

	/**
	 * Encodes len bytes of 16-bit PCM and returns the length of the ADTS frame written to out, or
	 * 0 while the encoder has none ready (it runs a frame or two behind).
	 */
	public int AACEncoderstart(byte[] pcm, int len, byte[] out) {
		if (encoder == null) {
			return 0;
		}
		try {
			int in = encoder.dequeueInputBuffer(TIMEOUT_US);
			if (in >= 0) {
				ByteBuffer buffer = encoder.getInputBuffer(in);
				buffer.clear();
				int n = Math.min(len, buffer.remaining());
				buffer.put(pcm, 0, n);
				encoder.queueInputBuffer(in, 0, n, samplesQueued * 1000000L / sampleRate, 0);
				samplesQueued += n / (2 * channels);
			}
			while (true) {
				int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
				if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					continue;
				}
				if (index < 0) {
					return 0;
				}
				ByteBuffer buffer = encoder.getOutputBuffer(index);
				int size = info.size;
				boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
				if (!config && size > 0 && ADTS_HEADER + size <= out.length) {
					writeAdtsHeader(out, ADTS_HEADER + size);
					buffer.position(info.offset);
					buffer.get(out, ADTS_HEADER, size);
					encoder.releaseOutputBuffer(index, false);
					return ADTS_HEADER + size;
				}
				encoder.releaseOutputBuffer(index, false);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public void AACEncoderClose1() {
		if (encoder != null) {
			try {
				encoder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			encoder.release();
			encoder = null;
		}
	}

	/** ADTS header: MPEG-4, no CRC, AAC-LC, this stream's rate and channels, frame length. **/
	private void writeAdtsHeader(byte[] out, int frameLength) {
		int rateIndex = 11;
		for (int i = 0; i < SAMPLE_RATES.length; i++) {
			if (SAMPLE_RATES[i] == sampleRate) {
				rateIndex = i;
			}
		}
		int profile = 1; // AAC-LC (object type 2) minus one
		out[0] = (byte) 0xFF;
		out[1] = (byte) 0xF1;
		out[2] = (byte) ((profile << 6) | (rateIndex << 2) | (channels >> 2));
		out[3] = (byte) (((channels & 0x03) << 6) | (frameLength >> 11));
		out[4] = (byte) ((frameLength >> 3) & 0xFF);
		out[5] = (byte) (((frameLength & 0x07) << 5) | 0x1F);
		out[6] = (byte) 0xFC;
	}
}
