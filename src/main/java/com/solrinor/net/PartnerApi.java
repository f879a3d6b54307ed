/*
 * Sends requests to a partner server in an encrypted envelope and decodes the encrypted replies.
 * request picks one of two wire formats by protocol version. Both formats need a shared key held
 * in the UserInfoBean singleton; when it is empty they first call the security endpoint to get and
 * store one, through fetchSecurityKey for the legacy format and exchangeKeys for v2. Each request
 * flattens its parameters into "key:value&key:value" text and runs it through DataCipher with the
 * stored key plus a random four-character suffix, which is sent in clear ahead of the ciphertext.
 * The v2 format also wraps the business parameters in an inner AES layer whose one-off key is
 * RSA-encrypted to the server public key learned during the exchange.
 */
package com.solrinor.net;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.solrinor.bean.SolrinorJsonBean;
import com.solrinor.bean.UserInfoBean;
import com.solrinor.log.LogUtil;
import com.solrinor.util.AES;
import com.solrinor.util.RSAUtil;
import com.solrinor.util.RandomChar;
import com.solrinor.util.SHA1Util;
import com.solrinor.util.UrlParseHelper;
import com.solrinor.util.UtilParam;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Every member is static, so all callers share one key state: what UserInfoBean holds plus the RSA
 * fields below.
 */
public class PartnerApi {
	private static final String TAG = PartnerApi.class.getSimpleName();
	/**
	 * Endpoint names, each appended to UtilParam.YW_prefix to form a request URL.
	 */
	public final static String GET_GATEWAY_LIST = "partnerGetGatewayList.do"; 			// 得到网关列表
	public final static String CHANGE_GATEWAY_NAME = "partnerChangeGatewayName.do"; 	// 修改网关名字
	public final static String DELETE_GATEWAY = "partnerDelGateway.do"; 				// 删除网关
	public final static String SET_GATEWAY_ALARM = "partnerSetGatewayAlarm.do"; 		// 网关设置报警
	public final static String SET_GATEWAY_ALARM_TIME = "partnerSetGatewayAlarmTime.do";// 设置网关报警时间段
	public final static String GET_TERMINAL_LIST = "partnerGetTerminalList.do"; 		// 得到终端列表
	public final static String SET_TERMINAL_NAME = "partnerSetTerminalName.do"; 		//设置终端名字
	public final static String CONTROL_TERMINAL = "partnerControlTerminal.do"; 			// 控制终端
	public final static String ADD_TERMINAL = "partnerAddTerminal.do"; 					// 添加终端
	public final static String DELETE_TERMINAL = "partnerDelTerminal.do"; 				// 删除终端
	public final static String ADD_TERMINAL_REL = "partnerAddTerminalRel.do"; 			// 添加终端关系
	public final static String DELETE_TERMINAL_REL = "partnerDelTerminalRel.do"; 		// 删除终端关系
	public final static String BIND_TERMINAL = "partnerBindTerminal.do"; 				// 绑定终端
	public final static String REGISTER = "partnerRegist.do"; 							// 注册
	public final static String LOGIN = "partnerLogin.do"; 								// 登入
	public final static String SET_QUESTION = "partnerSetQuestion.do"; 					// 设置问题
	public final static String CHECK_QUESTION = "partnerCheckQuestion.do"; 				// 检查问题
	/**
	 * Used only by the two key-setup methods, never passed to request.
	 */
	private final static String SECURITY = "partnerSecurity.do"; 						// 加密
	public final static String UPDATE_QUESTION = "partnerUpdateQuestion.do"; 			// 修改问题
	public final static String INIT_PASSWORD = "partnerInitPassword.do"; 				// 初始化密码
	public final static String CHANGE_PASSWORD = "partnerchangePassword.do"; 			// 修改密码
	public final static String SET_ALARM_GRADE = "partnerSetAlarmGrade.do"; 			// 设置报警等级
	public final static String SET_FLIP = "partnerSetFlip.do"; 							// 设置翻转 视频镜像
	public final static String SET_TIME = "partnerSetTime.do"; 							// 设置时间
	public final static String SET_SEASON = "partnerSetSeason.do"; 						// 设置夏时令
	public final static String SET_RTSP_INFO = "partnerSetRtspInfo.do"; 				// 设置rtsp信息
	public final static String SET_SD_CARD_FORMAT = "partnerSetSDCardFormat.do"; 		// 设置sd卡格式化

