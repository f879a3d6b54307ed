/*
 * Passes instance ID token refresh callbacks straight to the base listener service.
 */
package hk.com.quavonex.netzhome.google;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    public void onTokenRefresh() {
        super.onTokenRefresh();
    }
}
