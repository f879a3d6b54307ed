/*
 * Sends password reset and password change requests to the partner server and reports each outcome
 * as an integer code. initPassword and changePassword each start a worker thread. It builds a
 * parameter map from the call's arguments plus shared UserInfoBean data, MD5-hashes any passwords,
 * calls PartnerApi.request and posts a Handler message whose what selects the reset or change
 * listener. A successful reset under protocol cp_2_0 also decrypts the reply into the public json
 * field before the message is sent, so a caller can read json inside the success callback. If the
 * matching listener is not set, the handler only logs an error.
 */
package com.solrinor.camera.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.net.PartnerApi;
import com.solrinor.util.MD5Util;
import com.solrinor.util.SHA1Util;
import com.solrinor.util.UtilParam;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Function：忘记密码
 * <p>
 */
public class ITHKResetPassword {

	private final String TAG = ITHKResetPassword.class.getSimpleName();
	private Context context;
	private ITHKStatusListener initPasswordListener;
	private ITHKStatusListener changePasswordListener;
	// 回调
	private final int STATUS_INIT_PASSWORD = 0;
	private final int STATUS_CHANGE_PASSWORD = 1;

	// 返回值
	public String json = null;

	/**
	 * This Handler binds to the Looper of the constructing thread, so build the object on the main
	 * thread or another Looper thread; both listeners are called there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The what values 0 and 1 only choose the listener; they are separate from the arg1
			// result codes.
			case STATUS_INIT_PASSWORD:
				if (initPasswordListener != null) {
					initPasswordListener.ithkStatus(msg.arg1);
				} else {
					Log.e(TAG, "没有设置重置密码事件监听");
				}
				break;
			case STATUS_CHANGE_PASSWORD:
				if (changePasswordListener != null) {
					changePasswordListener.ithkStatus(msg.arg1);
				} else {
					Log.e(TAG, "没有设置修改密码事件监听");
				}
				break;
			default:
				break;
			}
		}
	};

	public ITHKResetPassword(Context context) {
		this.context = context;
	}

	public void setInitPasswordListener(
			ITHKStatusListener initPasswordListener) {
		this.initPasswordListener = initPasswordListener;
	}

	public void setChangePasswordListener(
			ITHKStatusListener changePasswordListener) {
		this.changePasswordListener = changePasswordListener;
	}

	/**
	 * 重置Publick密码
	 * 
	 * @param uid
	 *            用户ID
	 * @param step
	 *            步骤：验证：0，重置密码：1
	 * @param question
	 *            问题ID
	 * @param answer
	 *            问题答案
	 * @param newPsd
	 *            新密码
	 * @param code
	 *            验证码
	 */
	public void initPassword(final String uid, final int step,
			final String question, final String answer, final String newPsd,
			final String code,final String pcode) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// 步骤：0，验证；1，重置
				String tm = UserInfoBean.getInstance().getTime();
				String mac = UserInfoBean.getInstance().getMacAddress();
				String pcode = UserInfoBean.getInstance().getPcode();

