/*
 * Logs in, builds the menu on a device-type page of the devices tab and finds that page's tile
 * list. The tests then share, delete or switch a tile and reset alarms through the action bar, the
 * edit sheet, dialogs and the long-press bubble. Results are read from toasts, from tile views or
 * from the cloud through DeviceSubScreensTest.cloud. The cloud restarts around every test, so each
 * one begins with the same devices.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;
import stub.cloud.CloudServer;

import java.util.Collections;

import static hk.com.quavonex.netzhome.Fragment.DeviceSubScreensTest.cloud;
import static hk.com.quavonex.netzhome.Fragment.DeviceSubScreensTest.lay;
import static hk.com.quavonex.netzhome.TestHost.logIn;
import static hk.com.quavonex.netzhome.TestHost.started;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;

/** The devices tab of the menu: sharing and deleting tiles through the action bar and resetting alarms, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GridViewFragmentTest {

    @Before
    public void startCloud() throws Exception {
        TestHost.startCloud(); // from the seed for each test: one of them deletes the socket
    }

    @After
    public void stopCloud() {
        // Stopping after each test, together with the start before each test, keeps the deletion
        // in one test from reaching the others.
        TestHost.stopCloud();
    }

    /** Logs in and opens the menu on the devices tab's socket page, as the detail screen's back does; returns its tiles. */
    static RecyclerView socketTiles(Activity[] menu) throws Exception {
        return tiles(menu, "Socket", 1);
    }

    /** The same for the page of the given device type, once it shows the given number of tiles. */
    static RecyclerView tiles(Activity[] menu, String deviceType, int count) throws Exception {
        Activity login = logIn("demo@example.com", "demo1234");
        // Login must have started the menu, which shows it succeeded, before a menu is built
        // directly with the page extras.
        waitFor(() -> started(login, MenuActivity.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class)
                .putExtra("page", "device").putExtra("deviceType", deviceType);
        // The menu is handed back through the one-element array, because the method returns the
        // tiles.
        menu[0] = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        RecyclerView tiles = null;
        // Inside the devices tab's child pages, only the page that is currently visible holds the
        // requested type's tiles.
        for (android.support.v4.app.Fragment f : ((MenuActivity) menu[0]).getSupportFragmentManager().getFragments())
            if (f instanceof GridViewFragment) for (android.support.v4.app.Fragment page : f.getChildFragmentManager().getFragments())
                if (page instanceof GridFragment && page.isMenuVisible()) tiles = page.getView().findViewById(R.id.fragment2_recyclerview);
        RecyclerView list = tiles;
        // Waits for the expected tile count, so that callers work on loaded tiles.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        lay(list);
        return list;
    }

    /** Picks a mode in the edit sheet, selects the only tile and presses done. */
    static void pickTileIn(Activity menu, RecyclerView tiles, int sheetRow) {
        // Order matters: edit opens the sheet, the sheet row picks the mode, a tile is selected,
        // and done acts on the selection.
        menu.findViewById(R.id.action_bar_editBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(sheetRow).performClick();
        // Tiles are laid out again because opening edit mode can rebind them.
        lay(tiles);
        tiles.getChildAt(0).performClick();
        menu.findViewById(R.id.action_bar_done_textView).performClick();
    }

    /** Picks the only tile for sharing and sends it to the e-mail address. */
    private static void shareTheTileWith(Activity menu, RecyclerView tiles, String email) {
        pickTileIn(menu, tiles, R.id.bottom_sheet_shareDevice);
        // Done in share mode opens the share dialog, and it is the latest dialog at this point.
        Dialog share = ShadowDialog.getLatestDialog();
        ((EditText) share.findViewById(R.id.custom_share_dialog_editText)).setText(email);
        share.findViewById(R.id.custom_share_dialog_btn_yes).performClick();
    }

    @Test
    public void sharingThenDeletingTheSocket() throws Exception {
        Activity[] menu = new Activity[1];
        RecyclerView tiles = socketTiles(menu);

        shareTheTileWith(menu[0], tiles, "new@example.com");
        // The expected toast is the success string formatted with the same address.
        String shared = menu[0].getString(R.string.deviceList_share_success, "new@example.com");
        waitFor(() -> shared.equals(ShadowToast.getTextOfLatestToast()));

        pickTileIn(menu[0], tiles, R.id.bottom_sheet_deleteDevice);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_delete_dialog_btn_yes).performClick();
        // Deleting the only socket leaves no tiles.
        waitFor(() -> tiles.getAdapter().getItemCount() == 0);
        // The empty-list view beside the tiles becomes visible when the page has no devices.
        assertEquals(View.VISIBLE, ((View) tiles.getParent()).findViewById(R.id.fragment2_no_device).getVisibility());
    }

    @Test
    public void sharingWithAnUnknownEmailSaysTheUserIsNotFound() throws Exception {
        Activity[] menu = new Activity[1];
        RecyclerView tiles = socketTiles(menu);
        shareTheTileWith(menu[0], tiles, "nobody@example.com");
        // An address the cloud does not know produces the user-not-found toast.
        waitFor(() -> menu[0].getString(R.string.change_password_user_not_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theLongPressBubbleSwitchesTheSocketOff() throws Exception {
        Activity[] menu = new Activity[1];
        RecyclerView tiles = socketTiles(menu);
        tiles.getChildAt(0).performLongClick();
        // The long press opens a popup window, and its buttons are matched by content description,
        // not by position.
        ViewGroup bubble = (ViewGroup) org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < bubble.getChildCount(); i++)
            if (menu[0].getString(R.string.bubble_off).contentEquals(bubble.getChildAt(i).getContentDescription())) bubble.getChildAt(i).performClick();
        waitFor(() -> {
            try {
                // The socket's L value for sub-device 00 is polled until it reads "0".
                return "0".equals(cloud(cb -> RetrofitAPI.viewDevice("NZH0011A0000001", cb))
                        .getJSONObject("subDevicesFeverData").getJSONObject("00").getString("L"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void resettingAlarmsStopsTheOpenedDoorsAlarm() throws Exception {
        // The door sensor's report is sent before login, so the sensor page already has one tile
        // in alarm when it loads.
        CloudServer.report("NZH0006A0000004", Collections.singletonMap("scode", "ON"));
        Activity[] menu = new Activity[1];
        RecyclerView tiles = tiles(menu, "Sensor", 5);
        waitFor(() -> alarms(tiles) == 1);
        // Reset clears every alarm, so the count falls from 1 to 0.
        menu[0].findViewById(R.id.action_bar_resetBtn).performClick();
        waitFor(() -> alarms(tiles) == 0);
    }

    private static int alarms(RecyclerView tiles) {
        // Each count lays the tiles out first, because the alarm background is read from the child
        // views currently bound.
        lay(tiles);
        int shown = 0;
        for (int i = 0; i < tiles.getChildCount(); i++)
            if (tiles.getChildAt(i).findViewById(R.id.device_listitem_grid_alarmBG).getVisibility() == View.VISIBLE) shown++;
        return shown;
    }
}
