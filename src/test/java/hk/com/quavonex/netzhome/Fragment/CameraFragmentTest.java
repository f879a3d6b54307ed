package hk.com.quavonex.netzhome.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.camera.ControlActivity;
import com.solrinor.camera.ControlActivityTest;
import com.solrinor.camera.PlayBackVideoActivity;
import com.solrinor.net.ResponseParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import hk.com.quavonex.netzhome.Activity.AlarmMessageActivity;
import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.bean.DeviceBean;
import stub.camera.CameraServer;
import stub.cameracloud.CameraCloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera tab: after the app's login, the camera SDK logs in to the camera cloud stand-in and the tab lists its cameras;
 *  the devices tab's bell lists their alarms. */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    @Before
    public void startClouds() throws Exception {
        TestHost.startCloud();
        TestHost.startCameraCloud();
    }

    @AfterClass
    public static void stopClouds() {
        CameraCloudServer.stop();
        TestHost.stopCloud();
    }

    @Test
    public void cameraTabListsTheCameraCloudsCameras() throws Exception {
        ListView list = openCameraTab("NZHCAM0000000008", "NZHCAM0000000009");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("NZHCAM0000000008", ((DeviceBean) list.getAdapter().getItem(0)).getSid());
        assertEquals("NZHCAM0000000009", ((DeviceBean) list.getAdapter().getItem(1)).getSid());
        TextView status = list.getAdapter().getView(0, null, list).findViewById(R.id.camera_listitem_status);
        assertEquals(list.getContext().getString(R.string.camera_list_online), status.getText().toString());
    }

    /** A camera-list answer that is not JSON (an error page) parses to no answer, which the list takes as a failed
     *  request. */
    @Test
    public void anAnswerThatIsNotJsonIsNoAnswer() {
        assertNull(ResponseParser.parse("<html>Bad gateway</html>"));
    }

    /** Logging out from the profile tab ends the camera account's session too. */
    @Test
    public void loggingOutLogsTheCameraAccountOut() throws Exception {
        ListView list = openCameraTab("NZHCAM0000000008");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        Activity menu = (Activity) list.getContext();
        menu.findViewById(R.id.menu_profile_layout).performClick();
        ShadowLooper.idleMainLooper();
        menu.findViewById(R.id.profile_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_delete_dialog_btn_yes).performClick();
        waitFor(menu::isFinishing);
        assertEquals("", UserInfoBean.getInstance().getUid());
    }

    /** A camera that the app's cloud does not link to the user is deleted from the camera account; a linked one stays. */
    @Test
    public void unlinkedCameraIsDeletedFromTheCameraAccount() throws Exception {
        openCameraTab("NZHCAM0000000008");
        waitFor(() -> CameraCloudServer.cameras("demo@example.com_netzhome").size() == 1);
        assertEquals(List.of("NZHCAM0000000008"), CameraCloudServer.cameras("demo@example.com_netzhome"));
        assertTrue(CameraCloudServer.calls().contains("partnerDeleteDev.do sid=NZHCAM0000000009"));
    }

    /** Tapping a camera opens live video where the camera cloud points (the camera stand-in, under the SDK's session
     *  key); closing it hands the last picture back, the menu saves it as the camera's thumbnail and its row shows it
     *  (a camera without one shows the placeholder). */
    @Test
    public void tappingACameraShowsItsLiveVideo() throws Exception {
        ListView list = openCameraTab("NZHCAM0000000008", "NZHCAM0000000009");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        System.setProperty("camera.port", String.valueOf(CameraServer.start(0, UserInfoBean.getInstance().getKey())));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity menu = (Activity) list.getContext();
        Intent started = shadowOf(menu).getNextStartedActivity();
        ControlActivity live = Robolectric.buildActivity(ControlActivity.class, started).setup().get();
        try {
            waitFor(() -> live.isPlayStart);
            int first = ControlActivityTest.barAt(ControlActivityTest.drawn(live));
            waitFor(() -> ControlActivityTest.barAt(ControlActivityTest.drawn(live)) != first);
            live.findViewById(R.id.title_left_ll).performClick();
            shadowOf(menu).receiveResult(started, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
            File thumbnail = new File(Common.CAM_CACHE_PATH + "thumbnail_NZHCAM0000000008.png");
            assertTrue(thumbnail.exists());
            ImageView shown = list.getAdapter().getView(0, null, list).findViewById(R.id.camera_listitem_thumbnail);
            ControlActivityTest.barAt(((BitmapDrawable) shown.getDrawable()).getBitmap());
            ImageView other = list.getAdapter().getView(1, null, list).findViewById(R.id.camera_listitem_thumbnail);
            assertEquals(R.drawable.photo_default, shadowOf(other.getDrawable()).getCreatedFromResId());
        } finally {
            CameraServer.stop();
            System.clearProperty("camera.port");
        }
    }

    /** The bell of the devices tab's camera page lists the cameras' alarms newest first; tapping one plays the camera's
     *  clip from the alarm's time. */
    @Test
    public void theBellListsTheCamerasAlarmsAndPlaysOne() throws Exception {
        ListView cameras = openCameraTab("NZHCAM0000000008", "NZHCAM0000000009");
        waitFor(() -> DeviceManager.getSharedManager().isInitCamera());
        Activity menu = (Activity) cameras.getContext();
        menu.findViewById(R.id.action_bar_alarm_message).performClick();
        Activity alarms = Robolectric.buildActivity(AlarmMessageActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = alarms.findViewById(R.id.alarm_message_listView);
        waitFor(() -> list.getAdapter().getCount() == 5);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.alarm_message_listitem_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.alarm_message_listitem_time)).getText());
        }
        assertEquals(List.of("Front door camera 2026-03-04 07:05:48", "Garden camera 2026-03-04 06:30:45",
                "Front door camera 2026-03-03 19:42:05", "Garden camera 2026-03-02 21:40:12",
                "Front door camera 2026-03-02 08:15:30"), rows);
        System.setProperty("camera.port", String.valueOf(CameraServer.start(0, UserInfoBean.getInstance().getKey())));
        try {
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            PlayBackVideoActivity clip = Robolectric.buildActivity(PlayBackVideoActivity.class, shadowOf(alarms).getNextStartedActivity()).setup().get();
            waitFor(() -> clip.isPlayStart);
            int first = ControlActivityTest.barAt(ControlActivityTest.drawn(clip));
            waitFor(() -> ControlActivityTest.barAt(ControlActivityTest.drawn(clip)) != first);
            String connect = CameraServer.received().get(0);
            assertTrue(connect, connect.contains("\"sid\":\"NZHCAM0000000008\"") && connect.contains("\"video-playback\":\"2\"")
                    && connect.contains("\"request-date\":\"20260304-07-05-48\""));
            clip.onBackPressed();
        } finally {
            CameraServer.stop();
            System.clearProperty("camera.port");
        }
    }

    /** Opens the camera tab with both cameras linked and taps a button in the first camera's row: the intent it starts. */
    public static Intent tapFirstRow(int button) throws Exception {
        ListView list = openCameraTab("NZHCAM0000000008", "NZHCAM0000000009");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.getAdapter().getView(0, null, list).findViewById(button).performClick();
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    /** Links the stand-in's cameras to the demo user (as scanning their codes does), logs in and opens the camera tab. */
    public static ListView openCameraTab(String... linked) throws Exception {
        for (String sid : linked) link(sid);
        Activity login = TestHost.logIn("demo@example.com", "demo1234");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null && next[0].getComponent() != null);
        Activity menu = Robolectric.buildActivity(MenuActivity.class, next[0].putExtra("page", "device").putExtra("deviceType", "Camera")).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((android.support.v4.view.ViewPager) menu.findViewById(R.id.grid_viewPager)).setCurrentItem(4);
        return menu.findViewById(R.id.device_listView);
    }

    /** Runs the main looper, a second of its clock at a time (the menu refreshes on a timer), until the condition holds. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    private static void link(String sid) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("cloud.url") + "smart/device/is_activated").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("userId=1001&api_key=netzhome-camera&mac_address=" + sid).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
