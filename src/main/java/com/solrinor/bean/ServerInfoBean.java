/*
 * Collects everything needed to reach a device: the link server, two NAT detection servers, the
 * default and current relay servers, the device's own inner and outer addresses and ports, a
 * penetration server, and key material. Each server is split into an IP string plus TCP and UDP
 * ports held as ints. A lazily created static instance is shared, but the public constructor still
 * allows separate copies, and a value set on one copy is not seen by the other.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 服务器信息（serverBean）：连接服务器、NAT检测服务器、中转服务器、设备地址，以及交换密钥时的 keyValue/pubKey
 */
public class ServerInfoBean implements Serializable {
	/**
	 * Fixed at 1 so serialized copies match this class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so it is left out of serialization. A deserialized copy is always a new object and
	 * never becomes the shared instance.
	 */
	private static ServerInfoBean serverInfoBean;

	/**
	 * ResponseParser 更新的共享实例。JSON.parseObject 则通过公开构造器另建实例。
	 */
	public static ServerInfoBean getInstance() {
		// Created on the first call. Later calls return the same object, so every holder sees
		// later setter calls made on it.
		if (serverInfoBean == null) {
			serverInfoBean = new ServerInfoBean();
		}
		return serverInfoBean;
	}

	/** 连接服务器IP */
	private String linkIP;
	/** 连接服务器端口 */
	private int linkPort;
	/** 第一个NAT检测服务器 */
	private String firstDetectionIP;
	/**
	 * TCP and UDP ports of the first detection server. They are ints, so an absent port reads as 0
	 * rather than null.
	 */
	private int firstDetectionPortTcp;
	private int firstDetectionPortUdp;
	/** 第二个NAT检测服务器 */
	private String secondDetectionIP;
	/**
	 * The same TCP/UDP pairing for the second detection server.
	 */
	private int secondDetectionPortTcp;
	private int secondDetectionPortUdp;
	/** 默认中转服务器 */
	private String defTranIP;
	/**
	 * Ports of the default relay server, kept apart from the tranIP ports below so both relays can
	 * be held at once.
	 */
	private int defTranPortTcp;
	private int defTranPortUdp;
	/** 中转服务器 */
	private String tranIP;
	/**
	 * Ports belonging to tranIP, paired the same way.
	 */
	private int tranPortTcp;
	private int tranPortUdp;
	/** 状态，2 时带 devConholeser */
	private int status;
	/** 连接方式：2 内网直连，3 外网直连，4 穿透，5 中转 */
	private int dowhat;
	/** 设备是否支持打洞，"1" 为支持 */
	private String devConholeser;
	/** 设备内网IP */
	private String devInner;
	/** 设备外网IP */
	private String devOuter;
	/** 设备TCP端口 */
	private int devPortTcp;
	/** 设备UDP端口 */
	private int devPortUdp;
	/** 穿透服务器IP */
	private String penetrateIP;
	/** 穿透服务器端口 */
	private int penetratePort;
	/** 中转观看时长（分钟） */
	private int transVideoLong;
	/** 视频状态 */
	private String videoStatus;
	/** 业务key（partnerSecurity.do 返回） */
	private String keyValue;
	/** AES加密的服务器RSA公钥 "exp:mod"（十六进制） */
	private String pubKey;

	public String getLinkIP() {
		return linkIP;
	}

	public void setLinkIP(String linkIP) {
		this.linkIP = linkIP;
	}

	/**
	 * An int, so 0 stands for a port that was never set.
	 */
	public int getLinkPort() {
		return linkPort;
	}

	public void setLinkPort(int linkPort) {
		this.linkPort = linkPort;
	}

	public String getFirstDetectionIP() {
		return firstDetectionIP;
	}

	public void setFirstDetectionIP(String firstDetectionIP) {
		this.firstDetectionIP = firstDetectionIP;
	}

	public int getFirstDetectionPortTcp() {
		return firstDetectionPortTcp;
	}

	public void setFirstDetectionPortTcp(int firstDetectionPortTcp) {
		this.firstDetectionPortTcp = firstDetectionPortTcp;
	}

	public int getFirstDetectionPortUdp() {
		return firstDetectionPortUdp;
	}

