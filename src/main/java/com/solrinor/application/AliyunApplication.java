/*
 * Starts the Alibaba SDK asynchronously and, only when that succeeds, registers the app with its
 * cloud push service. Each outcome is logged under LOG_TAG, and no failure is retried.
 */
package com.solrinor.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

/**
 * 阿里项目application
 */
public class AliyunApplication extends Application{

    private static final String LOG_TAG = "AliyunApp";

    /**
     * Must be called explicitly: it runs Application's onCreate itself and then begins SDK
     * initialisation.
     */
    public void init() {
        super.onCreate();
        initAlibabaSdk(this);
    }

    /**
     * 初始化ALI的SDK
     *
     * @param applicationContext
     */
    private void initAlibabaSdk(Context applicationContext) {
        // Final copy so the anonymous callback can still use the context after this method has
        // returned.
        final Context mContext = applicationContext;

        /**
         * OneSDK初始化接口
         * 初始化成功后注册云推送
         */
        AlibabaSDK.asyncInit(applicationContext, new InitResultCallback() {
            @Override
            public void onSuccess() {
                Log.d(LOG_TAG, "init onesdk success");
                // Registration waits for this callback because the push service is fetched from
                // the initialised SDK.
                registerCloudPush(mContext);
            }
            @Override
            public void onFailure(int code, String message) {
                Log.e(LOG_TAG, "init onesdk failed : "+message);
            }
        });
    }

    private void registerCloudPush(Context applicationContext) {
        CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
        // If the SDK provides no push service, registration is skipped and only an info line is
        // logged.
        if(pushService != null) {
            pushService.register(applicationContext, new CommonCallback() {
                @Override
                public void onSuccess() {
                    Log.d(LOG_TAG, "init cloudchannel success");
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.d(LOG_TAG, "init cloudchannel failerr:" + errorCode + " - message:" + errorMessage);
                }
            });
        } else {
            Log.i(LOG_TAG, "CloudPushService is null");
        }

    }
}
