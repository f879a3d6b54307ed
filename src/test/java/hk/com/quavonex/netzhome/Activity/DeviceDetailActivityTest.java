/*
 * Tests DeviceDetailActivity for several seeded devices, each opened by the open helper, which
 * logs in, builds the screen from a DEVICEID intent and waits until the loaded id shows. On-screen
 * state is read through shownImage, the drawable's resource id. Cloud state is read through
 * cloud() wrapping RetrofitAPI.viewDevice. The tests cover the socket toggle, the socket's power
 * chart page and its JavaScript bridge, a rename, and the local alarm switch. They share one cloud
 * for the class, so changes made in one test persist for the rest.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;

import static hk.com.quavonex.netzhome.Fragment.DeviceSubScreensTest.cloud;
import static hk.com.quavonex.netzhome.TestHost.logIn;
import static hk.com.quavonex.netzhome.TestHost.started;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

    /**
     * Returns the resource id the drawable was created from, which is 0 for a drawable not made
     * from a resource, so callers wait for a non-zero value before comparing.
     */
    public static int shownImage(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tappingTheSocketIconSwitchesItOffAndOn() throws Exception {
        DeviceDetailActivity detail = open("NZH0011A0000001");
        ImageView power = detail.findViewById(R.id.device_type_image);
        assertEquals("Desk plug", ((TextView) detail.findViewById(R.id.detail_name)).getText().toString());
        waitFor(() -> shownImage(power) != 0);
        // The toggle is checked from whatever state the socket shows: if before is wp01_on, after
        // is wp01_off, and the second tap must bring back before.
        int before = shownImage(power), after = before == R.drawable.wp01_on ? R.drawable.wp01_off : R.drawable.wp01_on;
        power.performClick();
        waitFor(() -> shownImage(power) == after);
        power.performClick();
        waitFor(() -> shownImage(power) == before);
    }

    @Test
    public void theSocketsPowerChartDrawsItsReadingsInGraphHtm() throws Exception {
        DeviceDetailActivity detail = open("NZH0011A0000001");
        detail.findViewById(R.id.device_type_image).performClick();
        Thread.sleep(1100); // the readings are one a second
        // The bottom button starts SocketPlotActivity, which is built here from the recorded
        // intent.
        detail.findViewById(R.id.button_bottom).performClick();
        Intent chart = shadowOf(detail).getNextStartedActivity();
        assertEquals(SocketPlotActivity.class.getName(), chart.getComponent().getClassName());
        SocketPlotActivity plot = Robolectric.buildActivity(SocketPlotActivity.class, chart).setup().get();
        WebView web = plot.findViewById(R.id.socket_plot_webview);
        waitFor(() -> "file:///android_asset/graph.htm".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(View.GONE, plot.findViewById(R.id.socket_plot_noData).getVisibility());
        // The page reads its data through the object registered as AndroidJS; getData is called by
        // reflection and must return at least two lines separated by CRLF.
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidJS");
        java.lang.reflect.Method getData = bridge.getClass().getMethod("getData");
        getData.setAccessible(true);
        assertTrue(((String) getData.invoke(bridge)).split("\r\n").length >= 2);
        // The asset itself must call AndroidJS.getData() and define clear(), which ties the page
        // to the bridge checked above.
        String page = new String(org.apache.commons.io.IOUtils.toByteArray(plot.getAssets().open("graph.htm")), "UTF-8");
        assertTrue(page.contains("AndroidJS.getData()") && page.contains("function clear()"));
    }

    @Test
    public void renamingTheSensorShowsTheNewNameAndTheCloudKeepsIt() throws Exception {
        DeviceDetailActivity detail = open("NZH0004A0000003");
        detail.findViewById(R.id.detail_name_layout).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.custom_rename_dialog_editText)).setText("Kitchen window");
        rename.findViewById(R.id.custom_rename_dialog_btn_yes).performClick();
        TextView name = detail.findViewById(R.id.detail_name);
        waitFor(() -> "Kitchen window".equals(name.getText().toString()));
        // The cloud keeps the device name in its title field, so the rename is read back from
        // there.
        assertEquals("Kitchen window", cloud(cb -> RetrofitAPI.viewDevice("NZH0004A0000003", cb)).getString("title"));
    }

    @Test
    public void tappingTheLocalAlarmTurnsItOnInTheCloud() throws Exception {
        DeviceDetailActivity detail = open("NZH0006A0000004");
        ImageView status = detail.findViewById(R.id.alarm_status);
        // The drawable is checked for null before shownImage reads it; the seeded alarm starts
        // off, shown as a cross.
        waitFor(() -> status.getDrawable() != null && shownImage(status) == R.drawable.cross);
        status.performClick();
        waitFor(() -> shownImage(status) == R.drawable.tick);
        // After the tick shows, the cloud's localalarm field must read ENABLE.
        assertEquals("ENABLE", cloud(cb -> RetrofitAPI.viewDevice("NZH0006A0000004", cb)).getString("localalarm"));
    }
}
