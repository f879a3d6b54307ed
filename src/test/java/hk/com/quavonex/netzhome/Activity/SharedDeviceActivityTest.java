package hk.com.quavonex.netzhome.Activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;

import static hk.com.quavonex.netzhome.Fragment.ProfileFragmentTest.openProfile;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A device shared by another user: the profile tab counts it, the received-devices screen accepts it. */
@RunWith(RobolectricTestRunner.class)
public class SharedDeviceActivityTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    @Test
    public void sharedDeviceIsCountedAndAccepted() throws Exception {
        HttpURLConnection share = (HttpURLConnection) new URL(System.getProperty("cloud.url")
                + "smart/share/shareDevice?userId=1001&email=friend@example.com&deviceId=NZH0011A0000001").openConnection();
        share.setRequestMethod("POST");
        assertEquals(200, share.getResponseCode());

        MenuActivity menu = openProfile("friend@example.com", "friend1234");
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        waitFor(() -> menu.findViewById(R.id.profile_received_bubble).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) menu.findViewById(R.id.profile_received_count)).getText().toString());

        menu.findViewById(R.id.profile_received_device).performClick();
        SharedDeviceActivity shared = Robolectric.buildActivity(SharedDeviceActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = shared.findViewById(R.id.received_devices_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("NZH0011A0000001", ((TextView) list.getChildAt(0).findViewById(R.id.received_devices_id)).getText().toString());
        list.getChildAt(0).findViewById(R.id.received_devices_accept).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
    }
}
