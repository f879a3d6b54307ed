package com.solrinor.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.solrinor.log.LogUtil;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

/**
 * 声波配网：把配网信息编成一串音调从扬声器播放出去，供摄像机的麦克风接收。
 * Frame, one tone per symbol, TONE_MS each with a short fade against clicks:
 * START tone, then the bytes [type, payload..., crc] each as its high and low nibble (tone
 * NIBBLE_BASE_HZ + nibble x NIBBLE_STEP_HZ), then the END tone. crc is the low byte of the CRC32
 * of type and payload. A symbol equal to the one before it is preceded by the SEPARATOR tone, so
 * repeats stay countable.
 * The Wi-Fi payload is ssid 0x01 password 0x01 code (no password for an open network); the other
 * constructor sends its text as it is. The thread plays the frame once; before playing it sends
 * message 108 to the handler with arg1 = the playing time in ms.
 */
public class AudioSender extends Thread {

	private static final String TAG = AudioSender.class.getSimpleName();
	/** 发给 handler 的消息：arg1 为播放时长（毫秒） **/
	public static final int MSG_PLAY_TIME = 108;

	private static final int SAMPLE_RATE = 44100;
	private static final int TONE_MS = 40;
	private static final int FADE_MS = 4;
	private static final int NIBBLE_BASE_HZ = 1500;
	private static final int NIBBLE_STEP_HZ = 150;
	private static final int START_HZ = 4200;
	private static final int SEPARATOR_HZ = 4500;
	private static final int END_HZ = 4800;
	private static final int DEFAULT_TYPE = 1;

	private final byte[] frame;
	private final Handler handler;
	private volatile boolean stopped = false;
	private AudioTrack audioTrack;

	/**
	 * @param isOpen 1 for an open network (no password is sent)
	 * @param code the random number the bind check later asks the server about
	 * @param type the camera generation the frame is meant for, sent as its first byte
	 */
	public AudioSender(String wifiName, String wifiPass, int isOpen, int code, Handler handler, int type) {
		this(type, wifiName + '\u0001' + (isOpen == 1 ? "" : wifiPass) + '\u0001' + code, handler);
	}

	public AudioSender(String data, Handler handler) {
		this(DEFAULT_TYPE, data, handler);
	}

	private AudioSender(int type, String data, Handler handler) {
		this.handler = handler;
		byte[] payload = data.getBytes(Charset.forName("UTF-8"));
		frame = new byte[payload.length + 2];
		frame[0] = (byte) type;
		System.arraycopy(payload, 0, frame, 1, payload.length);
		CRC32 crc = new CRC32();
		crc.update(frame, 0, frame.length - 1);
		frame[frame.length - 1] = (byte) crc.getValue();
	}

	@Override
	public void run() {
		short[] pcm = buildTones();
		int playTime = (int) (pcm.length * 1000L / SAMPLE_RATE);
		LogUtil.debug(TAG, "声波时长(ms)=" + playTime);
		if (handler != null) {
			Message msg = handler.obtainMessage(MSG_PLAY_TIME);
			msg.arg1 = playTime;
			handler.sendMessage(msg);
		}
		int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		synchronized (this) {
			if (stopped) {
				return;
			}
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096), AudioTrack.MODE_STREAM);
			audioTrack.play();
		}
		try {
			int chunk = SAMPLE_RATE / 10;
			for (int offset = 0; offset < pcm.length && !stopped && !isInterrupted(); offset += chunk) {
				audioTrack.write(pcm, offset, Math.min(chunk, pcm.length - offset));
			}
			// The last writes are still buffered in the track (stop() in stream mode does not wait
			// for them, and release() drops them): the track is stopped and released only once the
			// whole frame, the END tone last, has played.
			while (!stopped && !isInterrupted() && audioTrack.getPlaybackHeadPosition() < pcm.length) {
				SystemClock.sleep(FADE_MS);
			}
		} finally {
			synchronized (this) {
				if (!stopped) {
					audioTrack.stop();
				}
				audioTrack.release();
				audioTrack = null;
			}
		}
	}

	/** 停止播放 **/
	public void stopPlayback() {
		synchronized (this) {
			stopped = true;
			if (audioTrack != null) {
				// Makes a write blocked in the thread return at once.
				audioTrack.pause();
				audioTrack.flush();
				audioTrack.stop();
			}
		}
	}

	private short[] buildTones() {
		int[] symbols = new int[frame.length * 4 + 2];
		int count = 0;
		symbols[count++] = START_HZ;
		int last = START_HZ;
		for (byte b : frame) {
			for (int nibble : new int[] { (b >> 4) & 0x0f, b & 0x0f }) {
				int hz = NIBBLE_BASE_HZ + nibble * NIBBLE_STEP_HZ;
				if (hz == last) {
					symbols[count++] = SEPARATOR_HZ;
				}
				symbols[count++] = hz;
				last = hz;
			}
		}
		symbols[count++] = END_HZ;

		int toneSamples = SAMPLE_RATE * TONE_MS / 1000;
		int fadeSamples = SAMPLE_RATE * FADE_MS / 1000;
		short[] pcm = new short[count * toneSamples];
		for (int s = 0; s < count; s++) {
			double step = 2 * Math.PI * symbols[s] / SAMPLE_RATE;
			for (int i = 0; i < toneSamples; i++) {
				double gain = Math.min(1.0, Math.min(i, toneSamples - 1 - i) / (double) fadeSamples);
				pcm[s * toneSamples + i] = (short) (Math.sin(step * i) * 0.8 * Short.MAX_VALUE * gain);
			}
		}
		return pcm;
	}
}
