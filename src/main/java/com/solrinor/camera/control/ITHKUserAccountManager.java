/*
 * Registers and logs in a partner user against a remote service, then reports each outcome to a
 * listener as an integer code. Both public flows start a background thread. That thread first
 * calls initSDKWithUsername, which stores the uid, product code, MAC and server token in the
 * shared UserInfoBean singleton, and may then send a second signed request. Each result travels as
 * a Message: its what field selects the register or login listener and its arg1 holds the code.
 * userLogout clears the identity fields that the init step filled in.
 */
package com.solrinor.camera.control;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.bean.UserJsonBean;
import com.solrinor.net.PartnerApi;
import com.solrinor.util.MD5Util;
import com.solrinor.util.SHA1Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户管理-注册，登录
 * 
 */
public class ITHKUserAccountManager {
	private String TAG = ITHKUserAccountManager.class.getSimpleName();

	/**
	 * Used both to read the Wi-Fi MAC address and as the context for every PartnerApi request, so
	 * it must stay valid while a background request runs.
	 */
	private Context context;

	/** 用户注册的状态-handler what */
	private final int STATUS_USERREGISTER = 0;
	/** 用户登录的状态-handler what */
	private final int STATUS_USERLOGIN = 1;

	/**
	 * Read on the handler thread when a register result arrives; if it is null, the result is only
	 * logged and then dropped.
	 */
	private ITHKStatusListener userRegisterUListener;

