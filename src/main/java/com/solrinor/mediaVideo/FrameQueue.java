/*
 * Holds up to three decoded video frames between a producer and a renderer. The producer calls
 * offerFrame, which waits for a free slot and then wakes one thread waiting on MediaActivity's
 * render lock. The consumer calls takeFrame, which returns null at once when nothing is queued.
 * One shared instance is handed out by getInstance until reset drops it.
 */
package com.solrinor.mediaVideo;

import android.util.Log;

import com.solrinor.camera.MediaActivity;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * 像素数据缓存队列
 */
public class FrameQueue implements FrameBuffer{

	private static FrameQueue instance = null;

	private String logTag = FrameQueue.class.getSimpleName();
	/** 存储像素视频帧的阻塞队列 **/
	private ArrayBlockingQueue<VideoFrame> frameQueue = null;

	/** 同步对象 **/
	private final Object lock = new Object();

	/**
	 * Fixed queue bound, so a fourth offerFrame waits until takeFrame removes a frame.
	 */
	private final int capacity = 3;
	private final int startIndex = 0;

	private boolean running = true;

	@Override
	public Object getLock() {
		return lock;
	}

	public static FrameQueue getInstance() {
		if (instance == null) {
			instance = new FrameQueue();
		}
		return instance;
	}

	/**  初始化  **/
	private FrameQueue() {
		frameQueue = new ArrayBlockingQueue<>(capacity);
	}

	public boolean isEmpty() {
		return frameQueue.isEmpty();
	}

	/**  清空队列  **/
	public void reset()
	{
		// Dropping the instance makes the next getInstance build a fresh, empty queue, while
		// holders of the old reference keep the cleared old one.
		instance = null;
		if (frameQueue != null) {
			frameQueue.clear();
		}
	}

	@Override
	public boolean shouldRender(MediaActivity mediaActivity) {
		return false;
	}

	@Override
	public boolean acceptData(byte[] data, MediaActivity mediaActivity) {
		return false;
	}

	/**  取出视频帧  **/
	public VideoFrame takeFrame() {
		return frameQueue.poll();
	}

	/**  接收获取的视频帧  **/
	public void offerFrame(VideoFrame videoFrame, MediaActivity mediaActivity) {
		try {
			if (frameQueue != null) {
					frameQueue.put(videoFrame);
					synchronized (MediaActivity.render_Lock)
					{
						MediaActivity.render_Lock.notify();
					}
			} else {
				Log.e(logTag, "myQueue为空！！");
			}
		} catch (Exception e) {
			Log.e(logTag, "PixelQueue队列满了！！！！");
		}
	}

	/** 获取缓存队列里的帧数 **/
	public int getFrameCount() {
		return frameQueue.size();
	}

	@Override
	public void clear() {
		if (frameQueue != null) {
			frameQueue.clear();
		}
	}
}
