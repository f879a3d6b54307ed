package hk.com.quavonex.netzhome.Activity;

import android.view.View;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;

import static hk.com.quavonex.netzhome.Fragment.ProfileFragmentTest.openProfile;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Alert mode from the profile tab: the cloud's mode is ticked, and tapping Mute sets it. */
@RunWith(RobolectricTestRunner.class)
public class ModeSettingActivityTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    private static boolean ticked(ListView list, int row) {
        ShadowLooper.idleMainLooper();
        return list.getChildAt(row).findViewById(R.id.alarm_mode_tick).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tappingMuteSetsTheModeOff() throws Exception {
        MenuActivity menu = openProfile("demo@example.com", "demo1234");
        menu.findViewById(R.id.profile_mode_setting).performClick();
        ModeSettingActivity mode = Robolectric.buildActivity(ModeSettingActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = mode.findViewById(R.id.mode_setting_dragSortListView);
        waitFor(() -> ticked(list, 0) && !ticked(list, 1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> ticked(list, 1) && !ticked(list, 0));
    }
}
