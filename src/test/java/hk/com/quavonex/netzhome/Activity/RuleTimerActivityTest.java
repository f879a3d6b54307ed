/*
 * Creates a rule through the cloud, opens its detail screen from the menu and sets its time window
 * on the timer screen. It then checks two things: the window string the cloud stores, and the text
 * the detail screen shows once it has reloaded the rule.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Intent;
import android.provider.Settings;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.SceneRuleHost;

import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;

/** A rule's active time window, set from its detail screen: weekdays Mon to Fri, 08:00 to 18:00. */
@RunWith(RobolectricTestRunner.class)
public class RuleTimerActivityTest extends SceneRuleHost {

    @Test
    public void setRuleTimeWindow() throws Exception {
        // The new rule's id is read from the create reply and is passed both to the detail screen
        // and to the final rule/view call.
        String ruleId = new JSONObject(call("rule/create", "name", "Door opens")).getString("id");
        MenuActivity menu = openMenu();
        // Forces 24-hour time before the detail screen is built, so that the shown window takes
        // the "08:00 - 18:00" form that the last check matches.
        Settings.System.putString(menu.getContentResolver(), Settings.System.TIME_12_24, "24");
        RuleDetailActivity detail = Robolectric.buildActivity(RuleDetailActivity.class,
                new Intent(menu, RuleDetailActivity.class).putExtra("rule_id", ruleId)).setup().get();
        // Runs the main looper's queued work so that the detail screen has loaded the rule before
        // its time row is tapped.
        ShadowLooper.idleMainLooper();
        detail.findViewById(R.id.activity_rule_time_ll).performClick();
        RuleTimerActivity timer = next(detail, RuleTimerActivity.class);

        // Only the hours are set after each clear press, so the expected 08:00 and 18:00 rely on
        // the minutes reading 00 after clearing.
        timer.findViewById(R.id.timer_start_clear).performClick();
        ((NumberPicker) timer.findViewById(R.id.timer_picker_start_hour)).setValue(8);
        timer.findViewById(R.id.timer_to_clear).performClick();
        ((NumberPicker) timer.findViewById(R.id.timer_picker_to_hour)).setValue(18);
        // Each weekday button from Monday to Friday is clicked exactly once; a second click on any
        // of them would change the stored window.
        for (int day : new int[]{R.id.timer_mon_btn, R.id.timer_tue_btn, R.id.timer_wed_btn, R.id.timer_thur_btn, R.id.timer_fri_btn})
            timer.findViewById(day).performClick();
        timer.findViewById(R.id.timer_confirm_btn).performClick();
        // The timer screen closes once the window is confirmed, and only then is the stored rule
        // read back.
        waitFor(timer::isFinishing);
        // Pins the exact string the cloud keeps for this window and these days.
        assertEquals("BE08001200", new JSONObject(call("rule/view", "id", ruleId)).getString("effective_time"));

        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS); // the detail screen reloads its rule every 7 s
        TextView shown = detail.findViewById(R.id.activity_rule_time);
        // Only the end of the text is checked, so anything shown before the hours does not affect
        // the result.
        waitFor(() -> shown.getText().toString().endsWith("08:00 - 18:00"));
    }
}
