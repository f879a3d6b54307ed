/*
 * Models the whole reply of the business server. It holds a status string, an optional error text,
 * the encrypted biz payload with its key sk, and whichever typed sections the reply carries:
 * server info, user, version, and the device, notice, bound-user, alarm and terminal lists, plus
 * two small nested holders. Sections absent from a reply stay null, so callers check the one they
 * expect before reading it.
 */
package com.solrinor.bean;

import com.alibaba.fastjson.annotation.JSONField;
import java.io.Serializable;
import java.util.List;

/**
 * 业务服务器的响应报文。由 ResponseParser.parse 或 fastjson 的 JSON.parseObject 填充：
 * 属性名即 JSON 键名（userInfo 也接受 ResponseParser 读的 "userBean"）。
 */
public class SolrinorJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/** OK、ERROR、ERRORCODE 等 */
	private String status;
	/** AES 加密的业务数据（2.0 协议） */
	private String biz;
	/** RSA 加密、Base64 编码的 AES 会话密钥 */
	private String sk;
	/**
	 * The alarm switch state at reply level, held as text. It is distinct from the per-device
	 * alarmStatus in DeviceInfoBean.
	 */
	private String alarmStatus;
	/** status 为 ERROR 时的错误描述 */
	private String errorMsg;
	/**
	 * JSON parsing fills this with a new ServerInfoBean, not with the shared getInstance() object.
	 */
	private ServerInfoBean serverBean;
	/**
	 * Both keys write this one field, so a reply that carried both could keep only one of the two
	 * values.
	 */
	@JSONField(alternateNames = {"userInfo", "userBean"})
	private UserJsonBean userInfo;
	/**
	 * The version section, null when the reply has none.
	 */
	private VersionBean version;
	/** 设备/网关列表 */
	private List<DeviceInfoBean> result;
	/** 系统消息 */
	private List<NoticeBean> notice;
	/** 绑定用户 */
	private List<BindUserInfoBean> userList;
	/** 报警消息 */
	private List<AlarmBean> alarmList;
	/** 终端列表 */
	private List<TerminalInfoBean> terminal;
	/**
	 * info and playBack use the small nested types below. Each is null unless its key appears in
	 * the reply.
	 */
	private Info info;
	private PlayBack playBack;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBiz() {
		return biz;
	}

	public void setBiz(String biz) {
		this.biz = biz;
	}

	public String getSk() {
		return sk;
	}

	public void setSk(String sk) {
		this.sk = sk;
	}

	public String getAlarmStatus() {
		return alarmStatus;
	}

	public void setAlarmStatus(String alarmStatus) {
		this.alarmStatus = alarmStatus;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public ServerInfoBean getServerBean() {
		return serverBean;
	}

	public void setServerBean(ServerInfoBean serverBean) {
		this.serverBean = serverBean;
	}

	public UserJsonBean getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserJsonBean userInfo) {
		this.userInfo = userInfo;
	}

	public VersionBean getVersion() {
		return version;
	}

	public void setVersion(VersionBean version) {
		this.version = version;
	}

	/**
	 * Null, not empty, when the reply has no result key, so guard before iterating.
	 */
	public List<DeviceInfoBean> getResult() {
		return result;
	}

	public void setResult(List<DeviceInfoBean> result) {
		this.result = result;
	}

	public void setNotice(List<NoticeBean> notice) {
		this.notice = notice;
	}

	public List<BindUserInfoBean> getUserList() {
		return userList;
	}

	public void setUserList(List<BindUserInfoBean> userList) {
		this.userList = userList;
	}

	public List<AlarmBean> getAlarmList() {
		return alarmList;
	}

	public void setAlarmList(List<AlarmBean> alarmList) {
		this.alarmList = alarmList;
	}

	public List<TerminalInfoBean> getTerminal() {
		return terminal;
	}

	public void setTerminal(List<TerminalInfoBean> terminal) {
		this.terminal = terminal;
	}

	public Info getInfo() {
		return info;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

	public PlayBack getPlayBack() {
		return playBack;
	}

	public void setPlayBack(PlayBack playBack) {
		this.playBack = playBack;
	}

	/**
	 * info：绑定检查时返回的设备信息，initUser 为管理员（初始绑定用户）。
	 */
	public static class Info implements Serializable {
		private static final long serialVersionUID = 1L;

		private String initUser;

		public String getInitUser() {
			return initUser;
		}

		public void setInitUser(String initUser) {
			this.initUser = initUser;
		}
	}

	/**
	 * playBack：有录像的日期列表，原样交给 ITHKVideoView 拆分。
	 */
	public static class PlayBack implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * One string holding all the dates. Nothing here splits or parses it.
		 */
		private String videoDaylist;

		public String getVideoDaylist() {
			return videoDaylist;
		}

		public void setVideoDaylist(String videoDaylist) {
			this.videoDaylist = videoDaylist;
		}
	}

}
