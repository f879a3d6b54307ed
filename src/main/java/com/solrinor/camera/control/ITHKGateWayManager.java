/*
 * Runs partner HTTP operations on gateways and their terminals in the background and reports each
 * result as an integer status to a listener for that operation. Each public operation starts its
 * own Thread, reads the user's pcode, uid and MAC values from the UserInfoBean singleton, signs
 * one or two request fields with SHA1Util.hex_hmac_sha1, and sends the parameter map through
 * PartnerApi.request. The reply's status string is turned into a small integer and posted to the
 * shared handler, whose message what selects the listener that receives it. The two list
 * operations also decode the reply and store a JSON string in a public field before they post
 * success, so a listener should read that field only after it receives status 0.
 */
package com.solrinor.camera.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solrinor.bean.DeviceInfoBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.TerminalInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.net.PartnerApi;
import com.solrinor.util.MResource;
import com.solrinor.util.SHA1Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status values posted by the worker threads are -1 when PartnerApi.request returns null, 0 for
 * "OK", 1 for "ERROR" or any unmatched string, 2 for "ERRORCODE", 5 for "NODEV", 7 for "OFFLINE",
 * 19 for "NOTER" and 20 for "ERRORPSD". Not every operation checks every string, and any string an
 * operation does not check lands on 1. Strings are compared after trim() and ignoring case, so "
 * ok " counts as "OK".
 */
public class ITHKGateWayManager {
	/**
	 * Used only for the error lines logged when a result arrives and no listener is set for it.
	 */
	private final String TAG = ITHKGateWayManager.class.getSimpleName();

	/**
	 * Passed to every PartnerApi.request call, and used by addTerminal to load terminal names from
	 * string resources. The manager keeps it for as long as the manager lives.
	 */
	private Context context;
	/** callback listener **/
	private ITHKStatusListener getGateWayListListener;
	/**
	 * Each listener field is paired with one STATUS_ constant. The handler reads the field when
	 * the message is delivered, not when the request starts. A listener set or replaced while a
	 * request is in flight therefore still gets that result, and a null listener means the result
	 * is only logged.
	 */
	private ITHKStatusListener renameGatewayListListener;
	private ITHKStatusListener delGatewayListListener;
	private ITHKStatusListener setAlarmGatewayListListener;
	private ITHKStatusListener setAlarmTimeGatewayListListener;
	private ITHKStatusListener addTerminalGatewayListListener;
	private ITHKStatusListener delTerminalGatewayListListener;
	private ITHKStatusListener addTerminalRelGatewayListListener;
	private ITHKStatusListener delTerminalRelGatewayListListener;
	private ITHKStatusListener bindTerminalGatewayListListener;
	private ITHKStatusListener getTerminalListListener;
	private ITHKStatusListener renameTerminalListListener;
	private ITHKStatusListener controlTerminalListListener;

	/** data var **/
	public String gateWayListJsonChar;
	/**
	 * This field and gateWayListJsonChar are written on a worker thread just before the status-0
	 * message is posted. Neither is cleared when a request fails, so after a non-zero status each
	 * still holds the last successful result, or null if there has never been one.
	 */
	public String terminalListJsonChar;

	/** private data type **/
	private final int STATUS_GATEWAYLIST = 0;
	/**
	 * These values are used as Message.what. They must stay distinct, because the handler's switch
	 * sends each one to exactly one listener field. A shared value would send results to the wrong
	 * listener.
	 */
	private final int STATUS_GATEWAY_RENAME = 1;
	private final int STATUS_GATEWAY_DELETE = 2;
	private final int STATUS_GATEWAY_SET_ALARM = 3;
	private final int STATUS_GATEWAY_SET_ALARM_TIME = 4;
	private final int STATUS_GATEWAY_ADD_TERMINAL = 5;
	private final int STATUS_GATEWAY_DEL_TERMINAL = 6;
	private final int STATUS_GATEWAY_ADD_TERMINAL_REL = 7;
	private final int STATUS_GATEWAY_DEL_TERMINAL_REL = 8;
	private final int STATUS_GATEWAY_BIND_TERMINAL = 9;
	private final int STATUS_GATEWAY_TERMINAL_LIST = 10;
	private final int STATUS_GATEWAY_TERMINAL_RENAME = 11;
	private final int STATUS_GATEWAY_TERMINAL_CONTROL = 12;

