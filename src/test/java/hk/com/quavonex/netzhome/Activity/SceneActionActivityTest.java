/*
 * Creates a scene in the cloud, opens its settings screen and adds two actions through the device
 * chooser and the action screen. The first action switches a plug with the power list. The second
 * turns only the colour of a light on, and the test checks that the done button's clickability
 * follows the switches. Both actions are then read back from the cloud in the order they were
 * added. The helper addAction taps the last row of the action list, which is the add row, and
 * returns the action screen for the chosen device.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.SceneRuleHost;

import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Adding two actions to a scene: its settings, the device chooser and the action screen. */
@RunWith(RobolectricTestRunner.class)
public class SceneActionActivityTest extends SceneRuleHost {

    @Test
    public void addPlugOffAndColourOnlyLightActions() throws Exception {
        String sceneId = new JSONObject(call("scene/create", "name", "Evening", "icon", "3")).getString("id");
        MenuActivity menu = openMenu();
        // the detail screen reads the scene from the app's scene list, as when it is tapped on the scene tab
        waitFor(() -> QuavonexAPI.getSceneById(sceneId) != null);
        SceneDetailActivity detail = org.robolectric.Robolectric.buildActivity(SceneDetailActivity.class,
                new Intent(menu, SceneDetailActivity.class).putExtra("sceneId", sceneId)).setup().get();
        // The action list is shared by both addAction calls and the final row count, so the same
        // view is watched throughout.
        RecyclerView actions = detail.findViewById(R.id.scene_detail_recyclerView);

        SceneActionActivity plug = addAction(detail, actions, "Desk plug");
        RecyclerView power = plug.findViewById(R.id.scene_setting_power_list);
        // The power list has two rows; the second one (index 1) is chosen, and it yields the POWER
        // value checked below.
        waitFor(() -> power.getChildCount() == 2);
        power.getChildAt(1).performClick();
        plug.findViewById(R.id.scene_action_doneBtn).performClick();
        // The screen must finish, which means the action was submitted, before the next action is
        // added through the same list.
        waitFor(plug::isFinishing);

        SceneActionActivity light = addAction(detail, actions, "Ceiling light");
        View done = light.findViewById(R.id.scene_action_doneBtn);
        // Sequence for the light: power switch pressed, then colour switch pressed, gives a done
        // button that cannot be clicked. Pressing the colour switch again makes it clickable.
        light.findViewById(R.id.scene_setting_power_switch).performClick();
        light.findViewById(R.id.scene_setting_color_switch).performClick();
        assertFalse(done.isClickable());
        light.findViewById(R.id.scene_setting_color_switch).performClick();
        assertTrue(done.isClickable());
        // A preset colour is picked; the second preset produces the COLOR value whose leading
        // characters are checked below.
        light.findViewById(R.id.preset_color_button2).performClick();
        done.performClick();
        waitFor(light::isFinishing);

        // Expanding sceneActions returns the actions inline, and index 0 and index 1 follow the
        // order they were added.
        JSONArray saved = new JSONObject(call("scene/view", "id", sceneId, "expand", "sceneActions")).getJSONArray("sceneActions");
        assertEquals(2, saved.length());
        assertEquals("{\"POWER\":\"00\"}", saved.getJSONObject(0).getString("actions"));
        JSONObject colour = new JSONObject(saved.getJSONObject(1).getString("actions"));
        // The light's action carries only a colour: the power switch press leaves no POWER key
        // behind.
        assertFalse(colour.has("POWER"));
        assertTrue(colour.getString("COLOR").startsWith("02"));
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS); // the settings screen reloads its scene every 7 s
        // Three rows means the two saved actions plus the trailing add row that addAction taps.
        waitFor(() -> actions.getChildCount() == 3);
    }

    /** Taps the add row of the scene's actions, then the device in the chooser. */
    private static SceneActionActivity addAction(SceneDetailActivity detail, RecyclerView actions, String device) throws Exception {
        // Waits until every adapter item has a view, so that the last child really is the
        // adapter's last item, the add row, and not a row still to be bound.
        waitFor(() -> actions.getChildCount() > 0 && actions.getChildCount() == actions.getAdapter().getItemCount());
        actions.getChildAt(actions.getChildCount() - 1).findViewById(R.id.scene_action_listitem_itemView).performClick();
        ChooseDeviceActivity chooser = next(detail, ChooseDeviceActivity.class);
        pick(chooser, device);
        return next(chooser, SceneActionActivity.class);
    }
}
