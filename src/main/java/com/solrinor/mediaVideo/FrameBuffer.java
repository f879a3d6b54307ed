/*
 * Sets out the shape shared by the media queues: one lock object for waiting and notifying, a
 * clear, and five optional checks. Each check defaults to false, which callers must read as "not
 * handled" or "nothing there". A queue overrides only the checks it serves.
 */
package com.solrinor.mediaVideo;

import com.solrinor.camera.MediaActivity;

/**
 * 媒体数据缓存队列的公共接口。
 * Each queue guards its data with the object from getLock(); readers wait on it and writers
 * notify it. The per-queue checks are defaults answering false, so a queue only overrides the ones
 * it serves: AudioPacketQueue offer/hasData, VideoFrameQueue offer/isFrameReady, FrameQueue
 * shouldRender/acceptData.
 */
public interface FrameBuffer {

	/** 同步对象 **/
	Object getLock();

	/** 清空队列 **/
	void clear();

	/** 接收一个网络包，返回是否已放入队列 **/
	default boolean offer(byte[] data, MediaActivity activity) {
		// Returning false by default means a queue that does not override this drops every packet
		// offered to it.
		return false;
	}

	/** 队列里是否有可取的数据 **/
	default boolean hasData(MediaActivity activity) {
		return false;
	}

	/** 队首是否有一个完整的可解码帧 **/
	default boolean isFrameReady(MediaActivity activity) {
		return false;
	}

	/** 是否有可绘制的帧 **/
	default boolean shouldRender(MediaActivity activity) {
		return false;
	}

	/** 接收原始数据 **/
	default boolean acceptData(byte[] data, MediaActivity activity) {
		return false;
	}
}