	public final static String INIT = "partnerInit.do"; 								// 初始化
	/**
	 * Both fields stay null until exchangeKeys runs in this process; the sk/biz decrypt helpers at
	 * the end need localPrivateKey set.
	 */
	private static RSAPublicKey localPublicKey;
	public static RSAPrivateKey localPrivateKey;
	/**
	 * Shared instance: exchangeKeys reads the local key pair from it, and the decrypt helpers use
	 * it with localPrivateKey.
	 */
	public static final RSAUtil rsaUtil = new RSAUtil();
	/**
	 * Read once when the class initializes, so exchangeKeys signs with the time UserInfoBean held
	 * at that moment, whereas requestV2 reads getTime() on every call.
	 */
	private static String timeStamp = UserInfoBean.getInstance().getTime();

	// 摄像机接口
	public final static String CHECK_BIND = "partnerCheckBind.do"; 						// 验证绑定
	/**
	 * Replies from DEV_LIST, BIND_USER_LIST, ADD_USER and GET_ALARM are parsed with ResponseParser
	 * rather than fastjson.
	 */
	public final static String DEV_LIST = "partnerDevList.do"; 							// 设备列表
	public final static String CURRENT = "partnerCurrent.do"; 							// 设备当前状态
	public final static String ADD_USER = "partnerAddUser.do"; 							// 添加账户
	public final static String BIND_USER_LIST = "partnerBindUserList.do"; 				// 绑定用户列表
	public final static String DELETE_BIND_USER = "partnerDeleteBindUser.do"; 			// 删除绑定用户
	public final static String DEV_NAME = "partnerDevName.do"; 							// 设备命名
	public final static String DEV_REMARK = "partnerDevRemark.do"; 						// 设备备注
	public final static String SET_LED = "partnerSetLed.do"; 							// 设置led
	public final static String PLAY_BACK = "partnerPlayBack.do"; 						// 回放
	public final static String VERIFY_BIND = "partnerVerifyBind.do"; 					// 验证绑定
	public final static String SET_VOICE = "partnerSetVoice.do"; 						// 设置报警声音
	public final static String CHECK_BIND_VOICE = "partnerCheckBindVoice.do"; 			// 报警声音验证绑定
	public final static String GET_ALARM = "partnerGetAlarm.do"; 						// 获得报警
	public final static String COMMIT_APN = "partnerCommitApn.do"; 						// 提交apn
	public final static String DELETE_ALARM = "partnerDeleteAlarm.do"; 					// 删除报警
	public final static String SET_ALARM = "partnerSetAlarm.do";						// 设置报警
	public final static String SET_ALARM_TIME = "partnerSetAlarmTime.do"; 				// 设置报警时间
	public final static String SET_OFF_LINE = "partnerSetOffLine.do";					// 设置是否离线控制
	public final static String DELETE_DEV = "partnerDeleteDev.do";						// 删除设备
	public final static String SET_ALARM_SOUND = "partnerSetAlarmSound.do";				// 设置报警音
	public final static String SET_LOCAL_STORE = "partnerSetLocalStore.do";				// 设置本地存储
	public final static String SET_LOCAL_STORE_QUALITY = "partnerSetLocalStoreQuality.do";// 设置本地报警视频质量
	public final static String DOWN_ALARM_VIDEO = "partnerDownAlarmVideo.do";			// 下载报警视频

	// 网关接口
	public final static String CHECK_GATEWAY_BIND = "partnerCheckGatewayBind.do"; 		// 检测网关绑定
	/**
	 * Only a cp_version equal to cp_2_0 selects the v2 format; any other value, including null,
	 * falls through to the legacy one.
	 */
	public static SolrinorJsonBean request(Context context, String url, Map<String, String> map) {
		if (UtilParam.cp_2_0.equals(UtilParam.cp_version)) {
			return requestV2(context, url, map);
		} else {
			return requestLegacy(context, url, map);
		}
	}

