/*
 * Drives AlarmSettingsActivity, opened through tapFirstRow from the first camera row's alarm
 * button. After each tap the test polls CameraCloudServer's record for SID until the changed field
 * holds the expected value. Each change is followed by waitForAnswer so the next tap is not made
 * while the previous request is still pending. The alarm-time step runs through RuleTimerActivity,
 * built from the intent the screen started, and its confirm must both reach the cloud and return
 * the hour in its result intent.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.NumberPicker;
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
import static org.robolectric.Shadows.shadowOf;

/** A camera's alarm settings, opened from its row in the camera tab, change the camera on the camera cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsActivityTest {

    /**
     * Serial of the camera whose fields are read back from CameraCloudServer; the first row that
     * tapFirstRow opens is expected to be this camera.
     */
    static final String SID = "NZHCAM0000000008";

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
    public void alarmSettingsAndNotificationModeReachTheClouds() throws Exception {
        Activity alarm = Robolectric.buildActivity(AlarmSettingsActivity.class, tapFirstRow(R.id.camera_listitem_alarm)).setup().get();
        alarm.findViewById(R.id.alarm_ll).performClick();
        // Cloud fields are compared with string values such as "1" and "3", so a record holding a
        // number would never match.
        waitFor(() -> "1".equals(CameraCloudServer.camera(SID).get("alarmStatus")));
        waitForAnswer();
        alarm.findViewById(R.id.camera_sensitivty_high).performClick();
        waitFor(() -> "3".equals(CameraCloudServer.camera(SID).get("alarmGrade")));
        waitFor(() -> alarm.getString(R.string.camera_alarm_setting_sensitivity_high)
                .equals(((TextView) alarm.findViewById(R.id.alarm_sensitivity_status_txt)).getText().toString()));
        waitForAnswer();
        alarm.findViewById(R.id.alarmSound_ll).performClick();
        waitFor(() -> "0".equals(CameraCloudServer.camera(SID).get("alarmSoundStatus")));
        waitForAnswer();

        alarm.findViewById(R.id.alarmTime_ll).performClick();
        // The time row starts RuleTimerActivity, which Robolectric only records, so the test
        // builds the timer from the next started intent.
        Intent hours = shadowOf(alarm).getNextStartedActivity();
        Activity timer = Robolectric.buildActivity(RuleTimerActivity.class, hours).setup().get();
        ((NumberPicker) timer.findViewById(R.id.timer_picker_start_hour)).setValue(8);
        timer.findViewById(R.id.timer_confirm_btn).performClick();
        waitFor(timer::isFinishing);
        assertEquals("8", CameraCloudServer.camera(SID).get("alarmStartTime"));
        assertEquals(8, shadowOf(timer).getResultIntent().getIntExtra("start_time", -1));

        alarm.findViewById(R.id.camera_mode_chime).performClick();
        TextView mode = alarm.findViewById(R.id.camera_alarm_setting_notification_mode_text);
        waitFor(() -> alarm.getString(R.string.bubble_chime).equals(mode.getText().toString()));
    }

    /** The screen shows a progress dialog until the camera SDK has the answer; a user can tap again only then. */
    private static void waitForAnswer() throws InterruptedException {
        // Depends on the preceding tap having shown a dialog; getLatestDialog returns the most
        // recent one, and the wait ends when it closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
