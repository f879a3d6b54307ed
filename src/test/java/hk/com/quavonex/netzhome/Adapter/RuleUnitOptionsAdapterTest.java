/*
 * Binds the first row of the rule-unit options adapter for a sound-level sensor and compares its
 * text with the sound-level condition string.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hk.com.quavonex.netzhome.Model.NexusDevice.SensorType;
import hk.com.quavonex.netzhome.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RuleUnitOptionsAdapterTest {

    /** A sound-level sensor's condition is worded as its own, not as the water-level sensor's. */
    @Test
    public void soundLevelSensorOffersTheSoundLevelCondition() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The click listener does nothing because only the row's wording is checked.
        RuleUnitOptionsAdapter adapter = new RuleUnitOptionsAdapter(activity, SensorType.SensorSoundLevel, (view, position) -> { });
        // A bare FrameLayout is enough as the parent to inflate the row; view type 0 is the only
        // type used here.
        RuleUnitOptionsAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        // Position 0 is the condition row whose text is compared.
        adapter.onBindViewHolder(row, 0);
        assertEquals(activity.getString(R.string.rule_unit_if_sound_level),
                ((TextView) row.itemView.findViewById(R.id.simple_option_listitem_textView1)).getText().toString());
    }
}
