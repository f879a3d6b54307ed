/*
 * Wraps the native AudioLibC codec, converting between PCM samples and encoded bytes through one
 * shared 1024-byte scratch buffer, so an instance must not be used by two threads at once.
 */
package com.solrinor.mediaAudio;

import android.util.Log;

public class AudioCodec {

	public static int BUFFER_SIZE = 1024;
	private String TAG = this.getClass().getSimpleName();
	private AudioLibC audioLib = new AudioLibC();
	private byte[] encodedBuffer = new byte[BUFFER_SIZE];

	public AudioCodec() {
		audioLib.init();
	}
	 
	public byte[] encode(short[] original ) {
		byte[] buf = null;
		int getSize =audioLib.encode(original,0, encodedBuffer, original.length);
	    if(getSize>0){
	    	buf=new byte[getSize];
			System.arraycopy(encodedBuffer, 0, buf, 0, getSize); 
	    }
		return buf;
	}

	/**
	 * Input longer than BUFFER_SIZE is rejected with null. The output holds at most 160 samples,
	 * and it is null when the native decode returns zero or less.
	 */
	public short[] decode(byte[] original ) {
		short[] buf = null;
		if(original.length>BUFFER_SIZE){
			Log.e(TAG,"音频数据太长了！");
			return buf;
		}
		short[] decoded=new short[160]; 
		System.arraycopy(original, 0, encodedBuffer, 0, original.length); 
		int decsize=audioLib.decode(encodedBuffer,decoded,160);
		if(decsize>0){
			buf=new short[decsize];
			System.arraycopy(decoded, 0, buf, 0, decsize); 
		}
		 
		return buf;
	}

}
