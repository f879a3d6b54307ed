/*
 * Sends the Wi-Fi name, password and a random six-character code to a gateway through a
 * SmartLinkSender, then polls the partnerCheckGatewayBind.do endpoint on a background thread until
 * the gateway reports its bind state. The worker thread turns each server status into an integer
 * and posts it to a Handler. The Handler forwards that integer to the listener, starts another
 * check after WAIT, and stops everything after OK. Set the listener before calling
 * startGateWayBind, and call stopSmarkLink to end both sending and polling.
 */
package com.solrinor.camera.control;

import android.content.Context;
import android.os.Handler;

import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.log.LogUtil;
import com.solrinor.net.PartnerApi;
import com.solrinor.smartLink.SmartLinkSender;
import com.solrinor.util.SolrinorRandom;
import com.solrinor.util.SHA1Util;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 平台网关绑定管理类,smartLink连接，并轮询检查网关绑定状态
 */
public class ITHKGatewayBindManager {
	private String TAG = ITHKGatewayBindManager.class.getSimpleName();
	private Context context;
	
	private SmartLinkSender mySmartLink;
	//主人的uid
	public String adminUid;
	//证明
	private String provingNumber;
	
	private ITHKStatusListener checkBindStatusListener;
	
	public ITHKGatewayBindManager(Context context) {
		this.context = context;
		// Generated once per manager, so the code inside the smartlink payload matches the "code"
		// field of every poll.
		provingNumber = SolrinorRandom.getCharAndNumr(6);
	}
	
	
	
	public void setCheckBindStatusListener(ITHKStatusListener checkBindStatusListener) {
		this.checkBindStatusListener = checkBindStatusListener;
	}
	
	
	

	/**
	 * 开始网关绑定，即检测到发smartlink
	 */
	public void startGateWayBind(String wifiName, String wifiPass) {
		
		 // Sending starts before the first check and keeps running until stopSmarkLink.
		 mySmartLink = new SmartLinkSender(smartLinkPayload(wifiName, wifiPass));
		 mySmartLink.startSending();
		 
		 startSmarkLinkCheck();
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Codes handled here are -1 for no parsable response, 0 OK, 1 ERROR, 2 ERRORCODE, 3 WAIT, 4
	 * BINDED and 111 NONSUPPORT.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			//返回状态给监听者
			if(checkBindStatusListener!=null){
				checkBindStatusListener.ithkStatus(msg.what);
			}else{
				LogUtil.info(TAG, "没有设置网关绑定监听事件");
			}
			
			//等待，子线程定时任务
			if(msg.what==3 && bindCheckThread!=null){
				startSmarkLinkCheck();
			}
			//如果绑定成功
			else if(msg.what==0){
				stopSmarkLink();
			}
		};
		
	};
	
	
	
	private Thread bindCheckThread = null;   
	
	Runnable bindCheckTask = new Runnable(){

		@Override
		public void run() {
			

			
			String pcode = UserInfoBean.getInstance().getPcode();
			// The uid sent is the user id joined to the pcode, so "u1" and "p9" give "u1_p9". The
			// token is an HMAC-SHA1 of that same string.
			String uid = UserInfoBean.getInstance().getUid()+"_"+pcode;
			String partnerKey = "PARTNER_SECRET_KEY_PLACEHOLDER";
			
			String token = SHA1Util.hex_hmac_sha1(partnerKey, uid);
			String mac = UserInfoBean.getInstance().getMacAddress();
			String timeZoneId = TimeZone.getDefault().getID();
			
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", uid);
			map.put("mac", mac);
			map.put("code", provingNumber);
			map.put("pcode", pcode);
			map.put("name", "GateWay");
			map.put("zone", timeZoneId);
			map.put("token", token);

			SolrinorJsonBean solrinorBean = PartnerApi.request(context,
					"partnerCheckGatewayBind.do", map);
			
			if(solrinorBean==null || solrinorBean.getStatus()==null){
				//解析错误
				handler.sendEmptyMessage(-1);
			}else{
				//绑定成功
				if(solrinorBean.getStatus().trim().equalsIgnoreCase("OK")){
					handler.sendEmptyMessage(0);
				}
				//等待 ，发起新的请求
				else if(solrinorBean.getStatus().trim().equalsIgnoreCase("WAIT")){
					// The Handler starts a fresh check thread when this arrives, so each poll
					// comes roughly five seconds plus the request time after the last. A status
					// that matches no branch posts nothing, and polling ends.
					handler.sendEmptyMessageDelayed(3, 5*1000);
				}
				//已经绑定
				else if(solrinorBean.getStatus().trim().equalsIgnoreCase("BINDED")){
					//对称密钥sk
					String  secretKey= solrinorBean.getSk();
					SolrinorJsonBean partnerBean  = PartnerApi.parseResponse(solrinorBean.getBiz(), secretKey, "partnerCheckGatewayBind.do");
					// adminUid is assigned before message 4 is posted, so a listener handling code
					// 4 can read it.
					adminUid = partnerBean.getInfo().getInitUser();

					handler.sendEmptyMessage(4);
					LogUtil.debug(TAG, "管理者手机号码"+partnerBean.getInfo().getInitUser());

				}
				//PCODE不存在
				else if(solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")){
					handler.sendEmptyMessage(2);
				}
				//其他错误
				else if(solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")){
					handler.sendEmptyMessage(1);
				}else if(solrinorBean.getStatus().trim().equalsIgnoreCase("NONSUPPORT")){
					handler.sendEmptyMessage(111);
				}
				
			}
			
		}};
	
	
	private void startSmarkLinkCheck() {
		bindCheckThread = new Thread(bindCheckTask);
		bindCheckThread.start();
	}
	
	
	/**
	 * 停止发送智能sendLink
	 */
	public void stopSmarkLink() {
		if(bindCheckThread!=null){
			// A request already in flight may still finish and post its result. removeMessages
			// drops a WAIT that is already queued.
			bindCheckThread.interrupt();
			bindCheckThread  = null;
		}
		handler.removeMessages(3);
		if (mySmartLink != null) {
			mySmartLink.stopSending();
		}
	}
	
	
	
	
	
	// wifi名、密码、验证码以0x01分隔，末尾追加"1"
	private String smartLinkPayload(String wifiName, String wifiPass) {
		char pad = (char) 0x01;
		// For example, "home", "pw" and the code "aB3x9Z" become "home" + 0x01 + "pw" + 0x01 +
		// "aB3x9Z1".
		return wifiName + pad + wifiPass+pad+provingNumber+ "1";
	}
	
		
	
	
	
	

}
