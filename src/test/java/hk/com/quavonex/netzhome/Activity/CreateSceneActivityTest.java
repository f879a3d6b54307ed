/*
 * Drives scene creation through the UI on Robolectric, with SceneRuleHost supplying the menu, the
 * screen-following helper and direct calls to the cloud's scene API, which check what the screens
 * saved. One test goes from the menu's scene tab to the create screen, checks that an empty name
 * is refused, picks an icon from the bubble fragment, saves, and then renames the new scene from
 * its detail screen. The other opens the create screen in edit mode for a scene made over the API
 * and checks that saving changes that scene in place.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import hk.com.quavonex.netzhome.Fragment.BubbleSelectSceneIconFragment;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.SceneRuleHost;

import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Creating a scene from the scenes tab (name and icon), then renaming it in its settings. */
@RunWith(RobolectricTestRunner.class)
public class CreateSceneActivityTest extends SceneRuleHost {

    @Test
    public void createSceneWithIconThenRenameIt() throws Exception {
        MenuActivity menu = openMenu();
        menu.findViewById(R.id.menu_scene_layout).performClick();
        menu.findViewById(R.id.fragment_scene_addBtn).performClick();
        CreateSceneActivity create = next(menu, CreateSceneActivity.class);

        EditText name = create.findViewById(R.id.activity_create_scene_editText_name);
        // Pressing next with the name still empty must keep the screen open and set the room-name
        // error string on the field.
        create.findViewById(R.id.activity_create_scene_nextBtn).performClick();
        assertEquals(create.getString(R.string.room_addRoom_name_error_message), name.getError().toString());

        create.findViewById(R.id.activity_create_scene_icon).performClick();
        // Idling the main looper lets the fragment transaction commit, so the fragment can be
        // found by its tag, which is the fragment class's toString().
        ShadowLooper.idleMainLooper();
        String tag = BubbleSelectSceneIconFragment.class.toString();
        assertNotNull(create.getFragmentManager().findFragmentByTag(tag));
        RecyclerView icons = create.findViewById(R.id.bubble_select_icon_recyclerView);
        // The icon list fills asynchronously; once all eight rows exist, getChildAt(3) is the
        // fourth icon, which the cloud then stores as icon "3".
        waitFor(() -> icons.getChildCount() == 8);
        icons.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        // Picking an icon dismisses the bubble, so after the looper runs the tag no longer
        // resolves.
        assertNull(create.getFragmentManager().findFragmentByTag(tag));

        name.setText("Good night");
        create.findViewById(R.id.activity_create_scene_nextBtn).performClick();
        waitFor(create::isFinishing);
        // Index 0 of the listed scenes is taken as the scene just saved.
        JSONObject scene = new JSONArray(call("scene/list")).getJSONObject(0);
        assertEquals("Good night", scene.getString("name"));
        assertEquals("3", scene.getString("icon"));

        // Saving a new scene opens its detail screen, which must show the saved name.
        SceneDetailActivity detail = next(create, SceneDetailActivity.class);
        EditText shown = detail.findViewById(R.id.scene_detail_editText_name);
        assertEquals("Good night", shown.getText().toString());
        detail.findViewById(R.id.scene_setting_name_ll).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.custom_rename_dialog_editText)).setText("Sleep");
        rename.findViewById(R.id.custom_rename_dialog_btn_yes).performClick();
        // The field is polled rather than read once; scene/view by id then checks that the cloud
        // stored the new name too.
        waitFor(() -> shown.getText().toString().equals("Sleep"));
        assertEquals("Sleep", new JSONObject(call("scene/view", "id", scene.getString("id"))).getString("name"));
    }

    @Test
    public void editModeUpdatesTheSceneInsteadOfAddingOne() throws Exception {
        openMenu();
        // The scene is made through the API so the edit screen gets a known id, and the list
        // length is noted to show that saving adds nothing.
        String id = new JSONObject(call("scene/create", "name", "Morning", "icon", "1")).getString("id");
        int scenes = new JSONArray(call("scene/list")).length();
        // The isEdit and scene_id extras put the create screen into edit mode for that scene.
        CreateSceneActivity edit = Robolectric.buildActivity(CreateSceneActivity.class,
                new Intent().putExtra("isEdit", true).putExtra("scene_id", id)).setup().get();
        ((EditText) edit.findViewById(R.id.activity_create_scene_editText_name)).setText("Evening");
        edit.findViewById(R.id.activity_create_scene_nextBtn).performClick();
        waitFor(edit::isFinishing);
        assertEquals(scenes, new JSONArray(call("scene/list")).length());
        assertEquals("Evening", new JSONObject(call("scene/view", "id", id)).getString("name"));
        call("scene/delete", "ids[]", id);
    }
}
