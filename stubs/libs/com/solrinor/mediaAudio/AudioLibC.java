/*
 * Replaces the camera SDK's native library AudioLibC (its speech codec, whose .so is not available
 * here), written from its caller AudioCodec. The callers need the codec's frame geometry: 160
 * samples of 8 kHz 16-bit PCM <-> 20 bytes (8 kbit/s, as G.729). Here it is a plain-Java codec
 * with that geometry, not bit-compatible with G.729 devices: the samples are halved to 4 kHz by
 * averaging pairs, and each half-rate sample is coded in 2 bits by adaptive delta coding (sign,
 * and whether the change is below or above the step; the step grows by 8/5 after an outer code
 * and shrinks by 4/5 after an inner one). Decoding rebuilds the half-rate samples and puts the
 * mean of neighbours in between. Encoder and decoder keep their own state from frame to frame.
 */
package com.solrinor.mediaAudio;

public class AudioLibC {

	/** input samples per output byte **/
	private static final int SAMPLES_PER_BYTE = 8;
	private static final int STEP_MIN = 16;
	private static final int STEP_MAX = 16384;

	private int encPredicted;
	private int encStep;
	private int decPredicted;
	private int decStep;
	private int decLastSample;

	/** Resets encoder and decoder. **/
	public void init() {
		encPredicted = 0;
		encStep = STEP_MIN;
		decPredicted = 0;
		decStep = STEP_MIN;
		decLastSample = 0;
	}

	/**
	 * Encodes len samples of in from offset (a whole multiple of 8; any rest is left out).
	 *
	 * @return the number of bytes written to out (len / 8)
	 */
	public int encode(short[] in, int offset, byte[] out, int len) {
		int bytes = Math.min(len / SAMPLES_PER_BYTE, out.length);
		for (int b = 0; b < bytes; b++) {
			int value = 0;
			for (int k = 0; k < 4; k++) {
				int i = offset + b * SAMPLES_PER_BYTE + k * 2;
				int sample = (in[i] + in[i + 1]) >> 1;
				int diff = sample - encPredicted;
				int sign = diff < 0 ? 1 : 0;
				int outer = Math.abs(diff) >= encStep ? 1 : 0;
				int[] state = step(encPredicted, encStep, sign, outer);
				encPredicted = state[0];
				encStep = state[1];
				value = (value << 2) | (sign << 1) | outer;
			}
			out[b] = (byte) value;
		}
		return bytes;
	}

	/**
	 * Decodes samples output samples (samples / 8 bytes of in).
	 *
	 * @return the number of samples written to out
	 */
	public int decode(byte[] in, short[] out, int samples) {
		int bytes = Math.min(Math.min(samples, out.length) / SAMPLES_PER_BYTE, in.length);
		for (int b = 0; b < bytes; b++) {
			int value = in[b] & 0xff;
			for (int k = 0; k < 4; k++) {
				int code = (value >> (6 - k * 2)) & 0x03;
				int[] state = step(decPredicted, decStep, code >> 1, code & 0x01);
				decPredicted = state[0];
				decStep = state[1];
				int i = b * SAMPLES_PER_BYTE + k * 2;
				out[i] = (short) ((decLastSample + decPredicted) >> 1);
				out[i + 1] = (short) decPredicted;
				decLastSample = decPredicted;
			}
		}
		return bytes * SAMPLES_PER_BYTE;
	}

	/** One coding step, shared by encoder and decoder: the new {prediction, step}. **/
	private static int[] step(int predicted, int step, int sign, int outer) {
		int delta = outer == 1 ? step * 3 / 2 : step / 2;
		predicted += sign == 1 ? -delta : delta;
		predicted = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, predicted));
		step = outer == 1 ? step * 8 / 5 : step * 4 / 5;
		step = Math.max(STEP_MIN, Math.min(STEP_MAX, step));
		return new int[] { predicted, step };
	}
}
