/*
 * Checks the login screen on Robolectric against a local cloud server that the class starts once
 * before its tests and stops after them. It checks that the app's launcher is LoginActivity2 with
 * its fields, that the seeded account logs in and leaves the expected keys in SPUtils'
 * preferences, and that a wrong password shows the failure toast and stores nothing.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hk.com.quavonex.netzhome.LaunchApp;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;
import hk.com.quavonex.netzhome.utils.SPUtils;

import static hk.com.quavonex.netzhome.TestHost.logIn;
import static hk.com.quavonex.netzhome.TestHost.started;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The login screen (a failed login reaches its onFail, which shows the message for the cloud's code), taken from
 *  the manifest's launcher, against the cloud stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivity2Test {

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    @Test
    public void launcherIsTheLoginScreenWithItsFields() throws Exception {
        Activity login = LaunchApp.startLauncher();
        assertTrue(login instanceof LoginActivity2);
        EditText username = login.findViewById(R.id.et_username);
        EditText password = login.findViewById(R.id.et_password);
        assertNotNull(username);
        assertNotNull(password);
        assertNotNull(login.findViewById(R.id.btn_login));
    }

    @Test
    public void seededUserLogsInAndReachesTheMenu() throws Exception {
        Activity login = logIn("demo@example.com", "demo1234");
        waitFor(() -> started(login, MenuActivity.class));
        // USERID and PW_SESSION must be written at login; PASSWORD reads back as "", the value
        // SPUtils gives for a missing key, so the password must not be saved.
        assertEquals("1001", SPUtils.getString(login, "USERID"));
        assertFalse(SPUtils.getString(login, "PW_SESSION").isEmpty());
        assertEquals("", SPUtils.getString(login, "PASSWORD"));
        // The login screen finishes itself once it has started the menu.
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheFailureMessage() throws Exception {
        Activity login = logIn("demo@example.com", "wrong-password");
        String expected = login.getString(R.string.login_fail);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // A failed login must leave USERID unset (read as "") and keep the screen open.
        assertTrue(SPUtils.getString(login, "USERID").isEmpty());
        assertFalse(login.isFinishing());
    }
}
