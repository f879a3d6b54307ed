/*
 * Holds an update check result, an int status and the address of the update package, both filled
 * through setters.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 版本更新信息（version）
 */
public class VersionBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 更新状态，0 表示无需更新 */
	private int updateStatus;
	/** 更新包地址 */
	private String resourceUrl;

	public void setUpdateStatus(int updateStatus) {
		this.updateStatus = updateStatus;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

}
