/*
 * Tests a room's detail screen, reached from the menu's rooms tab: group power for sockets, silent
 * mode for sensors, renaming, and colour and brightness for the room's light. Results are checked
 * two ways. shows reads the toggle drawable of each device row after the screen's refresh. light
 * reads the light's values straight from the local cloud server through RetrofitAPI.viewDevice.
 * One server serves both tests, so changes made by one remain for the other.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Fragment.DeviceSubScreensTest;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;

import static hk.com.quavonex.netzhome.Activity.HomeSettingActivityTest.next;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A room's devices: its sockets switched off together and its sensors set silent together, then the room renamed; what the
 *  room shows after the next device-list refresh comes from the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoomDetailActivityTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    /**
     * True when every device row except the last has a toggle drawable created from the given
     * resource. Each call first moves the main looper 7 s so the screen's periodic refresh can
     * run. A list with fewer than two children counts as not shown, so an empty or still loading
     * list never passes.
     */
    static boolean shows(RecyclerView list, int drawable) {
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        if (list.getChildCount() < 2) return false;
        for (int i = 0; i < list.getChildCount() - 1; i++) {
            ImageView button = list.getChildAt(i).findViewById(R.id.room_detail_deviceList_button);
            // A row fails if it has no drawable or if its drawable came from any other resource
            // id.
            if (button.getDrawable() == null || shadowOf(button.getDrawable()).getCreatedFromResId() != drawable) return false;
        }
        return true;
    }

    /** The rooms tab's only room, opened from its row. */
    static RoomDetailActivity openRoom() throws Exception {
        // Opens the menu through MenuActivityTest.openMenu and switches to rooms. It waits for the
        // single room row, taps it and builds RoomDetailActivity from the intent the menu
        // recorded.
        MenuActivity menu = MenuActivityTest.openMenu();
        menu.findViewById(R.id.menu_group_layout).performClick();
        waitFor(() -> menu.findViewById(R.id.fragment_room_recyclerView) != null
                && ((RecyclerView) menu.findViewById(R.id.fragment_room_recyclerView)).getChildCount() == 1);
        ((RecyclerView) menu.findViewById(R.id.fragment_room_recyclerView)).getChildAt(0).performClick();
        return Robolectric.buildActivity(RoomDetailActivity.class, next(menu, RoomDetailActivity.class)).setup().get();
    }

    /** The room's light in the cloud stand-in: red, green, blue and brightness. */
    static String light() {
        try {
            // Asks the server for the light's current data through DeviceSubScreensTest.cloud and
            // joins the four fields with commas. A missing field gives an empty string, and any
            // exception fails the test.
            JSONObject f = DeviceSubScreensTest.cloud(cb -> RetrofitAPI.viewDevice("NZH0022A0000002", cb)).getJSONObject("deviceFeverData");
            return f.optString("color_r") + "," + f.optString("color_g") + "," + f.optString("color_b") + "," + f.optString("color_brightness");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void groupPowerSensorModesAndRename() throws Exception {
        RoomDetailActivity room = openRoom();

        // Opening the socket section, the rows first show power on, and after the off tap they all
        // show power off.
        room.findViewById(R.id.activity_room_detail_socket_ll).performClick();
        RecyclerView sockets = room.findViewById(R.id.room_detail_socket_recyclerView);
        waitFor(() -> shows(sockets, R.drawable.toggle_power_on_selector));
        room.findViewById(R.id.room_detail_socket_off).performClick();
        waitFor(() -> shows(sockets, R.drawable.toggle_power_off_selector));

        room.findViewById(R.id.activity_room_detail_sensor_ll).performClick();
        RecyclerView sensors = room.findViewById(R.id.room_detail_sensor_recyclerView);
        waitFor(() -> sensors.getChildCount() == 3);
        // Sensors start out not silent, so the silent state checked later is a real change.
        assertFalse(shows(sensors, R.drawable.toggle_silent_selector));
        room.findViewById(R.id.room_detail_sensor_notification_mode_silent).performClick();
        waitFor(() -> shows(sensors, R.drawable.toggle_silent_selector));

        room.findViewById(R.id.room_detail_title_ll).performClick();
        // The rename dialog is the latest one shown, and the title updates once the new name is
        // confirmed.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.custom_rename_dialog_editText)).setText("Lounge");
        rename.findViewById(R.id.custom_rename_dialog_btn_yes).performClick();
        TextView title = room.findViewById(R.id.room_detail_title);
        waitFor(() -> title.getText().toString().equals("Lounge"));
    }

    /** The room's colour screen: a preset colour, white and brightness reach the room's lights. */
    @Test
    public void lightColourReachesTheRoomsLights() throws Exception {
        RoomDetailActivity room = openRoom();
        TextView lights = room.findViewById(R.id.room_detail_light_num);
        // Waits until the count reads one light before the colour editor is opened.
        waitFor(() -> lights.getText().toString().startsWith("1 "));
        room.findViewById(R.id.room_detail_light_color_edit).performClick();
        // Lets the colour panel finish opening before its controls are tapped.
        ShadowLooper.idleMainLooper();
        room.findViewById(R.id.room_color_setting_color1).performClick();
        // Each step is checked on the server. The preset sets all four values, white light gives
        // zero RGB at brightness 50, and a full seek bar gives brightness 100.
        waitFor(() -> light().equals("255,12,168,25"));
        room.findViewById(R.id.room_color_setting_whiteLight).performClick();
        waitFor(() -> light().equals("0,0,0,50"));
        SeekBar brightness = room.findViewById(R.id.room_color_setting_seekBar);
        brightness.setProgress(brightness.getMax());
        // A real drag ends with onStopTrackingTouch, which setProgress does not trigger, so the
        // registered listener is called here by hand.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        waitFor(() -> light().equals("0,0,0,100"));
    }
}
