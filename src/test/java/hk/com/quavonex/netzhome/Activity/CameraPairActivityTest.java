/*
 * Checks that CameraPairActivity recovers when the camera cloud is down as the screen opens.
 * Before each test the user logs in and DeviceManager's shared camera-init flag is cleared, so the
 * pair screen has to start its own camera login. The test opens the screen with the server
 * stopped, lets the first attempt fail, then restarts the server and waits for the flag to turn
 * true.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.TestHost;
import stub.cameracloud.CameraCloudServer;

import static hk.com.quavonex.netzhome.Fragment.CameraFragmentTest.waitFor;

/** The camera pair screen logs the camera SDK in to the camera cloud before it binds a camera by sound wave. */
@RunWith(RobolectricTestRunner.class)
public class CameraPairActivityTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopClouds() {
        CameraCloudServer.stop();
        TestHost.stopCloud();
    }

    /** Logged in to the app, the camera SDK not yet (as on a fresh start). */
    @Before
    public void logIn() throws Exception {
        Activity login = TestHost.logIn("demo@example.com", "demo1234");
        waitFor(() -> TestHost.started(login, MenuActivity.class));
        // Clearing the flag on the shared manager makes the pair screen treat the camera SDK as
        // not logged in.
        DeviceManager.getSharedManager(RuntimeEnvironment.getApplication()).setIsInitCamera(false);
    }

    /** A camera login that fails (camera cloud down) is retried five seconds later, and the retry's result is heard. */
    @Test
    public void failedCameraLoginIsRetried() throws Exception {
        CameraCloudServer.stop();
        startPairScreen();
        // One second of real time plus idling the main looper lets the first login attempt run
        // against the stopped server before the server comes back.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        TestHost.startCameraCloud();
        // The flag is polled until the retried login, made against the restarted server, sets it.
        waitFor(() -> DeviceManager.getSharedManager().isInitCamera());
    }

    private static Activity startPairScreen() {
        // The extras give the screen a product code and the Wi-Fi name and password to pair with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPairActivity.class)
                .putExtra("product_code", "30").putExtra("pairSSID", "HomeWiFi").putExtra("pairPW", "secret12");
        return Robolectric.buildActivity(CameraPairActivity.class, intent).setup().get();
    }
}
