/*
 * Runs three server calls about camera alarms: listing alarm messages, deleting one, and asking
 * for an alarm video download. Each call runs on a new thread that signs its request with an
 * HMAC-SHA1 token, sends it through PartnerApi and turns the reply status into an integer code.
 * Codes are not returned; each worker posts a Message, and the handler passes the code to the
 * listener set for that operation (what 1, 2 or 3), and also forwards what 106 and 107 to the
 * download listener. For downloads, the worker saves server info in mServerBeans, and the handler
 * later pairs it with the entry in downloads to open a NetworkConnector; cancelDownloadAlarmVideo
 * removes that entry, interrupts the thread and closes any connector.
 */
package com.solrinor.camera.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.solrinor.bean.AlarmBean;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.ServerInfoBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.net.NetworkConnector;
import com.solrinor.net.PartnerApi;
import com.solrinor.util.CheckNatType;
import com.solrinor.util.NetChannelUtils;
import com.solrinor.util.SHA1Util;
import com.solrinor.util.UtilParam;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITHKMessageManager {

	/**为属性字段*/
	private Context context;
	/**
	 * While this listener is null, the handler drops list results without error; the same null
	 * check guards the other two listeners.
	 */
	private ITHKStatusListener getAlarmMsgListener;
	private ITHKStatusListener deleteAlarmMsgListener;
	/**
	 * Receives download codes with the alarm id; for what 3 the third argument is always 0, for
	 * what 106 and 107 it is msg.arg1 and the code is msg.what itself.
	 */
	private ITHKDownloadStatusListener downloadAlarmVideoListener;
	private final String TAG = ITHKMessageManager.class.getSimpleName();
	/**
	 * Set once in the constructor; inside the download worker a local of the same name is
	 * declared, so the server setters there act on the object fetched by that local.
	 */
	private UserInfoBean infoBean;
	/**获取告警消息状态*/
	private final int STATUS_GETALARMMSG = 1;
	/**删除告警消息状态*/
	private final int STATUS_DELETEALARMMSG = 2;
	/**下载告警视频状态*/
	private final int STATUS_DOWNLOADALARMVIDEO = 3;
	/**
	 * Written on the worker thread before code 0 is posted, so it already holds the new list JSON
	 * when the listener sees 0; it is null if building the JSON threw.
	 */
	public String alarmMessageListJsonChar;
	/**
	 * Built with no Looper argument, so it uses the looper of the thread running the constructor;
	 * all listener calls and connector opening run on that thread.
	 */
	private Handler handler;
	/**
	 * Keyed by alarm id; each value holds "downloadThread" put by downloadAlarmVideo and, once a 0
	 * code is handled, "downloadSocket" put by the handler.
	 */
	private Map<String,Map<String,Object>> downloads;
	/**每个告警下载服务器返回的连接信息*/
	private final Map<String,ServerInfoBean> mServerBeans = Collections.synchronizedMap(new HashMap<String,ServerInfoBean>());
	
	public ITHKMessageManager(Context context){
		infoBean = UserInfoBean.getInstance();
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == STATUS_GETALARMMSG){
					if(getAlarmMsgListener != null){
						getAlarmMsgListener.ithkStatus(msg.arg1);
					}
				}else if(msg.what == STATUS_DELETEALARMMSG){
					if(deleteAlarmMsgListener != null){
						deleteAlarmMsgListener.ithkStatus(msg.arg1);
					}
				}else if(msg.what == STATUS_DOWNLOADALARMVIDEO){
					if(downloadAlarmVideoListener != null){
						// Every what 3 message carries the alarm id string in msg.obj; the
						// listener hears the code before any connection is opened.
						downloadAlarmVideoListener.ithkDownloadStatus(msg.arg1,msg.obj.toString(),0);
					}
					// Status 0 means the server handed out a link, so a connector for this alarm
					// is opened with the server info saved for this alarm id before the message was sent.
					if(msg.arg1 == 0){
						Map<String,Object> downloadEntry = downloads.get(msg.obj.toString());
						// Removed rather than read, so the info is used once and is not kept for
						// an alarm whose download was cancelled before this message arrived.
						ServerInfoBean linkServer = mServerBeans.remove(msg.obj.toString());
						if(downloadEntry != null && linkServer != null){
							NetworkConnector netConnector = new NetworkConnector(handler, msg.obj.toString(), context);
							// The connector is stored next to the thread under the same alarm id so
							// cancelDownloadAlarmVideo can close it; no connector is opened once that
							// entry has been removed by a cancel.
							downloadEntry.put("downloadSocket", netConnector);
							netConnector.openConnection(linkServer,true);
						}
					}
				}else if(msg.what == 106){
					if(downloadAlarmVideoListener != null){
						downloadAlarmVideoListener.ithkDownloadStatus(msg.what,msg.obj.toString(),msg.arg1);
					}
				}else if(msg.what == 107){
					if(downloadAlarmVideoListener != null){
						downloadAlarmVideoListener.ithkDownloadStatus(msg.what,msg.obj.toString(),msg.arg1);
					}
				}
			}
			
		};
		this.context = context;
		downloads = new HashMap<String,Map<String,Object>>();
	}
	
	/**
	 * 取消下载告警视频
	 * @param alarmId 告警消息id 
	 */
	public void cancelDownloadAlarmVideo(String alarmId) {
		// Removing the entry first makes the handler's null check skip opening a connector for
		// this id later; cancelling an unknown id, or cancelling twice, returns here.
		Map<String,Object> downloadEntry = downloads.remove(alarmId);
		if(downloadEntry == null){
			return;
		}
		Thread downloadThread = (Thread) downloadEntry.get("downloadThread");
		if(downloadThread != null){
			// The worker's own code never checks the interrupt flag, so its reply message can
			// still be posted; the handler then finds no entry and opens nothing.
			downloadThread.interrupt();
		}
		
		NetworkConnector networkConnector = (NetworkConnector) downloadEntry.get("downloadSocket");
		if(networkConnector != null){
			// A connector exists only if the handler already handled a 0 code for this id before
			// the cancel.
			networkConnector.close();
		}
	}	
	
	/**
	 * 获取告警消息
	 * @param page 此次获取告警消息的页码
	 * @param size 	每页多少条告警消息记录要获取出来
	 */
	public void getAlarmMsg(final int page,final int size) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				// The uid sent is the user id joined to pcode with an underscore, e.g. 42 and
				// pcode ab give "42_ab"; the token is the HMAC of that same string.
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", uid);
				Map<String , String> map = new HashMap<String , String>();
				map.put("uid", uid);
				map.put("mac", mac);
				// Page and size go out as decimal strings with no range check here.
				map.put("page", page+"");
				map.put("size", size+"");
				map.put("pcode", pcode);
				map.put("token", token);
				SolrinorJsonBean solrinorBean = PartnerApi.request(context,"partnerGetAlarm.do",map);
				// Listener codes: -1 no response, 0 OK, 1 ERROR or any other status, 2 ERRORCODE,
				// 6 NOUSR.
				if(solrinorBean == null){
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GETALARMMSG;
						msg.arg1 = -1;
						handler.sendMessage(msg);
				}else if(solrinorBean.getStatus().trim().equalsIgnoreCase("OK")){
					// cp_version is fixed at 2.0, so this condition always holds and the
					// encrypted biz/sk payload is always decoded before the list is read.
					if (UtilParam.cp_2_0.equals(UtilParam.cp_version)) {
						String sk = solrinorBean.getSk();
						String biz = solrinorBean.getBiz();
						// The list is read from the bean decoded out of biz and sk, which replaces
						// the outer reply bean.
						solrinorBean = PartnerApi.parseLoginResponse(biz, sk);
					}
					List<AlarmBean> alarmBeanList = solrinorBean.getAlarmList();
					// If the JSON build throws, the field becomes null but code 0 is still posted.
					alarmMessageListJsonChar = alarmMessageListDateToJson(alarmBeanList,"OK");
						Message msg = handler.obtainMessage();
						msg.what = STATUS_GETALARMMSG;
						msg.arg1 = 0;
						handler.sendMessage(msg);
				}else if(solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GETALARMMSG;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				}else if(solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GETALARMMSG;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}else if(solrinorBean.getStatus().trim().equalsIgnoreCase("NOUSR")){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GETALARMMSG;
					msg.arg1 = 6;
					handler.sendMessage(msg);
				}else{
					Message msg = handler.obtainMessage();
					msg.what = STATUS_GETALARMMSG;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 删除告警消息
	 * @param sid
	 * @param id 告警消息id
	 * @param type 告警消息删除类型
	 */
	public void deleteAlarmMsg(final String sid,final String id,final String type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				// The token here is the HMAC of uid followed by sid, e.g. "42_ab" and "S1" give
				// "42_abS1".
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", uid+sid);
				Map<String , String> map = new HashMap<String , String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("id", id);
				// Sid, id and type are sent exactly as the caller gives them.
				map.put("type", type);
				map.put("pcode", pcode);
				map.put("token", token);
				SolrinorJsonBean solrinorBean = PartnerApi.request(context,"partnerDeleteAlarm.do",map);
				// Codes: -1 no response, 0 OK, 1 ERROR or any other status, 2 ERRORCODE, 5 NODEV,
				// 10 NOPOWER.
				if(solrinorBean == null){
						Message msg = handler.obtainMessage();
						msg.what = STATUS_DELETEALARMMSG;
						msg.arg1 = -1;
						handler.sendMessage(msg);
				}else if(solrinorBean.getStatus().trim().equalsIgnoreCase("OK")){
						Message msg = handler.obtainMessage();
						msg.what = STATUS_DELETEALARMMSG;
						msg.arg1 = 0;
						handler.sendMessage(msg);
				}else if(solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DELETEALARMMSG;
					msg.arg1 = 2;
					handler.sendMessage(msg);
				}else if(solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DELETEALARMMSG;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}else if(solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DELETEALARMMSG;
					msg.arg1 = 5;
					handler.sendMessage(msg);
				}else if(solrinorBean.getStatus().trim().equalsIgnoreCase("NOPOWER")){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DELETEALARMMSG;
					msg.arg1 = 10;
					handler.sendMessage(msg);
				}else{
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DELETEALARMMSG;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}
				
			}
		}).start();
	}
	
	/**
	 * 下载告警视频
	 * @param sid
	 * @param alarmid 告警消息id
	 * @param date 下载的告警日期     格式：年月日时分秒：yyyy-MM-dd HH:mm:ss
	 */
	public void downloadAlarmVideo(final String sid,final String alarmid,final String date) {
		
		// The thread is created before the entry in downloads so it can be stored there after
		// start.
		Thread downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String umac = UserInfoBean.getInstance().getUMac();
				// The local IP and network channel describe this phone's network for the server.
				String ip = CheckNatType.getLocalIP(context);
				int net = NetChannelUtils.getNetChannel(context);
				String pcode = UserInfoBean.getInstance().getPcode();
				String uid = UserInfoBean.getInstance().getUid() + "_" + pcode;
				String mac = UserInfoBean.getInstance().getMacAddress();
				int natType = UserInfoBean.getInstance().getNatType();
				// Both names strip '-', ' ' and ':', so a yyyy-MM-dd HH:mm:ss value of 19
				// characters becomes a 14-digit yyyyMMddHHmmss string, and the two results are
				// equal.
				String dateName = date.replace("-", "").replace(" ", "").replace(":", "").replace("-", "");
				String playDate = date.replace("-", "").replace(" ", "").replace(":", "");
				UserInfoBean infoBean = UserInfoBean.getInstance();
				// Sid and playback date are stored on the user info object before the request, so
				// they stay set even when the request fails.
				infoBean.setDevSid(sid);
				infoBean.setPlayBackDate(playDate);
				int status = UserInfoBean.getInstance().getTcpType();
				// This token is the HMAC of sid followed by umac, unlike the uid-based tokens of
				// the other two calls.
				String token = SHA1Util.hex_hmac_sha1("YOUR_HMAC_KEY", sid + umac);
				Map<String , String> map = new HashMap<String , String>();
				map.put("uid", uid);
				map.put("mac", mac);
				map.put("sid", sid);
				map.put("umac", umac);
				map.put("net", net+"");
				// Net channel, TCP type and NAT type go out as decimal strings; the local IP goes
				// under "inner".
				map.put("status", status+"");
				map.put("pcode", pcode);
				map.put("type", natType+"");
				map.put("inner", ip);
				// Always true (cp_version is fixed at 2.0), so the request uses the
				// "id"/"name" keys and never "alarmid"/"videoname".
				if (UtilParam.cp_2_0.equals(UtilParam.cp_version)) {
					map.put("id", alarmid);
					map.put("name", dateName);
				} else {
					map.put("alarmid", alarmid);
					map.put("videoname", dateName);
				}
				map.put("token", token);
				SolrinorJsonBean solrinorBean = PartnerApi.request(context,"partnerDownAlarmVideo.do",map);
				if(solrinorBean == null){
					Message msg = handler.obtainMessage();
					msg.what = STATUS_DOWNLOADALARMVIDEO;
					msg.arg1 = -1;
					msg.obj = alarmid;
					handler.sendMessage(msg);
				}else if(solrinorBean.getStatus().trim().equalsIgnoreCase("OK")){
					if (UtilParam.cp_2_0.equals(UtilParam.cp_version)) {
						String sk = solrinorBean.getSk();
						String biz = solrinorBean.getBiz();
						// Unlike the list call, this reply is decoded with parseResponse, which is
						// also given the endpoint name.
						solrinorBean = PartnerApi.parseResponse(biz, sk,"partnerDownAlarmVideo.do");
					}
					// Each OK response keeps its server info under its own alarm id, which the
					// handler uses to open the connection.
					ServerInfoBean downloadServer = solrinorBean.getServerBean();
					// With no server bean, nothing is stored and code 1 is posted, so the handler
					// opens no connection.
					if(downloadServer != null){
						// Stored before the message is sent, so the handler finds it when it
						// handles code 0.
						mServerBeans.put(alarmid, downloadServer);
						infoBean.setCL_server_ip(downloadServer.getLinkIP());
						infoBean.setCL_server_tcp_port(downloadServer.getLinkPort());
						infoBean.setZZ_server_ip(downloadServer.getTranIP());
						infoBean.setZZ_server_tcp_port(downloadServer.getTranPortTcp());
						infoBean.setZZ_server_udp_port(downloadServer.getTranPortUdp());
					}
					Message msg = handler.obtainMessage();
					msg.what =  STATUS_DOWNLOADALARMVIDEO;
					msg.arg1 = downloadServer != null ? 0 : 1;
					msg.obj = alarmid;
					handler.sendMessage(msg);
				}else if(solrinorBean.getStatus().trim().equalsIgnoreCase("ERRORCODE")){
					Message msg = handler.obtainMessage();
					msg.what =  STATUS_DOWNLOADALARMVIDEO;
					msg.arg1 = 2;
					msg.obj = alarmid;
					handler.sendMessage(msg);
				}else if(solrinorBean.getStatus().trim().equalsIgnoreCase("ERROR")){
					String errorMsg = solrinorBean.getErrorMsg();
					// Error texts map to codes: NOVIDEO 109, NO-SDCARD 11, NOT-ONLINE 7, NODEV 5,
					// TIME-OUT 110, and ERROR-DATA, NOREL, ERROR-TOKEN and any other text 1.
					if(errorMsg.equals("NOVIDEO")){
						Message mes = handler.obtainMessage();
						mes.what =  STATUS_DOWNLOADALARMVIDEO;
						mes.arg1 = 109;
						mes.obj = alarmid;
						handler.sendMessage(mes);
					}else if(errorMsg.equals("NO-SDCARD")){
						Message mes = handler.obtainMessage();
						mes.arg1 = 11;
						mes.what =  STATUS_DOWNLOADALARMVIDEO;
						mes.obj = alarmid;
						handler.sendMessage(mes);
					}else if(errorMsg.equals("NOT-ONLINE")){
						Message mes = handler.obtainMessage();
						mes.arg1 = 7;
						mes.what =  STATUS_DOWNLOADALARMVIDEO;
						mes.obj = alarmid;
						handler.sendMessage(mes);
					}else if(errorMsg.equals("NODEV")){
						Message mes = handler.obtainMessage();
						mes.arg1 = 5;
						mes.what =  STATUS_DOWNLOADALARMVIDEO;
						mes.obj = alarmid;
						handler.sendMessage(mes);
					}else if(errorMsg.equals("ERROR-DATA") || errorMsg.equals("NOREL") || errorMsg.equals("ERROR-TOKEN")){
						Message mes = handler.obtainMessage();
						mes.arg1 = 1;
						mes.what =  STATUS_DOWNLOADALARMVIDEO;
						mes.obj = alarmid;
						handler.sendMessage(mes);
					}else if(errorMsg.equals("TIME-OUT")){
						Message mes = handler.obtainMessage();
						mes.arg1 = 110;
						mes.what =  STATUS_DOWNLOADALARMVIDEO;
			            mes.obj = alarmid;
						handler.sendMessage(mes);
					}else{
						Message mes = handler.obtainMessage();
						mes.arg1 = 1;
						mes.what =  STATUS_DOWNLOADALARMVIDEO;
						mes.obj = alarmid;
						handler.sendMessage(mes);
					}
				}else if(solrinorBean.getStatus().trim().equalsIgnoreCase("NODEV")){
					Message msg = handler.obtainMessage();
					msg.what =  STATUS_DOWNLOADALARMVIDEO;
					msg.arg1 = 5;
					msg.obj = alarmid;
					handler.sendMessage(msg);
				}else if(solrinorBean.getStatus().trim().equalsIgnoreCase("NOREL")){
					Message msg = handler.obtainMessage();
					msg.what =  STATUS_DOWNLOADALARMVIDEO;
					msg.arg1 = 13;
					msg.obj = alarmid;
					handler.sendMessage(msg);
				}
			}
		});
		downloadThread.start();
        // The entry is stored under alarmid for cancelDownloadAlarmVideo to find; a second call
        // with the same id replaces the earlier entry in the map.
        Map<String,Object> threadMap = new HashMap<String,Object>();
        threadMap.put("downloadThread", downloadThread);
        downloads.put(alarmid, threadMap);
	}
	
	/**
	 * 设置获取告警消息接口
	 * @param listener
	 */
	public void setGetAlarmMsgListener(ITHKStatusListener listener) {
		// The handler reads these fields each time it handles a message, so a listener set after a
		// call starts still gets that call's result.
		this.getAlarmMsgListener = listener;
	}
	
	/**
	 * 设置删除告警消息接口
	 * @param listener
	 */
	public void setDeleteAlarmMsgListener(ITHKStatusListener listener) {
		this.deleteAlarmMsgListener = listener;
	}
	
	/**
	 * 设置下载告警视频接口
	 * @param listener
	 */
	public void setDownloadAlarmVideoListener(ITHKDownloadStatusListener listener) {
		this.downloadAlarmVideoListener = listener;
	}
	
	/**
	 * 获得告警消息列表Json
	 * @param alarmBeanList 告警消息列表
	 * @param status 状态
	 * @return 告警消息列表Json字符串，出错时为null
	 */
	private String alarmMessageListDateToJson(List<AlarmBean> alarmBeanList, String status) {
		// Each alarm becomes an object with alarmID, alarmTime, devInfo, isDownload and isRead;
		// the array is wrapped with "alarmList" and the given status, so an empty list yields
		// {"alarmList":[],"status":"OK"}.
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsonObject = new JSONObject();
			int size = alarmBeanList.size();
			for (int i = 0; i < size; i++) {
				JSONObject ObjectinfoArrayJson = new JSONObject();
				AlarmBean alarmInfoBean = alarmBeanList.get(i);
				String alarmID = alarmInfoBean.getAlarmID();
				String alarmTime = alarmInfoBean.getAlarmTime();

				JSONObject deviceInfoJson = new JSONObject();
				String deviceImg = alarmInfoBean.getDevInfo().getImg();
				String deviceName = alarmInfoBean.getDevInfo().getName();
				int deviceOwer = alarmInfoBean.getDevInfo().getInit();
				String deviceSid = alarmInfoBean.getDevInfo().getSid();
				int deviceStatus = alarmInfoBean.getDevInfo().getStatus();
				String deviceVison = alarmInfoBean.getDevInfo().getVersion();
				String imgServer = alarmInfoBean.getDevInfo().getImgServer();
				deviceImg = "http://" + imgServer +
							"/" + deviceImg;
				deviceInfoJson.put("img", deviceImg);
				deviceInfoJson.put("name", deviceName);
				// The getInit value is written under the key "ower", which any reader of this JSON
				// must use as spelled.
				deviceInfoJson.put("ower",deviceOwer);
				deviceInfoJson.put("sid",deviceSid);
				deviceInfoJson.put("deviceStatus",deviceStatus);
				deviceInfoJson.put("version",deviceVison);

				int isDownload = alarmInfoBean.getIsDownload();
				int isRead = alarmInfoBean.getIsRead();

				ObjectinfoArrayJson.put("alarmID",alarmID);
				ObjectinfoArrayJson.put("alarmTime",alarmTime);
				ObjectinfoArrayJson.put("devInfo",deviceInfoJson);
				ObjectinfoArrayJson.put("isDownload",isDownload);
				ObjectinfoArrayJson.put("isRead",isRead);

				jsonArray.put(ObjectinfoArrayJson);
			}
			jsonObject.put("alarmList",jsonArray);
			jsonObject.put("status", status);
			return jsonObject.toString();
		} catch (JSONException e) {
			// On a JSONException the stack trace is printed and null is returned to the caller.
			e.printStackTrace();
		}
		return null;
	}
}
