package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hk.com.quavonex.netzhome.LaunchApp;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;

import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** From the login screen: reset a forgotten password, resend the activation e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    private static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void resetNeedsAnEmailAndThenSendsIt() throws Exception {
        Activity login = LaunchApp.startLauncher();
        shadowOf(login).getNextStartedActivity();
        ResetPasswordActivity reset = open(login, R.id.forget_pass, ResetPasswordActivity.class);
        reset.findViewById(R.id.forgot_password_resetBtn).performClick();
        assertEquals(reset.getString(R.string.login_email_error), ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.tfResetEmail)).setText("demo@example.com");
        reset.findViewById(R.id.forgot_password_resetBtn).performClick();
        waitFor(reset::isFinishing);
        assertEquals(reset.getString(R.string.resetPassword_body), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activationEmailIsResent() throws Exception {
        Activity login = LaunchApp.startLauncher();
        shadowOf(login).getNextStartedActivity();
        ResendEmailActivity resend = open(login, R.id.login_resend_email, ResendEmailActivity.class);
        resend.findViewById(R.id.trouble_shoot_resend_btn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.custom_resend_dialog_editText)).setText("new@example.com");
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_resend_dialog_btn_yes).performClick();
        String sent = resend.getString(R.string.trouble_shoot_resend_success);
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
    }
}
