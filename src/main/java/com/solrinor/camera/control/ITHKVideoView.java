/*
 * Opens live and recorded camera screens and fetches a device's playback day list from the server.
 * The list request runs on a background thread and signs with identity fields that login stored in
 * UserInfoBean. It stores the reshaped list as JSON in playbackListJsonChar, then posts a status
 * code that the handler passes to the registered listener. The play methods only build Intent
 * extras (sid, title, a mode in "status" and sometimes a reformatted date) and start an activity
 * from the given Context.
 */
package com.solrinor.camera.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solrinor.bean.CameraModelBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.camera.ControlActivity;
import com.solrinor.camera.PlayBackVideoActivity;
import com.solrinor.net.PartnerApi;
import com.solrinor.util.SHA1Util;
import com.solrinor.util.UtilParam;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频-点播， 回放
 */
public class ITHKVideoView {
	private final String TAG = ITHKVideoView.class.getSimpleName();

	private Context context;

	/** 播放回放列表的状态-handler what */
	private final int STATUS_PLAYBACKLIST = 0;

	/**
	 * Written on the worker thread just before the status-0 message is sent, so a listener
	 * receiving 0 can read it; after any failure it keeps its previous value.
	 */
	public String playbackListJsonChar;

	/** 获取回放列表监听 */
	private ITHKStatusListener getPlayBackListListener;

	/**
	 * Binds to the Looper of the constructing thread; messages are dropped silently when no
	 * listener is set.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == STATUS_PLAYBACKLIST) {
				if (getPlayBackListListener != null) {
					getPlayBackListListener.ithkStatus(msg.arg1);
				}
			}
		}
	};

	public ITHKVideoView(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 实时wifi 摄像机
	 * 
	 * @param sid
	 * @param title
	 * @param deviceVersion
	 */
	public void playRealTimeVideoOfDevice(String sid, String title,
			String deviceVersion) {
		// Mode "0" opens ControlActivity for live view; the context is cast to Activity, so
		// passing any other Context throws ClassCastException.
		Intent intent = new Intent();
		intent.setClass(context, ControlActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("sid", sid);
		bundle.putString("title", title);
		bundle.putString("status", "0");
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, 0);
	}

	/**
	 * 实时wifi 摄像机
	 * 
	 */
	public void playRealTimeVideoOfDevice(String sid, String title,
			CameraModelBean cameraModelBean) {
		// Same as the overload above, but also passes the camera model as a Serializable extra.
		Intent intent = new Intent();
		intent.setClass(context, ControlActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("sid", sid);
		bundle.putString("title", title);
		bundle.putString("status", "0");
		bundle.putSerializable("cameraModelBean", cameraModelBean);
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, 0);
	}