	/**
	 * 以前的加密方式，没有v这一参数
	 */
	public static SolrinorJsonBean requestLegacy(Context context, String url,
	        Map<String, String> map) {
		SolrinorJsonBean solrinorBean = null;
		String returnstr = "";
		String encryptcontext = "";
		String responseKeyPrefix = "";
		String tempWords = "";
		int i = 0;
		String Aeskey = UserInfoBean.getInstance().getKey();
		String returnKey;

		// An empty return from fetchSecurityKey means the key fetch failed, so the request is not
		// sent and null is returned.
		if (Aeskey == null || Aeskey.equals("")) {// 如果没有与服务器交换密钥，则从服务端获得Aes密钥
			returnKey = fetchSecurityKey(context);
			if (returnKey.equals("")) {
				return null;
			}
			// Re-read because fetchSecurityKey stores the key through setKey; its return value is
			// only the reply prefix, used as a success flag.
			Aeskey = UserInfoBean.getInstance().getKey();
		}

		// The field order follows the map's iteration order, e.g. {a=1, b=2} can become "a:1&b:2".
		// Values go in as they are.
		Set set = map.entrySet();
		for (Iterator iter = set.iterator(); iter.hasNext();) {
			Entry entry = (Entry) iter.next();
			if (i == 0) {
				encryptcontext = entry.getKey() + ":" + entry.getValue();
			} else {
				encryptcontext += "&" + entry.getKey() + ":" + entry.getValue();
			}
			i++;
			LogUtil.debug(TAG, entry.getKey() + "-->" + entry.getValue());
		}

		LogUtil.debug(TAG, "temp=" + encryptcontext);
		// The suffix makes the cipher key differ per request: stored key "K" with suffix "ab12"
		// encrypts under "Kab12", and data= carries "ab12" followed by the ciphertext so the
		// server can rebuild the key.
		tempWords = RandomKey.generate(4);
		String data = new DataCipher().encrypt(encryptcontext, Aeskey + tempWords);

		String securityUrl = UtilParam.YW_prefix + url + "?" + "data="
		        + tempWords + data;

		LogUtil.debug(TAG, "加密的请求Url=" + securityUrl);

		returnstr = UrlParseHelper.parseUrlForGzip(context, securityUrl); // 向服务器发送请求的返回结果，应该是用Aes加密的数据

		LogUtil.debug(TAG, "服务器返回的数据=" + returnstr);
		// An empty reply means the call failed, and callers get null.
		if (returnstr.equals("")) {
			return null;
		}

		// The reply uses the same scheme: its first four characters are the suffix to append to
		// the stored key. A reply shorter than four characters throws
		// StringIndexOutOfBoundsException to the caller.
		responseKeyPrefix = returnstr.substring(0, 4);
		returnstr = returnstr.substring(4);

		String decryptedData = new DataCipher().decrypt(returnstr, Aeskey
		        + responseKeyPrefix); //解密获的的数据

		// Logs in 1000-character slices. For a length of 2500, x runs 0 to 2 and gives [0,1000),
		// [1000,2000) and [2000,2500). For a length of exactly 2000, the last pass logs an empty
		// slice.
		for (int x = 0; x <= decryptedData.length() / 1000; x++) {
			int start = x * 1000;
			int end = (x + 1) * 1000;
			if (end > decryptedData.length()) {
				end = decryptedData.length();
			}
			LogUtil.debug(TAG, decryptedData.substring(start, end));
		}

		// List-style endpoints go through ResponseParser; every other endpoint maps straight onto
		// SolrinorJsonBean.
		if (!url.equals(DEV_LIST) && !url.equals(BIND_USER_LIST)
				&& !url.equals(ADD_USER) && !url.equals(GET_ALARM)) {
			solrinorBean = JSON.parseObject(decryptedData, SolrinorJsonBean.class);
		} else {
			solrinorBean = ResponseParser.parse(decryptedData);
		}

		return solrinorBean;
	}

