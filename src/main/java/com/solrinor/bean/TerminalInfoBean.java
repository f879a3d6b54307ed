/*
 * Holds one terminal under a gateway as five text fields, the alarm count included, so any
 * arithmetic on the count needs a parse first.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 网关下的终端（terminal 中的一项）
 */
public class TerminalInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 终端编码 */
	private String code;
	/** 终端名字 */
	private String name;
	/** 终端序列号 */
	private String sn;
	/** 是否已关联，"0"/"1" */
	private String isaomrel;
	/** 报警次数 */
	private String alarmCount;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getIsaomrel() {
		return isaomrel;
	}

	public void setIsaomrel(String isaomrel) {
		this.isaomrel = isaomrel;
	}

	/**
	 * Text. Integer.parseInt("3") gives 3, but an empty or missing value throws
	 * NumberFormatException, so guard before parsing.
	 */
	public String getAlarmCount() {
		return alarmCount;
	}

	public void setAlarmCount(String alarmCount) {
		this.alarmCount = alarmCount;
	}

}