	/**
	 * Same rule as the register listener, applied to login results.
	 */
	private ITHKStatusListener userLoginUListener;

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs this manager. Construction fails on a thread without a Looper, and listener
	 * callbacks run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STATUS_USERREGISTER:
				if (userRegisterUListener != null) {

					userRegisterUListener.ithkStatus(msg.arg1);
				} else {

					Log.e(TAG, "没有设置用户注册事件监听");
				}
				break;
			case STATUS_USERLOGIN:
				if (userLoginUListener != null) {

					userLoginUListener.ithkStatus(msg.arg1);
				} else {

					Log.e(TAG, "没有设置用户登录事件监听");
				}
				break;
			default:
				break;
			}
		}

	};

	public ITHKUserAccountManager(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 设置注册结果监听
	 * 
	 * @param userRegisterUListener
	 */
	public void setUserRegisterListListener(
			ITHKStatusListener userRegisterUListener) {
		this.userRegisterUListener = userRegisterUListener;
	}

	/**
	 * 设置登录结果监听
	 * 
	 * @param userLoginUListener
	 */
	public void setUserLoginUListener(ITHKStatusListener userLoginUListener) {
		this.userLoginUListener = userLoginUListener;
	}

	/**
	 * 用户-注册
	 * 
	 * @param uid
	 *            合作商平台用户的唯一标识
	 * @param psd
	 *            用户设置的密码
	 * @param pcode
	 *            合作商在开发者平台创建产品的产品ID
	 */
	public void userRegister(final String uid, final String psd,
			final String pcode) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Registration always initialises with type 1; if init fails, the registration
				// request is skipped and the init result is mapped to 2, 17 or 1 below.
				int status = initSDKWithUsername(uid, pcode, 1);
				if (status == 0) {
					// 获得当前的时间戳
					String tm = UserInfoBean.getInstance().getTime();
					// 获得mac地址
					String mac = UserInfoBean.getInstance().getMacAddress();
					// 合作商uid + "_" + 产品id
					String pUid = uid + "_" + pcode;

					// HMAC-SHA1 over pUid, the stored MAC and the bean's timestamp, e.g. uid "u1"
					// and pcode "p9" sign "u1_p9" + mac + tm.
					String token = SHA1Util.hex_hmac_sha1(
							"YOUR_SERVER_KEY", pUid + mac + tm);

					Map<String, String> map = new HashMap<String, String>();
					map.put("uid", pUid);
					map.put("pcode", pcode);
					// Only the MD5 digest of the password is sent, never the plain text.
					map.put("psd", MD5Util.md5(psd));
					map.put("token", token);
					SolrinorJsonBean solrinorBean = PartnerApi.request(context,
							"partnerRegist.do", map);
					// Register codes: -1 no response, 0 OK, 9 REPEAT (user exists), 2 ERRORCODE, 1
					// anything else.
					if (solrinorBean == null) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_USERREGISTER;
						msg.arg1 = -1;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim()
							.equalsIgnoreCase("OK")) {// 注册成功
						Message msg = handler.obtainMessage();
						msg.what = STATUS_USERREGISTER;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim()
							.equalsIgnoreCase("REPEAT")) {// 用户已经存在
						Message msg = handler.obtainMessage();
						msg.what = STATUS_USERREGISTER;
						msg.arg1 = 9;
						handler.sendMessage(msg);
					} else if (solrinorBean.getStatus().trim()
							.equalsIgnoreCase("ERRORCODE")) {// 产品ID错误
						Message msg = handler.obtainMessage();
						msg.what = STATUS_USERREGISTER;
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} else {
						// ERROR
						Message msg = handler.obtainMessage();
						msg.what = STATUS_USERREGISTER;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				} else {
					// A failed init yields 2 for ERRORCODE, 17 for DUECODE and 1 otherwise; a
					// missing init response (-1) also lands on 1, whereas a missing register
					// response reports -1.
					if (status == 2) {
						// 产品ID错误
						Message msg = handler.obtainMessage();
						msg.what = STATUS_USERREGISTER;
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} else if (status == 17) {
						// 产品ID过期
						Message msg = handler.obtainMessage();
						msg.what = STATUS_USERREGISTER;
						msg.arg1 = 17;
						handler.sendMessage(msg);
					} else {
						// ERROR
						Message msg = handler.obtainMessage();
						msg.what = STATUS_USERREGISTER;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/**
	 * 用户-登陆
	 * 
	 * @param uid
	 *            合作商平台用户的唯一标识
	 * @param psd
	 *            用户登陆密码
	 * @param isnew
	 *            0表示使用token登录, 1表示使用密码登录
	 * @param pcode
	 *            合作商在开发者平台创建产品的产品ID
	 */
	public void userLogin(final String uid, final String psd, final int isnew,
			final String pcode) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// isnew is passed straight through as the init request's type field.
				int status = initSDKWithUsername(uid, pcode, isnew);
				if (status == 0) {
					// Token login: init has already stored whatever token the server returned, so
					// 0 is reported without a second request.
					if (isnew == 0) {
						Message msg = handler.obtainMessage();
						msg.what = STATUS_USERLOGIN;
						msg.arg1 = 0;
						handler.sendMessage(msg);
					} else {
						// 获得当前的时间戳
						String tm = UserInfoBean.getInstance().getTime();
						// 获得mac地址
						String mac = UserInfoBean.getInstance().getMacAddress();
						// 合作商uid + "_" + 产品id
						String pUid = uid + "_" + pcode;

						String token = SHA1Util.hex_hmac_sha1(
								"YOUR_SERVER_KEY", pUid + mac + tm);

						Map<String, String> map = new HashMap<String, String>();
						map.put("uid", pUid);
						map.put("pcode", pcode);
						map.put("psd", MD5Util.md5(psd));
						// Sent as a literal "1" whatever non-zero isnew the caller passed, since
						// every value other than 0 takes this password path.
						map.put("isnew", "1");
						map.put("token", token);

						SolrinorJsonBean solrinorBean = PartnerApi.request(context,
								"partnerLogin.do", map);
						// Login codes: -1 no response, 0 OK, 6 NOUSR, 2 ERRORCODE, 20 ERRORPSD, 1
						// anything else.
						if (solrinorBean == null) {
							Message msg = handler.obtainMessage();
							msg.what = STATUS_USERLOGIN;
							msg.arg1 = -1;
							handler.sendMessage(msg);
						} else if (solrinorBean.getStatus().trim()
								.equalsIgnoreCase("OK")) {// 登陆成功
							Message msg = handler.obtainMessage();
							msg.what = STATUS_USERLOGIN;
							msg.arg1 = 0;
							handler.sendMessage(msg);
						} else if (solrinorBean.getStatus().trim()
								.equalsIgnoreCase("NOUSR")) {// 用户不存在
							Message msg = handler.obtainMessage();
							msg.what = STATUS_USERLOGIN;
							msg.arg1 = 6;
							handler.sendMessage(msg);
						} else if (solrinorBean.getStatus().trim()
								.equalsIgnoreCase("ERRORCODE")) {// 失败
							Message msg = handler.obtainMessage();
							msg.what = STATUS_USERLOGIN;
							msg.arg1 = 2;
							handler.sendMessage(msg);
						} else if (solrinorBean.getStatus().trim()
								.equalsIgnoreCase("ERRORPSD")) { // 用户密码错误
							Message msg = handler.obtainMessage();
							msg.what = STATUS_USERLOGIN;
							msg.arg1 = 20;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = STATUS_USERLOGIN;
							msg.arg1 = 1;
							handler.sendMessage(msg);
						}
					}
				} else {
					// Same init-failure mapping as registration: 2, 17, or 1 for everything else
					// including a missing response.
					if (status == 2) {
						// 产品ID错误
						Message msg = handler.obtainMessage();
						msg.what = STATUS_USERLOGIN;
						msg.arg1 = 2;
						handler.sendMessage(msg);
					} else if (status == 17) {
						// 产品ID过期
						Message msg = handler.obtainMessage();
						msg.what = STATUS_USERLOGIN;
						msg.arg1 = 17;
						handler.sendMessage(msg);
					} else {
						// ERROR
						Message msg = handler.obtainMessage();
						msg.what = STATUS_USERLOGIN;
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/** 用户-注销 */
	public void userLogout() {
		// Only the identity fields are cleared; the MAC address stays in UserInfoBean and no
		// request is sent to the server.
		UserInfoBean.getInstance().setUid("");
		UserInfoBean.getInstance().setPcode("");
		UserInfoBean.getInstance().setToken("");
	}

	// ---initsdk---//
	private int initSDKWithUsername(String uid, String pcode, int isnew) {
		// These writes to the shared singleton happen before the request, so they stay set even
		// when init fails.
		UserInfoBean.getInstance().setUid(uid);
		UserInfoBean.getInstance().setPcode(pcode);
		UserInfoBean.getInstance().setMacAddress(
				getLocalMacAddress(context));
		// 合作商uid + "_" + 产品id
		String pUid = uid + "_" + pcode;
		// 获得mac地址
		String mac = UserInfoBean.getInstance().getMacAddress();

		// Unlike the register and login tokens, this one includes neither MAC nor time: it signs
		// pUid followed by pcode again, e.g. "u1_p9p9".
		String token = SHA1Util.hex_hmac_sha1("YOUR_SERVER_KEY", pUid
				+ pcode);

		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", pUid);
		map.put("mac", mac);
		map.put("type", isnew + "");
		map.put("pcode", pcode);
		map.put("token", token);

		SolrinorJsonBean solrinorBean = PartnerApi.request(context,
				"partnerInit.do", map);
		// status==OK,初始化成功
		if (solrinorBean == null) {
			return -1;
		} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
			if ("2.0".equals("2.0")) {
				String sk = solrinorBean.getSk();
				String biz = solrinorBean.getBiz();
				// Replaces the bean with the one parseLoginResponse builds from the biz and sk
				// fields, and the user info is then read from that result.
				solrinorBean = PartnerApi.parseLoginResponse(biz, sk);
			}
			UserJsonBean userJson = solrinorBean.getUserInfo();
			// The token is updated only when user info is present; otherwise any earlier token in
			// UserInfoBean is kept.
			if (userJson != null) {
				UserInfoBean.getInstance().setToken(userJson.getToken());
			}
			return 0;
		} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")) {
			return 2;
		} else if (solrinorBean.getStatus().trim().equalsIgnoreCase("DUECODE")) {
			return 17;
		} else {
			return 1;
		}
	}

	/**
	 * Returns the Wi-Fi MAC with colons removed, so the usual 17-character colon form becomes 12
	 * characters.
	 */
	private static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (info != null && info.getMacAddress() != null) {
			return info.getMacAddress().replace(":", "");
		} else {
			// Fallback when no MAC is available. Integer addition runs before string
			// concatenation, so the result is a random number from 10000 to 109998 as text, e.g.
			// 0.5 gives 49999 + 10000 = "59999". A new value is drawn on every call.
			return (int) (Math.random() * 99999) + 10000 + "";
		}
	}

}