	// 创建handler
	private Handler handler = new Handler() {
		// A Handler built with no Looper argument binds to the Looper of the thread that
		// constructs the manager. Listeners therefore run on that thread and not on the worker
		// threads. Constructing the manager on a thread without a Looper throws a
		// RuntimeException. Messages carry only what and arg1 and no data object, so list data
		// travels through the public JSON fields.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what chooses the listener and arg1 is passed on unchanged as the status. A what
			// value outside 0 to 12 reaches default and is dropped.
			switch (msg.what) {
			case STATUS_GATEWAYLIST:
				// Every case follows the same pattern: call the listener if it is set, otherwise
				// log an error naming the missing listener and drop the result.
				if (getGateWayListListener != null)
					getGateWayListListener.ithkStatus(msg.arg1);
				else
					Log.e(TAG, "没有设置获取网关列表监听事件");
				break;
			case STATUS_GATEWAY_RENAME: 
				if (renameGatewayListListener != null)
					renameGatewayListListener.ithkStatus(msg.arg1);
				else
					Log.e(TAG, "没有设置修改网关名字监听事件");
				break;
			case STATUS_GATEWAY_DELETE:
				if (delGatewayListListener != null)
					delGatewayListListener.ithkStatus(msg.arg1);
				else
					Log.e(TAG, "没有设置删除网关监听事件");
				break;
			case STATUS_GATEWAY_SET_ALARM:
				if (setAlarmGatewayListListener != null)
					setAlarmGatewayListListener.ithkStatus(msg.arg1);
				else
					Log.e(TAG, "没有设置网关报警监听事件");
				break;
			case STATUS_GATEWAY_SET_ALARM_TIME:
				if (setAlarmTimeGatewayListListener != null)
					setAlarmTimeGatewayListListener.ithkStatus(msg.arg1);
				else
					Log.e(TAG, "没有设置网关报警时间监听事件");
				break;
			case STATUS_GATEWAY_ADD_TERMINAL:
				if (addTerminalGatewayListListener != null)
					addTerminalGatewayListListener.ithkStatus(msg.arg1);
				else
					Log.e(TAG, "没有设置添加终端监听事件");
				break;
			case STATUS_GATEWAY_DEL_TERMINAL:
				if (delTerminalGatewayListListener != null)
					delTerminalGatewayListListener.ithkStatus(msg.arg1);
				else
					Log.e(TAG, "没有设置删除终端监听事件");
				break;
			case STATUS_GATEWAY_ADD_TERMINAL_REL:
				if (addTerminalRelGatewayListListener != null)
					addTerminalRelGatewayListListener.ithkStatus(msg.arg1);
				else
					Log.e(TAG, "没有设置添加终端关联监听事件");
				break;
			case STATUS_GATEWAY_DEL_TERMINAL_REL:
				if (delTerminalRelGatewayListListener != null)
					delTerminalRelGatewayListListener.ithkStatus(msg.arg1);
				else
					Log.e(TAG, "没有设置删除终端关联监听事件");
				break;
			case STATUS_GATEWAY_BIND_TERMINAL:
				if (bindTerminalGatewayListListener != null)
					bindTerminalGatewayListListener.ithkStatus(msg.arg1);
				else
					Log.e(TAG, "没有设置绑定终端监听事件");
				break;
			case STATUS_GATEWAY_TERMINAL_LIST:
				if (getTerminalListListener != null)
					getTerminalListListener.ithkStatus(msg.arg1);
				else
					Log.e(TAG, "没有设置获取终端列表监听事件");
				break;
			case STATUS_GATEWAY_TERMINAL_RENAME:
				if (renameTerminalListListener != null)
					renameTerminalListListener.ithkStatus(msg.arg1);
				else
					Log.e(TAG, "没有设置修改终端名字监听事件");
				break;
			case STATUS_GATEWAY_TERMINAL_CONTROL:
				if (controlTerminalListListener != null)
					controlTerminalListListener.ithkStatus(msg.arg1);
				else
					Log.e(TAG, "没有设置控制终端监听事件");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * No request is sent here. Each operation starts only when its method is called, and its
	 * listener should be set before the result is delivered.
	 */
	public ITHKGateWayManager(Context context) {
		super();

		this.context = context;
	}

	/**
	 * Each setter only assigns its field. Passing null turns off delivery for that operation, and
	 * later results for it are only logged.
	 */
	public void setGetGateWayListListener(ITHKStatusListener getGateWayListListener) {
		this.getGateWayListListener = getGateWayListListener;
	}

	public void setGetTerminalListListener(ITHKStatusListener getTerminalListListener) {
		this.getTerminalListListener = getTerminalListListener;
	}

	public void setRenameGatewayListListener(ITHKStatusListener renameGatewayListListener) {
		this.renameGatewayListListener = renameGatewayListListener;
	}

	public void setDelGatewayListListener(ITHKStatusListener delGatewayListListener) {
		this.delGatewayListListener = delGatewayListListener;
	}

	public void setSetAlarmGatewayListListener(ITHKStatusListener setAlarmGatewayListListener) {
		this.setAlarmGatewayListListener = setAlarmGatewayListListener;
	}

	public void setSetAlarmTimeGatewayListListener(ITHKStatusListener setAlarmTimeGatewayListListener) {
		this.setAlarmTimeGatewayListListener = setAlarmTimeGatewayListListener;
	}

	public void setAddTerminalGatewayListListener(ITHKStatusListener addTerminalGatewayListListener) {
		this.addTerminalGatewayListListener = addTerminalGatewayListListener;
	}

	public void setDelTerminalGatewayListListener(ITHKStatusListener delTerminalGatewayListListener) {
		this.delTerminalGatewayListListener = delTerminalGatewayListListener;
	}

	public void setAddTerminalRelGatewayListListener(ITHKStatusListener addTerminalRelGatewayListListener) {
		this.addTerminalRelGatewayListListener = addTerminalRelGatewayListListener;
	}

	public void setDelTerminalRelGatewayListListener(ITHKStatusListener delTerminalRelGatewayListListener) {
		this.delTerminalRelGatewayListListener = delTerminalRelGatewayListListener;
	}

	public void setBindTerminalGatewayListListener(ITHKStatusListener bindTerminalGatewayListListener) {
		this.bindTerminalGatewayListListener = bindTerminalGatewayListListener;
	}

	public void setRenameTerminalListListener(ITHKStatusListener renameTerminalListListener) {
		this.renameTerminalListListener = renameTerminalListListener;
	}

	public void setControlTerminalListListener(ITHKStatusListener controlTerminalListListener) {
		this.controlTerminalListListener = controlTerminalListListener;
	}

	/**
	 * 获取网关列表
	 * 
	 * @param page
	 * @param size
	 */
	public void getGatewayList(final int page, final int size) {
		// Every call starts a new Thread and returns at once. Concurrent calls to the same
		// operation share one listener, and their results arrive in completion order with nothing
		// to tell them apart.
		new Thread(new Runnable() {
			public void run() {
				// The uid sent to the server joins the user id and pcode with "_". For example, id
				// 42 and pcode "P1" give "42_P1". That joined string is also the whole HMAC input
				// for this operation's token.
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", uid);
				String mac = UserInfoBean.getInstance().getMacAddress();
				Map<String, String> map = new HashMap<String, String>();
				map.put("mac", mac);
				map.put("uid", uid);
				map.put("page", "1");
				map.put("size", "1000");
				map.put("client", "android");
				map.put("pcode", pcode);
				map.put("token", token);
				// PartnerApi.request blocks this worker thread until it returns. A null result is
				// reported as status -1 before any status string is examined.
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerGetGatewayList.do", map);
				if (solrinorBean == null) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GATEWAYLIST;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else {
					// On "OK", the reply's biz payload is decoded with its sk through
					// parseLoginResponse. The gateway list is then turned into JSON before the
					// success message is sent. This operation checks no other status strings, so
					// every non-OK reply gives 1.
					if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
						String sk = solrinorBean.getSk();
						String biz = solrinorBean.getBiz();
						List<DeviceInfoBean> gatewayInfoBeanList = PartnerApi.parseLoginResponse(biz, sk).getResult();
						// changeArrayDateToJson returns null when it catches a JSONException. That
						// null is stored here, and status 0 is still posted.
						gateWayListJsonChar = changeArrayDateToJson(gatewayInfoBeanList, "OK");
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAYLIST;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAYLIST;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/************************************************************************/
	// 更改网关名字

	/************************************************************************/
	public void renameGateway(final String name, final String sid) {
		// The token signs sid alone, so the new name is not part of the HMAC input.
		new Thread(new Runnable() {
			public void run() {
				// 更改名字
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", sid);
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("name", name);
				map.put("pcode", pcode);
				map.put("token", token);
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerChangeGatewayName.do", map);
				if (solrinorBean == null) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GATEWAY_RENAME;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else {
					// The status string is trimmed and compared once per branch: "OK" gives 0,
					// "NODEV" gives 5, "ERRORCODE" gives 2, and anything else gives 1.
					if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_RENAME;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_RENAME;
						msg.arg1 = 5;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_RENAME;
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_RENAME;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();

	}

	/************************************************************************/
	// 删除网关

	/************************************************************************/
	public void deleteGateWay(final String sid) {
		new Thread(new Runnable() {
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				// The token input is the joined uid followed directly by sid with no separator.
				// For example, "42_P1" and "S9" sign "42_P1S9".
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", uid + sid);
				String mac = UserInfoBean.getInstance().getMacAddress();
				Map<String, String> map = new HashMap<String, String>();
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("uid", uid);
				// Only this operation and getGatewayList send the client field, set to "android".
				map.put("client", "android");
				map.put("pcode", pcode);
				map.put("token", token);
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerDelGateway.do", map);
				if (solrinorBean == null) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GATEWAY_DELETE;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else {
					if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_DELETE;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_DELETE;
						msg.arg1 = 5;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORPSD")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_DELETE;
						msg.arg1 = 20;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_DELETE;
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_DELETE;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();

	}

	/************************************************************************/
	// 设置网关报警

	/************************************************************************/
	public void setGatewayAlarm(final String sid, final String alarmStatus) {
		new Thread(new Runnable() {
			public void run() {
				// umac comes from UserInfoBean.getUMac and is sent alongside mac, which comes from
				// getMacAddress. The two are separate fields in the request.
				String umac = UserInfoBean.getInstance().getUMac();
				// The token input is sid followed by alarmStatus. For example, sid "S9" with
				// status "1" signs "S91". Changing the order or adding a field changes the digest.
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", sid + alarmStatus);
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("umac", umac);
				map.put("sid", sid);
				map.put("status", alarmStatus);
				map.put("pcode", pcode);
				map.put("token", token);
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetGatewayAlarm.do", map);
				if (solrinorBean == null) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GATEWAY_SET_ALARM;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else {
					if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_SET_ALARM;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_SET_ALARM;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OFFLINE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_SET_ALARM;
						msg.arg1 = 7;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_SET_ALARM;
						msg.arg1 = 5;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_SET_ALARM;
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_SET_ALARM;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/************************************************************************/
	// 设置网关报警时间

	/************************************************************************/
	public void setGateWayAlarmTime(final String sid, final String startTime, final String endTime) {
		new Thread(new Runnable() {
			public void run() {
				String umac = UserInfoBean.getInstance().getUMac();
				// Here the token signs sid followed by umac. The start and end times are not part
				// of the HMAC input.
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", sid + umac);
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("umac", umac);
				map.put("sid", sid);
				// Appending "" turns a null startTime or endTime into the text "null" and does not
				// leave a null value in the map.
				map.put("start", startTime + "");
				map.put("end", endTime + "");
				map.put("pcode", pcode);
				map.put("token", token);
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetGatewayAlarmTime.do", map);
				if (solrinorBean == null) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GATEWAY_SET_ALARM_TIME;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else {
					if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_SET_ALARM_TIME;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_SET_ALARM_TIME;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OFFLINE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_SET_ALARM_TIME;
						msg.arg1 = 7;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_SET_ALARM_TIME;
						msg.arg1 = 5;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_SET_ALARM_TIME;
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_SET_ALARM_TIME;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/************************************************************************/
	// 添加终端

	/************************************************************************/
	public void addTerminal(final String sid, final String sn, final String code,final  String mcode) {
		new Thread(new Runnable() {
			public void run() {
				// 根据code,自动生成名字
				String name = null;
				// code must be non-null, because code.equals is called on it. The code picks the
				// resource name of the terminal's default name. For example, "103" picks
				// "itk_terminal_dzs", and any unlisted code such as "999" falls through to
				// "itk_terminal_unknow". The resource id is looked up by name through
				// MResource.getIdByName, so the name sent is the app's string text, not the code.
				if (code.equals("001"))
					name = context.getString(MResource.getIdByName(context, "string", "itk_terminal_mc"));
				else if (code.equals("002"))
					name = context.getString(MResource.getIdByName(context, "string", "itk_terminal_cc"));
				else if (code.equals("003"))
					name = context.getString(MResource.getIdByName(context, "string", "itk_terminal_hwrt"));
				else if (code.equals("004"))
					name = context.getString(MResource.getIdByName(context, "string", "itk_terminal_yg"));
				else if (code.equals("005"))
					name = context.getString(MResource.getIdByName(context, "string", "itk_terminal_mq"));
				else if (code.equals("006"))
					name = context.getString(MResource.getIdByName(context, "string", "itk_terminal_sos"));
				else if (code.equals("007"))
					name = context.getString(MResource.getIdByName(context, "string", "itk_terminal_ml"));
				else if (code.equals("008"))
					name = context.getString(MResource.getIdByName(context, "string", "itk_terminal_mul"));
				else if (code.equals("100"))
					name = context.getString(MResource.getIdByName(context, "string", "itk_terminal_ddcl"));
				else if (code.equals("101"))
					name = context.getString(MResource.getIdByName(context, "string", "itk_terminal_ddm"));
				else if (code.equals("102"))
					name = context.getString(MResource.getIdByName(context, "string", "itk_terminal_led"));
				else if (code.equals("103"))
					name = context.getString(MResource.getIdByName(context, "string", "itk_terminal_dzs"));
				else if (code.equals("104"))
					name = context.getString(MResource.getIdByName(context, "string", "itk_terminal_sgbj"));
				else if (code.equals("105"))
					name = context.getString(MResource.getIdByName(context, "string", "itk_terminal_cz"));
				else
					name = context.getString(MResource.getIdByName(context, "string", "itk_terminal_unknow"));
				
				
				
				// The default name is chosen before the request fields are built, because it is
				// sent in the name field next to the raw code.
				String umac = UserInfoBean.getInstance().getUMac();
				// The token signs sn followed by sid. For example, sn "A1" and sid "S9" give the
				// input "A1S9". deleteTerminal, bindTerminal, renameTerminal and controlTerminal
				// use the same input.
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", sn + sid);
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sn", sn);
				map.put("sid", sid);
				map.put("code", code);
				map.put("umac", umac);
				map.put("name", name);
				// mcode is passed through unchanged and is not part of the HMAC input.
				map.put("mcode", mcode);
				map.put("pcode", pcode);
				map.put("token", token);
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerAddTerminal.do", map);
				if (solrinorBean == null) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GATEWAY_ADD_TERMINAL;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else {
					if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_ADD_TERMINAL;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_ADD_TERMINAL;
						msg.arg1 = 5;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OFFLINE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_ADD_TERMINAL;
						msg.arg1 = 7;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_ADD_TERMINAL;
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_ADD_TERMINAL;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/************************************************************************/
	// 删除终端

	/************************************************************************/
	public void deleteTerminal(final String sid, final String sn) {
		// Removes the terminal with serial sn from gateway sid. The token input is sn followed by
		// sid, as in addTerminal.
		new Thread(new Runnable() {
			public void run() {
				String umac = UserInfoBean.getInstance().getUMac();
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", sn + sid);
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sn", sn);
				map.put("sid", sid);
				map.put("umac", umac);
				map.put("token", token);
				map.put("pcode", pcode);
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerDelTerminal.do", map);
				if (solrinorBean == null) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GATEWAY_DEL_TERMINAL;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else {
					if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_DEL_TERMINAL;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_DEL_TERMINAL;
						msg.arg1 = 5;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NOTER")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_DEL_TERMINAL;
						msg.arg1 = 19;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OFFLINE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_DEL_TERMINAL;
						msg.arg1 = 7;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_DEL_TERMINAL;
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_DEL_TERMINAL;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/************************************************************************/
	// 添加终端关联

	/************************************************************************/
	public void relTerminalRel(final String sid, final String mainSn, final String subSn) {
		// Links subSn to mainSn under gateway sid with mode fixed at "1". Only mainSn and sid are
		// signed, so subSn is not part of the HMAC input.
		new Thread(new Runnable() {
			public void run() {
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", mainSn + sid);
				String umac = UserInfoBean.getInstance().getUMac();
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("main", mainSn);
				map.put("sub", subSn);
				map.put("sid", sid);
				map.put("mode", "1");
				map.put("umac", umac);
				map.put("pcode", pcode);
				map.put("token", token);
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerAddTerminalRel.do", map);
				if (solrinorBean == null) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GATEWAY_ADD_TERMINAL_REL;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else {
					if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_ADD_TERMINAL_REL;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_ADD_TERMINAL_REL;
						msg.arg1 = 5;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OFFLINE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_ADD_TERMINAL_REL;
						msg.arg1 = 7;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_ADD_TERMINAL_REL;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_ADD_TERMINAL_REL;
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_ADD_TERMINAL_REL;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/************************************************************************/
	// 删除终端关联

	/************************************************************************/
	public void deleteTerminalRel(final String sid, final String mainSn, final String subSn) {
		// This builds the same fields, token input and fixed mode "1" as relTerminalRel. It
		// differs in the endpoint and in not checking "ERROR", which still falls through to 1.
		new Thread(new Runnable() {
			public void run() {
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", mainSn + sid);
				String umac = UserInfoBean.getInstance().getUMac();
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("umac", umac);
				map.put("sid", sid);
				map.put("mode", "1");
				map.put("token", token);
				map.put("main", mainSn);
				map.put("sub", subSn);
				map.put("pcode", pcode);
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerDelTerminalRel.do", map);
				if (solrinorBean == null) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GATEWAY_DEL_TERMINAL_REL;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else {
					if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_DEL_TERMINAL_REL;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_DEL_TERMINAL_REL;
						msg.arg1 = 5;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OFFLINE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_DEL_TERMINAL_REL;
						msg.arg1 = 7;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_DEL_TERMINAL_REL;
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_DEL_TERMINAL_REL;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/************************************************************************/
	// 终端绑定用户码

	/************************************************************************/
	public void bindTerminal(final String sid, final String code, final String sn) {
		// code is sent unchanged. Unlike addTerminal, no display name is derived from it. The
		// token signs sn followed by sid.
		new Thread(new Runnable() {
			public void run() {
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", sn + sid);
				String umac = UserInfoBean.getInstance().getUMac();
				String mac = UserInfoBean.getInstance().getMacAddress();
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sn", sn);
				map.put("sid", sid);
				map.put("code", code);
				map.put("umac", umac);
				map.put("pcode", pcode);
				map.put("token", token);
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerBindTerminal.do", map);
				if (solrinorBean == null) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GATEWAY_BIND_TERMINAL;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else {
					if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_BIND_TERMINAL;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OFFLINE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_BIND_TERMINAL;
						msg.arg1 = 7;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_BIND_TERMINAL;
						msg.arg1 = 5;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_BIND_TERMINAL;
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_BIND_TERMINAL;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/************************************************************************/
	// 获取终端列表

	/************************************************************************/
	public void getTerminalList(final String sid) {
		// The token signs sid alone, the same HMAC input as renameGateway.
		new Thread(new Runnable() {
			public void run() {
				String umac = UserInfoBean.getInstance().getUMac();
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", sid);
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("umac", umac);
				map.put("token", token);
				map.put("pcode", pcode);
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerGetTerminalList.do", map);
				if (solrinorBean == null) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GATEWAY_TERMINAL_LIST;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else {
					// On "OK", the terminal list from parseLoginResponse(...).getTerminal() is
					// turned into JSON and stored in terminalListJsonChar before 0 is posted. On
					// any other status the field keeps its previous value.
					if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
						String sk = solrinorBean.getSk();
						String biz = solrinorBean.getBiz();
						List<TerminalInfoBean> terminalInfoBeanList = PartnerApi.parseLoginResponse(biz, sk).getTerminal();
						// changeArrayDateToJsonToTerminal returns null if it catches a
						// JSONException. That null would be stored while status 0 is still posted.
						terminalListJsonChar = changeArrayDateToJsonToTerminal(terminalInfoBeanList, "OK");
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_TERMINAL_LIST;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_TERMINAL_LIST;
						msg.arg1 = 5;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_TERMINAL_LIST;
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_TERMINAL_LIST;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/************************************************************************/
	// 更改终端名字

	/************************************************************************/
	public void renameTerminal(final String sid, final String name, final String sn) {
		new Thread(new Runnable() {
			public void run() {
				// Like renameGateway, this request carries no umac field. The token signs sn
				// followed by sid, and the new name is not part of the HMAC input.
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", sn + sid);
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sn", sn);
				map.put("sid", sid);
				map.put("name", name);
				map.put("token", token);
				map.put("pcode", pcode);
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerSetTerminalName.do", map);
				if (solrinorBean == null) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GATEWAY_TERMINAL_RENAME;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else {
					if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_TERMINAL_RENAME;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_TERMINAL_RENAME;
						msg.arg1 = 5;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_TERMINAL_RENAME;
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_TERMINAL_RENAME;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/************************************************************************/
	// 控制终端

	/************************************************************************/
	public void controlTerminal(final String sid, final String sn, final String ocode) {
		// ocode is sent unchanged and is not part of the HMAC input, which is sn followed by sid.
		new Thread(new Runnable() {
			public void run() {
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", sn + sid);
				String umac = UserInfoBean.getInstance().getUMac();
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sn", sn);
				map.put("sid", sid);
				map.put("ocode", ocode);
				map.put("pcode", pcode);
				map.put("umac", umac);
				map.put("token", token);
				SolrinorJsonBean solrinorBean = PartnerApi.request(context, "partnerControlTerminal.do", map);
				if (solrinorBean == null) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GATEWAY_TERMINAL_CONTROL;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else {
					if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_TERMINAL_CONTROL;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OFFLINE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_TERMINAL_CONTROL;
						msg.arg1 = 7;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_TERMINAL_CONTROL;
						msg.arg1 = 5;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_TERMINAL_CONTROL;
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GATEWAY_TERMINAL_CONTROL;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/*****************************************************************************************************************************/
	/* json data deal */
	/****************************************************************************************************************************/
	/**
	 * 将终端的listbean信息，转化为json转递出去
	 */
	private String changeArrayDateToJsonToTerminal(List<TerminalInfoBean> terminalInfoBeanList, String status) {
		// Builds {"terminalList":[...],"status":status}, where each entry has code, name, sn and
		// isaomrel. An empty list gives {"terminalList":[],"status":"OK"}. A null list throws
		// NullPointerException from size(), which this catch block does not handle.
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject mainObject = new JSONObject();// 主object
			TerminalInfoBean terminalInfoBean;
			// The size is read once before the loop. The list is only read, never changed, while
			// the entries are copied.
			for (int i = 0, size = terminalInfoBeanList.size(); i < size; i++) {
				terminalInfoBean = terminalInfoBeanList.get(i);
				String code = terminalInfoBean.getCode();
				String name = terminalInfoBean.getName();
				String sn = terminalInfoBean.getSn();
				String isaomrel = terminalInfoBean.getIsaomrel();
				// 详细信息
				JSONObject detailObject = new JSONObject();

				// On Android, JSONObject.put with a null value removes the key, so a terminal
				// whose name or sn is null has that key missing rather than set to null.
				detailObject.put("code", code);
				detailObject.put("name", name);
				detailObject.put("sn", sn);
				detailObject.put("isaomrel", isaomrel);
				jsonArray.put(detailObject);
			}
			mainObject.put("terminalList", jsonArray);
			mainObject.put("status", status);
			return mainObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException has been caught and printed.
		return null;
	}

	/**
	 * 
	 * 将网关list数据转化为json格式
	 */
	private String changeArrayDateToJson(List<DeviceInfoBean> deviceInfoBeanList, String status) {
		// Builds {"gateWayList":[...],"status":status}. Each gateway object carries fourteen
		// scalar fields plus a "terminal" array of its own terminals. An empty gateway list gives
		// {"gateWayList":[],"status":"OK"}, and a null list throws NullPointerException, which the
		// catch block does not handle.
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject mainObject = new JSONObject();// 主object
			DeviceInfoBean deviceInfoBean;
			for (int i = 0, size = deviceInfoBeanList.size(); i < size; i++) {
				deviceInfoBean = deviceInfoBeanList.get(i);
				String name = deviceInfoBean.getName();
				String sid = deviceInfoBean.getSid();
				// status and ownerStatus are written as ints. ownerStatus comes from getInit, so
				// its JSON key differs from the bean's getter name.
				int statusGate = deviceInfoBean.getStatus();
				int ownerstatus = deviceInfoBean.getInit();
				String version = deviceInfoBean.getVersion();
				String remark = deviceInfoBean.getRemark();
				String innerIP = deviceInfoBean.getInnerIP();
				String macAddress = deviceInfoBean.getMacAddress();
				String ledStatus = deviceInfoBean.getLedStatus();
				String soundLeadStatus = deviceInfoBean.getSoundLeadStatus();
				String type = deviceInfoBean.getType();
				String alarmStatus = deviceInfoBean.getAlarmStatus();
				String alarmStartTime = deviceInfoBean.getAlarmStartTime();
				String alarmEndTime = deviceInfoBean.getAlarmEndTime();
				// 详细信息
				JSONObject detailObject = new JSONObject();

				// As in the terminal converter, a null String getter result removes that key from
				// the gateway object instead of writing a null value.
				detailObject.put("name", name);
				detailObject.put("sid", sid);
				detailObject.put("status", statusGate);
				detailObject.put("ownerStatus", ownerstatus);
				detailObject.put("version", version);
				detailObject.put("remark", remark);
				detailObject.put("innerIP", innerIP);
				detailObject.put("macAddress", macAddress);
				detailObject.put("ledStatus", ledStatus);
				detailObject.put("soundLeadStatus", soundLeadStatus);
				detailObject.put("type", type);
				detailObject.put("alarmStatus", alarmStatus);
				detailObject.put("alarmStartTime", alarmStartTime);
				detailObject.put("alarmEndTime", alarmEndTime);

				// 获取指定网关下的终端列表
				JSONArray TjsonArray = new JSONArray();

				// The size of getTerminal() is read once, while the list is fetched again on each
				// pass. Nested terminal objects also carry "alarmCount", which the flat list from
				// changeArrayDateToJsonToTerminal lacks.
				for (int a = 0, size2 = deviceInfoBean.getTerminal().size(); a < size2; a++) {
					TerminalInfoBean terminalInfoBean = deviceInfoBean.getTerminal().get(a);
					String nameT = terminalInfoBean.getName();
					String codeT = terminalInfoBean.getCode();
					String snT = terminalInfoBean.getSn();
					String isaomrelT = terminalInfoBean.getIsaomrel();
					JSONObject terminalObject = new JSONObject();
					terminalObject.put("name", nameT);
					terminalObject.put("code", codeT);
					terminalObject.put("sn", snT);
					terminalObject.put("isaomrel", isaomrelT);
					terminalObject.put("alarmCount", terminalInfoBean.getAlarmCount());
					TjsonArray.put(terminalObject);
				}

				// "terminal" is always present, even as an empty array when the gateway has no
				// terminals, so readers need not test whether the key exists.
				detailObject.put("terminal", TjsonArray);

				jsonArray.put(detailObject);
			}
			// The top-level key is spelled "gateWayList" with a capital W. Code reading
			// gateWayListJsonChar must use that exact key, and the terminal output uses
			// "terminalList" instead.
			mainObject.put("gateWayList", jsonArray);
			mainObject.put("status", status);
			return mainObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException has been caught and printed. getGatewayList stores
		// this null as it is.
		return null;
	}
}
