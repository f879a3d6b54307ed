/*
 * Holds the signed-in user's id and token together with the list of security questions,
 * serializable as one unit.
 */
package com.solrinor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 登录/初始化返回的用户信息（userBean）
 */
public class UserJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 用户id */
	private String uid;
	/** 登录token */
	private String token;
	/** 安全问题列表 */
	private List<SecurityQuestion> question;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Kept as plain text and written out with the bean whenever it is serialized.
	 */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public List<SecurityQuestion> getQuestion() {
		return question;
	}

	public void setQuestion(List<SecurityQuestion> question) {
		this.question = question;
	}

}