	public void setFirstDetectionPortUdp(int firstDetectionPortUdp) {
		this.firstDetectionPortUdp = firstDetectionPortUdp;
	}

	public String getSecondDetectionIP() {
		return secondDetectionIP;
	}

	public void setSecondDetectionIP(String secondDetectionIP) {
		this.secondDetectionIP = secondDetectionIP;
	}

	public void setSecondDetectionPortTcp(int secondDetectionPortTcp) {
		this.secondDetectionPortTcp = secondDetectionPortTcp;
	}

	public int getSecondDetectionPortUdp() {
		return secondDetectionPortUdp;
	}

	public void setSecondDetectionPortUdp(int secondDetectionPortUdp) {
		this.secondDetectionPortUdp = secondDetectionPortUdp;
	}

	public void setDefTranIP(String defTranIP) {
		this.defTranIP = defTranIP;
	}

	public void setDefTranPortTcp(int defTranPortTcp) {
		this.defTranPortTcp = defTranPortTcp;
	}

	public void setDefTranPortUdp(int defTranPortUdp) {
		this.defTranPortUdp = defTranPortUdp;
	}

	public String getTranIP() {
		return tranIP;
	}

	public void setTranIP(String tranIP) {
		this.tranIP = tranIP;
	}

	public int getTranPortTcp() {
		return tranPortTcp;
	}

	public void setTranPortTcp(int tranPortTcp) {
		this.tranPortTcp = tranPortTcp;
	}

	public int getTranPortUdp() {
		return tranPortUdp;
	}

	public void setTranPortUdp(int tranPortUdp) {
		this.tranPortUdp = tranPortUdp;
	}

	/**
	 * Int status. Only at 2 does the reply carry devConholeser, so that field stays null at other
	 * values unless it was set earlier.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns the raw code with no range check. A value outside 2..5, including the default 0 when
	 * the field was absent, matches none of the listed modes.
	 */
	public int getDowhat() {
		return dowhat;
	}

	public void setDowhat(int dowhat) {
		this.dowhat = dowhat;
	}

	/**
	 * A String flag, so compare it with "1".equals(...), which also handles null without throwing.
	 */
	public String getDevConholeser() {
		return devConholeser;
	}

	public void setDevConholeser(String devConholeser) {
		this.devConholeser = devConholeser;
	}

	public String getDevInner() {
		return devInner;
	}

	public void setDevInner(String devInner) {
		this.devInner = devInner;
	}

	public String getDevOuter() {
		return devOuter;
	}

	public void setDevOuter(String devOuter) {
		this.devOuter = devOuter;
	}

	public int getDevPortTcp() {
		return devPortTcp;
	}

	public void setDevPortTcp(int devPortTcp) {
		this.devPortTcp = devPortTcp;
	}

	public int getDevPortUdp() {
		return devPortUdp;
	}

	public void setDevPortUdp(int devPortUdp) {
		this.devPortUdp = devPortUdp;
	}

	public String getPenetrateIP() {
		return penetrateIP;
	}

	public void setPenetrateIP(String penetrateIP) {
		this.penetrateIP = penetrateIP;
	}

	public int getPenetratePort() {
		return penetratePort;
	}

	public void setPenetratePort(int penetratePort) {
		this.penetratePort = penetratePort;
	}

	/**
	 * In minutes. A value of 5 becomes 5 x 60 x 1000 = 300000 ms wherever a timer needs
	 * milliseconds.
	 */
	public int getTransVideoLong() {
		return transVideoLong;
	}

	public void setTransVideoLong(int transVideoLong) {
		this.transVideoLong = transVideoLong;
	}

	public String getVideoStatus() {
		return videoStatus;
	}

	public void setVideoStatus(String videoStatus) {
		this.videoStatus = videoStatus;
	}

	/**
	 * A plain-text key held on the bean. As a field of a Serializable class, it is written out
	 * with the rest whenever the bean is serialized.
	 */
	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	/**
	 * Returned as stored, still AES-encrypted. After decryption the text splits at ':' into
	 * exponent and modulus, each read as hex, for example with new BigInteger(part, 16).
	 */
	public String getPubKey() {
		return pubKey;
	}

	public void setPubKey(String pubKey) {
		this.pubKey = pubKey;
	}

}
