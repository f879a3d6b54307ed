package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;
import stub.cameracloud.CameraCloudServer;

import static hk.com.quavonex.netzhome.Fragment.CameraFragmentTest.openCameraTab;
import static hk.com.quavonex.netzhome.Fragment.CameraFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A camera's details, opened from its row in the camera tab: the remark changes on the camera cloud, the name on the app's cloud. */
@RunWith(RobolectricTestRunner.class)
public class CameraDetailActivityTest {

    @BeforeClass
    public static void startClouds() throws Exception {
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
        ListView list = openCameraTab("NZHCAM0000000008", "NZHCAM0000000009");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.camera_listitem_detail).performClick();
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(CameraDetailActivity.class, intent).setup().get();
        assertEquals("AC:00:00:00:00:08", ((TextView) detail.findViewById(R.id.tvMacAddress)).getText().toString());

        edit(detail, R.id.devStatus_ll, "By the porch");
        waitFor(() -> "By the porch".equals(CameraCloudServer.camera("NZHCAM0000000008").get("remark")));
        waitFor(() -> "By the porch".equals(((TextView) detail.findViewById(R.id.tvRemarks)).getText().toString()));

        edit(detail, R.id.devName_ll, "Porch camera");
        waitFor(() -> "Porch camera".equals(((TextView) detail.findViewById(R.id.tvDevName)).getText().toString()));
    }

    private static void edit(Activity detail, int row, String text) {
        detail.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.custom_rename_dialog_editText)).setText(text);
        dialog.findViewById(R.id.custom_rename_dialog_btn_yes).performClick();
    }
}
