/*
 * Replacement for the Alibaba cloud push SDK (com.alibaba.sdk.android.push), written from the
 * app's callers: the push service handed out by AlibabaSDK.getService.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    /** Registers this install with the push channel; the device id is ready afterwards. */
    void register(Context context, CommonCallback callback);

    /** 0 = error only ... 2 = debug; lower levels log less. */
    void setLogLevel(int level);

    /** The id of this install, made once and kept in the app's preferences. */
    String getDeviceId();
}
