/*
 * Wraps a native decoding library loaded when the class is first used. Each instance gets a random
 * key, and every wrapper passes it to the matching native method. Each wrapper synchronizes on the
 * instance, so calls through one VideoLib run one at a time.
 */
package com.solrinor.mediaVideo;

import com.solrinor.log.LogUtil;

public class VideoLib {

	static
	{
		System.loadLibrary("vedio");
	}
	private String TAG=VideoLib.class.getSimpleName();
	private int key;
	private Object lock = new Object();
	public VideoLib(){
		// Math.random() * 89999999 truncates to 0..89999998, so key always has eight digits, from
		// 10000000 to 99999998.
		key=10000000+(int)(Math.random() * 89999999);
		LogUtil.verbose(TAG,"key="+key);
	}
	public int InitDecoder(int iw,int ih) {
		synchronized(this){
			return InitDecoder(iw, ih, key);	
		}
		
	}
	
	public int UninitDecoder() {
		synchronized(this){
			return UninitDecoder(key);	
		}
	}
	
	public int DisplayYUV(byte[] rgbData,byte[] srcy, byte[] srcu,byte[] srcv) {
		synchronized(this){
			return DisplayYUV(rgbData,srcy, srcu,srcv,key);	
		}
		
	}
	
	public int DecoderNal(byte[] in, int insize, byte[] out) {
		synchronized(this){
			return DecoderNal(in, insize, out, key);	
		}
		
	}
	
	public int getKey(){
		return key;
	}
	
	public int DecoderNalYUV(byte[] in, int insize, byte[] y_out, byte[] u_out, byte[] v_out) {
		synchronized(this){
			return DecoderNalYUV(in, insize, y_out, u_out, v_out, key);	
		}
		
	}
	
	
	/**
	 * These public native overloads take the key explicitly and bypass the instance lock.
	 */
	public native  int  InitDecoder(int iw,int ih,int key);
	public native  int  UninitDecoder(int key);
    public native int DisplayYUV(byte[] data,byte[] y, byte[] u, byte[] v, int key);   
    
    public native int DecoderNal(byte[] in, int insize, byte[] out,int nNetKey);
    public native int DecoderNalYUV(byte[] in, int insize, byte[] y_out, byte[] u_out, byte[] v_out, int key);
}
