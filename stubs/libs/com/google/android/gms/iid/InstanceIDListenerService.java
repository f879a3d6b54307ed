/*
 * Replacement for Google Instance ID's InstanceIDListenerService (play-services-iid), written from
 * the app's callers. A started service: each Instance ID intent announces that the tokens of this
 * install were reset, so they are dropped (the next InstanceID.getToken makes new ones) and
 * onTokenRefresh() is called.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
    /** Action of the intents that announce a token refresh. */
    static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
            InstanceID.getInstance(this).resetTokens();
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called when the tokens of this install should be fetched again. */
    public void onTokenRefresh() {
    }
}
