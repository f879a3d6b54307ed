/*
 * Changes the colour tab of one light's detail screen and checks each change twice: once in the
 * device record read back through RetrofitAPI, and once in the commands the LightDevice recorded.
 * The LightDevice listens on a port chosen at start. Its port and host reach the app through
 * system properties, which stop() clears again.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;
import stub.light.LightDevice;

import static hk.com.quavonex.netzhome.Activity.DeviceDetailActivityTest.open;
import static hk.com.quavonex.netzhome.Fragment.DeviceSubScreensTest.cloud;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The light's colour tab: each change goes to the cloud stand-in and, directly, to the light stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LightColorSetting2Test {
    static final String LIGHT = "NZH0022A0000002";
    static LightDevice light = new LightDevice(LIGHT);

    @BeforeClass
    public static void start() throws Exception {
        TestHost.startCloud();
        // start(0) asks for any free port, and the number it returns is what the app is told to
        // connect to.
        System.setProperty("softap.port", String.valueOf(light.start(0)));
        System.setProperty("light.host", "127.0.0.1");
    }

    @AfterClass
    public static void stop() throws Exception {
        TestHost.stopCloud();
        light.stop();
        System.clearProperty("softap.port");
        System.clearProperty("light.host");
    }

    /**
     * Reads the light's record with the same viewDevice call the app uses and returns the
     * deviceFeverData object, where the colour fields are stored.
     */
    static JSONObject cloudColour() throws Exception {
        return cloud(cb -> RetrofitAPI.viewDevice(LIGHT, cb)).getJSONObject("deviceFeverData");
    }

    /**
     * Returns true when any recorded command has both this cmd and this value. Order and repeats
     * are ignored, and no match gives false.
     */
    static boolean lightGot(String cmd, String value) {
        for (Map<String, String> c : light.received()) if (cmd.equals(c.get("cmd")) && value.equals(c.get("value"))) return true;
        return false;
    }

    @Test
    public void brightnessAndPresetColourReachCloudAndLight() throws Exception {
        DeviceDetailActivity detail = open(LIGHT);
        SeekBar brightness = detail.findViewById(R.id.fragment_light_color_seekBar);
        // The assertions expect raw progress 39 to be shown, and sent to the light and cloud, as
        // 40.
        brightness.setProgress(39);
        // setProgress does not call onStopTrackingTouch, so the listener is invoked directly to
        // simulate lifting the finger.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertEquals("40%", ((TextView) detail.findViewById(R.id.fragment_light_color_brightness_level_display)).getText().toString());
        waitFor(() -> lightGot("brightness", "40"));
        // The cloud is read only after the seek arc is enabled again, which this test treats as
        // the sign that the change has been handled.
        waitFor(() -> detail.findViewById(R.id.fragment_light_color_seekArc).isEnabled());
        assertEquals("40", cloudColour().getString("color_brightness"));

        // The preset swatches are the children of the first child of preset_color_layout_new.
        // Index 1 is the second swatch.
        ViewGroup presets = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.preset_color_layout_new)).getChildAt(0);
        presets.getChildAt(1).performClick();
        waitFor(() -> lightGot("light_color", "26BEC2"));
        JSONObject colour = cloudColour();
        // The light receives the colour as the hex text 26BEC2, while the cloud stores the same
        // colour as decimal components, 0x26=38, 0xBE=190, 0xC2=194.
        assertEquals("38,190,194", colour.getString("color_r") + "," + colour.getString("color_g") + "," + colour.getString("color_b"));
    }
}
