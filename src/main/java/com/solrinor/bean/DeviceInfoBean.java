/*
 * Carries one camera or gateway as a flat set of settings, with getters and setters only and no
 * logic. Almost every flag is a String rather than a number; init and status are the ints. A
 * gateway's child terminals hang off it as a list. Being Serializable, the whole object, terminals
 * included, is written out and restored as one unit.
 */
package com.solrinor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 设备（摄像机或网关）信息，result 列表中的一项。由 ResponseParser 填充，缺失的字段为 ""、0 或 "0"
 */
public class DeviceInfoBean implements Serializable {
	/**
	 * Kept at 1. Changing it makes earlier serialized devices fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/** 缩略图 */
	private String img;
	/** 是否已初始化 */
	private int init;
	/** 设备名字 */
	private String name;
	/** 设备id */
	private String sid;
	/** 在线状态，设备列表按它从大到小排序 */
	private int status;
	/**
	 * Stored as received, as a String. This class neither validates nor converts it.
	 */
	private String lock;
	private String lockPsd;
	/** 固件版本 */
	private String version;
	/** 备注 */
	private String remark;
	/** led状态 */
	private String ledStatus;
	/** 语音引导状态 */
	private String soundLeadStatus;
	/** 报警开关 */
	private String alarmStatus;
	/** 报警声音开关 */
	private String alarmSoundStatus;
	/** 报警开始时间 */
	private String alarmStartTime;
	/** 报警结束时间 */
	private String alarmEndTime;
	/** 设备类型 */
	private String type;
	/** 内网IP */
	private String innerIP;
	/** MAC地址 */
	private String macAddress;
	/**
	 * The show* fields here and below are strings that sit beside the setting with the same stem,
	 * such as showLED beside ledStatus. Each one is filled through its setter.
	 */
	private String showAlarm;
	private String showOffLineModel;
	/** 离线模式状态 */
	private String offlineModelStatus;
	/** 清晰度 */
	private String definition;
	/** 本地存储状态 */
	private String storeStatus;
	/** sd卡状态 */
	private String sdcardStatus;
	/** sd卡可用空间 */
	private String sdcardAvailable;
	/** sd卡总空间 */
	private String sdcardTotal;
	private String showLED;
	private String showSound;
	/**
	 * Stored as text like the flags around it, with no conversion here.
	 */
	private String publicStatus;
	private String showLocalStore;
	/** 报警等级 */
	private String alarmGrade;
	/** 图片服务器 */
	private String imgServer;
	/** 翻转状态 */
	private String flipStat;
	private String showFlipStat;
	private String showWIFIName;
	private String showAlarmGrade;
	/** 设备所连wifi */
	private String wifiName;
	/** 是否摇头机 */
	private String isShake;
	/** 是否隐藏扬声器 */
	private String hideSpeaker;
	/** 是否隐藏麦克风 */
	private String hideMicrophone;
	/** 是否满屏 */
	private String isFullView;
	/** 摇头方向 */
	private String shakeDirection;
	/** 网关下的终端，没有 terminal 时为 null */
	private List<TerminalInfoBean> terminal;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * An int flag. As with status, a value that was never set reads as 0 rather than null.
	 */
	public int getInit() {
		return init;
	}

