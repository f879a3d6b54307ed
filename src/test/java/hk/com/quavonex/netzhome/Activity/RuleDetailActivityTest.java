/*
 * Builds a rule through its detail screen and checks it both on screen and by its effect. The rule
 * is created on the server with call and opened from the menu's rules tab. Its IF and THEN rows
 * are filled through ChooseDeviceActivity, CreateRuleUnitActivity and SceneActionActivity, each
 * reached with next and chosen with pick. Reports pushed through CloudServer then check that the
 * plug's L value becomes 1. Finally the condition is replaced by a temperature condition to check
 * how the degrees are shown.
 */
package hk.com.quavonex.netzhome.Activity;

import android.support.v7.widget.RecyclerView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import hk.com.quavonex.netzhome.Adapter.RuleActionAdapter;
import hk.com.quavonex.netzhome.Adapter.RuleUnitAdapter;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.SceneRuleHost;
import stub.cloud.CloudServer;

import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A rule's detail screen: IF "the door opens" (device chooser, conditions), THEN "socket on" (chooser, action); then IF
 *  "temperature over 30" shown in the degrees the editor stored. */
@RunWith(RobolectricTestRunner.class)
public class RuleDetailActivityTest extends SceneRuleHost {

    @Test
    public void doorOpensThenSocketOn() throws Exception {
        // Creating the rule on the server before the menu opens means the rules tab lists exactly
        // one rule.
        call("rule/create", "name", "Door opens");
        MenuActivity menu = openMenu();
        menu.findViewById(R.id.menu_rules_layout).performClick();
        // Lets the rules tab load before its list is polled.
        ShadowLooper.idleMainLooper();
        RecyclerView rules = menu.findViewById(R.id.if_then_recyclerView);
        waitFor(() -> rules.getChildCount() == 1);
        rules.getChildAt(0).performClick();
        RuleDetailActivity detail = next(menu, RuleDetailActivity.class);
        RecyclerView ifList = detail.findViewById(R.id.rules_if_recyclerView);
        RecyclerView thenList = detail.findViewById(R.id.rules_then_recyclerView);

        // the rows take taps once the rule has loaded
        waitFor(() -> ifList.getChildCount() == 1 && ((RuleUnitAdapter) ifList.getAdapter()).isClickable());
        // Tapping the empty IF row opens the device chooser for the condition.
        ifList.getChildAt(0).findViewById(R.id.rule_unit_listitem_itemView).performClick();
        ChooseDeviceActivity sensors = next(detail, ChooseDeviceActivity.class);
        pick(sensors, "Front door");
        CreateRuleUnitActivity condition = next(sensors, CreateRuleUnitActivity.class);
        RecyclerView options = condition.findViewById(R.id.activity_create_rule_unit_recyclerView);
        // The door sensor offers three conditions, and the first is the door opening.
        waitFor(() -> options.getChildCount() == 3);
        assertEquals(condition.getString(R.string.rule_unit_if_door_open),
                ((TextView) options.getChildAt(0).findViewById(R.id.simple_option_listitem_textView1)).getText().toString());
        options.getChildAt(0).performClick();
        // header_next saves the condition, and the screen finishes once it is stored.
        condition.findViewById(R.id.header_next).performClick();
        waitFor(condition::isFinishing);

        waitFor(() -> thenList.getChildCount() == 1 && ((RuleActionAdapter) thenList.getAdapter()).isClickable());
        // The THEN row is filled the same way, choosing the plug as the target device.
        thenList.getChildAt(0).findViewById(R.id.rule_action_listitem_itemView).performClick();
        ChooseDeviceActivity targets = next(detail, ChooseDeviceActivity.class);
        pick(targets, "Desk plug");
        SceneActionActivity action = next(targets, SceneActionActivity.class);
        // Saves the action exactly as the action screen preset it.
        action.findViewById(R.id.scene_action_doneBtn).performClick();
        waitFor(action::isFinishing);

        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS); // the detail screen reloads its rule every 7 s
        waitFor(() -> thenList.getChildCount() == 2);
        // The IF row's text starts with the device name and ends with the door-opened wording.
        String shown = text(ifList);
        assertTrue(shown, shown.startsWith("Front door") && shown.endsWith(detail.getString(R.string.rule_unit_door_opened)));

        // Looks up the plug's device id by name for the query below.
        String plug = udid("Desk plug");
        // Two reports arrive from the server side: L of 0 on one device and scode ON on the other.
        // The assertion then expects the plug's sub-device 00 to hold L of 1.
        CloudServer.report("NZH0011A0000001", Collections.singletonMap("L", "0"));
        CloudServer.report("NZH0006A0000004", Collections.singletonMap("scode", "ON"));
        assertEquals("1", new JSONObject(call("smart/device/getDeviceDetails", "deviceId", plug))
                .getJSONObject("subDevicesFeverData").getJSONObject("00").getString("L"));

        // the condition replaced by "Freezer temperature over 30": the row shows the degrees the editor stored
        ifList.getChildAt(0).findViewById(R.id.rule_unit_listitem_delete).performClick();
        // Confirming the delete dialog makes the IF row fall back to the add-condition text.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_delete_dialog_btn_yes).performClick();
        waitFor(() -> text(ifList).equals(detail.getString(R.string.rule_setting_add_condition)));
        ifList.getChildAt(0).findViewById(R.id.rule_unit_listitem_itemView).performClick();
        ChooseDeviceActivity thermometers = next(detail, ChooseDeviceActivity.class);
        pick(thermometers, "Freezer temperature");
        CreateRuleUnitActivity over = next(thermometers, CreateRuleUnitActivity.class);
        ((NumberPicker) over.findViewById(R.id.temp_picker_value)).setValue(30 + 20);
        over.findViewById(R.id.header_next).performClick();
        waitFor(over::isFinishing);
        // Another 7 s lets the detail screen reload before the row is polled.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        waitFor(() -> text(ifList).endsWith("(>30" + detail.getString(R.string.Celsius) + ")"));
    }

    /**
     * The text of the first IF row, the only one the test edits.
     */
    static String text(RecyclerView ifList) {
        return ((TextView) ifList.getChildAt(0).findViewById(R.id.rule_unit_listitem_text)).getText().toString();
    }
}
