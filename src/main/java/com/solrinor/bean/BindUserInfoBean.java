/*
 * Holds one user bound to a device as a serializable pair: an int admin flag and a text user id,
 * with getters and setters.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 设备绑定的用户（userList 中的一项）
 */
public class BindUserInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 是否管理员，1 为管理员 */
	private int isAdmin;
	/** 用户id */
	private String uid;

	public int getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(int isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
