/*
 * Always answers SUCCESS and ignores the context and minApkVersion, whereas the real library
 * checks the installed Play services app against that version.
 */
package stub.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services on the Robolectric host device. A phone the app runs on has the
 * Play services app installed; Robolectric's device has none, so the availability check of the real
 * play-services library is answered here as a phone with Play services would answer it.
 * Registered for every test and for the start scenario in src/test/resources/robolectric.properties.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class ShadowGooglePlayServicesUtilLight {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
