/*
 * Wraps a native AAC decoder. decode initializes it lazily from the first buffer it receives, then
 * fills dst with PCM on later calls. close releases it.
 */
package com.solrinor.mediaAudio.aac;

import android.util.Log;

public class AacDecoder {

	private String tag=AacDecoder.class.getSimpleName();
	private boolean initialized = false;
	DecodeAACLib decoder=new DecodeAACLib();
	
	// 第一次调用只初始化解码器，返回-1
	public int decode(byte[] src,int len,byte []dst) {
		int pcmLen = -1;
		if (!initialized) {
			decoder.faadInit(src, len);
			initialized = true;
			Log.i(tag, "faad initial succ!!!");
		}
		else
		{
			pcmLen = decoder.faadDecode(src, len, dst);
			Log.i(tag,"faad decode succ! Return the pcmData of length is :" +pcmLen);

		} 
		return pcmLen;
	}
	public void close() {
		if (decoder!=null) {
			decoder.faadClose();
		}
	}
}
