/*
 * Extends SceneRuleHost, which supplies openMenu, next and call. The test takes one rule through
 * its whole life. It creates the rule from the empty-list prompt, names it, and reaches its detail
 * screen. It then switches the rule off in the list and deletes it through the edit sheet,
 * checking each step in the views and in the cloud's rule/list.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import hk.com.quavonex.netzhome.Activity.CreateRuleActivity;
import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Activity.RuleDetailActivity;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.SceneRuleHost;

import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The rules tab: add a rule (name, then its detail screen), disable it with its switch, delete it. */
@RunWith(RobolectricTestRunner.class)
public class RulesFragmentTest extends SceneRuleHost {

    @Test
    public void addDisableAndDeleteRule() throws Exception {
        MenuActivity menu = openMenu();
        menu.findViewById(R.id.menu_rules_layout).performClick();
        ShadowLooper.idleMainLooper();
        // This prompt is shown only while there are no rules. It is checked again at the end to
        // confirm the deletion.
        View empty = menu.findViewById(R.id.fragment_rule_add_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        empty.performClick();
        // This next, from SceneRuleHost, returns the started screen itself, already built.
        CreateRuleActivity create = next(menu, CreateRuleActivity.class);
        ((EditText) create.findViewById(R.id.create_rule_editText_name)).setText("Door opens");
        create.findViewById(R.id.create_rule_nextBtn).performClick();
        // The naming screen finishes once the name is accepted, and then starts the rule's detail
        // screen.
        waitFor(create::isFinishing);
        RuleDetailActivity detail = next(create, RuleDetailActivity.class);
        EditText name = detail.findViewById(R.id.activity_rule_name);
        // The detail screen fills its name field from the rule it was started for.
        waitFor(() -> name.getText().toString().equals("Door opens"));

        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS); // the menu refreshes its tab
        RecyclerView list = menu.findViewById(R.id.if_then_recyclerView);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Door opens", ((TextView) list.getChildAt(0).findViewById(R.id.rules_listitem_title)).getText().toString());
        // Tapping the switch sends the change. The drawable it is given afterwards shows the
        // result.
        list.getChildAt(0).findViewById(R.id.rules_listitem_switch).performClick();
        // The switch's state is read from the resource id its drawable was created from, and
        // switch_off means disabled.
        waitFor(() -> shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.rules_listitem_switch)).getDrawable())
                .getCreatedFromResId() == R.drawable.switch_off);
        // The cloud's only rule must now have is_enabled set to false.
        assertFalse(new JSONArray(call("rule/list")).getJSONObject(0).getBoolean("is_enabled"));

        menu.findViewById(R.id.action_bar_editBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_deleteDevice_ll).performClick();
        ShadowLooper.idleMainLooper(); // the rows are laid out again in selection mode
        // In selection mode a tap selects the row instead of opening its details.
        list.getChildAt(0).performClick();
        menu.findViewById(R.id.action_bar_done_textView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_delete_dialog_btn_yes).performClick();
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The rule is gone from the cloud as well as from the list.
        assertEquals(0, new JSONArray(call("rule/list")).length());
    }
}