	/**
	 * 先使用AES加密一些参数（key），然后使用服务器提供的RSA公钥加密AES密钥
	 */
	public static SolrinorJsonBean requestV2(Context context, String url,
	        Map<String, String> map) {
		// A fresh 16-character key for the inner biz layer on every call. It reaches the server
		// only as the RSA-encrypted sk.
		String tempKeyWords = RandomChar.getRandomString(16);
		String cl = "android";
		String cv = "3.5";
		String pv = "2.0";
		String sk = "";
		// Read per call and sent as tm.
		String time = UserInfoBean.getInstance().getTime();
		String key = UserInfoBean.getInstance().getKey();

		// 如果没有与服务器交换密钥，则从服务端获得Aes密钥，一般只需交换一次
		if (key == null || key.equals("")) {
			// exchangeKeys also stores the server public key parts read below, plus the local
			// public key parts that buildBizParams adds. It returns "" on failure.
			String returnKey = exchangeKeys(context);
			if (returnKey.equals("")) {
				return null;
			}
			key = UserInfoBean.getInstance().getKey();
		}

		// 组装业务服务器接口要求的AES加密的信息部分
		String bizYemp = "";
		bizYemp = buildBizParams(url, map, tempKeyWords);

		// 利用服务端提供的RSA公钥，再组装RSA加密过的AES密钥
		try {
			RSAUtil ru = new RSAUtil();
			// Modulus and exponent are hex strings stored by exchangeKeys. Any failure in this
			// block is swallowed, so sk stays empty and the request is still sent.
			BigInteger modServerPub = new BigInteger(UserInfoBean
			        .getInstance().getModServerPub(), 16);
			BigInteger expServerPub = new BigInteger(UserInfoBean
			        .getInstance().getExpServerPub(), 16);
			RSAPublicKey serverPublicKey = ru.getRSAPublicKey(modServerPub,
			        expServerPub);
			// Base64.DEFAULT adds line breaks to longer output, so sk can contain newlines.
			sk = Base64.encodeToString(ru.encrypt(serverPublicKey,
			        tempKeyWords.getBytes()), Base64.DEFAULT);
		} catch (Exception e) {

		}

		// Outer envelope: the inner ciphertext, the client identifiers cl/cv/pv, sk and tm. Their
		// order is whatever the HashMap yields.
		Map<String, String> sendparams = new HashMap<String, String>();
		sendparams.put("biz", bizYemp);
		sendparams.put("cl", cl);
		sendparams.put("cv", cv);
		sendparams.put("pv", pv);
		sendparams.put("sk", sk);
		sendparams.put("tm", time + "");

		//合并参数，前面用于业务服务器接口加密的参数
		int i = 0;
		String encryptcontext = "";
		Set set = sendparams.entrySet();
		for (Iterator iter = set.iterator(); iter.hasNext();) {
			Entry entry = (Entry) iter.next();
			if (i == 0) {
				encryptcontext = entry.getKey() + ":" + entry.getValue();
			} else {
				encryptcontext += "&" + entry.getKey() + ":" + entry.getValue();
			}
			i++;
			LogUtil.info(TAG, entry.getKey() + "-->" + entry.getValue());
		}

		//第二次加密
		String tempWords = RandomKey.generate(4);
		// Same outer layer as the legacy format: stored key plus a four-character suffix sent in
		// clear.
		String data = new DataCipher().encrypt(encryptcontext, key + tempWords);

		String securityUrl = UtilParam.YW_prefix + url + "?" + "data="
		        + tempWords + data;

		LogUtil.debug(TAG, "加密的请求Url=" + securityUrl);
		System.out.println("TAG->" + TAG + "<---->" + "加密的请求Url="
		        + securityUrl);

		//向服务器发送请求的返回结果，应该是用Aes加密的数据
		String returnstr = UrlParseHelper.parseUrlForGzip(context, securityUrl);
		if (returnstr.equals("")) {
			return null;
		}

		String responseKeyPrefix = "";
		String decryptedData = "";
		// As in the legacy path, the reply's first four characters complete the decryption key.
		responseKeyPrefix = returnstr.substring(0, 4);
		returnstr = returnstr.substring(4);
		decryptedData = new DataCipher().decrypt(returnstr, key + responseKeyPrefix);

		for (int x = 0; x <= decryptedData.length() / 1000; x++) {
			int start = x * 1000;
			int end = (x + 1) * 1000;
			if (end > decryptedData.length()) {
				end = decryptedData.length();
			}
			LogUtil.info(TAG, decryptedData.substring(start, end));
		}

		SolrinorJsonBean solrinorBean = null;
		if (!url.equals(DEV_LIST) && !url.equals(BIND_USER_LIST)
				&& !url.equals(ADD_USER) && !url.equals(GET_ALARM)) {
			solrinorBean = JSON.parseObject(decryptedData, SolrinorJsonBean.class);
		} else {
			solrinorBean = ResponseParser.parse(decryptedData);
		}

		return solrinorBean;
	}

