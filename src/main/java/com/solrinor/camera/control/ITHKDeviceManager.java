/*
 * Sends camera-device and sub-account commands to a partner HTTP service and reports each outcome
 * to a per-operation listener as a small integer code. Every public command method starts its own
 * worker thread and reads the current user's identity from the UserInfoBean singleton. It then
 * builds a parameter map signed with an HMAC-SHA1 token and calls PartnerApi.request with an
 * endpoint name. The worker maps the reply's status text to a code (-1 no reply, 0 OK, 1 ERROR, 2
 * ERRORCODE, 5 NODEV, 6 user missing, 7 OFFLINE, 8 OUTMAX, 9 REPEAT, 11 NOSDCARD) and posts it to
 * the shared handler, which calls the matching listener on the handler's thread. The two list
 * queries store their result as JSON text in public fields before signalling 0, so listeners read
 * those fields when they receive success.
 */
package com.solrinor.camera.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.solrinor.bean.BindUserInfoBean;
import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.net.PartnerApi;
import com.solrinor.util.SHA1Util;
import com.solrinor.util.UtilParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITHKDeviceManager {

	/**
	 * Passed to every PartnerApi.request call made by the worker threads, and held for the whole
	 * life of the manager.
	 */
	private Context context;

	/**
	 * Taken once, when the class loads. Only getDeviceListPage reads the user through this
	 * reference; every other method calls UserInfoBean.getInstance() each time it runs.
	 */
	private static UserInfoBean infoBean = UserInfoBean.getInstance();

	/**
	 * Each listener field serves exactly one operation, is set by its own setter and is read only
	 * inside handleMessage. A null listener is allowed, and the handler then drops that
	 * operation's result without error.
	 */
	private ITHKStatusListener getDeviceListListener;

	private ITHKStatusListener changeDevNameListener;

	private ITHKStatusListener changeDevRemarkListener;

	private ITHKStatusListener changeDevLedSatutsListener;

	private ITHKStatusListener changeDevVoiceGuideListener;

	private ITHKStatusListener getSubAccountListListener;

	private ITHKStatusListener addSubAccountListener;

	private ITHKStatusListener deleteSubAccountListener;

	private ITHKStatusListener changeDeviceAlarmStatusListener;

	private ITHKStatusListener changeDeviceAlarmSoundStatusListener;

	private ITHKStatusListener setAlarmTimeListener;

	private ITHKStatusListener openOfflineModeListener;

	private ITHKStatusListener deleteDeviceListener;

	private ITHKStatusListener changeLocalDeviceStoreStatusListener;

	private ITHKStatusListener changeLocalDeviceStoreQualityListener;

	private ITHKStatusListener setAlarmGradeListener;

	private ITHKStatusListener setFlipListener;

	private ITHKStatusListener setTimeListener;

	private ITHKStatusListener setSeasonListener;

	private ITHKStatusListener setRtspInfoListener;

	private ITHKStatusListener setSdCardFormatListener;

	/**
	 * Replaced wholesale by the result list of the last successful device list reply. It starts
	 * empty, and it is otherwise only passed to the JSON conversion.
	 */
	private List<DeviceInfoBean> deviceInfoBeanList = new ArrayList<DeviceInfoBean>();

	/**
	 * JSON text built from the latest successful device list, with a top-level "deviceList" array
	 * and a "status" of "OK". It is assigned on the worker thread before the success message is
	 * posted, so a listener that receives 0 can read it. On any failure code it keeps its previous
	 * value.
	 */
	public String deviceListJsonChar;

	/**
	 * Same role as deviceListJsonChar but for the sub-account list, with a "userList" array. Only
	 * getSubAccountListForSid writes it, and only after an OK reply.
	 */
	public String subAccountJsonChar;

	/**
	 * Sent as the "version" parameter of the device list request, and of no other request.
	 */
	private String version = "3.5";

	/**
	 * Values for Message.what. Each one names a single operation so that handleMessage can pick
	 * its listener. They must stay distinct, and each worker must post the constant of its own
	 * operation, or the result reaches the wrong listener.
	 */
	private final int STATUS_DEVLIST = 0x0000;

	private final int STATUS_CHANGEDEVICENAME = 0x0001;

	private final int STATUS_CHANGEDEVICEREMARK = 0x0002;

	private final int STATUS_SETLED = 0x0003;

	private final int STATUS_SETVOICEGUIDE = 0x0004;

	private final int STATUS_SUBACCOUNT = 0x0005;

	private final int STATUS_ADDSUBACCOUNT = 0x0006;

	private final int STATUS_DELETESUBACCOUNT = 0x0007;

	private final int STATUS_DEVICEALARMSWITCH = 0x0008;

	private final int STATUS_DEVICEALARMSOUND = 0x0009;

	private final int STATUS_DEVICEALARMTIME = 0x000a;

	private final int STATUS_DEVICEOFFLINEMODE = 0x000b;

	private final int STATUS_DELETEDEVICE = 0x000c;

	private final int STATUS_LOCALSTORE = 0x000d;

	private final int STATUS_LOCALSTOREQUALITY = 0x000e;

	private final int STATUS_SETALARMGRADE = 0x000f;

	private final int STATUS_SETFLIP = 0x0010;

	private final int STATUS_SETTIME = 0x0011;

	private final int STATUS_SETSEASON = 0x0012;

	private final int STATUS_SETRTSPINFO = 0x0013;

	private final int STATUS_SET_SDCARD_FORMAT = 0x0014;

	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the manager. The manager must therefore be built on a thread that has a Looper,
	 * and every listener callback then runs on that thread rather than on the worker that made the
	 * request.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.arg1 carries the outcome code chosen by the worker. A what value with no
			// matching case is ignored.
			switch (msg.what) {
			case STATUS_DEVLIST: // 设备列表
				// The listener field is read when the message is delivered, not when the request
				// started. Setting, replacing or clearing a listener while a request is in flight
				// changes who hears that result.
				if (null != getDeviceListListener) {
					getDeviceListListener.ithkStatus(msg.arg1);
				}
				break;

			// Rename shares code 5 (NODEV) with remark, delete, alarm grade, flip, time zone,
			// daylight saving, RTSP and SD card format.
			case STATUS_CHANGEDEVICENAME: // 设置设备名称
				if (null != changeDevNameListener) {
					changeDevNameListener.ithkStatus(msg.arg1);
				}
				break;

			case STATUS_CHANGEDEVICEREMARK: // 设置设备备注
				if (null != changeDevRemarkListener) {
					changeDevRemarkListener.ithkStatus(msg.arg1);
				}
				break;

			// LED, voice, alarm switch, alarm sound, alarm time, offline mode and both local-store
			// operations report an OFFLINE reply as 7 instead of NODEV.
			case STATUS_SETLED: // 控制指示灯
				if (null != changeDevLedSatutsListener) {
					changeDevLedSatutsListener.ithkStatus(msg.arg1);
				}
				break;

			case STATUS_SETVOICEGUIDE: // 控制语音播报
				if (null != changeDevVoiceGuideListener) {
					changeDevVoiceGuideListener.ithkStatus(msg.arg1);
				}
				break;

			// When arg1 is 0, subAccountJsonChar has already been refreshed before this call.
			case STATUS_SUBACCOUNT: // 子账号列表
				if (null != getSubAccountListListener) {
					getSubAccountListListener.ithkStatus(msg.arg1);
				}
				break;

			// Adding a sub-account is the only operation that can deliver 8 (OUTMAX) or 9
			// (REPEAT), in addition to the common codes.
			case STATUS_ADDSUBACCOUNT: // 用户添加子账号
				if (null != addSubAccountListener) {
					addSubAccountListener.ithkStatus(msg.arg1);
				}
				break;

			case STATUS_DELETESUBACCOUNT: // 删除子账号
				if (null != deleteSubAccountListener) {
					deleteSubAccountListener.ithkStatus(msg.arg1);
				}
				break;
			case STATUS_DEVICEALARMSWITCH: // 设置设备报警是否开启
				if (null != changeDeviceAlarmStatusListener) {
					changeDeviceAlarmStatusListener.ithkStatus(msg.arg1);
				}
				break;

			case STATUS_DEVICEALARMSOUND: // 设置设备报警消息提示音是否开启
				if (null != changeDeviceAlarmSoundStatusListener) {
					changeDeviceAlarmSoundStatusListener.ithkStatus(msg.arg1);
				}
				break;

			case STATUS_DEVICEALARMTIME: //设置设备的报警开始时间和结束时间
				if (null != setAlarmTimeListener) {
					setAlarmTimeListener.ithkStatus(msg.arg1);
				}
				break;

			// Offline mode is the only operation that can deliver 11 (NOSDCARD).
			case STATUS_DEVICEOFFLINEMODE: //开启云台设备的离线录像模式
				if (null != openOfflineModeListener) {
					openOfflineModeListener.ithkStatus(msg.arg1);
				}
				break;
			case STATUS_DELETEDEVICE: //删除设备
				if (null != deleteDeviceListener) {
					deleteDeviceListener.ithkStatus(msg.arg1);
				}
				break;
			case STATUS_LOCALSTORE: //开启本地存储
				if (null != changeLocalDeviceStoreStatusListener) {
					changeLocalDeviceStoreStatusListener.ithkStatus(msg.arg1);
				}
				break;
			case STATUS_LOCALSTOREQUALITY: // 开启本地存储的品质
				if (null != changeLocalDeviceStoreQualityListener) {
					changeLocalDeviceStoreQualityListener.ithkStatus(msg.arg1);
				}
				break;
			case STATUS_SETALARMGRADE: //设置报警灵敏度
				if (null != setAlarmGradeListener) {
					setAlarmGradeListener.ithkStatus(msg.arg1);
				}
				break;
			case STATUS_SETFLIP: //镜像翻转
				if (null != setFlipListener) {
					setFlipListener.ithkStatus(msg.arg1);
				}
				break;
			case STATUS_SETTIME: //重新设置时区
				if (null != setTimeListener) {
					setTimeListener.ithkStatus(msg.arg1);
				}
				break;
			case STATUS_SETSEASON: //设置夏令时
				if (null != setSeasonListener) {
					setSeasonListener.ithkStatus(msg.arg1);
				}
				break;
			case STATUS_SETRTSPINFO: //设置RTSP摄像机的地址
				if (null != setRtspInfoListener) {
					setRtspInfoListener.ithkStatus(msg.arg1);
				}
				break;
			case STATUS_SET_SDCARD_FORMAT: //格式化SD卡
				if (null != setSdCardFormatListener) {
					setSdCardFormatListener.ithkStatus(msg.arg1);
				}
				break;
			}
		}

	};

	/**
	 * Stores only the context. The handler field has already been initialised on the constructing
	 * thread by the time this body runs.
	 */
	public ITHKDeviceManager(Context context){
		this.context = context;
	}

	/** 获取设备列表
	 * @param page 页码
	 * @param size 页大小
	 */
	public void getDeviceListPage(final int page,final int size) {
		// Runs on a new thread because PartnerApi.request is a blocking network call. Each call
		// starts a separate thread, so overlapping calls can finish in any order. Whichever call
		// succeeds last sets the list and its JSON.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The uid sent to the server is the user id joined to the pcode with an
				// underscore. For example, user id 100 and pcode p give "100_p". Every method
				// builds the caller's uid this same way.
				String uid = infoBean.getUid() + "_" + infoBean.getPcode();
				String pcode = infoBean.getPcode();
				// The token for this endpoint is the hex HMAC-SHA1 of the composed uid alone,
				// keyed with the fixed text "PARTNER_TOKEN_KEY". Other endpoints sign different
				// inputs, so each request's signed text must match what the server checks for that
				// endpoint.
				String token = SHA1Util.hex_hmac_sha1(
						"PARTNER_TOKEN_KEY", uid);
				String mac = infoBean.getMacAddress();

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("pcode", pcode);
				// Page and size are sent as decimal text with no range check. For example, page 2
				// and size 20 become "2" and "20".
				map.put("page", page+"");
				map.put("size", size+"");
				map.put("version", version);
				map.put("client", "android");
				map.put("mac", mac);
				map.put("token", token);
				// 返回数据
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerDevList.do", map);
				// A null return from PartnerApi.request means no usable reply, and it is reported
				// as -1.
				if (null == solrinorBean) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVLIST;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {

					// In cp_2_0 mode the OK reply carries its payload in biz and sk.
					// parseLoginResponse turns these into a new bean, and the device list is taken
					// from that new bean. In any other mode the list is read straight from the
					// first reply.
					if (UtilParam.cp_2_0.equals(UtilParam.cp_version)) {
						String sk = solrinorBean.getSk();
						String biz = solrinorBean.getBiz();
						solrinorBean = PartnerApi.parseLoginResponse(biz, sk);
					}

					// The list and its JSON are stored before the message is sent, so the listener
					// already sees both when it gets 0.
					deviceInfoBeanList = solrinorBean.getResult();
					deviceListJsonChar = changeArrayDateToJson(deviceInfoBeanList, "OK");
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVLIST;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVLIST;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NOUSR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVLIST;
					msg.arg1 = 6;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVLIST;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * @param sid   SID
	 * @param devName 设备名称
	 */
	public void changeDeviceNameForSid(final String sid, final String devName) {

		// Renames the device with the given sid on a worker thread. The result goes to
		// changeDevNameListener as -1, 0, 1, 2 or 5.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				// The token signs only the sid, so it is the same whatever new name is requested.
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", sid);

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				// The name is passed on unchanged, and an empty value is not rejected here. The
				// server's reply decides the outcome.
				map.put("name", devName);
				map.put("pcode", pcode);
				map.put("token", token);

				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerDevName.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_CHANGEDEVICENAME;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_CHANGEDEVICENAME;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_CHANGEDEVICENAME;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_CHANGEDEVICENAME;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_CHANGEDEVICENAME;
					msg.arg1 = 5;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * @param sid   SID
	 * @param remark 设备备注
	 */
	public void changeDeviceRemarkForSid(final String sid, final String remark) {
		// Same request shape as the rename, but it goes to partnerDevRemark.do with a "remark"
		// value, and results go to changeDevRemarkListener.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				// As with the rename, the token signs only the sid, not the remark text.
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", sid);
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("remark", remark);
				map.put("pcode", pcode);
				map.put("token", token);

				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerDevRemark.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_CHANGEDEVICEREMARK;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_CHANGEDEVICEREMARK;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_CHANGEDEVICEREMARK;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_CHANGEDEVICEREMARK;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_CHANGEDEVICEREMARK;
					msg.arg1 = 5;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * @param sid   SID
	 * @param status 状态
	 */
	public void changeDeviceLedStatusForSid(final String sid,
			final String status) {
		// Sets the device's LED state to the given status text. The result goes to
		// changeDevLedSatutsListener.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				// The token signs the sid followed directly by the status, with no separator. For
				// example, sid "A1" and status "on" sign "A1on", so changing either value changes
				// the token.
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", sid + status);
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				// Both the user's umac and the mac address are sent. Endpoints that act on a live
				// device add umac, while the rename, remark, list and delete requests do not.
				String umac = UserInfoBean.getInstance().getUMac();
				String mac = UserInfoBean.getInstance().getMacAddress();

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("sid", sid);
				map.put("mac", mac);
				map.put("status", status);
				map.put("umac", umac);
				map.put("pcode", pcode);
				map.put("token", token);

				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetLed.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETLED;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETLED;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETLED;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETLED;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OFFLINE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETLED;
					msg.arg1 = 7;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * @param sid   SID
	 * @param status 状态
	 */
	public void changeDeviceVoiceGuideForSid(final String sid,
			final String status) {

		// Same shape and signing as the LED call, sent to partnerSetVoice.do. The result goes to
		// changeDevVoiceGuideListener.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				// The token covers sid plus status, the same as the LED call.
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", sid + status);
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				String umac = UserInfoBean.getInstance().getUMac();

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("status", status);
				map.put("umac", umac);
				map.put("pcode", pcode);
				map.put("token", token);

				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetVoice.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETVOICEGUIDE;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETVOICEGUIDE;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETVOICEGUIDE;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETVOICEGUIDE;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OFFLINE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETVOICEGUIDE;
					msg.arg1 = 7;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * @param sid   SID
	 */
	public void getSubAccountListForSid(final String sid,final int page,final int size) {

		// Fetches one page of the users bound to device sid. On success it rebuilds
		// subAccountJsonChar before signalling 0.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				// The token signs the composed uid followed by the sid. For example, "100_p" and
				// "A1" sign "100_pA1".
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", uid + sid);

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("page", page+"");
				map.put("size", size+"");
				map.put("pcode", pcode);
				map.put("token", token);

				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerBindUserList.do", map);

				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SUBACCOUNT;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					// Uses the same cp_2_0 re-parse as the device list, so the user list comes
					// from the bean built out of biz and sk.
					if (UtilParam.cp_2_0.equals(UtilParam.cp_version)) {
						String sk = solrinorBean.getSk();
						String biz = solrinorBean.getBiz();
						solrinorBean = PartnerApi.parseLoginResponse(biz, sk);
					}

					List<BindUserInfoBean> userList =  solrinorBean.getUserList();
					// The status written into the JSON is always "OK", because this branch runs
					// only after an OK reply.
					subAccountJsonChar = userListDateToJson(userList, "OK");
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SUBACCOUNT;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SUBACCOUNT;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SUBACCOUNT;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * @param uid  UID
	 * @param sid   SID
	 */
	public void addSubAccountForSid(final String uid, final String sid) {

		// Binds another user, given by a bare uid, to device sid. Outcomes add 6, 8 and 9 to the
		// common codes.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				// The target user id gets the same "_pcode" suffix as the caller's id. For
				// example, uid "200" with pcode "p" becomes "200_p".
				String uiduser = uid + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				// The token signs the target user plus the sid, not the caller, in both request
				// modes.
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", uiduser + sid);
				String puid = UserInfoBean.getInstance().getUid() + "_"+ pcode;

				Map<String, String> map = new HashMap<String, String>();
				// cp_2_0 mode sends the caller as uid and the target user as name. Other modes
				// send only the target user, as uid, with no name parameter.
				if (UtilParam.cp_2_0.equals(UtilParam.cp_version)) {
					map.put("uid", puid);
					map.put("name", uiduser);
				} else {
					map.put("uid", uiduser);
				}
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("pcode", pcode);
				map.put("token", token);

				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerAddUser.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_ADDSUBACCOUNT;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_ADDSUBACCOUNT;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_ADDSUBACCOUNT;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_ADDSUBACCOUNT;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NOUSER")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_ADDSUBACCOUNT;
					msg.arg1 = 6;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OUTMAX")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_ADDSUBACCOUNT;
					msg.arg1 = 8;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("REPEAT")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_ADDSUBACCOUNT;
					msg.arg1 = 9;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * @param uid  UID
	 * @param sid   SID
	 */
	public void deleteSubAccountForSid(final String uid, final String sid) {
		// Unbinds a user from device sid. It uses the same identity layout as the add call, but
		// sends no mac parameter.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String uiduser = uid + "_" + pcode;
				String puid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				// Signed the same way as the add call. For user 200, pcode p and sid A1, both
				// calls sign "200_pA1".
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", uiduser + sid);

				Map<String, String> map = new HashMap<String, String>();
				if (UtilParam.cp_2_0.equals(UtilParam.cp_version)) {
					map.put("uid", puid);
					map.put("name", uiduser);
				} else {
					map.put("uid", uiduser);
				}
				map.put("sid", sid);
				map.put("pcode", pcode);
				map.put("token", token);

				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerDeleteBindUser.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DELETESUBACCOUNT;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DELETESUBACCOUNT;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DELETESUBACCOUNT;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DELETESUBACCOUNT;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * 设置设备报警是否开启
	 * @param sid   SID
	 * @param status 状态
	 */
	public void changeDeviceAlarmStatusForSid(final String sid,
			final String status) {

		// Switches alarm reporting for the device according to the status text. The result goes to
		// changeDeviceAlarmStatusListener.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String umac = UserInfoBean.getInstance().getUMac();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				// The token signs sid plus status, the same rule as the LED and voice calls.
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", sid + status);

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("umac", umac);
				map.put("status", status);
				map.put("sid", sid);
				map.put("pcode", pcode);
				map.put("token", token);

				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetAlarm.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEALARMSWITCH;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEALARMSWITCH;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEALARMSWITCH;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEALARMSWITCH;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OFFLINE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEALARMSWITCH;
					msg.arg1 = 7;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * 设置设备报警消息提示音是否开启
	 * @param sid   SID
	 * @param status 状态
	 */
	public void changeDeviceAlarmSoundStatusForSid(final String sid,
			final String status) {
		// Switches the alarm notification sound. Results go to
		// changeDeviceAlarmSoundStatusListener.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String umac = UserInfoBean.getInstance().getUMac();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", sid + status);

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("umac", umac);
				// The status value is sent under the key "status" in cp_2_0 mode and under
				// "soundStatus" in other modes. The token signs sid plus status in both cases.
				if (UtilParam.cp_2_0.equals(UtilParam.cp_version)) {
					map.put("status", status);
				} else {
					map.put("soundStatus", status);
				}
				map.put("sid", sid);
				map.put("pcode", pcode);
				map.put("token", token);

				// 返回数据
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetAlarmSound.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEALARMSOUND;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEALARMSOUND;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEALARMSOUND;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEALARMSOUND;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OFFLINE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEALARMSOUND;
					msg.arg1 = 7;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * 设置设备的报警开始时间和结束时间
	 * @param sid   SID
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 */
	public void setAlarmTimeForSid(final String sid,final int startTime,final int endTime) {
		// Sends the alarm window's start and end as decimal text. No check is made here that the
		// values are in range or that start comes before end.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String umac = UserInfoBean.getInstance().getUMac();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				// The token signs the sid followed by umac, not the times, so changing the window
				// leaves the token unchanged.
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", sid + umac);

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("umac", umac);
				map.put("start", startTime + "");
				map.put("end", endTime + "");
				map.put("sid", sid);
				map.put("pcode", pcode);
				map.put("token", token);

				// 返回数据
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetAlarmTime.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEALARMTIME;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEALARMTIME;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEALARMTIME;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEALARMTIME;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OFFLINE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEALARMTIME;
					msg.arg1 = 7;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * 开启云台设备的离线录像模式
	 * @param sid   SID
	 * @param quality 录像品质
	 */
	public void openOfflineModeForSid(final String sid,final int quality) {
		// Turns offline recording on with the given quality. The status is always the literal
		// "on", so this method cannot switch the mode off.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String umac = UserInfoBean.getInstance().getUMac();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				// The token signs the sid plus the same literal "on" that is sent as status. The
				// quality value is sent but not signed.
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", sid + "on");

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("quality", quality + "");
				map.put("status", "on");
				map.put("sid", sid);
				map.put("umac", umac);
				map.put("pcode", pcode);
				map.put("token", token);

				// 返回数据
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetOffLine.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEOFFLINEMODE;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEOFFLINEMODE;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEOFFLINEMODE;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEOFFLINEMODE;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OFFLINE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEOFFLINEMODE;
					msg.arg1 = 7;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NOSDCARD")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DEVICEOFFLINEMODE;
					msg.arg1 = 11;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * 开启本地存储
	 * @param sid   SID
	 * @param status 状态
	 */
	public void changeDeivceLocalStoreStatusForSid(final String sid,final String status) {
		// Switches local storage on the device according to the status text. It is signed as sid
		// plus status, like the LED call.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String umac = UserInfoBean.getInstance().getUMac();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				// For example, sid "A1" and status "off" sign "A1off".
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", sid + status);

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("pcode", pcode);
				map.put("status", status);
				map.put("token", token);
				map.put("umac", umac);

				// 返回数据
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetLocalStore.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_LOCALSTORE;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_LOCALSTORE;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_LOCALSTORE;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_LOCALSTORE;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OFFLINE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_LOCALSTORE;
					msg.arg1 = 7;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * 开启本地存储的品质
	 * @param sid   SID
	 * @param quality 录像品质
	 */
	public void changeDeivceLocalStoreQualityForSid(final String sid,final int quality) {
		// Sets the local storage quality. The int is sent as decimal text.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String umac = UserInfoBean.getInstance().getUMac();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				// The int quality is appended to the sid as text, so sid "A1" and quality 3 sign
				// "A13".
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", sid + quality);

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("pcode", pcode);
				map.put("quality", quality + "");
				map.put("token", token);
				map.put("umac", umac);

				// 返回数据
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetLocalStoreQuality.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_LOCALSTOREQUALITY;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_LOCALSTOREQUALITY;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_LOCALSTOREQUALITY;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_LOCALSTOREQUALITY;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OFFLINE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_LOCALSTOREQUALITY;
					msg.arg1 = 7;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/** 删除设备
	 * @param sid   SID
	 */
	public void deleteDeviceForSid(final String sid) {
		// Removes device sid for the current user. The cached deviceInfoBeanList and
		// deviceListJsonChar are not touched, so they still contain the device until
		// getDeviceListPage succeeds again.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				// The token signs the composed uid followed by the sid. Alarm grade, flip, time
				// zone, daylight saving, RTSP and SD card format use the same rule.
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", uid + sid);

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("pcode", pcode);
				map.put("token", token);

				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerDeleteDev.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DELETEDEVICE;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DELETEDEVICE;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DELETEDEVICE;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DELETEDEVICE;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DELETEDEVICE;
					msg.arg1 = 5;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/** 设置设备报警灵敏度
	 * @param sid   SID
	 * @param status 灵敏度
	 */
	public void setAlarmGrade(final String sid,final int status) {
		// Sends the alarm sensitivity as the decimal text of the int status. Results include NODEV
		// as 5, and there is no OFFLINE branch.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				String umac = UserInfoBean.getInstance().getUMac();
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", uid + sid);

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("pcode", pcode);
				map.put("token", token);
				// The value goes under the key "status". For example, 2 is sent as "2", and it is
				// not part of the token.
				map.put("status", status+"");
				map.put("umac", umac);

				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetAlarmGrade.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETALARMGRADE;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETALARMGRADE;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETALARMGRADE;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETALARMGRADE;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETALARMGRADE;
					msg.arg1 = 5;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/** 摄像机镜像翻转
	 * @param sid   SID
	 * @param status 翻转状态
	 */
	public void setFlip(final String sid,final int status) {
		// Same request layout as the alarm grade call, sent to partnerSetFlip.do. The int flip
		// state is sent as text.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				String umac = UserInfoBean.getInstance().getUMac();
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", uid + sid);

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("pcode", pcode);
				map.put("token", token);
				map.put("status", status+"");
				map.put("umac", umac);

				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetFlip.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETFLIP;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETFLIP;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETFLIP;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETFLIP;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETFLIP;
					msg.arg1 = 5;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/** 重新设置时区
	 * @param sid   SID
	 * @param zone 时区
	 */
	public void setTime(final String sid,final String zone) {
		// Sets the device time zone. Unlike the grade and flip calls, this request sends no umac.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", uid + sid);

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("pcode", pcode);
				map.put("token", token);
				// Appending "" converts the zone to text, so a null zone would be sent as the four
				// letters "null".
				map.put("zone", zone+"");

				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetTime.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETTIME;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETTIME;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETTIME;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETTIME;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETTIME;
					msg.arg1 = 5;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/** 设置夏令时
	 * @param sid   SID
	 * @param season 夏令时
	 */
	public void setSeason(final String sid,final String season) {
		// Sets the daylight-saving value. The request shape, signing and result codes are the same
		// as the time zone call.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", uid + sid);

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("pcode", pcode);
				map.put("token", token);
				map.put("season", season+"");

				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetSeason.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETSEASON;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETSEASON;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETSEASON;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETSEASON;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETSEASON;
					msg.arg1 = 5;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/** 设置RTSP摄像机的地址
	 * @param sid   SID
	 * @param rtsp rtsp地址
	 */
	public void setRtspInfo(final String sid,final String rtsp) {
		// Sets the RTSP address for device sid. The address is passed through as given, and a null
		// value would become "null".
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", uid + sid);

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("pcode", pcode);
				map.put("token", token);
				map.put("rtsp", rtsp+"");

				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetRtspInfo.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETRTSPINFO;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETRTSPINFO;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETRTSPINFO;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETRTSPINFO;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SETRTSPINFO;
					msg.arg1 = 5;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/** 格式化SD卡
	 * @param sid   SID
	 */
	public void setSdCardFormat(final String sid) {
		// Asks the server to format the device's SD card. Only the identity fields and the sid are
		// sent.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				String token = SHA1Util.hex_hmac_sha1("PARTNER_TOKEN_KEY", uid + sid);

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("pcode", pcode);
				map.put("token", token);

				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetSDCardFormat.do", map);
				if (null == solrinorBean){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SET_SDCARD_FORMAT;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				}else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SET_SDCARD_FORMAT;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SET_SDCARD_FORMAT;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SET_SDCARD_FORMAT;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_SET_SDCARD_FORMAT;
					msg.arg1 = 5;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}
	/**
	 * The setters below only store a listener. They can be called before or after the matching
	 * request starts, because the handler reads the field at delivery time. Passing null silences
	 * that operation.
	 */
	public void setGetDeivceListListener(
			ITHKStatusListener getDeviceListListener) {
		this.getDeviceListListener = getDeviceListListener;
	}

	public void setChangeDevNameListener(ITHKStatusListener changeDevNameListener) {
		this.changeDevNameListener = changeDevNameListener;
	}

	public void setChangeDevRemarkListener(ITHKStatusListener changeDevRemarkListener) {
		this.changeDevRemarkListener = changeDevRemarkListener;
	}

	/**
	 * This sets changeDevLedSatutsListener, the field the handler uses for STATUS_SETLED.
	 */
	public void setChangeDevLedStatusListener(ITHKStatusListener changeDevLedSatutskListener) {
		this.changeDevLedSatutsListener = changeDevLedSatutskListener;
	}

	public void setChangeDevVoiceGuideListener(ITHKStatusListener changeDevVoiceGuideskListener) {
		this.changeDevVoiceGuideListener = changeDevVoiceGuideskListener;
	}

	public void setGetSubAccountListListener(ITHKStatusListener getSubAccountListListener) {
		this.getSubAccountListListener = getSubAccountListListener;
	}

	/**
	 * This sets the listener for adding a sub-account (STATUS_ADDSUBACCOUNT), not one for a list.
	 */
	public void setAddSubAccountListListener(ITHKStatusListener addSubAccountListener) {
		this.addSubAccountListener = addSubAccountListener;
	}

	/**
	 * This sets the listener for removing a sub-account (STATUS_DELETESUBACCOUNT).
	 */
	public void setdeleteSubAccountListListener(ITHKStatusListener deleteSubAccountListener) {
		this.deleteSubAccountListener = deleteSubAccountListener;
	}

	public void setChangeDeviceAlarmStatusListener(
			ITHKStatusListener changeDeviceAlarmStatusListener) {
		this.changeDeviceAlarmStatusListener = changeDeviceAlarmStatusListener;
	}

	public void setChangeDeviceAlarmSoundStatusListener(
			ITHKStatusListener changeDeviceAlarmSoundStatusListener) {
		this.changeDeviceAlarmSoundStatusListener = changeDeviceAlarmSoundStatusListener;
	}

	public void setSetAlarmTimeListener(ITHKStatusListener setAlarmTimeListener) {
		this.setAlarmTimeListener = setAlarmTimeListener;
	}

	public void setOpenOfflineModeListener(ITHKStatusListener openOfflineModeListener) {
		this.openOfflineModeListener = openOfflineModeListener;
	}

	public void setDeleteDeviceListener(ITHKStatusListener deleteDeviceListener) {
		this.deleteDeviceListener = deleteDeviceListener;
	}

	public void setChangeLocalDeviceStoreStatusListener(ITHKStatusListener changeLocalDeviceStoreStatusListener) {
		this.changeLocalDeviceStoreStatusListener = changeLocalDeviceStoreStatusListener;
	}

	public void setChangeLocalDeviceStoreQualityListener(ITHKStatusListener changeLocalDeviceStoreQualityListener) {
		this.changeLocalDeviceStoreQualityListener = changeLocalDeviceStoreQualityListener;
	}

	public void setSetAlarmGradeListener(ITHKStatusListener setAlarmGradeListener) {
		this.setAlarmGradeListener = setAlarmGradeListener;
	}

	public void setSetFlipListener(ITHKStatusListener setFlipListener) {
		this.setFlipListener = setFlipListener;
	}

	public void setSetTimeListener(ITHKStatusListener setTimeListener) {
		this.setTimeListener = setTimeListener;
	}

	public void setSetSeasonListener(ITHKStatusListener setSeasonListener) {
		this.setSeasonListener = setSeasonListener;
	}

	public void setSetRtspInfoListener(ITHKStatusListener setRtspInfoListener) {
		this.setRtspInfoListener = setRtspInfoListener;
	}
	public void setSetSdCardFormatListener(ITHKStatusListener setSdCardFormatListener) {
		this.setSdCardFormatListener = setSdCardFormatListener;
	}
	/*
	 * 返回数据处理 返回字符串
	 */

	private String changeArrayDateToJson(List<DeviceInfoBean> deviceInfoBeanList,
			String status) {
		// Builds {"deviceList":[...],"status":status}. Each device becomes an object with flat
		// fields plus three nested objects: alarmDic, workModeDic and memCardDic. An empty list
		// gives an empty array with the status. On a JSONException the trace is printed and null
		// is returned, so deviceListJsonChar can be null even though success is still signalled.
		try {
			JSONArray array = new JSONArray();
			JSONObject object = new JSONObject();
			for (int i = 0, len = deviceInfoBeanList.size(); i < len; i++) {
				DeviceInfoBean deviceInfo = deviceInfoBeanList.get(i);
				String name = deviceInfo.getName();
				String sid = deviceInfo.getSid();
				// Device status and init are ints. Init is published under the key "ownerStatus".
				int deciceStauts = deviceInfo.getStatus();
				int deviceOwner = deviceInfo.getInit();
				// This local holds the device's own version string and hides the "3.5" field
				// within this method.
				String version = deviceInfo.getVersion();
				String remark = deviceInfo.getRemark();
				String innerIP = deviceInfo.getInnerIP();
				String macAddress = deviceInfo.getMacAddress();
				String ledStatus = deviceInfo.getLedStatus();
				String soundLeadStatus = deviceInfo.getSoundLeadStatus();
				String storeStatus = deviceInfo.getStoreStatus();
				String definition = deviceInfo.getDefinition();
				String type = deviceInfo.getType();
				deviceInfo.getOfflineModelStatus();

				String isShake = deviceInfo.getIsShake();
				String alarmGrade = deviceInfo.getAlarmGrade();
				String flipStat = deviceInfo.getFlipStat();
				String hideSpeaker = deviceInfo.getHideSpeaker();
				String isFullView = deviceInfo.getIsFullView();
				String shakeDirection = deviceInfo.getShakeDirection();
				JSONObject deciceInfo = new JSONObject();
				// In org.json, putting a null value removes the key, so bean fields that are null
				// are left out of the object rather than written as null.
				deciceInfo.put("name", name);
				deciceInfo.put("sid", sid);
				deciceInfo.put("status", deciceStauts);
				deciceInfo.put("ownerStatus", deviceOwner);
				deciceInfo.put("version", version);
				deciceInfo.put("remark", remark);
				deciceInfo.put("innerIP", innerIP);
				deciceInfo.put("macAddress", macAddress);
				deciceInfo.put("ledStatus", ledStatus);
				deciceInfo.put("soundLeadStatus", soundLeadStatus);
				deciceInfo.put("type", type);
				deciceInfo.put("storeStatus", storeStatus);
				// The definition value appears twice in each device object: here as
				// "storeDefinition", and below as "definition" inside workModeDic.
				deciceInfo.put("storeDefinition", definition);

				deciceInfo.put("isShake", isShake);
				deciceInfo.put("alarmGrade", alarmGrade);
				deciceInfo.put("flipStat", flipStat);
				deciceInfo.put("hideSpeaker", hideSpeaker);
				deciceInfo.put("isFullView", isFullView);
				deciceInfo.put("shakeDirection", shakeDirection);


				/**
				 * 报警设置的信息
				 */
				JSONObject alarmDic = new JSONObject();
				// The alarm times are copied as the strings the bean returns. No parsing or range
				// check happens here.
				String	alarmStatus = deviceInfo.getAlarmStatus();
				String	alarmStartTime = deviceInfo.getAlarmStartTime();
				String	alarmEndTime = deviceInfo.getAlarmEndTime();
				String	alarmSoundStatus = deviceInfo.getAlarmSoundStatus();

				alarmDic.put("alarmStatus", alarmStatus);
				alarmDic.put("alarmStartTime", alarmStartTime);
				alarmDic.put("alarmEndTime", alarmEndTime);
				alarmDic.put("alarmSoundStatus", alarmSoundStatus);

				/**
				 * 离线模式信息
				 */
				JSONObject workModeDic = new JSONObject();
				// Offline mode status is nested under workModeDic rather than at the top level of
				// the device object.
				String	offLineModeStatus = deviceInfo.getOfflineModelStatus();
				workModeDic.put("definition", definition);
				workModeDic.put("offLineModeStatus", offLineModeStatus);


				JSONObject memCardDic = new JSONObject();
				// The SD card values are republished under memCard keys inside memCardDic.
				String memCardStatus  = deviceInfo.getSdcardStatus();
				String memCardAvailable  = deviceInfo.getSdcardAvailable();  // 可用
				String memCardTotal  = deviceInfo.getSdcardTotal();  // 总共
				memCardDic.put("memCardStatus", memCardStatus);
				memCardDic.put("memCardAvailable", memCardAvailable);
				memCardDic.put("memCardTotal", memCardTotal);
				deciceInfo.put("workModeDic", workModeDic);
				deciceInfo.put("alarmDic", alarmDic);
				deciceInfo.put("memCardDic", memCardDic);

				// Devices are appended in list order, so the JSON array keeps the server's order.
				array.put(deciceInfo);
			}
			object.put("deviceList", array);
			object.put("status", status);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds {"userList":[{"uid":...,"isAdmin":int}],"status":status}. An empty list gives an
	 * empty array, and a JSONException returns null after printing the trace.
	 */
	private String userListDateToJson(List<BindUserInfoBean> bindUserInfoBeanList,
			  String status) {
		try {
			JSONArray array = new JSONArray();
			JSONObject object = new JSONObject();
			for (int i = 0, len = bindUserInfoBeanList.size(); i < len; i++) {
				BindUserInfoBean deviceInfo = bindUserInfoBeanList.get(i);
				String uid = deviceInfo.getUid();
				int isAdmin = deviceInfo.getIsAdmin();
				JSONObject deciceInfo = new JSONObject();
				deciceInfo.put("uid", uid);
				// isAdmin is written as the int the bean holds, not converted to a boolean.
				deciceInfo.put("isAdmin", isAdmin);
				array.put(deciceInfo);
			}
			object.put("userList", array);
			object.put("status", status);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
