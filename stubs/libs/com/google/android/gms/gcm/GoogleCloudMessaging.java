/*
 * Replacement for Google Cloud Messaging (play-services-gcm, com.google.android.gms.gcm), written
 * from the app's callers: only the scope constant passed to InstanceID.getToken.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    /** Token scope for GCM messages. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
