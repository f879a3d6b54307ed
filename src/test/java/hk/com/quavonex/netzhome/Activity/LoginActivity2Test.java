package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import hk.com.quavonex.netzhome.LaunchApp;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.SPUtils;
import stub.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen (a failed login of any kind reaches its onFail, which shows the generic message), taken from the manifest's launcher, against the cloud stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivity2Test {

    @BeforeClass
    public static void startCloud() throws Exception {
        int port = CloudServer.start(0, "stubs/cloud/seed.json");
        System.setProperty("cloud.url", "http://127.0.0.1:" + port + "/");
        System.setProperty("camera.cloud.url", "http://127.0.0.1:" + port + "/");
    }

    @AfterClass
    public static void stopCloud() {
        CloudServer.stop();
        System.clearProperty("cloud.url");
        System.clearProperty("camera.cloud.url");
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
        assertEquals("1001", SPUtils.getString(login, "USERID"));
        assertFalse(SPUtils.getString(login, "PW_SESSION").isEmpty());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheFailureMessage() throws Exception {
        Activity login = logIn("demo@example.com", "wrong-password");
        String expected = login.getString(R.string.login_fail_internal_server);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SPUtils.getString(login, "USERID").isEmpty());
        assertFalse(login.isFinishing());
    }

    private static Activity logIn(String user, String password) throws Exception {
        Activity login = LaunchApp.startLauncher();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Whether the activity has started the given screen (the permission request may come first). */
    static boolean started(Activity from, Class<?> screen) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return true;
        }
        return false;
    }

    /** Runs the main looper until the condition holds: the cloud answers on OkHttp's thread and posts back. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
