/*
 * Robolectric tests of push handling. Each builds one of the app's push services and feeds it a
 * GCM-style intent or an FCM RemoteMessage. It then waits for exactly one notification and checks
 * its text, its sound or vibration, and the screen its content intent opens. The token test runs
 * the refresh service and builds a new menu, then expects the server to hold user 1001's new token
 * and not the old one.
 */
package hk.com.quavonex.netzhome.google;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity;
import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;
import hk.com.quavonex.netzhome.utils.SPUtils;
import stub.cloud.CloudServer;

import static hk.com.quavonex.netzhome.TestHost.logIn;
import static hk.com.quavonex.netzhome.TestHost.started;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alarm pushes arriving at the GCM and FCM services become notifications that open the device's screen; a token
 *  refresh reaches the cloud stand-in (on a free loopback port) when the menu is shown again. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit makes a new instance per test, so this is read once per test, inside that test's
     * Robolectric environment.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    /**
     * Login counts as done once the menu start is seen; other started screens are skipped.
     */
    private static void loggedIn() throws Exception {
        Activity login = logIn("demo@example.com", "demo1234");
        waitFor(() -> started(login, MenuActivity.class));
    }

    /** The one notification posted, with a content intent that Android 12+ accepts at target 34. */
    private Notification posted() throws InterruptedException {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A second notification would leave the size at 2, never 1, and the wait would time out.
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(n.contentIntent.isImmutable());
        return n;
    }

    private Uri raw(int id) {
        // Builds the resource URI from the numeric id, the form the service is expected to use, so
        // Uri equality holds.
        return Uri.parse("android.resource://" + app.getPackageName() + "/" + id);
    }

    @Test
    public void sensorAlarmOpensItsDeviceDetail() throws Exception {
        loggedIn();
        // The text is expected from msg, the sound from the name "alert", and DEVICEID from the
        // second element of the loc_args JSON array.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender")
                .putExtra("msg", "Window sensor opened").putExtra("sound", "alert")
                .putExtra("loc_args", "[\"Window sensor\",\"NZH0004A0000003\"]");
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);

        Notification n = posted();
        assertEquals("Window sensor opened", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(raw(R.raw.alert), n.sound);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DeviceDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("NZH0004A0000003", open.getStringExtra("DEVICEID"));
    }

    @Test
    public void cameraAlarmOpensTheDevicesPage() throws Exception {
        loggedIn();
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // FCM data carries device_id instead of loc_args, and a camera alarm is expected to open
        // the menu's device page rather than a detail screen.
        fcm.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("msg", "Motion detected")
                .addData("sound", "safe").addData("device_id", "NZH0030A0000008").build());

        Notification n = posted();
        assertEquals("Motion detected", n.extras.getString(Notification.EXTRA_TEXT));
        // Here the sound is read from the notification's channel, not from the notification as in
        // the GCM test.
        assertEquals(raw(R.raw.alert_safe), app.getSystemService(NotificationManager.class)
                .getNotificationChannel(n.getChannelId()).getSound());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MenuActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("device", open.getStringExtra("page"));
        assertEquals("Camera", open.getStringExtra("deviceType"));
    }

    @Test
    public void pushWhileLoggedOutOpensTheMenu() throws Exception {
        // No login in this test, yet the notification must still open the menu, with no page
        // extra.
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("loc_key", "notification.shared").addData("device_id", "NZH0004A0000003").build());

        Notification n = posted();
        // With loc_key and no msg, the text is expected from the app's string for that key; its
        // trailing space is part of it.
        assertEquals("A device has been shared with you. ", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MenuActivity.class.getName(), open.getComponent().getClassName());
        assertNull(open.getStringExtra("page"));
    }

    @Test
    public void refreshedTokenReachesTheCloud() throws Exception {
        loggedIn();
        // The token saved at login must already be registered for user 1001 before the refresh.
        String old = SPUtils.getString(app, "TOKEN");
        assertTrue(CloudServer.tokens("1001").contains(old));
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        Robolectric.buildActivity(MenuActivity.class).setup();

        // Waits until the stored TOKEN changes; the next two checks then require the server to
        // have replaced the old token, not only added the new one.
        waitFor(() -> !SPUtils.getString(app, "TOKEN").equals(old));
        assertTrue(CloudServer.tokens("1001").contains(SPUtils.getString(app, "TOKEN")));
        assertFalse(CloudServer.tokens("1001").contains(old));
    }
}