				String pUid = uid;
				// Step 0 (verify) sends uid unchanged; step 1 (reset) appends "_" plus pcode, so
				// uid "42" with pcode "p1" becomes "42_p1".
				if (step == 1) {
					pUid = uid + "_" + pcode;
				}
				// The token is an HMAC-SHA1 over pUid, mac and the UserInfoBean time joined with
				// no separators, so it depends on the step through pUid.
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_SECRET", pUid
						+ mac + tm);
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", pUid);
				map.put("step", step + "");
				map.put("question", question);
				map.put("answer", answer);
				// psd is left out entirely when newPsd is null, as in the verify step; question,
				// answer and code are stored even when null, which HashMap permits.
				if (newPsd != null) {
					map.put("psd", MD5Util.md5(newPsd));
				}
				map.put("code", code);
				map.put("type", "issue");
				map.put("mcode", "");
				map.put("pcode", pcode);
				map.put("token", token);

				SolrinorJsonBean solrinorBean = PartnerApi.request(context,
						"partnerInitPassword.do", map);

				// Result codes are -1 for no response, 0 for OK, 6 for NOUSER, 2 for ERRORCODE, 21
				// for ERRORANSWER and 1 for any other status.
				if (solrinorBean == null) {

					Message msg = handler.obtainMessage();
					msg.what = STATUS_INIT_PASSWORD;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else {

					// 业务逻辑
					if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
						// 成功

						if (UtilParam.cp_2_0.equals(UtilParam.cp_version)) {

							// 解密
							String sk = solrinorBean.getSk();
							String biz = solrinorBean.getBiz();

							// json is written only on this path and is never cleared, so after a
							// failure it still holds the value from an earlier successful reset.
							json = PartnerApi.decryptResponse(biz, sk);
						}

						Message msg = handler.obtainMessage();
						msg.what = STATUS_INIT_PASSWORD;
						msg.arg1 = 0;
						handler.sendMessage(msg);

					} else if (solrinorBean.getStatus().trim()
							.equalsIgnoreCase("NOUSER")) {

						// 用户不存在
						Message msg = handler.obtainMessage();
						msg.what = STATUS_INIT_PASSWORD;
						msg.arg1 = 6;
						handler.sendMessage(msg);

					} else if (solrinorBean.getStatus().trim()
							.equalsIgnoreCase("ERRORCODE")) {
						// 码不正确

						Message msg = handler.obtainMessage();
						msg.what = STATUS_INIT_PASSWORD;
						msg.arg1 = 2;
						handler.sendMessage(msg);

					} else if (solrinorBean.getStatus().trim()
							.equalsIgnoreCase("ERRORANSWER")) {

						Message msg = handler.obtainMessage();
						msg.what = STATUS_INIT_PASSWORD;
						msg.arg1 = 21;

						handler.sendMessage(msg);
					} else {

						Message msg = handler.obtainMessage();
						msg.what = STATUS_INIT_PASSWORD;
						msg.arg1 = 1;
						handler.sendMessage(msg);

					}
				}
			}
		}).start();

	}

	/**
	 * 修改默认密码
	 * 
	 * @param uid
	 *            用户ID
	 * @param oldPsd
	 *            老密码
	 * @param newPsd
	 *            新密码
	 * @param pcode
	 *            接入码
	 */
	public void changePassword(final String uid, final String oldPsd,
			final String newPsd,final String pcode) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Both the uid suffix and the pcode entry use the UserInfoBean value; this local
				// hides the pcode argument inside run().
				String pcode = UserInfoBean.getInstance().getPcode();
				String pUid = uid + "_" + pcode;
				String token = "";
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", pUid);
				// Old and new passwords are each MD5-hashed, and each key is left out when its
				// argument is null.
				if (oldPsd != null) {
					map.put("old", MD5Util.md5(oldPsd));
				}
				if (newPsd != null) {
					map.put("psd", MD5Util.md5(newPsd));
				}
				map.put("pcode", pcode);
				map.put("token", token);

				SolrinorJsonBean solrinorBean = PartnerApi.request(context,
						"partnerchangePassword.do", map);

				// Result codes are -1 for no response, 0 for OK, 6 for NOUSER, 2 for ERRORCODE, 20
				// for ERROROLD and 1 for anything else.
				if (solrinorBean == null) {

					Message msg = handler.obtainMessage();
					msg.what = STATUS_CHANGE_PASSWORD;
					msg.arg1 = -1;
					handler.sendMessage(msg);
				} else {

					// 业务逻辑
					if (solrinorBean.getStatus().trim().equalsIgnoreCase("OK")) {
						// 成功

						Message msg = handler.obtainMessage();
						msg.what = STATUS_CHANGE_PASSWORD;
						msg.arg1 = 0;
						handler.sendMessage(msg);

					} else if (solrinorBean.getStatus().trim()
							.equalsIgnoreCase("NOUSER")) {

						// 用户不存在
						Message msg = handler.obtainMessage();
						msg.what = STATUS_CHANGE_PASSWORD;
						msg.arg1 = 6;
						handler.sendMessage(msg);

					} else if (solrinorBean.getStatus().trim()
							.equalsIgnoreCase("ERRORCODE")) {
						// 码不正确

						Message msg = handler.obtainMessage();
						msg.what = STATUS_CHANGE_PASSWORD;
						msg.arg1 = 2;
						handler.sendMessage(msg);

					} else if (solrinorBean.getStatus().trim()
							.equalsIgnoreCase("ERROROLD")) {

						Message msg = handler.obtainMessage();
						msg.what = STATUS_CHANGE_PASSWORD;
						msg.arg1 = 20;
						handler.sendMessage(msg);

					} else {

						Message msg = handler.obtainMessage();
						msg.what = STATUS_CHANGE_PASSWORD;
						msg.arg1 = 1;
						handler.sendMessage(msg);

					}
				}
			}
		}).start();

	}
}
