/*
 * Holds the current user and session state as one shared instance reached through getInstance,
 * which setUserInfoBean or setInfoBean can replace. Identity, token, public key parts, network
 * credentials and the current device id are not kept on the instance: their accessors go straight
 * to SpUtil under PreferenceKeys names. Device lists, server addresses, video parameters and
 * message flags live only in this instance. getUMac combines stored and in-memory values, and it
 * fills the MAC address from WLANUtil on first use.
 */
package com.solrinor.bean;

import com.solrinor.Constants.PreferenceKeys;
import com.solrinor.util.SpUtil;
import com.solrinor.util.WLANUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoBean implements Serializable {

	/**
	 * Declared explicitly so deserialization does not depend on an identifier computed from the
	 * class shape; getSerialversionuid returns this same constant.
	 */
	private static final long serialVersionUID = 1L;

	private static final String TAG = UserInfoBean.class.getSimpleName();

	/**
	 * cid
	 */
	private String cid;

	/**
	 * 此用户所在时间段
	 */
	private String time;

	/**
	 * token
	 */
	private String token;

	/**
	 * 当前控制的device
	 */
	private String devSid;
	/**
	 * 当前webserver服务器
	 */
	private String ZZ_server_ip = "";

	/**
	 * Until set, the server ips read as an empty string and the ports as 0, never null.
	 */
	private int ZZ_server_tcp_port = 0;
	private int ZZ_server_udp_port = 0;
	
	private String CL_server_ip = "";

	private int CL_server_tcp_port = 0;
	/**
	 * 服务器公钥指数
	 */
	private String expServerPub;

	/**
	 * The setters keep the caller's array itself, so later changes to that array show through
	 * getSps and getPps.
	 */
	private byte[] sps;

	private byte[] pps;

	private int videoWidth;

	private int videoHeight;

	private int frame;
	/**
	 * 服务器公钥模
	 */
	private String modServerPub;

	/**
	 * 本地公钥指数
	 */
	private String expLocalPub;

	/**
	 * 本地公钥模
	 */
	private String modLocalPub;

	/**
	 * I2-1设备（网关设备、网关命令）列表
	 */
	private List<DeviceInfoBean> gatewayInfoBeanList;

	/**
	 * 设备即摄像机设备列表
	 */
	private List<DeviceInfoBean> deviceInfoBeanList;

	/**
	 * 演示设备
	 */
	private List<DeviceInfoBean> demoVideoInfoBeanList;

	/**
	 * 设备终端
	 */
	private List<TerminalInfoBean> terminalInfoBeanList;
	/**
	 * 是否有未读系统消息
	 */
	private boolean isHave_UnRead_sysMessage;
	/**
	 * 是否有新报警消息
	 */
	private boolean isHave_new_alarmMessage;
	/**
	 * 有I2_1设备对象
	 */
	private boolean isHave_I2_1_Device;
	/**
	 * 报警消息队列
	 */
	private List<AlarmBean> alarmBeanList;
	
	/**
	 * 网络检测是否完成
	 */
	private boolean isNetCheckFinish;

	/**
	 * 绑定用户信息
	 */
	private List<BindUserInfoBean> userInfoBeanList;

	/**
	 * 系统消息
	 */
	private List<NoticeBean> noticeBeanList;

	/**
	 * 安全问题
	 */
	private List<SecurityQuestion> securityQuestionBeanList;

	/**
	 * 安全问题错误数
	 */
	private Map<String, Integer> lockErrorCountMap = new HashMap<String, Integer>();

	private String version;

	private String macAddress;

	private int tcpType;
	private int natType;
	
	private String videoStatus;

	private String playBackDate;
	private String pcode;

	private String key;
	
	private String devName;
	
	private String currentWifiName;
	
    /**
     * Private, so within this class only getInstance creates an instance; any other instance must
     * come in through setUserInfoBean or setInfoBean.
     */
    private UserInfoBean(){};
    
    
   

	

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	/**
	 * Reads through SpUtil under cidKey rather than from the cid field. The same holds for time,
	 * token and the four key parts below, so a value set through any UserInfoBean instance is what
	 * every later getter returns.
	 */
	public String getCid() {
		return SpUtil.getShareData(PreferenceKeys.cidKey);
	}

	public void setCid(String cid) {
		SpUtil.putShareData(PreferenceKeys.cidKey, cid);
	}

	public String getTime() {
		return SpUtil.getShareData(PreferenceKeys.timeKey);
	}

	public void setTime(String time) {
		SpUtil.putShareData(PreferenceKeys.timeKey, time);
	}

	public String getToken() {
		return SpUtil.getShareData(PreferenceKeys.tokenKey);
	}

	public void setToken(String token) {
		SpUtil.putShareData(PreferenceKeys.tokenKey, token);
	}

	public String getExpServerPub() {
		return SpUtil.getShareData(PreferenceKeys.expServerPubKey);
	}

	public void setExpServerPub(String expServerPub) {
		SpUtil.putShareData(PreferenceKeys.expServerPubKey, expServerPub);
	}

	public String getModServerPub() {
		return SpUtil.getShareData(PreferenceKeys.modServerPubKey);
	}

	public void setModServerPub(String modServerPub) {
		SpUtil.putShareData(PreferenceKeys.modServerPubKey, modServerPub);
	}

	public String getExpLocalPub() {
		return SpUtil.getShareData(PreferenceKeys.expLocalPubKey);
	}

	public void setExpLocalPub(String expLocalPub) {
		SpUtil.putShareData(PreferenceKeys.expLocalPubKey, expLocalPub);
	}

	public String getModLocalPub() {
		return SpUtil.getShareData(PreferenceKeys.modLocalPubKey);
	}

	public void setModLocalPub(String modLocalPub) {
		SpUtil.putShareData(PreferenceKeys.modLocalPubKey, modLocalPub);
	}

	/**
	 * Returns the stored list itself, so a caller that edits it changes the shared state directly;
	 * the same holds for the other list getters.
	 */
	public List<DeviceInfoBean> getGatewayInfoBeanList() {
		return gatewayInfoBeanList;
	}

	public void setGatewayInfoBeanList(List<DeviceInfoBean> gatewayInfoBeanList) {
		this.gatewayInfoBeanList = gatewayInfoBeanList;
	}

	public List<TerminalInfoBean> getTerminalInfoBeanList() {
		return terminalInfoBeanList;
	}

	public void setTerminalInfoBeanList(
			List<TerminalInfoBean> terminalInfoBeanList) {
		this.terminalInfoBeanList = terminalInfoBeanList;
	}

	public byte[] getPps() {
		return pps;
	}

	public void setPps(byte[] pps) {
		this.pps = pps;
	}

	public byte[] getSps() {
		return sps;
	}

	public void setSps(byte[] sps) {
		this.sps = sps;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public int getFrame() {
		return frame;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	
	
	/**
	 * Plain in-memory flag that starts false and changes only through its setter; the message and
	 * device flags below work the same way.
	 */
	public boolean isNetCheckFinish() {
		return isNetCheckFinish;
	}

	public void setNetCheckFinish(boolean isNetCheckFinish) {
		this.isNetCheckFinish = isNetCheckFinish;
	}

	public boolean isHave_UnRead_sysMessage() {
		return isHave_UnRead_sysMessage;
	}

	public void setHave_UnRead_sysMessage(boolean isHave_UnRead_sysMessage) {
		this.isHave_UnRead_sysMessage = isHave_UnRead_sysMessage;
	}

	public boolean isHave_new_alarmMessage() {
		return isHave_new_alarmMessage;
	}

	public void setHave_new_alarmMessage(boolean isHave_new_alarmMessage) {
		this.isHave_new_alarmMessage = isHave_new_alarmMessage;
	}

	public boolean isHave_I2_1_Device() {
		return isHave_I2_1_Device;
	}

	public void setHave_I2_1_Device(boolean isHave_I2_1_Device) {
		this.isHave_I2_1_Device = isHave_I2_1_Device;
	}

	public List<AlarmBean> getAlarmBeanList() {
		return alarmBeanList;
	}

	public void setAlarmBeanList(List<AlarmBean> alarmBeanList) {
		this.alarmBeanList = alarmBeanList;
	}

	public String getCL_server_ip() {
		return CL_server_ip;
	}

	public void setCL_server_ip(String cL_server_ip) {
		CL_server_ip = cL_server_ip;
	}

	public int getCL_server_tcp_port() {
		return CL_server_tcp_port;
	}

	public void setCL_server_tcp_port(int cL_server_tcp_port) {
		CL_server_tcp_port = cL_server_tcp_port;
	}

	public List<BindUserInfoBean> getUserInfoBeanList() {
		return userInfoBeanList;
	}

	public void setUserInfoBeanList(List<BindUserInfoBean> userInfoBeanList) {
		this.userInfoBeanList = userInfoBeanList;
	}

	/**
	 * There is no setter: the map is created with the instance and handed out live, so callers
	 * update error counts in place, and it is never null.
	 */
	public Map<String, Integer> getLockErrorCountMap() {
		return lockErrorCountMap;
	}

	public List<SecurityQuestion> getSecurityQuestionBeanList() {
		return securityQuestionBeanList;
	}

	public void setSecurityQuestionBeanList(
			List<SecurityQuestion> securityQuestionBeanList) {
		this.securityQuestionBeanList = securityQuestionBeanList;
	}

	public List<NoticeBean> getNoticeBeanList() {
		return noticeBeanList;
	}

	public void setNoticeBeanList(List<NoticeBean> noticeBeanList) {
		this.noticeBeanList = noticeBeanList;
	}


	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getVideoStatus() {
		return videoStatus;
	}

	public void setVideoStatus(String videoStatus) {
		this.videoStatus = videoStatus;
	}

	public String getPlayBackDate() {
		return playBackDate;
	}

	public void setPlayBackDate(String playBackDate) {
		this.playBackDate = playBackDate;
	}

	public String getZZ_server_ip() {
		return ZZ_server_ip;
	}

	public void setZZ_server_ip(String zZ_server_ip) {
		ZZ_server_ip = zZ_server_ip;
	}

	public int getZZ_server_tcp_port() {
		return ZZ_server_tcp_port;
	}

	public void setZZ_server_tcp_port(int zZ_server_tcp_port) {
		ZZ_server_tcp_port = zZ_server_tcp_port;
	}

	public int getZZ_server_udp_port() {
		return ZZ_server_udp_port;
	}

	public void setZZ_server_udp_port(int zZ_server_udp_port) {
		ZZ_server_udp_port = zZ_server_udp_port;
	}

	private static UserInfoBean infoBean;
	

	
	/**
	 * Unlike getInstance, this returns null when no instance has been created or set yet.
	 */
	public static UserInfoBean getInfoBean() {
		return infoBean;
	}

	/**
	 * Same effect as setUserInfoBean; passing null makes the next getInstance call build a fresh,
	 * empty instance.
	 */
	public static void setInfoBean(UserInfoBean infoBean) {
		UserInfoBean.infoBean = infoBean;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	 public  String getCurrentWifiName() {
			return currentWifiName;
		}

		public  void setCurrentWifiName(String currentWifiName) {
			this.currentWifiName = currentWifiName;
		}
		
	 /**
	  * Joins the stored user id, pcode and MAC address, e.g. id "138", pcode "86", MAC "aa:bb"
	  * gives "138_86,aa:bb"; a null part appears as the text "null".
	  */
	 public String getUMac(){
		return getPhoneNumber()+"_"+getPcode()+","+getMacAddress();
	    	
	    }

	public int getTcpType() {
		return tcpType;
	}

	public void setTcpType(int tcpType) {
		this.tcpType = tcpType;
	}

	public int getNatType() {
		return natType;
	}

	public void setNatType(int natType) {
		this.natType = natType;
	}

	public List<DeviceInfoBean> getDemoVideoInfoBeanList() {
		return demoVideoInfoBeanList;
	}

	public void setDemoVideoInfoBeanList(
			List<DeviceInfoBean> demoVideoInfoBeanList) {
		this.demoVideoInfoBeanList = demoVideoInfoBeanList;
	}

	public List<DeviceInfoBean> getDeviceInfoBeanList() {
		return deviceInfoBeanList;
	}

	public void setDeviceInfoBeanList(List<DeviceInfoBean> deviceInfoBeanList) {
		this.deviceInfoBeanList = deviceInfoBeanList;
	}

	public String getMacAddress() {
		// A null or empty MAC is filled from WLANUtil on each call, so if that call also returns
		// empty, the lookup repeats every time.
		if (macAddress == null || macAddress.equals("")) {
			setMacAddress(WLANUtil.getMacAddress());
		}

		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	// 单例模式
	public static UserInfoBean getInstance(){
		// Created lazily on the first call; later calls return the same instance until it is
		// replaced.
		if (infoBean == null) {
			infoBean = new UserInfoBean();
		}
		return infoBean;
	}

	/**
	 * Replaces the shared instance, so every later getInstance or getInfoBean call sees the given
	 * object.
	 */
	public static void setUserInfoBean(
			UserInfoBean userInfoBean) {
		infoBean = userInfoBean;
	}

	
	/**
	 * Network name, password and type are kept through SpUtil, so they outlive any replacement of
	 * the shared instance.
	 */
	public String getNetName() {
		return SpUtil.getShareData(PreferenceKeys.netNameKey);
	}
	
	public void setNetName(String netName) {
		SpUtil.putShareData(PreferenceKeys.netNameKey, netName);
	}

	public String getNetPassWord() {
		return SpUtil.getShareData(PreferenceKeys.netPassWordKey);
	}
	
	public void setNetPassWord(String netPassWord) {
		SpUtil.putShareData(PreferenceKeys.netPassWordKey, netPassWord);
	}

	public String getNetType() {
		return SpUtil.getShareData(PreferenceKeys.netTypeKey);
	}
	public void setNetType(String netType) {
		SpUtil.putShareData(PreferenceKeys.netTypeKey, netType);
	}
	
	public String getPhoneNumber() {
		return SpUtil.getShareData(PreferenceKeys.userIdKey);
	}
    
	public String getUid() {
		return SpUtil.getShareData(PreferenceKeys.userIdKey);
	}
	
	/**
	 * Password is stored through SpUtil as the plain string given, under userPassKey.
	 */
	public void setUserPass(String userPass){
		SpUtil.putShareData(PreferenceKeys.userPassKey, userPass);
	}
	public String getUserPass(){
		return SpUtil.getShareData(PreferenceKeys.userPassKey);
	}
   
	/**
	 * Held only in memory, unlike the stored identity values, and set through setAmdinPhoneNumber.
	 */
	public String getAdminPhoneNumber(){
		return adminPhoneNumber;
	}
	
	/**
	 * Stored under userIdKey, so both getUid and getPhoneNumber return it.
	 */
	public void setUid(String uid){
		SpUtil.putShareData(PreferenceKeys.userIdKey, uid);
	};
	public void setAmdinPhoneNumber(String amdinPhoneNumber){
		this.adminPhoneNumber = amdinPhoneNumber;
	};
	/**
	 * The proving number, nickname and device sid below also pass straight through SpUtil, not
	 * through fields of this instance.
	 */
	public String getProvingNumber() {
		return SpUtil.getShareData(PreferenceKeys.provingNumberKey);
	}
	
	public void setProvingNumber(String provingNumber) {
		SpUtil.putShareData(PreferenceKeys.provingNumberKey, provingNumber);
	}
	
	public String getNickName() {
		return SpUtil.getShareData(PreferenceKeys.nickNameKey);
	}
	
	public void setNickName(String nickName) {
		SpUtil.putShareData(PreferenceKeys.nickNameKey, nickName);
	}
	
	public String getDevSid() {
		return SpUtil.getShareData(PreferenceKeys.devSidKey);
	}
	
	public void setDevSid(String devSid) {
		SpUtil.putShareData(PreferenceKeys.devSidKey, devSid);
	}
	/**
	 * 当前登录的用户是否是管理员
	 */
	private int adminStatus;
	private String phoneNumber;
	/**
	 * 绑定的管理员的手机号
	 */
	private String adminPhoneNumber;
	/**
	 * Held in memory; reads 0 until setAdminStatus is called.
	 */
	public int getAdminStatus() {
		return adminStatus;
	}

	public void setAdminStatus(int adminStatus) {
		this.adminStatus = adminStatus;
	}
	
	
}
