/*
 * Static helpers for the Robolectric tests. They start and stop the local cloud servers and point
 * the app's URL properties at them, log in through the launcher's screen, test which screens an
 * activity started, and pump the main looper until an asynchronous condition holds.
 */
package hk.com.quavonex.netzhome;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.util.UtilParam;

import stub.cameracloud.CameraCloudServer;
import stub.cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the cloud stand-in on a free loopback port, logging in through the launcher, waiting. */
public final class TestHost {

    private TestHost() {
    }

    /** Port of the first cloud stand-in: the app keeps its Retrofit client (and base URL) for the whole run. */
    private static int port;

    /** Starts the cloud stand-in from its seed and points the app's cloud settings at it. */
    public static void startCloud() throws Exception {
        // port starts at 0, then holds what the last start returned, so every later test class
        // asks for that same port again.
        port = CloudServer.start(port, "stubs/cloud/seed.json");
        // Both URLs point at this one server until startCameraCloud overrides the camera one.
        System.setProperty("cloud.url", "http://127.0.0.1:" + port + "/");
        System.setProperty("camera.cloud.url", "http://127.0.0.1:" + port + "/");
    }

    public static void stopCloud() {
        CloudServer.stop();
        System.clearProperty("cloud.url");
        System.clearProperty("camera.cloud.url");
    }

    /** Starts the camera cloud stand-in and points the camera SDK at it (UtilParam reads the setting only when it loads).
     *  The SDK's stored session key is dropped, as on a fresh install: its SpUtil keeps the first test's application. */
    public static void startCameraCloud() throws Exception {
        UserInfoBean.getInstance().setKey("");
        System.setProperty("camera.cloud.url", "http://127.0.0.1:" + CameraCloudServer.start(0) + "/");
        // YW_prefix is built from TP_prefix, so this order matters; start(0) lets the camera
        // server bind a free port.
        UtilParam.TP_prefix = System.getProperty("camera.cloud.url");
        UtilParam.YW_prefix = UtilParam.TP_prefix + "app/";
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
        // Consumes intents up to and including the first match, so a second call does not see it
        // again; later intents stay queued.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return true;
        }
        return false;
    }

    /** Runs the main looper until the condition holds: the cloud answers on OkHttp's thread and posts back. The
     *  looper's clock moves on with the time waited, as on a phone, so the screens' refresh timers keep running. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The sleep gives the network thread time to answer; idling then runs what it posted
            // and moves the looper clock on by 20 ms.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }
}
