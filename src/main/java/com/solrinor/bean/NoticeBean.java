/*
 * Holds one system notice as serializable text fields with getters and setters. There is no logic,
 * and even the date stays a raw string, so ordering or formatting notices is left to the caller.
 */
package com.solrinor.bean;

import java.io.Serializable;

/**
 * 系统消息（notice 中的一项）
 */
public class NoticeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 摘要 */
	private String abs;
	/** 类型 */
	private String type;
	/** 消息id */
	private String id;
	/**
	 * Separate from id, and also a plain string. Nothing here relates the two.
	 */
	private String ids;
	/** 内容 */
	private String content;
	/** 标题 */
	private String title;
	/** 链接 */
	private String url;
	/** 日期 */
	private String date;

	public void setAbs(String abs) {
		this.abs = abs;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
