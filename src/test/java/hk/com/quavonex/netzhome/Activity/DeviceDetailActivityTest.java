package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;

import static hk.com.quavonex.netzhome.TestHost.logIn;
import static hk.com.quavonex.netzhome.TestHost.started;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The device detail screen of the seeded user's devices, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    /** Logs in as the seeded user and opens the detail screen of a device, as a tile tap does. */
    public static DeviceDetailActivity open(String deviceId) throws Exception {
        Activity login = logIn("demo@example.com", "demo1234");
        waitFor(() -> started(login, MenuActivity.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class).putExtra("DEVICEID", deviceId);
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        TextView id = detail.findViewById(R.id.detail_id);
        waitFor(() -> id.getText().toString().startsWith(deviceId));
        return detail;
    }

    public static int shownImage(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingTheSocketIconSwitchesItOffAndOn() throws Exception {
        DeviceDetailActivity detail = open("NZH0011A0000001");
        ImageView power = detail.findViewById(R.id.device_type_image);
        assertEquals("Desk plug", ((TextView) detail.findViewById(R.id.detail_name)).getText().toString());
        waitFor(() -> shownImage(power) == R.drawable.wp01_on);
        power.performClick();
        waitFor(() -> shownImage(power) == R.drawable.wp01_off);
        power.performClick();
        waitFor(() -> shownImage(power) == R.drawable.wp01_on);
    }
}
