package hk.com.quavonex.netzhome;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stub.cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the cloud stand-in on a free loopback port, logging in through the launcher, waiting. */
public final class TestHost {

    private TestHost() {
    }

    /** The stand-in's port: a free one at the first start, then the same for every test class of the run, since
     *  the app keeps its first Retrofit (and so its base URL) in a static for the life of the JVM. */
    private static int port;

    /** Starts the cloud stand-in afresh from its seed and points the app's cloud settings at it. */
    public static void startCloud() throws Exception {
        port = CloudServer.start(port, "stubs/cloud/seed.json");
        System.setProperty("cloud.url", "http://127.0.0.1:" + port + "/");
        System.setProperty("camera.cloud.url", "http://127.0.0.1:" + port + "/");
    }

    public static void stopCloud() {
        CloudServer.stop();
        System.clearProperty("cloud.url");
        System.clearProperty("camera.cloud.url");
    }

    /** Fills the launcher's login screen and presses the login button. */
    public static Activity logIn(String user, String password) throws Exception {
        Activity login = LaunchApp.startLauncher();
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Whether the activity has started the given screen (the permission request may come first). */
    public static boolean started(Activity from, Class<?> screen) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return true;
        }
        return false;
    }

    /** Runs the main looper until the condition holds: the cloud answers on OkHttp's thread and posts back. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