	/**
	 * 获得SD卡中文件的年月日信息
	 */
	public void getPlayBackListWithSid(final String sid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 产品id
				String pcode = UserInfoBean.getInstance().getPcode();
				// pcode, umac, uid and MAC all come from state set during login, so this request
				// is expected to run after a successful login.
				String umac = UserInfoBean.getInstance().getUMac();
				// 合作商uid + "_" + 产品id
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				// 获得mac地址
				String mac = UserInfoBean.getInstance().getMacAddress();

				// Signs sid followed by umac, so this token depends on the device and umac but not
				// on the user id.
				String token = SHA1Util.hex_hmac_sha1("YOUR_SERVER_KEY",
						sid + umac);

				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("umac", umac);
				map.put("pcode", pcode);
				map.put("token", token);

				SolrinorJsonBean solrinorBean = PartnerApi.request(context,
						"partnerPlayBack.do", map);
				// Codes: -1 no response, 0 OK, 2 ERRORCODE, 1 ERROR, 7 OFFLINE, 11 NOSDCARD, 12
				// NOLIST; any other status posts no message, so the listener is not called.
				if (solrinorBean == null) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_PLAYBACKLIST;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim()
						.equalsIgnoreCase("OK")) {
					// When the configured version equals cp_2_0, the bean is rebuilt from its biz
					// and sk fields before the playback list is read.
					if (UtilParam.cp_2_0.equals(UtilParam.cp_version)) {
						String sk = solrinorBean.getSk();
						String biz = solrinorBean.getBiz();
						solrinorBean = PartnerApi.parseResponse(biz, sk,
								"partnerPlayBack.do");
					}
					// The raw day list is flattened by splicingCharacter and wrapped as
					// {"playBackList": ..., "status": "OK"}.
					String str = solrinorBean.getPlayBack().getVideoDaylist();
					playbackListJsonChar = playBackListDateToJson(
							splicingCharacter(str), "OK");

					Message msg = handler.obtainMessage();
					msg.what = STATUS_PLAYBACKLIST;
					msg.arg1 = 0;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim()
						.equalsIgnoreCase("ERRORCODE")) {
					// 产品ID错误
					Message msg = handler.obtainMessage();
					msg.what = STATUS_PLAYBACKLIST;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase(
						"ERROR")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_PLAYBACKLIST;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase(
						"OFFLINE")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_PLAYBACKLIST;
					msg.arg1 = 7;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase(
						"NOSDCARD")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_PLAYBACKLIST;
					msg.arg1 = 11;
					handler.sendMessage(msg);
				} else if (solrinorBean.getStatus().trim().equalsIgnoreCase(
						"NOLIST")) {
					Message msg = handler.obtainMessage();
					msg.what = STATUS_PLAYBACKLIST;
					msg.arg1 = 12;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 合作商-WIFI视频机-视频点播/回看
	 * 
	 * @param sid
	 * @param title
	 * @param deviceVersion
	 * @param date
	 *            时间
	 */
	public void playPlaybackVideoForDevice(String sid, String title,
			String deviceVersion, String date) {
		// Dates shorter than 8 characters only show a toast; no activity is started.
		if (date.length() < 8) {
			Toast.makeText(context, "日期格式不对", Toast.LENGTH_SHORT).show();
		} else {
			// Inserts a dash after the first 8 characters, e.g. "yyyyMMddHH" becomes
			// "yyyyMMdd-HH"; an input of exactly 8 characters gets a trailing dash.
			String newDate = date.substring(0, 8)+"-"+date.substring(8, date.length());
			Intent intent = new Intent();
			intent.setClass(context, PlayBackVideoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("sid", sid);
			bundle.putString("title", title);
			// Mode "4" marks ordinary playback, while alarm playback uses "5".
			bundle.putString("status", "4");
			bundle.putString("date", newDate);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}
	
	/**
	 * 合作商-WIFI视频机-报警视频回看
	 * 
	 * @param sid
	 * @param title
	 * @param deviceVersion
	 * @param date      日期
	 */
	public void playAlarmVideoForDevice(String sid, String title,
			String deviceVersion, String date) {
		if (date.length() < 8) {
			Toast.makeText(context, "日期格式不对", Toast.LENGTH_SHORT).show();
		} else {
			// Removes dashes, then turns the space and colons into dashes, e.g. "yyyy-MM-dd
			// HH:mm:ss" becomes "yyyyMMdd-HH-mm-ss"; the length check above runs on the
			// unconverted string.
			String newDate = date.replace("-", "")
					.replace(" ", "-").replace(":", "-");
			Intent intent = new Intent();
			intent.setClass(context, PlayBackVideoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("sid", sid);
			bundle.putString("title", title);
			bundle.putString("status", "5");
			bundle.putString("date", newDate);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	/**
	 * 设置获取回放监听列表
	 * 
	 * @param getPlayBackListListener
	 */
	public void setGetPlayBackListListener(
			ITHKStatusListener getPlayBackListListener) {
		this.getPlayBackListListener = getPlayBackListListener;
	}

	/**
	 * Splits on ";" into groups and each group on ","; the first element of a group is prepended
	 * to each remaining element, and the results are joined with commas, e.g. "A,1,2;B,3" gives
	 * "A1,A2,B3". An empty string yields an empty result.
	 */
	private static String splicingCharacter(String str) {
		String jsonChar = "";
		String[] day = str.split(";");
		for (int i = 0; i < day.length; i++) {
			String[] hours = day[i].split(",");
			for (int x = 1; x < hours.length; x++) {
				String temp = hours[0];
				// Only the last element of the last group is written without a trailing comma.
				if (i == (day.length - 1) && x == (hours.length - 1)) {
					jsonChar += temp + hours[x];
				} else {
					jsonChar += temp + hours[x] + ",";

				}
			}
		}
		return jsonChar;
	}

	/**
	 * 回放列表日期转JSON
	 * 
	 * @param playBackList
	 * @param status
	 * @return
	 */
	private String playBackListDateToJson(String playBackList, String status) {
		// Both values are stored as strings, so playBackList appears in the JSON as one
		// comma-separated string, not an array; null is returned if building the JSON fails.
		try {
			JSONObject object = new JSONObject();
			object.put("playBackList", playBackList);
			object.put("status", status);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
