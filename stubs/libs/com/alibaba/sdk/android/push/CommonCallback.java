/*
 * Replacement for the Alibaba cloud push SDK (com.alibaba.sdk.android.push), written from the
 * app's callers: result callback of CloudPushService.register.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess();

    void onFailed(String errorCode, String errorMessage);
}
