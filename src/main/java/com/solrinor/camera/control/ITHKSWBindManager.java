package com.solrinor.camera.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.net.PartnerApi;
import com.solrinor.util.SolrinorRandom;
import com.solrinor.util.SHA1Util;
import com.solrinor.util.UtilParam;
import com.solrinor.voice.AudioSender;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Function：声波控制
 * <p>
 */
public class ITHKSWBindManager {
	private static final String TAG = ITHKSWBindManager.class.getSimpleName();
	private static UserInfoBean infoBean = UserInfoBean.getInstance();
	private AudioSender outAudio;// 声音发射
	private AudioSender outAudioV3s;
	private Context context = null;
	private ITHKStatusListener checkVoiceBindStatusListener;// 声波绑定状态回调
	private Thread startSWCheckThread;// 绑定声波线程
	private boolean isVoiceCheckRuning = false;// 是否正在检测HGW绑定状态
	public String adminUid = "";
	private String nickName;
	private int code;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3 && msg.obj != startSWCheckThread) {
				return;
			}
			isVoiceCheckRuning = false;
			// 将检测状态通过回调返回
			if (checkVoiceBindStatusListener != null) {
				checkVoiceBindStatusListener.ithkStatus(msg.what);
			}
			if (msg.what == 3) {
				// 继续延时检测
				startSWCheckBindStartStatus(c_type,c_name);// 启动检测
			}
		}

	};

	public ITHKSWBindManager(Context context) {
		this.context = context;
		this.code = SolrinorRandom.getRandom(0, 32767);
		nickName = "SOLRINOR";
	}

	// 数据格式化
	private String bindedToJson(String amdinUid, String status) {

		JSONObject object;
		String s = null;
		try {
			object = new JSONObject();
			JSONObject objectInfo = new JSONObject();
			objectInfo.put("initUser", amdinUid);
			object.put("info", objectInfo);
			object.put("status", status);
			s = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 引导码串
	 * 
	 * @param name
	 * @param psd
	 * @param code
	 * @return
	 */
	private String getUserinfo(String name, String psd, String code, String nickName) {
		char cInput = '\u0001';
		return name + cInput + psd + cInput + code + nickName;
	}

	/**
	 * 仅在配置wifi时调用,可选项
	 * 
	 * @param wifiName
	 *            wifi的名字
	 * @param wifiPass
	 *            wifi的密码
	 * @param isOpen
	 * @param handler
	 */
	public void playSoundWaveWithSSID(String wifiName, String wifiPass, int isOpen,
			Handler handler) {
		stopSoundWaveWithSSID();
		// 发音频
		outAudio = new AudioSender(wifiName, wifiPass, isOpen, this.code, handler,
				2);
		outAudio.start();
	}

	public void playSoundWaveWithSSIDV3S(String wifiName, String wifiPass, int isOpen,
			Handler handler) {
		// 发音频
		stopSoundWaveWithSSID();
		outAudioV3s = new AudioSender(wifiName, wifiPass, isOpen, this.code, handler,
				0);
		outAudioV3s.start();
	}

	public void playSoundWaveToNetMode(Handler handler) {
		String strInput = pairingModePayload();
		outAudio = new AudioSender(strInput, handler);
		outAudio.start();
	}

	/**
	 * 设备进入待配对的模式
	 * 
	 * @return
	 */
	private String pairingModePayload() {
		char cInput = '\u0002';
		return cInput + "";
	}

	/**
	 * 仅在配置wifi时调用
	 */
	public void stopSoundWaveWithSSID() {
		if (outAudio != null) {
			outAudio.stopPlayback();
		}
		if (outAudio != null) {
			outAudio.interrupt();
		}
		if (outAudioV3s != null) {
			outAudioV3s.stopPlayback();
		}
		if (outAudioV3s != null) {
			outAudioV3s.interrupt();
		}
	}

	private int c_type = -1;
	private String c_name = "";

	public void startSWCheckBindStartStatus() {
		startSWCheckBindStartStatus(0, "SOLRINOR");
	}

	public void startSWCheckBindStartStatus(String name) {
		startSWCheckBindStartStatus(0, name);

	}

	/**
	 * 启动SW绑定检测
	 */
	private void startSWCheckBindStartStatus(final int type, final String name) {
		c_type = type;
		c_name = name;
		if (!isVoiceCheckRuning) {// 启动一次
			isVoiceCheckRuning = true;
			startSWCheckThread = new Thread(new Runnable() {
				@Override
				public void run() {

					String pcode = UserInfoBean.getInstance().getPcode();
					String mac = UserInfoBean.getInstance().getMacAddress();
					String uid = UserInfoBean.getInstance().getUid() + "_"
							+ pcode;
					String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_SECRET",
							uid);

					// 当前时区
					String timeZoneId = TimeZone.getDefault().getID();

					Map<String, String> map = new HashMap<String, String>();
					map.put("uid", uid);
					map.put("mac", mac);
					map.put("code", code + "");
					map.put("pcode", pcode);
					map.put("name", name);
					map.put("zone", timeZoneId);
					map.put("token", token);
					String url = "";
					if (type == 0) {// 声波绑定
						url = "partnerCheckBindVoice.do";
					} else if (type == 1) {// 网关绑定
						url = "partnerCheckGatewayBind.do";
					}

					SolrinorJsonBean solrinorBean = PartnerApi.request(context,
							url, map);

					if (solrinorBean != null && solrinorBean.getStatus() != null) {
						// 业务逻辑
						if (solrinorBean.getStatus().trim()
								.equalsIgnoreCase("OK")) {

							// 检测结束
							handler.sendEmptyMessage(0);

						} else if (solrinorBean.getStatus().trim()
								.equalsIgnoreCase("WAIT")) {

							// 未收到声波，稍后继续检测
							handler.sendMessageDelayed(handler.obtainMessage(3,
									Thread.currentThread()), 5000);

						} else if (solrinorBean.getStatus().trim()
								.equalsIgnoreCase("BINDED")) {

							if (UtilParam.cp_2_0.equals(UtilParam.cp_version)) {

								// 解密
								String sk = solrinorBean.getSk();
								String biz = solrinorBean.getBiz();
								Log.d(TAG, "biz->" + biz);

								solrinorBean = PartnerApi.parseResponse(biz, sk,
										"partnerCheckBindVoice.do");

							}

							adminUid = solrinorBean.getInfo().getInitUser();
							handler.sendEmptyMessage(4);

						} else if (solrinorBean.getStatus().trim()
								.equalsIgnoreCase("ERRORCODE")) {

							// 码不正确
							handler.sendEmptyMessage(2);
						} else if (solrinorBean.getStatus().trim()
								.equalsIgnoreCase("ERROR")) {

							// 失败
							handler.sendEmptyMessage(1);
						} else if (solrinorBean.getStatus().trim()
								.equalsIgnoreCase("NONSUPPORT")) {
							handler.sendEmptyMessage(111);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
				}
			});
			startSWCheckThread.start();
		}
	}

	/**
	 * 停止SW绑定检测
	 */
	public void stopSWCheckBindStartStatus() {
		if (startSWCheckThread != null) {
			startSWCheckThread.interrupt();
			startSWCheckThread = null;
		}
		isVoiceCheckRuning = false;
		handler.removeMessages(3);
	}

	/**
	 * 检测声波绑定状态监听 返回码status: -1 表示网络错误 0 表示成功 1 表示失败 2 表示码不正确 3 表示等待，继续检测 4
	 * 表示设备已被绑定，adminUid 为绑定者 111 表示不支持
	 */
	public void setCheckVoiceBindStatusListener(
			ITHKStatusListener checkVoiceBindStatusListener) {
		this.checkVoiceBindStatusListener = checkVoiceBindStatusListener;
	}
}
