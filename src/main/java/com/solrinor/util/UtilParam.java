/*
 * Holds the app's shared settings as static fields: connection-status and link-type codes, packet
 * type flags, audio parameters, storage paths, server URL prefixes and link setup codes. Most
 * fields are final constants. Some are plain mutable statics that other code reads and assigns, so
 * any change to them is visible process-wide. It also has two helpers that read the current Wi-Fi
 * SSID, and a `loginOut` that deletes stored account keys through `SpUtil`.
 */
package com.solrinor.util;

import android.content.Context;
import android.media.AudioFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

/**
 * 
 * 此类暂时用于存放变量
 * 
 */

public class UtilParam {

	/**
	 * Both flags are compile-time constants, so any code guarded by them is fixed at build time.
	 */
	public static final boolean isDebug = false;
	public static final boolean LOG = false;
	public static boolean isShowParametersInfo = false;// 是否显示参数信息(在设置(setting)内配置)
	/**
	 * Empty until assigned at runtime; `Aim_port` has a default while the address does not.
	 */
	public static String Aim_ip = "";
	public static int Aim_port = 10088;
	public static String CLJ_ip = "";
	public static final String version = "3.5";
	public final static String cp_version = "2.0";//1.0或者2.0

	/**
	 * Built once, when the class loads, from the external storage root, and ends with `/`.
	 * `ScreenShot.shoot` appends the user name directly to it.
	 */
	public static String ScreenShotPath = Environment
			.getExternalStorageDirectory().getPath() + "/acme_partner/screenshot/";
    public static String IMGPATH = Environment.getExternalStorageDirectory().getPath()+"/acme_partner/image/";

	public static final String cp_2_0 = "2.0";
	public static final String cp_1_0 = "1.0";

	/**
	 * -1 marks failure; `STATUS_SEND` and `STATUS_REPLY` below are 0 and 1.
	 */
	public static final int STATUS_ERROR = -1;// 消息发送失败

	/* ********连接状态************ */
	public static final int STATUS_SEND = 0;

	public static final int STATUS_REPLY = 1;

	/**
	 * Link types run from 1 to 5 in this block.
	 */
	public static final int OffLine = 1;// 不能联网

	public static final int Inner = 2;// 内网

	public static final int Mapping = 3;// 端口映射

	public static final int Nat_Penetrate = 4;// 客户端NAT穿透
	public static final int Transfer = 5;// 服务器转发
	/* ************************ */

	/* **********类型******************** */
	public static final int FLAG_DOWN_FILE = 110;// 下载文件

	public static final int FLAG_AUDIO = 90;// 音频

	public static final int FLAG_VIDEO = 70;// 视频

	public static final int FLAG_AUDIO_AAC = 91;// aac编码音频

	public static final int FLAG_ACK = 9; //确认包

	/* ********************************* */

	public static final int FLAG_INTERACTIVE = 50;
	// 直播
	public static final int VIDEO_TYPE_LIVE = 0;
	// 回放
	public static final int VIDEO_TYPE_PLAYBACK = 1;

	/*************音视频参数配置*************/
	public static boolean USE_TCP_UDP = true; // 是否传输数据 true为UDP， false为TCP

	/********************************/
	public static int audioSampleRateInHz = 8000;
	public static int audioChannelConfig =AudioFormat.CHANNEL_CONFIGURATION_MONO;

	/**
	 * Defaults to plain audio (90) rather than AAC (91); reassignable at runtime.
	 */
	public static int AUDIO_FLAG = FLAG_AUDIO;
	public static int VIDEO_TYPE = VIDEO_TYPE_LIVE;
	public static final String testWifi = "acme_Network";
	/*url域名*/
	public static String YW_prefix = System.getProperty("camera.cloud.url", "https://ap.acme.example/") + "app/";
	public static String TP_prefix = System.getProperty("camera.cloud.url", "https://ap.acme.example/");
	//水印图片资源id
	private static int  waterMarkImgResId=0;
	public static final String SHA1KEY = "YOUR_SHA1_KEY";
	public static final String DemoUid = "13800138000";

	/*判断系统是否支持OpenGl2.0*/
	public static boolean isSupportOpengl20=false;

	public static boolean isBothWayCall = false; //是否正在双向语音通话



	public static final boolean isTrial = false; // 是否有试用信息
	/*********打通服务器参数*************/
	public static final int Link_Penetrate_Server = 0x43;
	public static final int Link_Penetrate_Server_ACK = 0x4B;
	public static final int Penetrate_Server_Return = 11;
	public static final int UDTServerIsOK = 0x10;
	public static final int NetWork_Penetrate = 10;
	/**
	 * -1 lies outside the link-type codes 1–5 above.
	 */
	public static int Media_Link_Type = -1;	//通知媒体的打通类型
	public static int Media_Link_Timeout_time = 50000;//通知打通的超时时间
	public static final int Port_Check = 12; //端口状态查询
	/*********打通服务器参数*************/

    public static String getCurrentWifiName(Context context) {
        // 获取当前wifi名称
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Returns an empty string when the SSID is null. Otherwise it strips every double quote,
        // since the SSID is usually reported wrapped in quotes.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String sWifiName = "";
        if (wifiInfo.getSSID() == null) {
            sWifiName = "";
        } else {
            sWifiName = wifiInfo.getSSID().toString().replaceAll("\"", "");
        }
        return sWifiName;

    }
    /**
     * Same logic and result as `getCurrentWifiName`.
     */
    public static String getInfoName(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String sWifiName = "";
        if (wifiInfo.getSSID() == null) {
            sWifiName = "";
        } else {
            sWifiName = wifiInfo.getSSID().toString().replaceAll("\"", "");
        }
        return sWifiName;

    }
	/**
	 * Removes eleven stored keys one by one; keys not in this list stay.
	 */
	public static void loginOut() {
		SpUtil.remove("cid");
		SpUtil.remove("devSid");
		SpUtil.remove("netName");
		SpUtil.remove("netPassWord");
		SpUtil.remove("netType");
		SpUtil.remove("nickName");
		SpUtil.remove("provingNumber");
		SpUtil.remove("time");
		SpUtil.remove("token");
		SpUtil.remove("userId");
		SpUtil.remove("userPass");
	}
}
