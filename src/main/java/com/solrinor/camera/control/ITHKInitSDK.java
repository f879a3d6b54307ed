/*
 * Initializes the partner service for a user. It stores the uid, pcode and device MAC in the
 * UserInfoBean singleton, then calls partnerInit.do on a background thread. The reply status is
 * mapped to an integer code and delivered through a Handler to the listener. On OK, the biz
 * payload is parsed with the returned sk, and the user token it carries is saved. The listener and
 * pUid are static, so they are shared by every instance.
 */
package com.solrinor.camera.control;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.bean.UserJsonBean;
import com.solrinor.net.PartnerApi;
import com.solrinor.util.SHA1Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化云智能SDK服务
 */
public class ITHKInitSDK {
	private static final String TAG = ITHKInitSDK.class.getSimpleName();
	private Context context;
	private  static String pUid;
	private static String pCode;
	
	private static ITHKStatusListener ithkStatusListener;
	
	private ITHKInitSDK(Context context){
		this.context = context;
	}
	
	/**
	 * 通过注册账号初始化SDK
	 * @param uid
	 * @param pcode
	 */
	private void initSDKWithUsername(final String uid,final String pcode){
		UserInfoBean.getInstance().setUid(uid);
		UserInfoBean.getInstance().setPcode(pcode);
		// The MAC is stored on the calling thread before the worker thread reads it back.
		UserInfoBean.getInstance().setMacAddress(ITHKInitSDK.getLocalMacAddress(context));
		
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				pUid = uid+"_"+pcode;
				String mac	  =  UserInfoBean.getInstance().getMacAddress();
				String partnerKey = "PARTNER_SECRET_KEY_PLACEHOLDER";
				// The HMAC covers pUid followed by pcode again, so "u1" and "p9" sign "u1_p9p9".
				String token = SHA1Util.hex_hmac_sha1(partnerKey,pUid+pcode);
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", pUid);
				map.put("mac", mac);
				map.put("pcode", pcode);
				map.put("token", token);
				SolrinorJsonBean solrinorBean = PartnerApi.request(context,
						"partnerInit.do", map);
				
				
				if (solrinorBean == null) {
					//解析结果错误,显示异常
					handler.sendEmptyMessage(-1);
				} else {
					// Mapping: OK gives 0, ERRORCODE gives 2, DUECODE gives 17 and any other
					// status gives 1. A null bean gives -1.
					String status = solrinorBean.getStatus().trim();
					// 正常解析结果，判断返回状态
					if (status.equalsIgnoreCase("OK")) { // 如果请求成功
						if("2.0".equals("2.0")){
							String secretKey = solrinorBean.getSk();
							String biz = solrinorBean.getBiz();
							// The bean is replaced by the parsed login response, so getUserInfo
							// below reads the parsed content.
							solrinorBean = PartnerApi.parseLoginResponse(biz, secretKey);
						}
						
						// 返回的数据解析到小类
						UserJsonBean userJson = solrinorBean.getUserInfo();
						if (userJson != null) {
							UserInfoBean.getInstance().setToken(userJson.getToken());
						}
						
						// Code 0 is sent whether or not user info was present.
						handler.sendEmptyMessage(0);
					} else if (status.equalsIgnoreCase("ERRORCODE")) {
						handler.sendEmptyMessage(2);
					} else if(status.equalsIgnoreCase("DUECODE")){
						handler.sendEmptyMessage(17);
					}
					//其他错误
					else {
						handler.sendEmptyMessage(1);
					}
					
				}
				
				
			}
		}).start();
		
		
	}
	
	/**
	 * Created with the Looper of the thread that built the instance, so the listener runs there
	 * and not on the worker thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			Log.i(TAG, "初始化SDK成功，返回结果->"+msg.what);
			//接收返回数据
			if(ithkStatusListener!=null){
				ithkStatusListener.ithkStatus(msg.what);
			}
		};
		
	};
	
	
	/**
	 * 设置SDK初始化监听事件
	 * @param ithkStatusListener
	 */
	private void setITHKInitSDKListener(ITHKStatusListener ithkStatusListener){
		ITHKInitSDK.ithkStatusListener = ithkStatusListener;
		
	}

	private static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (info == null || info.getMacAddress() == null) {
			// When no Wi-Fi info is available, this returns a random number from 10000 to 109998.
			return String.valueOf((int) (Math.random() * 99999) + 10000);

		}

		// Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
		return info.getMacAddress().replace(":", "");

	}
	
}
