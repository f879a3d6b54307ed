/*
 * Holds one alarm message as plain fields with getters and setters. Because it is Serializable,
 * the alarm and the nested DeviceInfoBean for the device that raised it go through Java
 * serialization together.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 报警消息（alarmList 中的一项），由 ResponseParser 填充
 */
public class AlarmBean implements Serializable {
	/**
	 * Kept at 1 so serialized copies still load as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 报警消息id */
	private String alarmID;
	/** 是否已读，1 为已读 */
	private int isRead;
	/** 报警视频是否已下载，1 为已下载 */
	private int isDownload;
	/** 报警时间 */
	private String alarmTime;
	/** 产生报警的设备 */
	private DeviceInfoBean devInfo;

	public String getAlarmID() {
		return alarmID;
	}

	public void setAlarmID(String alarmID) {
		this.alarmID = alarmID;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public DeviceInfoBean getDevInfo() {
		return devInfo;
	}

	public void setDevInfo(DeviceInfoBean devInfo) {
		this.devInfo = devInfo;
	}

}
