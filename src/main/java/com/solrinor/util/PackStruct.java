package com.solrinor.util;

/**
 * 格式为 ：
 * flag
 * data
 *
 */
public class PackStruct {

	public class InteractiveHead {
		//数据类型长度(Data type length)
		public static final int flag_start = 0;
		public static final int flag_end = 1;
		//数据长度域(Data length domain)
		public static final int dataLen_start = flag_end;
		public static final int dataLen_end = 3;
		// 备份域(Backup domain)
		public static final int expand_start = dataLen_end;
		public static final int expand_end = 8;
		public static final int structLen = expand_end;

	}
	/**
	 * The first three fields match InteractiveHead, but the backup field runs to 12 (9 bytes). A
	 * 4-byte key length follows, giving a 16-byte header.
	 */
	public class UDPInteractiveHead {
		//数据类型长度(Data type length)
		public static final int flag_start = 0;
		public static final int flag_end = 1;
		//数据长度域(Data length domain)
		public static final int dataLen_start = flag_end;
		public static final int dataLen_end = 3;
		// 备份域(Backup domain)
		public static final int expand_start = dataLen_end;
		public static final int expand_end = 12;
		//存储key的长度
		public static final int keyLen_start = expand_end;
		public static final int keyLen_end = 16;
		public static final int structLen = keyLen_end;
	}

	/**
	 * The download index takes 4 bytes (3..7) and the end-of-download flag 1 byte, 8 bytes in
	 * total.
	 */
	public class OfflinePacket {
		//数据类型长度(Data type length)
		public static final int flag_start = 0;
		public static final int flag_end = 1;
		//数据长度域(Data length domain)
		public static final int dataLen_start = flag_end;
		public static final int dataLen_end = 3;
		// 下载索引域(The download index domain)
		public static final int index_start = dataLen_end;
		public static final int index_end = 7;
		// 是否要结束下载
		public static final int endFlag_start = index_end;
		public static final int endFlag_end = 8;

		public static final int structLen = endFlag_end;

	}
    /**
     * Widths are sid 15 bytes, IP 15, MAC 17 and TCP port 2; 1 + 15 + 15 + 17 + 2 = 50.
     */
    public class Return_PC_Broadcast_Packet {
        //数据类型长度
        public static final int flag_start = 0;
        public static final int flag_end = 1;
        //sid(帐号)域
        public static final int sid_start = flag_end;
        public static final int sid_end = 16;
        //IP地址
        public static final int ip_start = sid_end;
        public static final int ip_end = 31;
        //Mac地址
        public static final int mac_start = ip_end;
        public static final int mac_end = 48;
        //16位TCP端口
        public static final int TCP_port_start = mac_end;
        public static final int TCP_port_end = 50;

        //总长度
        public static final int structLen = TCP_port_end;
    }
	/**
	 * Packet index and timestamp take 4 bytes each after the 3-byte flag and length prefix, so the
	 * header is 11 bytes.
	 */
	public class audio_struct {
		//结构体类型长度
		public static final int flag_start = 0;
		public static final int flag_end = 1;
		//数据长度域(Data length domain)
		public static final int dataLen_start = flag_end;
		public static final int dataLen_end = 3;
		//数据包分包序号
		public static final int packetIndex_start = dataLen_end;
		public static final int packetIndex_end = 7;
		//时间戳位置
		public static final int timeStamp_start = packetIndex_end;
		public static final int timeStamp_end = 11;
		// 总包长
		public static final int structLen = timeStamp_end;

	}
	/**
	 * structLen is a literal, not derived, so it must be kept equal to expand_end (25) by hand
	 * when fields change. Widths are frameInfo 1, subIndex 1, frameIndex 4, packetIndex 4,
	 * timestamp 4, childCount 2, subIndexNew 2 and backup 4.
	 */
	public class video_struct {
		// 总包长
		public static final int structLen = 25;
		//数据类型长度(Data type length)
		public static final int flag_start = 0;
		public static final int flag_end = 1;
		//数据长度域(Data length domain)
		public static final int dataLen_start = flag_end;
		public static final int dataLen_end = 3;
		//该帧是第几个分块(The frame is the first number of blocks)
		public static final int frameInfo_start = dataLen_end;
		public static final int frameInfo_end = 4;
		//一个大包包含多个包所用
		public static final int subIndex_start = frameInfo_end;
		public static final int subIndex_end = 5;
		//帧序号(Frame sequence number)
		public static final int frameIndex_start = subIndex_end;
		public static final int frameIndex_end = 9;
		//数据包分包序号
		public static final int packetIndex_start = frameIndex_end;
		public static final int packetIndex_end = 13;
		//时间戳位置
		public static final int timeStamp_start = packetIndex_end;
		public static final int timeStamp_end = 17;
		//本帧共分多少包(This frame is divided into how many packages)
		public static final int childCount_start = timeStamp_end;
		public static final int childCount_end = 19;
		//本包分多少子序列号(This package is divided into how many sub-sequence numbers)
		public static final int subIndexNew_start = childCount_end;
		public static final int subIndexNew_end = 21;

		// 备份域(Backup domain)
		public static final int expand_start = subIndexNew_end;
		public static final int expand_end = 25;

	}

}
