/*
 * Opens CameraDetailActivity from the first camera row's detail button and edits two fields
 * through the edit helper, which works the shared rename dialog. The remark is checked both in
 * CameraCloudServer's record for the camera and on screen, while the name is checked on screen
 * only. Both cloud servers start before each test and stop once after the class.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;
import stub.cameracloud.CameraCloudServer;

import static hk.com.quavonex.netzhome.Fragment.CameraFragmentTest.tapFirstRow;
import static hk.com.quavonex.netzhome.Fragment.CameraFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;

/** A camera's details, opened from its row in the camera tab: the remark changes on the camera cloud, the name on the app's cloud. */
@RunWith(RobolectricTestRunner.class)
public class CameraDetailActivityTest {

    @Before
    public void startClouds() throws Exception {
        TestHost.startCloud();
        TestHost.startCameraCloud();
    }

    @AfterClass
    public static void stopClouds() {
        CameraCloudServer.stop();
        TestHost.stopCloud();
    }

    @Test
    public void remarkAndNameChange() throws Exception {
        Activity detail = Robolectric.buildActivity(CameraDetailActivity.class, tapFirstRow(R.id.camera_listitem_detail)).setup().get();
        // The MAC shown must belong to the camera opened from the first row, the same camera whose
        // remark is read back below.
        assertEquals("AC:00:00:00:00:08", ((TextView) detail.findViewById(R.id.tvMacAddress)).getText().toString());

        edit(detail, R.id.devStatus_ll, "By the porch");
        // Saving runs in the background, so the remark is polled first on the camera cloud and
        // then on the screen label.
        waitFor(() -> "By the porch".equals(CameraCloudServer.camera("NZHCAM0000000008").get("remark")));
        waitFor(() -> "By the porch".equals(((TextView) detail.findViewById(R.id.tvRemarks)).getText().toString()));

        edit(detail, R.id.devName_ll, "Porch camera");
        waitFor(() -> "Porch camera".equals(((TextView) detail.findViewById(R.id.tvDevName)).getText().toString()));
    }

    /**
     * Taps a row and then fills and confirms the newest dialog, so the row's click must show its
     * rename dialog at once, or an older dialog would be edited instead.
     */
    private static void edit(Activity detail, int row, String text) {
        detail.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.custom_rename_dialog_editText)).setText(text);
        dialog.findViewById(R.id.custom_rename_dialog_btn_yes).performClick();
    }
}
