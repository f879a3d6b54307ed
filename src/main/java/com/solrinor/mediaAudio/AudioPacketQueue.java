/*
 * Buffers received audio packets in one process-wide queue of up to 90 entries, shared through
 * getInstance. offer adds a packet and notifies getLock(). The playback thread waits on that lock
 * while hasData is false, then takePacket parses the 11-byte header into an AudioFrame. release
 * drops the singleton, so the next getInstance builds a fresh queue.
 */
package com.solrinor.mediaAudio;

import android.util.Log;

import com.solrinor.camera.MediaActivity;
import com.solrinor.mediaVideo.FrameBuffer;
import com.solrinor.util.HeadParses;

import java.util.concurrent.ArrayBlockingQueue;

public class AudioPacketQueue implements FrameBuffer {

	private String TAG = this.getClass().getSimpleName();
	private ArrayBlockingQueue<byte[]> queue = null;
	private final Object lock = new Object();

	@Override
	public Object getLock() {
		return lock;
	}

	private AudioPacketQueue() {
		queue = new ArrayBlockingQueue<byte[]>(90);
	}

	private static AudioPacketQueue instance;

	public static AudioPacketQueue getInstance() {
		if (instance == null) {
			instance = new AudioPacketQueue();
		}
		return instance;
	}

	@Override
	public void clear() {
		if (queue != null)
			queue.clear();
	}

	public void release() {
		instance = null;
		if (queue != null)
			queue.clear();
	}

	@Override
	public boolean hasData(MediaActivity activity) {
		return !queue.isEmpty();
	}

	@Override
	public boolean offer(byte[] data, MediaActivity activity) {
		try {
			if (queue != null) {
				queue.add(data);
				lock.notify();
			}
		
		} catch (IllegalStateException e) {
			Log.e(TAG, TAG + "队列满了！！！！");
		}
		return true;
	}

	public AudioFrame takePacket() {
		byte[] udpData = queue.poll();
		if (udpData == null) {
			return null;
		}
		try {
			// Header layout: length as a short at offset 1, sequence at 3, timestamp at 7, payload
			// from 11. For example, a length of 300 copies bytes 11 to 310. Any parse failure
			// returns null.
			int len=HeadParses.bytesToShort(udpData, 1);
			if(len<0){
				Log.e(TAG,"错误包的序列号====="+HeadParses.bytesToInt(udpData, 3));
				Log.e(TAG,"错误包的时间戳====="+HeadParses.bytesToInt(udpData, 7));
				// 长度为负说明包数据错误
				throw new RuntimeException("错误包！！！！！！！");
			}
			AudioFrame dataBean = null;
			dataBean = new AudioFrame();
			byte[] data = new byte[len];
			System.arraycopy(udpData, 11, data, 0, data.length);
			dataBean.setData(data);
			dataBean.setSequenceNumber(HeadParses.bytesToInt(udpData, 3));
			dataBean.setTimeStamp(HeadParses.bytesToInt(udpData, 7));
			return dataBean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
