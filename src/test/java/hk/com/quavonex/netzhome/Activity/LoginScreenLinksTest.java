/*
 * Covers the login screen's secondary controls: the remember-me button, the sign-up link and its
 * result, the forgotten-password screen and the resend-activation screen. Unlike
 * LoginActivity2Test, a fresh server and a fresh launcher activity are set up before every test
 * and the server is stopped after each, so tests share no server state. Robolectric only records
 * the screens a tap starts. open therefore reads the intent the login screen recorded and builds
 * the target activity from it.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hk.com.quavonex.netzhome.LaunchApp;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;

import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's extras: remember-me, sign-up, forgotten password, activation e-mail. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenLinksTest {
    /**
     * The launcher activity built before each test, so every test gets a new one.
     */
    private Activity login;

    @Before
    public void startCloud() throws Exception {
        TestHost.startCloud();
        login = LaunchApp.startLauncher();
        // Discards any intent the launcher recorded while starting. Later getNextStartedActivity
        // calls then see only intents from this test's taps.
        shadowOf(login).getNextStartedActivity();
    }

    @After
    public void stopCloud() {
        TestHost.stopCloud();
    }

    /**
     * Taps view on the login screen, then builds and fully sets up screen from the next recorded
     * intent. It assumes that intent is for screen; if another intent is queued first, the wrong
     * activity is built.
     */
    private <T extends Activity> T open(int view, Class<T> screen) {
        login.findViewById(view).performClick();
        return Robolectric.buildActivity(screen, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    public void rememberMeUnchecksOnTheFirstTap() {
        RadioButton remember = login.findViewById(R.id.radioButton_remember);
        // Remember-me starts checked and a single tap clears it, so here it toggles, unlike a
        // standard radio button.
        assertTrue(remember.isChecked());
        remember.performClick();
        assertFalse(remember.isChecked());
    }

    @Test
    public void signUpResultFillsTheUsername() {
        login.findViewById(R.id.textview_signUp).performClick();
        // Sign-up is started for a result, so its intent is read from the for-result queue rather
        // than through open.
        IntentForResult signUp = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertTrue(signUp.intent.getBooleanExtra("isSignUp", false));
        assertEquals(System.getProperty("cloud.url") + "site/register?appId=102&lang=en_US", signUp.intent.getStringExtra("url"));
        // Sending back RESULT_OK with a USERNAME extra plays the part of a finished sign-up, and
        // the login screen copies that name into its username field.
        shadowOf(login).receiveResult(signUp.intent, Activity.RESULT_OK, new Intent().putExtra("USERNAME", "new@example.com"));
        assertEquals("new@example.com", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
    }

    @Test
    public void resetNeedsAnEmailAndThenSendsIt() throws Exception {
        ResetPasswordActivity reset = open(R.id.forget_pass, ResetPasswordActivity.class);
        // With the e-mail field empty, the reset tap shows login_email_error instead of sending a
        // request.
        reset.findViewById(R.id.forgot_password_resetBtn).performClick();
        assertEquals(reset.getString(R.string.login_email_error), ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.tfResetEmail)).setText("demo@example.com");
        reset.findViewById(R.id.forgot_password_resetBtn).performClick();
        // With an address filled in, the screen finishes after the request completes, and only
        // then is the resetPassword_body toast checked.
        waitFor(reset::isFinishing);
        assertEquals(reset.getString(R.string.resetPassword_body), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activationEmailIsResent() throws Exception {
        ResendEmailActivity resend = open(R.id.login_resend_email, ResendEmailActivity.class);
        resend.findViewById(R.id.trouble_shoot_resend_btn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.custom_resend_dialog_editText)).setText("new@example.com");
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_resend_dialog_btn_yes).performClick();
        String sent = resend.getString(R.string.trouble_shoot_resend_success);
        // Success is visible only as the toast, which is polled because the request completes
        // after the click returns.
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
    }
}
