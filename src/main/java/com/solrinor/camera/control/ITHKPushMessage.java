/*
 * Registers or unregisters this device's push identifier with the partner server and reports the
 * outcome to a listener as an integer code. APN does the work on a background thread. It builds a
 * request from the shared UserInfoBean user data, the CloudPushService device id and the device
 * locale's country, posts it to partnerCommitApn.do, and maps the reply status to a code. That
 * code travels in a Handler message whose what is the status constant, so "in" results reach the
 * commit listener and "out" results reach the logout listener. Set listeners before calling
 * commitAPN or logoutAPN, because a result that arrives with no listener is silently dropped.
 */
package com.solrinor.camera.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.net.PartnerApi;
import com.solrinor.util.SHA1Util;
import com.solrinor.util.UtilParam;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * Function：apn功能
 * <p>
 */
public class ITHKPushMessage {

	private static final String TAG = ITHKPushMessage.class.getSimpleName();
	private Context context = null;
	private ITHKStatusListener commitApnStatusListener;
	private ITHKStatusListener logoutApnStatusListener;
	// to get the process status
	private final int STATUS_IN = 1;
	private final int STATUS_OUT = 2;
	
	/**
	 * A Handler made without a Looper argument binds to the thread that constructs this object, so
	 * construct the object on a Looper thread such as the main thread. Worker results are routed
	 * through it so that listener callbacks run on that thread, not on the request thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.what carries the status given to APN and picks the listener; msg.arg1 carries
			// the result code.
			case STATUS_IN:
				if (commitApnStatusListener != null)
					commitApnStatusListener.ithkStatus(msg.arg1);
				break;
			case STATUS_OUT:
				if (logoutApnStatusListener != null)
					logoutApnStatusListener.ithkStatus(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	public ITHKPushMessage(Context context) {
		this.context = context;
	}

	/**
	 * 开启推送
	 */
	public void PushAgentEnable() {
		
	}
	
	/**
	 * 关闭推送
	 */
	public void PushAgentDisable() {
		
	}
	
	private boolean PUshAgenIsEnabled() {
		return false;
	}
	
	/**
	 * 上传token给服务器
	 * 
	 * @param context
	 */
	public void commitAPN(final Context context) {
		// "in" with STATUS_IN means the result of this call goes to the commit listener only.
		APN(context, "in", STATUS_IN);
	}

	/**
	 * 上传或注销token给服务器
	 * 
	 * @param context
	 */
	public void APN(final Context context,final String action,
			final int status) {

		// Every call starts a fresh thread with no guard, so two quick calls run concurrently and
		// each posts its own result.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// 国家语言
				Locale locale = context.getResources().getConfiguration().locale;
				// 判断语言地区
				String country = locale.getCountry();

				String pcode = UserInfoBean.getInstance().getPcode();
				// The server uid is the user id joined to pcode with an underscore, for example
				// "42" and "p1" give "42_p1"; this same string is HMAC-signed below.
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_SECRET", uid);

				CloudPushService cloudPushService = AlibabaSDK
						.getService(CloudPushService.class);
				cloudPushService.setLogLevel(0);

				String device_token = cloudPushService.getDeviceId();

				Map<String, String> map = new HashMap<String, String>();

				// The extra "test" entry is added only when UtilParam.getInfoName returns exactly
				// "solrinor_Network".
				if (UtilParam.getInfoName(context).equals("solrinor_Network")) {
					map.put("test", "android");
				}

				// 语言参数
				String language = "";

				// Country codes CN, TW and HK map to "cn", RU to "ru" and IT to "it"; any other
				// country, including an empty one, falls back to "en". A zh_TW locale has country
				// "TW" and so sends "cn".
				if (country.equalsIgnoreCase("CN")
						|| country.equalsIgnoreCase("TW")
						|| country.equalsIgnoreCase("HK")) {
					language = "cn";
				} else if (country.equalsIgnoreCase("RU")) {
					language = "ru";
				} else if (country.equalsIgnoreCase("IT")) {
					language = "it";

				} else {
					language = "en";
				}
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("action", action);
				// pid carries the push device id read from CloudPushService above.
				map.put("pid", device_token);
				map.put("client", "android");
				map.put("pcode", pcode);
				map.put("token", token);
				map.put("type", "key");
				map.put("ptype", "al");
				map.put("lan", language);

				SolrinorJsonBean solrinorBean = PartnerApi.request(context,
						"partnerCommitApn.do", map);

				// Result codes are -1 for no parsed response, 0 for OK, 1 for ERROR or any
				// unrecognised status, 6 for NOUSR and 2 for ERRORCODE.
				if (solrinorBean == null) {

					Message msg = handler.obtainMessage();
					msg.what = status;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else {

					// 业务逻辑
					if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
						// 成功

						Message msg = handler.obtainMessage();
						msg.what = status;
						msg.arg1 = 0;
						handler.sendMessage(msg);

					} else if (solrinorBean.getStatus().trim()
							.equalsIgnoreCase("ERROR")) {
						// 失败

						Message msg = handler.obtainMessage();
						msg.what = status;
						msg.arg1 = 1;
						handler.sendMessage(msg);

					} else if (solrinorBean.getStatus().trim()
							.equalsIgnoreCase("NOUSR")) {
						// 用户不存在

						Message msg = handler.obtainMessage();
						msg.what = status;
						msg.arg1 = 6;
						handler.sendMessage(msg);

					} else if (solrinorBean.getStatus().trim()
							.equalsIgnoreCase("ERRORCODE")) {
						// 码不正确

						Message msg = handler.obtainMessage();
						msg.what = status;
						msg.arg1 = 2;
						handler.sendMessage(msg);

					} else {
						// 其他状态按失败处理

						Message msg = handler.obtainMessage();
						msg.what = status;
						msg.arg1 = 1;
						handler.sendMessage(msg);

					}

				}

			}
		}).start();
	}

	/**
	 * 上传注销APN接口
	 */

	public void logoutAPN(final Context context) {
		APN(context, "out", STATUS_OUT);
	}

	/**
	 * 增加apn回调接口
	 */
	public void setCommitApnStatusListener(ITHKStatusListener commitApnStatusListener) {
		this.commitApnStatusListener = commitApnStatusListener;
	}
	
	public void setLogoutApnStatusListener(ITHKStatusListener logoutApnStatusListener) {
		this.logoutApnStatusListener = logoutApnStatusListener;
	}

}
