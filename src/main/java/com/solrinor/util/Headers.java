/*
 * Builds outgoing packet headers from singleton state: a one-byte TCP flag plus fixed-width flag,
 * sid and extension fields. getBytes frames a map as JSON behind a 16-byte header carrying the
 * length at bytes 4..7, the form HeadParses.getHeadContent reads. The getBytesUDP overloads build
 * a 32-byte UDP header and then fill in its variable fields. initHeaderInfo must run before
 * getInstance(); alternatively, getInstance(Object) runs it on demand. Numbers are written
 * little-endian.
 */
package com.solrinor.util;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class Headers {
	private String TAG = getClass().getSimpleName();
	private static Headers instance = null;
	private static boolean isInit = false;
	/**
	 * Fixed-width fields filled by the setters; input longer than the array makes arraycopy throw,
	 * while shorter input leaves the tail as NUL chars or earlier content.
	 */
	char[] other = new char[20]; // 扩展内容 20个字节
	char[] flag = new char[8]; // is device or phone
	byte tcpflag = 0;

	char[] sid = new char[20];

	private Headers() {

	}

	public static void initHeaderInfo() {
		// Set first because getInstance() throws until isInit is true; the TCP flag below parses
		// from binary to 2.
		isInit = true;
		Headers instance = getInstance();
		instance.setFlag("device");
		instance.setTcpFlag((byte) Integer.parseInt("00000010", 2));
		instance.setOther("extend");

		instance.setSid("2342355443443");
	}

	/**
	 * 必须在调用 initHeaderInfo() 方法之后调用该方法 否则程序会抛出一个运行时异常
	 * 
	 * @return
	 */
	public static Headers getInstance() {
		if (instance == null) {
			if (isInit) {
				instance = new Headers();
			} else {
				throw new RuntimeException("header is not init!!!!");
			}

		}
		return instance;

	}

	/**
	 * 如果没有调用initHeaderInfo() 则该方法会自动调用默认的初始方法
	 * 
	 * @return
	 */
	public static Headers getInstance(Object obj) {
		// The instance is created before initHeaderInfo is called, so that call fills this same
		// object instead of building another.
		if (null == instance) {
			instance = new Headers();
			if (!isInit) {
				initHeaderInfo();
			}
		}
		return instance;
	}

	/**
	 * e.g. {"a":"b"} is 9 JSON bytes, giving a 25-byte array with 9,0,0,0 at bytes 4..7; bytes
	 * 1..3 and 8..15 stay zero.
	 */
	public byte[] getBytes(Map<String, String> datsMap) {
		JSONObject obj = new JSONObject(datsMap);
		String content = obj.toString();

		byte[] header = new byte[16 + content.getBytes().length];
		header[0] = tcpflag;

		int jsonLen = content.getBytes().length;
		byte[] bLens = toByte4(jsonLen);
		Log.e(TAG, "jsonLen==" + jsonLen);

		System.arraycopy(bLens, 0, header, 4, 4);
		System.arraycopy(content.getBytes(), 0, header, 16,
				content.getBytes().length);

		Log.e(TAG, "TCP包内容：" + new String(header));
		return header;
	}

	/*------------UDP头部分：前16个字节为标识，后16个字节表明UDP包的长度，序列号，时间戳--------*/

	/**
	 * 头信息只包括前16个字节，后面长度，序列号，时间戳（单位为毫秒）由调用方法传递
	 * 
	 * @param udp_length
	 *            UDP包的长度
	 * @return
	 */
	public byte[] getBytesUDP(int udp_length) {
		// Layout: flag at bytes 0..7, udp_length at 8..11 and sid at 12..31. Unset chars in flag
		// and sid encode as zero bytes, so each field fills its full width.
		byte[] ss = new byte[32];
		System.arraycopy(String.valueOf(flag).getBytes(), 0, ss, 0,
				String.valueOf(flag).getBytes().length);

		byte[] bf = toByte4(udp_length);
		System.arraycopy(bf, 0, ss, 8, 4);

		byte[] bf6 = toByte4(udp_length);
		System.arraycopy(bf6, 0, ss, 8, 4);

		System.arraycopy(String.valueOf(sid).getBytes(), 0, ss, 12,
				String.valueOf(sid).getBytes().length);
		System.out.println("flag=" + String.valueOf(flag) + ",sid="
				+ String.valueOf(sid));

		return ss;
	}

	public boolean getBytesUDP(byte[] headBytes, int udp_length,
			int Sequence_Number, long timeStamp) {

		// Writes into the caller's buffer, which needs at least 24 bytes. Length at 16..17 and
		// sequence at 18..19 keep only their low 16 bits, and the timestamp at 20..23 keeps its
		// low 32. Always returns true.
		byte[] bf6 = toByte2(udp_length);
		System.arraycopy(bf6, 0, headBytes, 16, 2);

		byte[] bf7 = toByte2(Sequence_Number);
		System.arraycopy(bf7, 0, headBytes, 18, 2);

		byte[] bf8 = toByte4(timeStamp);
		System.arraycopy(bf8, 0, headBytes, 20, 4);

		System.out.println("flag=" + String.valueOf(flag) + ",sid="
				+ String.valueOf(sid));

		return true;
	}

	public static void intToBytes(byte[] desByte, long n, int offset) {
		desByte[offset + 0] = (byte) (n & 0xff);
		desByte[offset + 1] = (byte) ((n >> 8) & 0xff);
		desByte[offset + 2] = (byte) ((n >> 16) & 0xff);
		desByte[offset + 3] = (byte) ((n >> 24) & 0xff);

	}

	public static void shortToBytes(byte[] desByte, int n, int offset) {
		desByte[offset + 0] = (byte) (n & 0xff);
		desByte[offset + 1] = (byte) ((n >> 8) & 0xff);

	}

	/**
	 * int转换为byte 小端
	 * 
	 * @param value
	 * @return
	 */
	private static byte[] toByte4(long value) {
		// Little-endian with truncation, e.g. 258 gives 2,1,0,0.
		byte[] src = new byte[4];
		src[0] = (byte) (value & 0xFF);

		src[1] = (byte) ((value >> 8) & 0xFF);

		src[2] = (byte) ((value >> 16) & 0xFF);

		src[3] = (byte) ((value >> 24) & 0xFF);

		return src;
	}

	private static byte[] toByte2(int value) {
		byte[] src = new byte[2];
		src[0] = (byte) (value & 0xFF);

		src[1] = (byte) ((value >> 8) & 0xFF);

		return src;
	}

	public void setOther(String other) {
		System.arraycopy(other.toCharArray(), 0, this.other, 0,
				other.toCharArray().length);
	}

	public void setFlag(String flag) {

		System.arraycopy(flag.toCharArray(), 0, this.flag, 0,
				flag.toCharArray().length);

	}

	public void setTcpFlag(byte flag) {

		tcpflag = flag;

	}

	public void setSid(String sid) {

		System.arraycopy(sid.toCharArray(), 0, this.sid, 0,
				sid.toCharArray().length);

	}

	/**
	 * Lists bytes from dwStart up to but not including index len as unpadded hex, each preceded by
	 * a comma, e.g. {0x01,0x0A} gives ",1,a"; indices from 1500 on are skipped.
	 */
	public static String printBuffer(byte buffer[], int dwStart, int len) {
		int count = dwStart;
		String strLog = "";
		while (count < len) {
			if (count < 1500)
				strLog += "," + Integer.toHexString(buffer[count] & 0x00FF);
			count++;
		}

		return strLog;
	}

}
