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
import org.robolectric.shadows.ShadowToast;

import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;
import stub.cameracloud.CameraCloudServer;

import static hk.com.quavonex.netzhome.Fragment.CameraFragmentTest.waitFor;
import static org.junit.Assert.assertTrue;

/** Binding a camera by sound wave: the pair screen plays the Wi-Fi details and polls the camera cloud until the camera is bound. */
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
        DeviceManager.getSharedManager(RuntimeEnvironment.getApplication()).setIsInitCamera(false);
    }

    @Test
    public void soundWaveBindsTheCameraInPairingMode() throws Exception {
        TestHost.startCameraCloud();
        Activity pair = startPairScreen();
        waitFor(() -> DeviceManager.getSharedManager().isInitCamera());
        pair.findViewById(R.id.camera_pair_page1_nextBtn).performClick();
        pair.findViewById(R.id.camera_pair_button).performClick();
        waitFor(pair::isFinishing);
        assertTrue(ShadowToast.showedToast(pair.getString(R.string.smartPair_sccess)));
        assertTrue(CameraCloudServer.cameras("demo@example.com_netzhome").contains("NZHCAM0000000010"));
    }

    /** A camera login that fails (camera cloud down) is retried five seconds later, and the retry's result is heard. */
    @Test
    public void failedCameraLoginIsRetried() throws Exception {
        CameraCloudServer.stop();
        startPairScreen();
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        TestHost.startCameraCloud();
        waitFor(() -> DeviceManager.getSharedManager().isInitCamera());
    }

    private static Activity startPairScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPairActivity.class)
                .putExtra("product_code", "30").putExtra("pairSSID", "HomeWiFi").putExtra("pairPW", "secret12");
        return Robolectric.buildActivity(CameraPairActivity.class, intent).setup().get();
    }
}
