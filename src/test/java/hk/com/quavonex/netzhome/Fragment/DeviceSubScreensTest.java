/*
 * Drives the device detail screen's tabs under Robolectric against a cloud that is started once
 * for the class, then checks what the views show and what the cloud stored. Each UI test opens a
 * device by id and finds a tab's root view with tab. It lays lists out with lay so their rows
 * exist, then clicks or touches views and polls with waitFor until asynchronous work lands. cloud
 * turns a RetrofitAPI call into a blocking read of its resData, which the tests use to seed server
 * state (a scene, a time zone) or read it back.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import hk.com.quavonex.netzhome.Activity.ChooseSceneActivity;
import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Network.PacketComposer;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;

import static hk.com.quavonex.netzhome.Activity.DeviceDetailActivityTest.open;
import static hk.com.quavonex.netzhome.Activity.DeviceDetailActivityTest.shownImage;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The device detail's sub-tabs (timers, temperature bounds, history, smart button) against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSubScreensTest {

    /**
     * Runs once before any test, so every test in the class talks to the same running cloud.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    /**
     * Runs once after the last test in the class.
     */
    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    /** The view of the detail screen's tab of the given type. */
    static View tab(DeviceDetailActivity detail, Class<?> type) {
        // Returns the view of the first fragment of the requested type that has one; fragments
        // whose view is null are skipped rather than returned.
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return f.getView();
        // Reached only when no fragment of that type has a view, failing the test with the type's
        // simple name.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lays a list out on a phone-sized area, so that it makes its rows. */
    static void lay(View list) {
        // RecyclerView creates its child rows only during layout, so without this exact 480 by 800
        // pass getChildAt(0) would have nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** The resData of a cloud call made with the app's own client. */
    public static JSONObject cloud(Consumer<RetrofitAPI.RetrofitCallback<String>> call) throws Exception {
        // Stays null until either callback fires, which is what waitFor polls on.
        AtomicReference<String> reply = new AtomicReference<>();
        call.accept(new RetrofitAPI.RetrofitCallback<String>() {
            public void onSuccess(String result) { reply.set(result); }
            // A failure becomes an empty resData, so the caller gets an empty object instead of
            // waiting forever; the failure code is dropped.
            public void onFail(String code) { reply.set("{\"resData\":{}}"); }
        });
        waitFor(() -> reply.get() != null);
        // optJSONObject yields null when the reply has no resData object.
        return new JSONObject(reply.get()).optJSONObject("resData");
    }

    @Test
    public void switchingOnASocketTimerStoresIt() throws Exception {
        DeviceDetailActivity detail = open("NZH0011A0000001");
        View timers = tab(detail, DeviceScheduler.class).findViewById(R.id.timer_listView);
        lay(timers);
        ImageView first = timers.findViewById(R.id.btnSwitch);
        // The first timer starts switched off, shown as a cross; the click must turn it into a
        // tick once the app's request completes.
        assertEquals(R.drawable.cross, shownImage(first));
        first.performClick();
        waitFor(() -> shownImage(first) == R.drawable.tick);
        // Reads the stored timers back from the cloud, so the check covers the server and not just
        // the icon.
        JSONObject sub = cloud(cb -> RetrofitAPI.viewDevice("NZH0011A0000001", cb)).getJSONObject("subDevicesFeverData");
        assertEquals("0080FFFFFFFF", sub.getJSONObject("00").getJSONArray("TIMERS").getString(0));
    }

    @Test
    public void draggingTheUpperBoundSetsTheAlert() throws Exception {
        DeviceDetailActivity detail = open("NZH0018A0000006");
        View temp = tab(detail, SetTempFragment.class);
        temp.findViewById(R.id.edit_Temp).performClick();
        View arc = temp.findViewById(R.id.temp_DualSeekArc);
        // Both events share down time t, and the up is stamped 50 ms later.
        long t = SystemClock.uptimeMillis();
        float x = arc.getWidth() / 2f; // straight up on the arc: the middle, 20 ℃
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 0, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 0, 0));
        // Checked right after the up event, before any waiting, so the label must update
        // synchronously.
        assertEquals("20 ℃", ((TextView) temp.findViewById(R.id.upper_bond)).getText().toString());
        waitFor(() -> {
            try {
                // cloud already blocks on each read, and the outer waitFor repeats the read until
                // the upper trigger reads 60.
                return "60".equals(cloud(cb -> RetrofitAPI.getDeviceTempertureBound("NZH0018A0000006", cb)).getString("F_INTERNAL_TRIGGER_ABOVE"));
            } catch (Exception e) {
                // A missing key or bad JSON fails the test at once instead of being retried.
                throw new AssertionError(e);
            }
        });
    }

    /** A packet whose marker byte is neither of the two (plain, encrypted) that the temperature tab hears is a packet
     *  error, as a bad checksum is. */
    @Test(expected = PacketComposer.PacketErrorException.class)
    public void aPacketWithAnUnknownMarkerIsAPacketError() throws Exception {
        // The array is all zeros and 25 bytes long; the test passes only if this call throws
        // PacketErrorException.
        PacketComposer.checkAndDecryptPacket(new byte[25]);
    }

    @Test
    public void historyListsTheDoorsOpenings() throws Exception {
        DeviceDetailActivity detail = open("NZH0006A0000004");
        RecyclerView list = tab(detail, DeviceHistory.class).findViewById(R.id.deviceHistory_recyclerView);
        // Waits for all nine entries to load before laying out, so row 0 is bound from loaded
        // data.
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        lay(list);
        // Row 0 is taken as the newest entry, and its status must be the close string.
        String newest = ((TextView) list.getChildAt(0).findViewById(R.id.history_listitem_status)).getText().toString();
        assertEquals(detail.getString(R.string.history_close), newest);
    }

    @Test
    public void aSceneIsBoundToTheSmartButtonsSingleClick() throws Exception {
        DeviceDetailActivity detail = open("NZH001AA0000009");
        // Created after the detail screen opened; the chooser, which is opened later, is what must
        // list it.
        cloud(cb -> RetrofitAPI.createScene("1", "Good night", cb));
        RecyclerView oneClick = tab(detail, SmartButtonFragment.class).findViewById(R.id.fragment_smart_button_one_click_list);
        lay(oneClick);
        oneClick.getChildAt(0).findViewById(R.id.scene_listitem_horizontal_itemView).performClick();
        // getNextStartedActivity hands back the intent the click started without launching it. Its
        // number extra must be 1, the single click.
        Intent choose = shadowOf(detail).getNextStartedActivity();
        assertEquals(1, choose.getIntExtra("number", 0));
        // Built from that intent so the chooser receives the same extras.
        ChooseSceneActivity chooser = Robolectric.buildActivity(ChooseSceneActivity.class, choose).setup().get();
        RecyclerView scenes = chooser.findViewById(R.id.choose_scene_recyclerView);
        waitFor(() -> scenes.getAdapter().getItemCount() == 2);
        lay(scenes);
        scenes.getChildAt(0).findViewById(R.id.scene_listitem_horizontal_itemView).performClick();
        // Picking a scene finishes the chooser.
        waitFor(chooser::isFinishing);
        detail.startRefresh();
        waitFor(() -> {
            // Laid out again on every poll so row 0 reflects the refreshed adapter.
            lay(oneClick);
            return "Good night".equals(((TextView) oneClick.getChildAt(0).findViewById(R.id.scene_listitem_horizontal_text)).getText().toString());
        });
    }

    @Test
    public void theTimerTabsClockKeepsTheDevicesHalfHourZone() throws Exception {
        DeviceDetailActivity detail = open("NZH0011A0000001");
        cloud(cb -> RetrofitAPI.setDeviceTimeZone("NZH0011A0000001", "5.5", cb));
        // The screen is closed and a fresh one opened so that the new zone is loaded.
        detail.finish();
        TextView clock = open("NZH0011A0000001").findViewById(R.id.dst_time);
        // Only minutes are compared, because a half-hour offset shifts them. For example, 10:07
        // UTC is 15:37 in GMT+05:30, while a whole-hour zone would still show 07.
        SimpleDateFormat minutes = new SimpleDateFormat("mm");
        minutes.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        waitFor(() -> {
            // Advances the main looper one second per poll so the clock's scheduled updates run.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // Characters 3 and 4 are read as the minutes of an HH:mm text, and the length check
            // guards that substring.
            return clock.getText().length() > 5 && clock.getText().subSequence(3, 5).toString().equals(minutes.format(new Date()));
        });
    }
}
