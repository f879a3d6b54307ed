/*
 * Parses one UDP video packet into header fields and a copied payload; parse returns null for a
 * null, short or malformed buffer. compactHeader is computed once at class load from the user
 * version and selects the header layout. In the compact form the flag byte carries the packet
 * count and byte 4 the sub-index; otherwise both are shorts at offsets 17 and 19.
 */
package com.solrinor.mediaVideo;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.log.LogUtil;
import com.solrinor.util.HeadParses;
import com.solrinor.util.VersionComparison;

/**
 * 视频包
 */
 public class VideoPacket{
	private static String logTag= VideoPacket.class.getSimpleName();
	static String userVersion = UserInfoBean.getInstance().getVersion();
	static boolean  compactHeader = VersionComparison.checkVersion("1.1", userVersion);//版本检查
	private int packageSize;//大帧分包的个数
	private int subIndex;//属于总帧的第几个
	private int frameIndex;//本大帧的序列号
	private int dataIndex;//该大帧属于的分包序列号
	private boolean iFrame;//是否是I帧
	private long timeStamp;//报文的时间戳
	
	private byte flag;
	private byte[] data = null;//本小包数据

	

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * 解包，数据无效时返回null
	 */
	public static VideoPacket parse(byte[] udpData) {
		if (udpData == null) {
			return null;
		}
		VideoPacket dataBean = null;
		try {
			int len = readShort(udpData, 1);//跳过1个字节的版本号，读取2个字节长度
			// readShort returns a signed short, so lengths above 32767 come back negative and are
			// rejected; bytes 0xDC 0x05 give 1500, the largest accepted.
			if (len < 0 || len > 1500) {//长度异常的脏数据
				LogUtil.info(logTag,"\u9519\u8bef\u5305\u7684Len=====");
				throw new RuntimeException("\u9519\u8bef\u5305\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
			}
			byte flag = udpData[3];//flag值是1个字节，最低位表示是否为I帧
			
			int frameIndex = readInt(udpData, 5);//帧的序列号
			int dataIndex = readInt(udpData, 9);//分包的序列号，一个大帧可以分成多个小包，小包的dataIndex是不同的
			long timeS = readInt(udpData, 13);//时间戳
			
			int pkgCnt = 0;
			int subIndex = 0;
			if(compactHeader){
				// Read as a signed byte, so values 128 to 255 become negative.
				subIndex = udpData[4];
			}else{
				pkgCnt = HeadParses.bytesToShort(udpData, 17);
				subIndex = HeadParses.bytesToShort(udpData, 19);
			}
			dataBean = new VideoPacket();
			dataBean.setHeader(flag, pkgCnt);
			dataBean.setDataIndex(dataIndex);
			dataBean.setFrameIndex(frameIndex);
			dataBean.setSubIndex(subIndex);
			dataBean.setTimeStamp(timeS);
			// The buffer must hold at least 25 + len bytes; a shorter one throws inside the try,
			// and parse returns null.
			byte[] data = new byte[len];
			//包数据从第25个字节开始
			System.arraycopy(udpData, 25, data, 0, len);
			dataBean.setData(data);
		}
		catch (Exception e) {
			LogUtil.info(logTag,"parseFromByte err-->" + e.toString());
			dataBean = null;
		}
		return dataBean;
	}


	
public static short readShort(byte[] bytes, int offset) {
	// 小端序读取2个字节
    return (short)((bytes[offset] & 0xff) | (bytes[offset+1] & 0xff ) << 8);  
  
}  
/**
 * The masks remove sign extension, e.g. bytes 0x01 0x02 0x00 0x00 give 513; a top byte of 0x80 or
 * more gives a negative int, which stays negative as a long timestamp.
 */
public static int readInt(byte[] dataIn, int offset) {
	// 小端序读取4个字节
	return ((dataIn[offset] & 0xff) |
			(dataIn[offset+1] << 8) &0xff00 |
			(dataIn[offset+2] << 16) &0xff0000 |
			(dataIn[offset+3]<< 24) &0xff000000);
} 

	
	public int getDataIndex() {
		return dataIndex;
	}

	public void setDataIndex(int dataIndex) {
		this.dataIndex = dataIndex;
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}

	public int getSubIndex() {
		return subIndex;
	}

	public void setSubIndex(int subIndex) {
		this.subIndex = subIndex;
	}

	/**
	 * Bit 0 clear marks an I-frame, and nothing here resets iFrame to false. In compact mode
	 * packageSize is the unsigned flag shifted right by two, e.g. flag 0x0C gives 3 and an
	 * I-frame.
	 */
	public void setHeader(byte flag, int childCount) {
		byte tempFlag=flag;
		UserInfoBean infoBean = UserInfoBean.getInstance();
		
		infoBean.getVersion();
		if(compactHeader){
			if ((flag & 0x01) == 0)
		{
				setIFrame(true);
			}
		int nFlag=tempFlag&0xFF;
			setPackageSize(nFlag >> 2);
		}else{
		
			if ((flag & 0x01) == 0)
			{
				setIFrame(true);
			}

			setPackageSize(childCount);
		}
	}

	public int getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(int packageSize) {
		this.packageSize = packageSize;
	}



	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public boolean isbIFrame() {
		return iFrame;
	}

	public void setIFrame(boolean bIFrame) {
		this.iFrame = bIFrame;
	}

}