	/**
	 * Builds the inner text. Any "token" entry is replaced by the session token from UserInfoBean,
	 * except for REGISTER and INIT_PASSWORD, which keep the caller's value. For LOGIN with
	 * {token=x, a=1} the text holds "token:<stored token>&a:1" in map order. The local public
	 * exponent, modulus and mac are then appended, and the whole text is AES-encrypted with
	 * tempKeyWords. If encryption throws, "" is returned and sent as biz.
	 */
	private static String buildBizParams(String url,
	        Map<String, String> paramsmap, String tempKeyWords) {
		Set set;
		int i = 0;
		String temp = "";
		String expLocalPub = "";
		String modLocalPub = "";
		String bizYemp = "";
		String token = UserInfoBean.getInstance().getToken();
		set = paramsmap.entrySet();
		for (Iterator iter = set.iterator(); iter.hasNext();) {
			Entry entry = (Entry) iter.next();
			if (i == 0) {
				// The first entry gets no leading "&"; later ones below are joined with one.
				if (!entry.getKey().equals("token")) {
					temp = entry.getKey() + ":" + entry.getValue();
				} else {
					if (url.equals(REGISTER) || url.equals(INIT_PASSWORD)) {
						temp = entry.getKey() + ":" + entry.getValue();
					} else {
						// temp is still "" here, so += has the same effect as assignment.
						temp += "token" + ":" + token;
					}
				}

			} else {
				if (entry.getKey().equals("token")) {
					if (url.equals(REGISTER) || url.equals(INIT_PASSWORD)) {
						temp += "&" + entry
						        .getKey() + ":" + entry.getValue();
					} else {
						temp += "&" + "token" + ":" + token;
					}
				} else {
					temp += "&" + entry.getKey() + ":" + entry.getValue();
				}

			}
			i++;
			LogUtil.debug(TAG, entry.getKey() + "-->" + entry.getValue());
		}

		// These are the local public key parts stored by exchangeKeys, sent on every v2 request
		// alongside the mac.
		expLocalPub = UserInfoBean.getInstance().getExpLocalPub();

		modLocalPub = UserInfoBean.getInstance().getModLocalPub();

		String mac = UserInfoBean.getInstance().getMacAddress();

		temp += "&" + "exp" + ":" + expLocalPub;

		temp += "&" + "mod" + ":" + modLocalPub;

		temp += "&" + "mac" + ":" + mac;

		LogUtil.debug(TAG, "bizYemp=" + temp);

		try {
			bizYemp = AES.Encrypt(temp, tempKeyWords);
			LogUtil.debug(TAG, "biz=" + bizYemp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bizYemp;
	}

	/**
	 * Legacy key fetch. It signs "android" plus the pcode with HMAC-SHA1, encrypts the parameters
	 * under a random eight-character key, and sends that key in clear ahead of the ciphertext. The
	 * reply's first eight characters are its own decryption key. The keyValue parsed from the
	 * reply is stored with setKey, and the eight-character prefix is returned. Any failure,
	 * including a null bean, ends in the outer catch and returns "".
	 */
	private static String fetchSecurityKey(Context context) {
		String returnKey;
		try {
			returnKey = "";

			String tempstr = "";
			String temptoken = "";
			String tempParams = "";
			String tempKey = RandomKey.generate(8);
			String yemp = "";
			String pCode = UserInfoBean.getInstance().getPcode();
			String id = "android";

			temptoken = SHA1Util.hex_hmac_sha1("HMAC_SECRET_PLACEHOLDER", id + pCode);

			tempParams = "id:" + id + "&pcode:" + pCode + "&token:" + temptoken;

			yemp = new DataCipher().encrypt(tempParams, tempKey);

			String tempUrl = UtilParam.YW_prefix + SECURITY + "?" + "data="
			        + tempKey + yemp;

			LogUtil.info(TAG, "获取加密key参数tempParams->" + tempParams);
			LogUtil.info(TAG, "获取加密key链接->" + tempUrl);

			tempstr = UrlParseHelper.parseUrlForGzip(context, tempUrl);

			try {
				returnKey = tempstr.substring(0, 8);
				tempstr = tempstr.substring(8);

				// If decryption throws, tempstr keeps the undecrypted remainder, and the JSON
				// parse below runs on it.
				tempstr = new DataCipher().decrypt(tempstr, returnKey);

			} catch (Exception e) {
				LogUtil.info(TAG, "业务服务器返回数据解码报错！！！！！！！！！");
			}

			LogUtil.info(TAG, "获取key服务器返回数据->" + tempstr);

			SolrinorJsonBean solrinorJsonBean = JSON.parseObject(tempstr.trim(),
			        SolrinorJsonBean.class);

			String key = solrinorJsonBean.getServerBean().getKeyValue().trim();
			UserInfoBean.getInstance().setKey(key);

			return returnKey;

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(TAG, "从业务获得key的时候出错！！！！");
			return "";
		}

	}

	/**
	 * 交换密钥：生成本地RSA密钥对，把本地公钥用AES加密后发送给服务器；
	 * 服务器返回用本地公钥加密的AES密钥，客户端用自己的私钥解密得到AES密钥，
	 * 再用它解出业务key和服务器端的公钥
	 */
	private static String exchangeKeys(Context context) {
		String tempstr = "";
		String returnKey = "";
		String keyWords = "HMAC_SECRET_PLACEHOLDER";
		String cl = "android";
		String cv = "3.5";
		String pv = "2.0";
		String salt = "acme";
		// The HMAC-SHA1 hex of "androidacme3.52.0" under keyWords, cut to its first 16 hex
		// characters, becomes the AES key for the local public key.
		String ENCRYPT_KEY = SHA1Util.hex_hmac_sha1(keyWords, cl + salt + cv + pv);
		ENCRYPT_KEY = ENCRYPT_KEY.substring(0, 16);

		String pk = "";

		try {
			localPublicKey = rsaUtil.getRSAPublicKey();
			localPrivateKey = rsaUtil.getRSAPrivateKey();

			// BigInteger.toByteArray is two's complement. An exponent of 65537 gives bytes 01 00
			// 01 and hex "010001". A modulus with its top bit set gains a leading 00 byte, so its
			// hex starts with "00".
			String expLocalPub = bytesToHex(localPublicKey
			        .getPublicExponent().toByteArray());
			String modLocalPub = bytesToHex(localPublicKey.getModulus()
			        .toByteArray());

			String expPubmodPub = expLocalPub + ":" + modLocalPub;

			// Stored so that buildBizParams sends them with every v2 request.
			UserInfoBean.getInstance().setExpLocalPub(expLocalPub);
			UserInfoBean.getInstance().setModLocalPub(modLocalPub);

			LogUtil.debug(TAG, "expPubmodPub->" + expPubmodPub);

			// If key generation or encryption throws, pk stays "" and the exchange is still sent.
			pk = AES.Encrypt(expPubmodPub, ENCRYPT_KEY);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String tempKey = RandomKey.generate(8);
			// Signed with the class-load timeStamp, which is also what goes out as tm.
			String token = SHA1Util.hex_hmac_sha1(keyWords, cv + timeStamp
			        + pv + cl);

			Map<String, String> rawData = new HashMap<String, String>();
			rawData.put("cl", cl);
			rawData.put("cv", cv);
			rawData.put("pv", pv);
			rawData.put("pk", pk);
			rawData.put("tm", timeStamp + "");
			rawData.put("token", token);

			Set set = rawData.entrySet();
			int i = 0;
			String temp = "";
			for (Iterator iter = set.iterator(); iter.hasNext();) {
				Entry entry = (Entry) iter.next();
				if (i == 0) {
					temp = entry.getKey() + ":" + entry.getValue();
				} else {
					temp += "&" + entry.getKey() + ":" + entry.getValue();
				}
				i++;
				LogUtil.debug(TAG, entry.getKey() + "-->" + entry.getValue());
			}

			LogUtil.debug(TAG, "temp-->" + temp);

			String data = new DataCipher().encrypt(temp, tempKey); //第二次加密
			String tempUrl = UtilParam.YW_prefix + SECURITY + "?" + "data="
			        + tempKey + data;

			LogUtil.debug(TAG, "tempUrl->" + tempUrl);
			System.out.println("TAG->" + TAG + "<---->" + "加密的请求Url="
			        + tempUrl);
			//获得处理后返回的数据（以json格式，再经过组装处理）
			tempstr = UrlParseHelper.parseUrlForGzip(context, tempUrl);

			try {
				// As in fetchSecurityKey, the first eight reply characters decrypt the rest. On
				// failure tempstr stays undecrypted.
				returnKey = tempstr.substring(0, 8);
				tempstr = tempstr.substring(8);

				tempstr = new DataCipher().decrypt(tempstr, returnKey);
				LogUtil.info(TAG, "security.do返回数据->" + tempstr);
			} catch (Exception e) {
				LogUtil.info(TAG, "业务服务器返回数据解码报错！！！！！！！！！");
			}

			SolrinorJsonBean solrinorJsonBean = JSON.parseObject(tempstr.trim(),
			        SolrinorJsonBean.class);

			// Only logs. A null bean reaches getStatus on the next line, and the resulting
			// NullPointerException is caught below, returning "".
			if (solrinorJsonBean == null) {
				System.out.println("TAG->" + TAG + "<---->" + "获取密钥key的时候网络超时");
			}

			// On OK, sk decrypts under the local private key to a session key. That key
			// AES-decrypts biz into JSON carrying keyValue and pubKey, and pubKey is encrypted
			// again under the same session key.
			if (solrinorJsonBean.getStatus().equals("OK")) {
				System.out.println("TAG->" + TAG + "<---->" + "获取密钥key成功");
				String sk = solrinorJsonBean.getSk();
				String biz = solrinorJsonBean.getBiz();

				String sessionKey = new String(rsaUtil.decrypt(localPrivateKey,
				        Base64.decode(sk, Base64.DEFAULT)));
				LogUtil.debug(TAG, "sk->" + sk);
				String Json = AES.Decrypt(biz, sessionKey);

				LogUtil.debug(TAG, "Json->" + Json);
				SolrinorJsonBean keyJsonBean = JSON.parseObject(Json.trim(),
				        SolrinorJsonBean.class);

				returnKey = keyJsonBean.getServerBean().getKeyValue();

				String pubKeyCT = keyJsonBean.getServerBean().getPubKey();

				String pubKey = AES.Decrypt(pubKeyCT, sessionKey);

				// The server key arrives as "exp:mod" in hex. Without a colon nothing is stored,
				// and requestV2 then cannot build sk.
				if (pubKey != null && pubKey.contains(":")) {
					String expPub = pubKey.split(":")[0];
					String modPub = pubKey.split(":")[1];

					UserInfoBean.getInstance().setExpServerPub(expPub);
					UserInfoBean.getInstance().setModServerPub(modPub);

				}
				LogUtil.info(TAG, "pubKey->" + pubKey);

				// This stored key is what both request paths combine with four-character suffixes.
				UserInfoBean.getInstance().setKey(returnKey);

			} else {
				System.out.println("TAG->" + TAG + "<---->" + "获取密钥key的时候返回Error");
				return "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.info(TAG, "从业务获得key的时候出错！！！！");
			return "";
		}

		return returnKey;
	}

	/**
	 * Lower-case hex, two digits per byte: 0x0A gives "0a" and byte -1 gives "ff". Null or empty
	 * input returns null, not "".
	 */
	private static String bytesToHex(byte[] src) {
		StringBuilder sb = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking stops sign extension; byte -16 would otherwise print as "fffffff0" instead
			// of "f0".
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				sb.append(0);
			}
			sb.append(hv);
		}
		return sb.toString();
	}

	/**
	 * Decrypts sk under localPrivateKey to get the session key, AES-decrypts biz with it and
	 * parses through ResponseParser. It needs exchangeKeys to have run in this process, and any
	 * failure returns null.
	 */
	public static SolrinorJsonBean parseLoginResponse(String biz, String sk) {
		SolrinorJsonBean solrinorBean = null;
		try {
			String sessionKey = new String(rsaUtil.decrypt(localPrivateKey,
			        Base64.decode(sk, Base64.DEFAULT)));

			String Json = AES.Decrypt(biz, sessionKey);
			solrinorBean = ResponseParser.parse(Json);

			LogUtil.info(TAG, "LoginJson->" + Json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return solrinorBean;
	}

	/**
	 * Same two-step decryption as above, but returns the raw JSON text; null on any failure.
	 */
	public static String decryptResponse(String biz, String sk) {
		String json = null;
		try {
			String sessionKey = new String(rsaUtil.decrypt(localPrivateKey,
			        Base64.decode(sk, Base64.DEFAULT)));

			json = AES.Decrypt(biz, sessionKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Same decryption, but the JSON maps straight onto SolrinorJsonBean through fastjson. Null on
	 * any failure.
	 */
	public static SolrinorJsonBean parseResponse(String biz, String sk, String url) {
		SolrinorJsonBean solrinorBean = null;
		try {
			String sessionKey = new String(rsaUtil.decrypt(localPrivateKey,
			        Base64.decode(sk, Base64.DEFAULT)));


			String Json = AES.Decrypt(biz, sessionKey);

			solrinorBean = JSON.parseObject(Json, SolrinorJsonBean.class);
			LogUtil.debug(TAG, "LoginJson->" + Json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return solrinorBean;
	}
}
