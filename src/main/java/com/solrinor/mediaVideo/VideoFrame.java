/*
 * Collects the network packets of one video frame, tells when all of them have arrived and joins
 * their payloads in sub-index order. It also carries the frame's decoded Y, U and V planes or its
 * pixel bytes. addPacket takes the frame index from the first packet and reports packets with a
 * later or earlier index back to the caller instead of storing them. isComplete compares the
 * number of packets held with the count announced by the first packet, and assembleData then
 * builds the byte array.
 */
package com.solrinor.mediaVideo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Pixel Frame
 */
public class VideoFrame {

	private static String TAG = "VideoFrame";

	private byte[] yData;
	private byte[] uData;
	private byte[] vData;

	private int frameIndex = -1;
	private boolean bIFrame = false;

	private int packageCount = -1;

	private List<VideoPacket> packets = new ArrayList<VideoPacket>();

	//像素数据
	private byte[] pixelData;

	private long timestamp;




	public VideoFrame() {

	}

	/**
	 * 获取Y数据
	 */
	public byte[] getYData()
	{
		return yData;
	}
	public void setYData(byte[] ydata)
	{
		 yData = ydata;
	}

	/**
	 * 获取U数据
	 */
	public byte[] getUData()
	{
		return uData;
	}
	public void setUData(byte[] udata)
	{
		uData = udata;
	}

	/**
	 * 获取V数据
	 */
	public byte[] getVData()
	{
		return vData;
	}
	public void setVData(byte[] vdata)
	{
		vData = vdata;
	}
	/**
	 * 添加数据包
	 */
	public int addPacket(VideoPacket dataBean,int frameIndex_other) {

		// -1 means no packet has been added yet, so the first packet is accepted whatever its
		// index.
		if (frameIndex != -1) {


			// 1 says the packet belongs to a later frame and -1 says it belongs to an earlier one;
			// in both cases nothing is stored.
			if (frameIndex_other > frameIndex) {
				return 1;
			} else if (frameIndex_other < frameIndex) {
				return -1;
			} else {
				//此处为同一帧
			}
		}

		setBIFrame(dataBean.isbIFrame());
		initPackageCount(dataBean.getPackageSize());
		setFrameIndex(frameIndex_other);
		// Each accepted packet overwrites the timestamp, so the last packet added sets it.
		setTimestamp(dataBean.getTimeStamp());

		int subIndex = dataBean.getSubIndex();

		packets.add(dataBean);
		return 0;
	}

	/**
	 * 获取关键帧标识
	 *
	 * @return true表示关键帧
	 */
	public boolean getbIFrame() {
		return bIFrame;
	}

	private void setBIFrame(boolean bIFrame) {
		this.bIFrame = bIFrame;
	}

	/**
	 * 获取帧包数
	 */
	public int getPackageCount() {
		return packageCount;
	}

	/**
	 * 初始化帧包数
	 */
	private void initPackageCount(int packageSize) {
		// Only the first packet's count is kept; later packets cannot change it.
		if (this.packageCount == -1) {
			packageCount = packageSize;
		}

	}

	/**
	 * 获取帧时间戳
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timeStamp) {

		timestamp = timeStamp;
	}

	/**
	 * 获取视频帧索引项
	 */
	public int getFrameIndex() {
		return frameIndex;
	}

	/**
	 * 设置帧索引号
	 */
	private void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}

	/**
	 * 判断帧组包是否完整
	 */
	public boolean isComplete() {
		if (packageCount == packets.size()) {
			return true;
		}
		return false;
	}

	public StringBuffer getSubIndexInfo() {
		StringBuffer info = new StringBuffer();
		for (VideoPacket dataBeanItem : packets) {
			int subIndex = dataBeanItem.getSubIndex();

			info.append("subIndex=" + subIndex + ",");
		}

		return info;

	}

	/**
	 * 组包
	 */
	public byte[] assembleData() {
		//根据dataBeanItem.getSubIndex()值升序排列
		Collections.sort(packets, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareSubIndex((VideoPacket) o1, (VideoPacket) o2);
			}

			public int compareSubIndex(VideoPacket o1, VideoPacket o2) {
				Integer tmp1 = o1.getSubIndex();
				return tmp1.compareTo(o2.getSubIndex());
			}
		});
		// Packets with sub-index 2 (3 bytes) and sub-index 0 (5 bytes) sort to 0 then 2, which
		// gives 8 bytes with the second payload at offset 5.
		int nLength = 0;
		for (VideoPacket dataItem : packets) {
			nLength += dataItem.getData().length;
		}
		byte[] dateRet = new byte[nLength];
		int nOffset = 0;

		for (VideoPacket dataBeanItem : packets) {
			byte[] dataItem = dataBeanItem.getData();
			System.arraycopy(dataItem, 0, dateRet, nOffset, dataItem.length);
			nOffset += dataItem.length;

		}
		return dateRet;
	}

	public byte[] getPixelData() {
		return this.pixelData;
	}

	/**
	 * 设置图像数据对象
	 */
	public void setPixelData(byte[] mPixel) {
		this.pixelData = mPixel;
	}

	public void release() {
		if (this.pixelData != null) {
			this.pixelData = null;
		}

		// After release the packet list is gone, so addPacket, isComplete, getSubIndexInfo and
		// assembleData must not be called afterwards.
		if (packets != null) {
			packets.clear();
			packets = null;
		}

	}

}
