/*
 * Seeds the cloud through call before the menu opens: one scene with a power action on a plug, and
 * one empty scene. The test then runs the first scene from its dialog and checks the plug's state
 * in the cloud. It reorders the scenes and waits until both the cloud and the grid agree, and
 * finally deletes one and confirms that only the other remains in both. The tap helper delivers
 * real touch events, and row and title read the laid-out grid children.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Adapter.SceneListAdapter;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.SceneRuleHost;

import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;

/** The scenes tab of the menu against the cloud stand-in: run a scene, reorder, delete. */
@RunWith(RobolectricTestRunner.class)
public class SceneFragmentTest extends SceneRuleHost {

    @Test
    public void runReorderAndDeleteScenes() throws Exception {
        // udid gives the user-device id of the device with this name, which the scene action
        // needs.
        String plug = udid("Desk plug");
        String leave = new JSONObject(call("scene/create", "name", "Leave home", "icon", "1")).getString("id");
        // The action's JSON value is passed as a string. Its effect is checked after activation by
        // reading the plug's details from the cloud.
        call("scene-action/create", "scene_id", leave, "user_device_id", plug, "actions", "{\"POWER\":\"00\"}");
        call("scene/create", "name", "Movie", "icon", "4");

        MenuActivity menu = openMenu();
        menu.findViewById(R.id.menu_scene_layout).performClick();
        RecyclerView grid = menu.findViewById(R.id.fragment_scene_recyclerView);
        // The grid shows the scene created later first.
        waitFor(() -> grid.getChildCount() == 2 && "Movie".equals(title(grid, 0)));

        grid.getChildAt(1).performClick();
        Dialog sceneDialog = ShadowDialog.getLatestDialog();
        View activate = sceneDialog.findViewById(R.id.custom_scene_dialog_activate);
        waitFor(() -> activate.isShown() && activate.getHeight() > 0); // the option shows, with room for its label
        // tap is used instead of performClick so the option only responds if it has a size where
        // the dialog shows it.
        tap(activate);
        waitFor(() -> !sceneDialog.isShowing());
        // The plug's sub-device 00 must show L as 0 once the scene has run.
        assertEquals("0", new JSONObject(call("smart/device/getDeviceDetails", "deviceId", plug))
                .getJSONObject("subDevicesFeverData").getJSONObject("00").getString("L"));

        menu.findViewById(R.id.fragment_scene_settingBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_editOrder).performClick();
        ((SceneListAdapter) grid.getAdapter()).onItemMove(0, 1); // what dragging the first scene onto the second does
        menu.findViewById(R.id.fragment_scene_textBtn).performClick();
        // Both the cloud's first scene and the grid's first row must have changed, so the wait
        // covers the save and the rebind together.
        waitFor(() -> firstSceneInCloud().equals("Leave home") && "Leave home".equals(title(grid, 0)));
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS); // the tab's next refresh binds the rows in the cloud's order
        // The sleep gives background network replies time to arrive, and the idle that follows
        // runs what they posted to the main thread.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        menu.findViewById(R.id.fragment_scene_settingBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_deleteDevice).performClick();
        // The row is found by title because the reorder changed the positions.
        row(grid, "Leave home").performClick();
        menu.findViewById(R.id.fragment_scene_textBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_delete_dialog_btn_yes).performClick();
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("Movie", title(grid, 0));
        // Only one scene is left in the cloud too.
        assertEquals(1, new JSONArray(call("scene/list")).length());
    }

    /** Touches the middle of the view where the dialog shows it, as a finger does: an option with no size gets no tap. */
    private static void tap(View option) {
        // getLocationInWindow gives the window coordinates that the root view's dispatchTouchEvent
        // expects.
        int[] at = new int[2];
        option.getLocationInWindow(at);
        // Aims at the centre: a view at (100, 200) that is 80 wide and 40 tall is touched at (140,
        // 220). A view of zero size is touched at its corner.
        float x = at[0] + option.getWidth() / 2f, y = at[1] + option.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP go to the same point 50 ms apart, so hit testing through the dialog's view
        // tree decides which view gets the click.
        option.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        option.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static android.view.View row(RecyclerView grid, String title) {
        // Searches only children that are laid out. If none has the title, an AssertionError
        // naming it is thrown.
        for (int i = 0; i < grid.getChildCount(); i++) if (title.equals(title(grid, i))) return grid.getChildAt(i);
        throw new AssertionError(title + " is not shown");
    }

    private static String title(RecyclerView grid, int row) {
        return ((TextView) grid.getChildAt(row).findViewById(R.id.room_lisitem_title)).getText().toString();
    }

    /**
     * Checked exceptions are rethrown unchecked so this can be called inside the waitFor
     * condition. An empty list fails at getJSONObject(0).
     */
    private static String firstSceneInCloud() {
        try {
            return new JSONArray(call("scene/list")).getJSONObject(0).getString("name");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
