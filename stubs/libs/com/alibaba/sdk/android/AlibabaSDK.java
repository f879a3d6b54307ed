/*
 * Replacement for the Alibaba OneSDK entry point (com.alibaba.sdk.android.AlibabaSDK), written
 * from the app's callers. asyncInit keeps the application context on a worker thread and reports
 * back on the main thread; afterwards getService hands out a local CloudPushService whose device
 * id is made once per install and kept in SharedPreferences.
 */
package com.alibaba.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public final class AlibabaSDK {
    private static final String TAG = "AlibabaSDK";
    private static final int INIT_FAILED = 10001;

    private static CloudPushService pushService;

    private AlibabaSDK() {
    }

    public static void asyncInit(final Context context, final InitResultCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = context != null;
                if (ok) {
                    Context app = context.getApplicationContext();
                    synchronized (AlibabaSDK.class) {
                        if (pushService == null)
                            pushService = new PushService(app != null ? app : context);
                    }
                }
                if (callback == null) return;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) callback.onSuccess();
                        else callback.onFailure(INIT_FAILED, "context is null");
                    }
                });
            }
        }, "AlibabaSDK-init").start();
    }

    /** The service of the given type, or null before asyncInit has run or for unknown types. */
    public static synchronized <T> T getService(Class<T> type) {
        if (type != null && type.isInstance(pushService)) return type.cast(pushService);
        return null;
    }

    private static final class PushService implements CloudPushService {
        private static final String PREFS = "alibaba_cloud_push";
        private static final String KEY_DEVICE_ID = "device_id";

        private final Context context;
        private volatile int logLevel = 1;

        PushService(Context context) {
            this.context = context;
        }

        /**
         * No network registration is done here: the device id is only read from or made in local
         * preferences and reported. The Alibaba push SDK registers the device with Alibaba's push
         * servers.
         */
        @Override
        public void register(Context ctx, CommonCallback callback) {
            String id = getDeviceId();
            if (logLevel >= 2) Log.d(TAG, "registered device " + id);
            if (callback == null) return;
            if (id != null) callback.onSuccess();
            else callback.onFailed("DEVICE_ID_UNAVAILABLE", "no device id");
        }

        @Override
        public void setLogLevel(int level) {
            logLevel = level;
        }

        @Override
        public synchronized String getDeviceId() {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = sp.getString(KEY_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(KEY_DEVICE_ID, id).apply();
            }
            return id;
        }
    }
}
