/*
 * Runs the pairing flows end to end on Robolectric: each test logs in, reaches the pairing screens
 * through clicks, and fakes the phone's Wi-Fi with joinWifi before the screens that read it.
 * System properties point the app's UDP and soft-AP pairing at loopback and at the ports of a
 * DeviceServer started per test, while the cloud servers run for the whole class. Because those
 * servers answer in real time while the main looper runs on a fake clock, runClockUntil moves the
 * clock a second per poll. Screens are followed by reading started intents with next and building
 * them with build, which also gives each new screen the current Wi-Fi.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;
import hk.com.quavonex.netzhome.bean.DeviceBean;
import stub.cameracloud.CameraCloudServer;
import stub.device.DeviceServer;

import static hk.com.quavonex.netzhome.TestHost.logIn;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Pairing from the devices tab against the cloud stand-in and the device stand-in (Esptouch over UDP, soft AP over
 *  TCP), both on loopback. Each screen has its own WifiManager: joinWifi tells the application's and build the new
 *  screen's. */
@RunWith(RobolectricTestRunner.class)
public class PairActivityTest {
    /**
     * The faked connection, kept so build can give each new screen's WifiManager the same one;
     * null until joinWifi runs and reset after each test.
     */
    static WifiInfo wifi;
    /**
     * The current test's device, if it started one; stopped after each test.
     */
    DeviceServer device;
    /**
     * Set by menuOnDevicesTab; later steps pause and resume it so it shows the newly paired
     * device.
     */
    ActivityController<MenuActivity> menu;

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
        // These properties send the app's UDP pairing to loopback and give it a 3000 timeout; the
        // port is set by each test.
        System.setProperty("esptouch.target", "127.0.0.1");
        System.setProperty("esptouch.timeout", "3000");
        System.setProperty("softap.host", "127.0.0.1");
    }

    @AfterClass
    public static void stopCloud() {
        // The camera cloud is started inside a test with startCameraCloud and stopped here with
        // the class.
        CameraCloudServer.stop();
        TestHost.stopCloud();
    }

    @After
    public void stopDevice() {
        // Clearing wifi keeps build from giving the next test's screens this test's connection.
        wifi = null;
        if (device != null) device.stop();
    }

    @Test
    public void deviceTakesTheWifiByEsptouchAndIsListed() throws Exception {
        device = DeviceServer.start("N123422A0000009", "AC:00:00:00:00:09", System.getProperty("cloud.url"), 0, 0);
        // The device's UDP port goes into esptouch.port so the app's pairing packets reach it;
        // device.password() later shows what it received.
        System.setProperty("esptouch.port", String.valueOf(device.udpPort()));
        SmartConfigActivity smart = toSmartConfig("N123422A0000009");
        // The pairing screen finishes once the device answers; the device must then hold the
        // password typed in toPairActivity and the success toast must show.
        runClockUntil(smart::isFinishing);
        assertEquals("home-secret", device.password());
        assertEquals(smart.getString(R.string.smartPair_sccess), ShadowToast.getTextOfLatestToast());
        menuLists("N123422A0000009");
    }

    @Test
    public void deviceThatNeverAnswersEndsOnTheFailScreen() throws Exception {
        // A socket bound and closed at once yields a port with no listener, so no device answers
        // and pairing must end on the fail screen.
        try (DatagramSocket nobody = new DatagramSocket()) {
            System.setProperty("esptouch.port", String.valueOf(nobody.getLocalPort()));
        }
        SmartConfigActivity smart = toSmartConfig("N123411A0000099");
        runClockUntil(() -> next(smart, PairFailActivity.class) != null);
    }

    /** The phone has left its access point by the time the pairing page opens: the page still opens. */
    @Test
    public void pairingPageOpensWithNoAccessPoint() throws Exception {
        try (DatagramSocket nobody = new DatagramSocket()) {
            System.setProperty("esptouch.port", String.valueOf(nobody.getLocalPort()));
        }
        // A null bssid models a phone with no access point; the screen goes through its whole
        // lifecycle and must not throw.
        joinWifi("HomeNet", null, "192.168.1.20");
        ActivityController<SmartConfigActivity> smart = Robolectric.buildActivity(SmartConfigActivity.class,
                new Intent().putExtra("deviceID", "N123411A0000099").putExtra("pairSSID", "HomeNet").putExtra("pairPW", "home-secret"));
        smart.setup().pause().stop().destroy();
    }

    @Test
    public void apPairingPageLetsGoOfItsWifiReceiverWhenClosed() throws Exception {
        joinWifi("HomeNet", "aa:bb:cc:dd:ee:01", "192.168.1.20");
        Robolectric.buildActivity(PairActivity2.class, new Intent()).setup().pause().stop().destroy();
        // After destroy the application must hold no receiver for Wi-Fi state changes.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("android.net.wifi.STATE_CHANGE")));
    }

    @Test
    public void deviceTakesTheWifiOverItsApAndIsListed() throws Exception {
        device = DeviceServer.start("N123404A0000010", "AC:00:00:00:00:10", System.getProperty("cloud.url"), 0, 0);
        // The access-point flow talks TCP, so the device's TCP port goes into softap.port.
        System.setProperty("softap.port", String.valueOf(device.tcpPort()));
        menuOnDevicesTab();
        joinWifi("HomeNet", "aa:bb:cc:dd:ee:01", "192.168.1.20");
        PairActivity2 pair = build(PairActivity2.class, new Intent());
        ((EditText) pair.findViewById(R.id.PAIR_PW)).setText("home-secret");
        PairInstructionSoftAPActivity instruction = clickTo(pair, R.id.pair_page_2_1_Pair_button, PairInstructionSoftAPActivity.class);
        joinWifi("WP-0010", "ac:00:00:00:00:10", "192.168.4.2", instruction);
        Intent[] finish = new Intent[1];
        // The one-element array lets the lambda hand out the intent it found.
        runClockUntil(() -> (finish[0] = next(instruction, soft_ap_pair_finish_activity.class)) != null);
        assertEquals("home-secret", device.password());
        soft_ap_pair_finish_activity done = build(soft_ap_pair_finish_activity.class, finish[0]);
        TextView message = done.findViewById(R.id.soft_ap_pair_finish_message);
        // The finish screen fills its message later, so the text is polled.
        waitFor(() -> done.getString(R.string.smartPair_sccess).contentEquals(message.getText()));
        done.findViewById(R.id.soft_ap_pair_finish_okBtn).performClick();
        assertNotNull(next(done, MenuActivity.class));
        menuLists("N123404A0000010");
    }

    /** The camera in pairing mode hears the Wi-Fi by sound wave; the hints page shows when the 10 s send ends. */
    @Test
    public void cameraTakesTheWifiBySoundWaveAndIsListed() throws Exception {
        TestHost.startCameraCloud();
        // The code ends with the sid NZHCAM0000000010, the one the device list must show at the
        // end.
        PairActivity pair = typeCode(toPairActivity(), "NZH0031A0000010NZHCAM0000000010");
        Intent[] camera = new Intent[1];
        waitFor(() -> (camera[0] = next(pair, CameraPairActivity.class)) != null);
        CameraPairActivity cam = build(CameraPairActivity.class, camera[0]);
        // The camera SDK must be initialised before the pairing buttons are pressed.
        waitFor(() -> DeviceManager.getSharedManager().isInitCamera());
        cam.findViewById(R.id.camera_pair_page1_nextBtn).performClick();
        cam.findViewById(R.id.camera_pair_button).performClick();
        // The clock is moved the full 10 s in one call; page 3's text is the four strings joined
        // with nothing between them.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, cam.findViewById(R.id.camera_pair_page3).getVisibility());
        assertEquals(cam.getString(R.string.camera_pair_page_3_success) + cam.getString(R.string.camera_pair_hear_success_blue) + cam.getString(R.string.camera_pair_page_3_timeout)
                + cam.getString(R.string.camera_pair_hear_timeout_blue), ((TextView) cam.findViewById(R.id.camera_pair_page3_text)).getText().toString());
        runClockUntil(cam::isFinishing);
        assertEquals(cam.getString(R.string.smartPair_sccess), ShadowToast.getTextOfLatestToast());
        menu.pause().resume();
        ((ViewPager) menu.get().findViewById(R.id.grid_viewPager)).setCurrentItem(4);
        ListView list = menu.get().findViewById(R.id.device_listView);
        runClockUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("NZHCAM0000000010", ((DeviceBean) list.getAdapter().getItem(0)).getSid());
    }

    @Test
    public void wifiAndCodesAreCheckedBeforePairing() throws Exception {
        // With no Wi-Fi faked yet, Pair must not open PairActivity and shows the not-connected
        // toast instead.
        BeforePairActivity before = clickTo(menuOnDevicesTab().get(), R.id.action_bar_addBtn, BeforePairActivity.class);
        before.findViewById(R.id.Pair_button).performClick();
        assertNull(next(before, PairActivity.class));
        assertEquals(before.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
        joinWifi("HomeNet", "aa:bb:cc:dd:ee:01", "192.168.1.20");
        // This code is refused right after the click, with no wait, while the next one is refused
        // only after a wait.
        PairActivity pair = typeCode(clickTo(before, R.id.Pair_button, PairActivity.class), "M123411A0000007");
        assertEquals(pair.getString(R.string.wrong_qr_code), ShadowToast.getTextOfLatestToast());
        // Resetting toasts makes sure the wait below sees a new wrong-code toast, not the one
        // already shown.
        ShadowToast.reset();
        typeCode(pair, "NZHCAM0000000099");
        waitFor(() -> pair.getString(R.string.wrong_qr_code).equals(ShadowToast.getTextOfLatestToast()));
        // With Common.AppID set to "200" the code is accepted; finally restores "102" so later
        // tests see that value even if the wait fails.
        Common.AppID = "200";
        try {
            typeCode(pair, "N123411A0000007");
            waitFor(() -> next(pair, PairInstructionActivity.class) != null);
        } finally {
            Common.AppID = "102";
        }
    }

    /**
     * Logs in, builds the menu from the intent the login screen started and switches to the
     * devices tab, storing the controller in menu for later pause and resume.
     */
    ActivityController<MenuActivity> menuOnDevicesTab() throws Exception {
        Activity login = logIn("demo@example.com", "demo1234");
        Intent[] start = new Intent[1];
        waitFor(() -> (start[0] = next(login, MenuActivity.class)) != null);
        menu = Robolectric.buildActivity(MenuActivity.class, start[0]).setup();
        menu.get().findViewById(R.id.menu_device_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    /**
     * Wi-Fi is joined only after BeforePairActivity opens, and PairActivity must prefill its SSID
     * from that connection.
     */
    PairActivity toPairActivity() throws Exception {
        BeforePairActivity before = clickTo(menuOnDevicesTab().get(), R.id.action_bar_addBtn, BeforePairActivity.class);
        joinWifi("HomeNet", "aa:bb:cc:dd:ee:01", "192.168.1.20");
        PairActivity pair = clickTo(before, R.id.Pair_button, PairActivity.class);
        assertEquals("HomeNet", ((TextView) pair.findViewById(R.id.PAIR_SSID)).getText().toString());
        ((EditText) pair.findViewById(R.id.PAIR_PW)).setText("home-secret");
        return pair;
    }

    /**
     * Returns the same screen so calls can chain.
     */
    static PairActivity typeCode(PairActivity pair, String code) {
        ((EditText) pair.findViewById(R.id.PAIR_ID)).setText(code);
        pair.findViewById(R.id.pair_page_nextBtn).performClick();
        return pair;
    }

    /** Types the device's code, turns factory reset on and starts pairing. */
    SmartConfigActivity toSmartConfig(String code) throws Exception {
        // pair_page_nextBtn is clicked twice: once inside typeCode and again by clickTo, which
        // then expects PairInstructionActivity.
        PairInstructionActivity instruction = clickTo(typeCode(toPairActivity(), code), R.id.pair_page_nextBtn, PairInstructionActivity.class);
        instruction.findViewById(R.id.pair_factory_reset_button).performClick();
        return clickTo(instruction, R.id.pairing_Btn, SmartConfigActivity.class);
    }

    /** Brings the menu back to the front; its device list (what the devices tab shows) gets the device. */
    void menuLists(String deviceId) throws InterruptedException {
        menu.pause().resume();
        // The shared DeviceManager is polled by id with the clock running until the device is
        // there.
        runClockUntil(() -> DeviceManager.getSharedManager().getDeviceByID(deviceId) != null);
    }

    /** The phone is on the Wi-Fi ssid of the access point bssid, with the address ip. */
    static void joinWifi(String ssid, String bssid, String ip, Activity... screens) throws Exception {
        // The connectivity shadow reports a connected Wi-Fi network; a new WifiInfo then carries
        // ssid, bssid and ip and goes to the application's WifiManager, to each given screen's,
        // and into wifi for screens built later.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf(wifi).setBSSID(bssid);
        shadowOf(wifi).setInetAddress(InetAddress.getByName(ip));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        for (Activity a : screens) shadowOf(a.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
    }

    static <T extends Activity> T clickTo(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        Intent i = next(from, screen);
        // Fails the test when the click started no matching screen, rather than building one from
        // null.
        if (i == null) throw new AssertionError(screen.getSimpleName() + " not started");
        return build(screen, i);
    }

    static <T extends Activity> T build(Class<T> screen, Intent i) {
        ActivityController<T> c = Robolectric.buildActivity(screen, i);
        // The connection is set before setup so the screen already sees the Wi-Fi in its onCreate.
        if (wifi != null) shadowOf(c.get().getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        return c.setup().get();
    }

    /** The next started intent for the screen, skipping others; null when none. */
    static Intent next(Activity from, Class<?> screen) {
        // Each started intent is consumed as it is read, so intents for other screens are lost to
        // later calls.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        return null;
    }

    /** Runs the fake clock a second at a time (the stand-ins run in real time) until the condition holds. */
    static void runClockUntil(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            // Each poll moves the main looper's clock one second, running the tasks that fall due,
            // before checking the condition.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            return condition.getAsBoolean();
        });
    }
}
