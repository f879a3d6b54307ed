/*
 * Defines the string names under which single values are stored and read back. UserInfoBean's
 * accessors pass these names to SpUtil, so changing a value here changes which stored entry those
 * accessors reach.
 */
package com.solrinor.Constants;

/**
 * 用于存放Preferences中的全部 Key名
 *
 */

public class PreferenceKeys {

    /**
     * cid key
     */
    public static final String cidKey = "cid";

    /**
     * 此用户所在时间段key
     */
    public static final String timeKey = "time";

    /**
     * token key
     */
    public static final String tokenKey = "token";

    /**
     * 服务器公钥指数key
     */
    public static final String expServerPubKey = "expServerPub";

    /**
     * 服务器公钥模key
     */
    public static final String modServerPubKey = "modServerPub";

    /**
     * 本地公钥指数key
     */
    public static final String expLocalPubKey = "expLocalPub";

    /**
     * 本地公钥模key
     */
    public static final String modLocalPubKey = "modLocalPub";

    public static final String netNameKey = "netName";

    public static final String netPassWordKey = "netPassWord";

    public static final String netTypeKey = "netType";

    public static final String provingNumberKey = "provingNumber";

    public static final String nickNameKey = "nickName";

    public static final String devSidKey = "devSid";

    /**
     * Shared by UserInfoBean's setUid, getUid and getPhoneNumber, so the user id and the phone
     * number are one stored value.
     */
    public static final String userIdKey = "userId";

    public static final String userPassKey = "userPass";

}
