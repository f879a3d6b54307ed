/*
 * Replaces the camera SDK's native library RECLibC (its MP4 recorder, whose .so is not available
 * here), written from its caller Mp4Recorder. Here the MP4 file is written by Android's own
 * MediaMuxer: one H.264 track from the stream's SPS/PPS and one AAC track from its
 * AudioSpecificConfig. Samples are timed by count: video at the given frame rate, audio at 1024
 * samples per AAC frame. Video frames come as Annex-B access units; parameter-set, SEI and
 * delimiter NAL units are dropped from them (the track's config already carries SPS/PPS). An ADTS
 * header in front of an AAC frame is stripped. Only one recording at a time; trackId is not needed.
 */
package com.solrinor.capture.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class RECLibC {

	private static final byte[] START_CODE = { 0, 0, 0, 1 };

	private MediaMuxer muxer;
	private int videoTrack = -1;
	private int audioTrack = -1;
	private long frameDurationUs;
	private int sampleRate;
	private long videoFrames;
	private long audioFrames;
	private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

	/**
	 * Opens path for writing and starts the muxer.
	 *
	 * @param mode 0 in every call (plain file output)
	 * @param frame frames per second
	 * @param audioConfig the AAC AudioSpecificConfig (2 bytes)
	 * @param audioChannels used when audioConfig does not give the channel count
	 * @return false if the file or the tracks could not be set up
	 */
	public synchronized boolean mp4InitN(String path, int mode, int frame, int width, int height,
			byte[] sps, byte[] pps, int spsLength, int ppsLength, byte[] audioConfig,
			int audioChannels, int trackId, int samplingRate) {
		mp4closeN(trackId);
		try {
			MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
			video.setByteBuffer("csd-0", ByteBuffer.wrap(withStartCode(sps, spsLength)));
			video.setByteBuffer("csd-1", ByteBuffer.wrap(withStartCode(pps, ppsLength)));

			int channels = audioConfig != null && audioConfig.length >= 2 ? (audioConfig[1] >> 3) & 0x0f : 0;
			MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, samplingRate,
					channels > 0 ? channels : audioChannels);
			audio.setByteBuffer("csd-0", ByteBuffer.wrap(audioConfig));

			muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			videoTrack = muxer.addTrack(video);
			audioTrack = muxer.addTrack(audio);
			muxer.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			release();
			return false;
		}
		frameDurationUs = 1000000L / (frame > 0 && frame <= 120 ? frame : 25);
		sampleRate = samplingRate > 0 ? samplingRate : 8000;
		videoFrames = 0;
		audioFrames = 0;
		return true;
	}

	/**
	 * Writes one access unit.
	 *
	 * @param keyFrame 1 for an IDR frame
	 * @param frames how many frame periods the sample lasts (1)
	 */
	public synchronized void mp4packVideoN(byte[] data, int size, int keyFrame, long frames, int trackId) {
		if (muxer == null || size <= 0) {
			return;
		}
		byte[] sample = pictureNalUnits(data, size);
		if (sample.length == 0) {
			return;
		}
		info.set(0, sample.length, videoFrames * frameDurationUs, keyFrame == 1 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
		write(videoTrack, sample);
		videoFrames += frames > 0 ? frames : 1;
	}

	/** Writes one AAC frame (raw, or with an ADTS header). **/
	public synchronized void mp4packAudioN(byte[] data, int size, int trackId) {
		if (muxer == null || size <= 0) {
			return;
		}
		int header = 0;
		if (size > 7 && (data[0] & 0xff) == 0xff && (data[1] & 0xf0) == 0xf0) {
			header = (data[1] & 0x01) == 1 ? 7 : 9;
		}
		if (size <= header) {
			return;
		}
		byte[] sample = new byte[size - header];
		System.arraycopy(data, header, sample, 0, sample.length);
		info.set(0, sample.length, audioFrames * 1024 * 1000000L / sampleRate, 0);
		write(audioTrack, sample);
		audioFrames++;
	}

	/** Finishes the file; a recording without samples is just released. **/
	public synchronized void mp4closeN(int trackId) {
		if (muxer != null) {
			try {
				muxer.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			release();
		}
	}

	private void write(int track, byte[] sample) {
		try {
			muxer.writeSampleData(track, ByteBuffer.wrap(sample), info);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void release() {
		if (muxer != null) {
			muxer.release();
			muxer = null;
		}
		videoTrack = -1;
		audioTrack = -1;
	}

	private static byte[] withStartCode(byte[] nal, int length) {
		byte[] out = new byte[START_CODE.length + length];
		System.arraycopy(START_CODE, 0, out, 0, START_CODE.length);
		System.arraycopy(nal, 0, out, START_CODE.length, length);
		return out;
	}

	/**
	 * The picture NAL units (types 1..5) of an Annex-B access unit, each after a 4-byte start
	 * code. Data without start codes is taken as one NAL unit.
	 */
	private static byte[] pictureNalUnits(byte[] data, int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(size + 16);
		int start = nextStartCode(data, 0, size);
		if (start < 0) {
			out.write(START_CODE, 0, START_CODE.length);
			out.write(data, 0, size);
			return out.toByteArray();
		}
		while (start >= 0) {
			int nalStart = start + (data[start + 2] == 1 ? 3 : 4);
			int next = nextStartCode(data, nalStart, size);
			int nalEnd = next < 0 ? size : next;
			int type = nalStart < nalEnd ? data[nalStart] & 0x1f : 0;
			if (type >= 1 && type <= 5) {
				out.write(START_CODE, 0, START_CODE.length);
				out.write(data, nalStart, nalEnd - nalStart);
			}
			start = next;
		}
		return out.toByteArray();
	}

	/** Position of the next 00 00 01 or 00 00 00 01 at or after from, or -1. **/
	private static int nextStartCode(byte[] data, int from, int size) {
		for (int i = from; i + 2 < size; i++) {
			if (data[i] == 0 && data[i + 1] == 0) {
				if (data[i + 2] == 1) {
					return i;
				}
				if (i + 3 < size && data[i + 2] == 0 && data[i + 3] == 1) {
					return i;
				}
			}
		}
		return -1;
	}
}