	public void setInit(int init) {
		this.init = init;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The device id as text. The class defines no equals or hashCode, so two beans with the same
	 * sid are still different keys in a set or map.
	 */
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * An int, unlike the String flags, so the device list can order devices by comparing it
	 * directly, larger first. A device with status 2 sorts ahead of one with 0.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLock() {
		return lock;
	}

	public void setLock(String lock) {
		this.lock = lock;
	}

	public void setLockPsd(String lockPsd) {
		this.lockPsd = lockPsd;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getLedStatus() {
		return ledStatus;
	}

	public void setLedStatus(String ledStatus) {
		this.ledStatus = ledStatus;
	}

	public String getSoundLeadStatus() {
		return soundLeadStatus;
	}

	public void setSoundLeadStatus(String soundLeadStatus) {
		this.soundLeadStatus = soundLeadStatus;
	}

	/**
	 * Returned as text, so compare it with equals. Using == on two Strings compares references and
	 * can fail even when the contents match.
	 */
	public String getAlarmStatus() {
		return alarmStatus;
	}

	public void setAlarmStatus(String alarmStatus) {
		this.alarmStatus = alarmStatus;
	}

	public String getAlarmSoundStatus() {
		return alarmSoundStatus;
	}

	public void setAlarmSoundStatus(String alarmSoundStatus) {
		this.alarmSoundStatus = alarmSoundStatus;
	}

	/**
	 * Start and end are two independent strings. Nothing here parses either one or checks that the
	 * start comes before the end.
	 */
	public String getAlarmStartTime() {
		return alarmStartTime;
	}

	public void setAlarmStartTime(String alarmStartTime) {
		this.alarmStartTime = alarmStartTime;
	}

	public String getAlarmEndTime() {
		return alarmEndTime;
	}

	public void setAlarmEndTime(String alarmEndTime) {
		this.alarmEndTime = alarmEndTime;
	}

	/**
	 * Returned as raw text, with no enum mapping or range check in this class.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInnerIP() {
		return innerIP;
	}

	public void setInnerIP(String innerIP) {
		this.innerIP = innerIP;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setShowAlarm(String showAlarm) {
		this.showAlarm = showAlarm;
	}

	public void setShowOffLineModel(String showOffLineModel) {
		this.showOffLineModel = showOffLineModel;
	}

	public String getOfflineModelStatus() {
		return offlineModelStatus;
	}

	public void setOfflineModelStatus(String offlineModelStatus) {
		this.offlineModelStatus = offlineModelStatus;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public String getStoreStatus() {
		return storeStatus;
	}

	public void setStoreStatus(String storeStatus) {
		this.storeStatus = storeStatus;
	}

	public String getSdcardStatus() {
		return sdcardStatus;
	}

	public void setSdcardStatus(String sdcardStatus) {
		this.sdcardStatus = sdcardStatus;
	}

	/**
	 * Text, not a number. To show a used share, a caller parses this value and getSdcardTotal, and
	 * must guard a "" or "0" total before dividing. For example, available "8" of total "32" gives
	 * 75% used.
	 */
	public String getSdcardAvailable() {
		return sdcardAvailable;
	}

	public void setSdcardAvailable(String sdcardAvailable) {
		this.sdcardAvailable = sdcardAvailable;
	}

	public String getSdcardTotal() {
		return sdcardTotal;
	}

	public void setSdcardTotal(String sdcardTotal) {
		this.sdcardTotal = sdcardTotal;
	}

	public void setShowLED(String showLED) {
		this.showLED = showLED;
	}

	public void setShowSound(String showSound) {
		this.showSound = showSound;
	}

	public void setPublicStatus(String publicStatus) {
		this.publicStatus = publicStatus;
	}

	public void setShowLocalStore(String showLocalStore) {
		this.showLocalStore = showLocalStore;
	}

	public String getAlarmGrade() {
		return alarmGrade;
	}

	public void setAlarmGrade(String alarmGrade) {
		this.alarmGrade = alarmGrade;
	}

	/**
	 * Held apart from img. This class never joins the two into one address.
	 */
	public String getImgServer() {
		return imgServer;
	}

	public void setImgServer(String imgServer) {
		this.imgServer = imgServer;
	}

	public String getFlipStat() {
		return flipStat;
	}

	public void setFlipStat(String flipStat) {
		this.flipStat = flipStat;
	}

	public void setShowFlipStat(String showFlipStat) {
		this.showFlipStat = showFlipStat;
	}

	public void setShowWIFIName(String showWIFIName) {
		this.showWIFIName = showWIFIName;
	}

	public void setShowAlarmGrade(String showAlarmGrade) {
		this.showAlarmGrade = showAlarmGrade;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	/**
	 * A string flag. The direction that goes with it is held separately in shakeDirection, and
	 * nothing here keeps the two consistent.
	 */
	public String getIsShake() {
		return isShake;
	}

	public void setIsShake(String isShake) {
		this.isShake = isShake;
	}

	/**
	 * Flags held as text, so "1" and "true" are different values to an equals check.
	 */
	public String getHideSpeaker() {
		return hideSpeaker;
	}

	public void setHideSpeaker(String hideSpeaker) {
		this.hideSpeaker = hideSpeaker;
	}

	public String getHideMicrophone() {
		return hideMicrophone;
	}

	public void setHideMicrophone(String hideMicrophone) {
		this.hideMicrophone = hideMicrophone;
	}

	public String getIsFullView() {
		return isFullView;
	}

	public void setIsFullView(String isFullView) {
		this.isFullView = isFullView;
	}

	public String getShakeDirection() {
		return shakeDirection;
	}

	public void setShakeDirection(String shakeDirection) {
		this.shakeDirection = shakeDirection;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes show up in this device
	 * too. It may be null, so check before iterating.
	 */
	public List<TerminalInfoBean> getTerminal() {
		return terminal;
	}

	/**
	 * Stores the reference as given. For the bean to serialize, this list must itself be
	 * serializable (ArrayList is); otherwise writeObject throws NotSerializableException.
	 */
	public void setTerminal(List<TerminalInfoBean> terminal) {
		this.terminal = terminal;
	}

}
