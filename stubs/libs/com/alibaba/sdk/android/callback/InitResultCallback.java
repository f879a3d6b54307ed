/*
 * Replacement for the Alibaba OneSDK (com.alibaba.sdk.android), written from the app's callers:
 * result callback of AlibabaSDK.asyncInit.
 */
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
