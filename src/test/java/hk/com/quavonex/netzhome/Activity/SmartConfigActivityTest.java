package hk.com.quavonex.netzhome.Activity;

import android.widget.EditText;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;
import stub.device.DeviceServer;

import static hk.com.quavonex.netzhome.Activity.PairingHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Adding a device: devices tab → BeforePairActivity → PairActivity → PairInstructionActivity → SmartConfigActivity
 *  (Esptouch to the device stand-in, isPairing and the timezone on the cloud stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SmartConfigActivityTest {
    DeviceServer device;

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
        System.setProperty("esptouch.target", "127.0.0.1");
        System.setProperty("esptouch.timeout", "3000");
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    @After
    public void stopDevice() {
        if (device != null) device.stop();
    }

    /** Types the code on the pairing screen and goes on to the pairing page, factory reset on. */
    SmartConfigActivity pair(ActivityController<MenuActivity> menu, String code) throws Exception {
        joinWifi("HomeNet", "aa:bb:cc:dd:ee:01", "192.168.1.20");
        BeforePairActivity before = clickTo(menu.get(), R.id.action_bar_addBtn, BeforePairActivity.class);
        PairActivity pair = clickTo(before, R.id.Pair_button, PairActivity.class);
        assertEquals("HomeNet", ((android.widget.TextView) pair.findViewById(R.id.PAIR_SSID)).getText().toString());
        ((EditText) pair.findViewById(R.id.PAIR_PW)).setText("home-secret");
        ((EditText) pair.findViewById(R.id.PAIR_ID)).setText(code);
        PairInstructionActivity instruction = clickTo(pair, R.id.pair_page_nextBtn, PairInstructionActivity.class);
        instruction.findViewById(R.id.pair_factory_reset_button).performClick();
        return clickTo(instruction, R.id.pairing_Btn, SmartConfigActivity.class);
    }

    @Test
    public void deviceTakesTheWifiAndAppearsInTheList() throws Exception {
        device = DeviceServer.start("N123422A0000009", "AC:00:00:00:00:09", System.getProperty("cloud.url"), 0, 0);
        System.setProperty("esptouch.port", String.valueOf(device.udpPort()));
        ActivityController<MenuActivity> menu = menuOnDevicesTab();
        SmartConfigActivity smart = pair(menu, "N123422A0000009");
        runClockUntil(smart::isFinishing);
        assertEquals("home-secret", device.password());
        assertEquals(smart.getString(R.string.smartPair_sccess), ShadowToast.getTextOfLatestToast());
        menuLists(menu, "N123422A0000009");
    }

    @Test
    public void deviceThatNeverAnswersEndsOnTheFailScreen() throws Exception {
        try (DatagramSocket unused = new DatagramSocket()) {
            System.setProperty("esptouch.port", String.valueOf(unused.getLocalPort()));
        }
        SmartConfigActivity smart = pair(menuOnDevicesTab(), "N123411A0000099");
        runClockUntil(() -> next(smart, PairFailActivity.class) != null);
        assertTrue(smart.isFinishing());
    }
}
