package hk.com.quavonex.netzhome.Activity;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;
import hk.com.quavonex.netzhome.utils.SPUtils;

import static hk.com.quavonex.netzhome.Fragment.ProfileFragmentTest.openProfile;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The profile detail screen: a new nickname is saved in the cloud and shown on the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDetailActivityTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    @Test
    public void changedNicknameIsSavedAndShown() throws Exception {
        MenuActivity menu = openProfile("demo@example.com", "demo1234");
        menu.findViewById(R.id.profile_changeProfile).performClick();
        ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("demo@example.com", ((TextView) detail.findViewById(R.id.profile_detail_email)).getText().toString());
        EditText name = detail.findViewById(R.id.profile_detail_name);
        detail.findViewById(R.id.profile_detail_editUsername).performClick();
        name.setText("Dana");
        detail.findViewById(R.id.profile_detail_editUsername).performClick();
        waitFor(() -> !name.isEnabled());
        assertEquals("Dana", SPUtils.getString(detail, "NICKNAME"));
        detail.finish();
        menu.getSupportFragmentManager().getFragments().get(0).onResume();
        assertEquals("Dana", ((TextView) menu.findViewById(R.id.profile_email)).getText().toString());
    }
}
