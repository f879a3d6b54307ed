/*
 * Parses framed data from a stream or buffer. getHeadContent reads a 16-byte header whose bytes
 * 4..7 give a little-endian JSON length, then reads that many bytes of JSON; getDataBean splits an
 * audio packet into sample length, sequence number, timestamp and samples. readData and
 * readContent perform the blocking reads and stop short on a socket timeout. All byte helpers use
 * little-endian order, the layout Headers.getBytes writes.
 */
package com.solrinor.util;

import android.util.Log;

import com.solrinor.mediaAudio.AudioFrame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

public class HeadParses {
	private String TAG=HeadParses.class.getSimpleName();
	public JSONObject getHeadContent(InputStream in)
	{
		byte[] test = new byte[16];
		JSONObject jsonObject=null;
        try {


            readData(test, test.length, in);

            byte flag = test[0];

            // e.g. header bytes 4..7 of 0x1A,0,0,0 mean a 26-byte body.
            int jsonlength = bytesToInt(test, 4);
            System.out.println("包体长度="+jsonlength);
            byte[] content = readContent(jsonlength, in);
            System.out.println("包体="+new String(content));

            jsonObject = new JSONObject(new String(content).trim());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when reading, decoding or JSON parsing throws.
        return jsonObject;
	}


	
	 /*分离包体内容，得到samples长度，序列号，时间戳，
     * samples内容
     * 返回null时，表示数据错误
     * */
	public AudioFrame getDataBean(byte[] headBytes)
	{
		AudioFrame mAudioBean=null;

		if(headBytes==null)
		{
			return mAudioBean;
		}
		try {
			// Layout: bytes 1..2 sample length, 3..6 sequence number, 7..10 timestamp, samples
			// from byte 11. A buffer shorter than the stated length makes arraycopy throw, and the
			// catch turns that into null.
			int sLength=bytesToShort(headBytes,1);
			if(sLength>=0)
			{
				mAudioBean = new AudioFrame();

				byte[] mSample=new byte[sLength];
				System.arraycopy(headBytes, 11, mSample, 0, mSample.length);
				
				mAudioBean.setData(mSample);
				
				mAudioBean.setSequenceNumber(bytesToInt(headBytes, 3));
				mAudioBean.setTimeStamp( bytesToInt(headBytes, 7));
			
			}else {
				Log.e(TAG, "错误包的序列号====="+bytesToInt(headBytes, 3));
				Log.e(TAG, "错误包的时间戳====="+bytesToInt(headBytes, 7));
				throw new RuntimeException("错误包！！！！！！！");
			}
		} catch (Exception e) {
			mAudioBean=null;
		}
		return mAudioBean;
	}
	
	
	 /**
	  * Reads two bytes little-endian as an unsigned value from 0 to 65535, e.g. 0x10,0x27 gives
	  * 10000.
	  */
	 public  static int bytesToShort(byte[] data, int offset)
	    {
	        int num = 0;
	        for (int ix = 1; ix >= 0; --ix)
	        {
	            num <<= 8;
	            num |= (data[offset + ix] & 0xff);
	        }
	        return num;
	    }
	
	  /**
	   * Reads four bytes little-endian; if the last byte has its top bit set, the int is negative.
	   */
	  public  static int bytesToInt(byte[] data, int offset) {

			int num = 0;

			for (int ix = 3; ix >= 0; --ix)

			{

			num <<= 8;

			num |= (data[offset + ix] & 0xff);

			}

			return num;

			}
	  
	  /**
	   * Writes the low 32 bits of n little-endian and drops any higher bits.
	   */
	  public static void intTobytes(byte[] byteData, long n, int offset)  
	    {  
	  	byteData[offset + 0] =(byte)( n & 0xff);
	  	byteData[offset +1] =(byte) ((n >> 8) & 0xff);
	  	byteData[offset +2] = (byte) ((n >> 16) & 0xff);
	  	byteData[offset +3] = (byte) ((n >> 24) & 0xff);
	    	
		} 
	  public static void shortTobytes(byte[] byteData, int n, int offset)  
	    {  
	  	byteData[offset + 0] =(byte)( n & 0xff);
	  	byteData[offset +1] =(byte) ((n >> 8) & 0xff);
	    	
		} 
	  
	/**
	 * Reading in chunks of at most 8192 bytes keeps the buffer small whatever length the header
	 * claims; a chunk cut short by a timeout ends the loop, so fewer than length bytes can be
	 * returned.
	 */
	private byte[] readContent(int length, InputStream is) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid length: " + length);
		}
		byte[] buffer = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
		int sum = 0;
		while (sum < length) {
			int chunk = Math.min(buffer.length, length - sum);
			int read = readData(buffer, chunk, is);
			out.write(buffer, 0, read);
			sum += read;
			if (read < chunk) {
				break;
			}
		}
		return out.toByteArray();
	}

	/**
	 * Fills stores[0..length) and returns the count read. A SocketTimeoutException ends early with
	 * a partial count, while end of stream throws.
	 */
	private int readData(byte[] stores, int length, InputStream is)
			throws IOException {
		int sum = 0;
		while (sum < length) {
			try {
				int len = is.read(stores, sum, length - sum);

				if (len >= 0) {
					sum += len;
				} else {
					throw new IOException("End of stream");
				}
			} catch (SocketTimeoutException e) {

				break;
			}

		}
		return sum;
	}




}
