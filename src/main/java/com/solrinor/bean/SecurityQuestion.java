/*
 * Wraps the text of one security question in a serializable bean, so a list of them can be carried
 * inside UserJsonBean.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 安全问题
 */
public class SecurityQuestion implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 问题内容 */
	private String question;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

}
