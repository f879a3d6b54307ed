package hk.com.quavonex.netzhome.Activity;

import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;

import static hk.com.quavonex.netzhome.Fragment.ProfileFragmentTest.openProfile;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Change the password from the profile (app 200 opens ResetPasswordActivity2 there). */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivity2Test {

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
        Common.AppID = "102";
    }

    @Test
    public void passwordIsChanged() throws Exception {
        MenuActivity menu = openProfile("demo@example.com", "demo1234");
        Common.AppID = "200";
        menu.findViewById(R.id.profile_changeProfile).performClick();
        ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.profile_detail_resetPass).performClick();
        ResetPasswordActivity2 change = Robolectric.buildActivity(ResetPasswordActivity2.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.tfCurrentPassword)).setText("demo1234");
        ((EditText) change.findViewById(R.id.tfNewPassword)).setText("secret99");
        ((EditText) change.findViewById(R.id.tfNewPassword2)).setText("secret99");
        change.findViewById(R.id.btnChangePassword).performClick();
        waitFor(change::isFinishing);
        assertEquals(change.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
    }
}
