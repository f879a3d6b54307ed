/*
 * Checks the main menu reached by logging in as the seeded user, and that a stale password session
 * sends the user back to login. openMenu is the shared entry point that other test classes also
 * use. It logs in, waits for the login screen to record the MenuActivity intent and builds the
 * menu from that intent. One local cloud server serves the whole class, started before the first
 * test and stopped after the last.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import hk.com.quavonex.netzhome.Fragment.RoomFragment;
import hk.com.quavonex.netzhome.Fragment.SceneFragment;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;
import hk.com.quavonex.netzhome.utils.SPUtils;

import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu after logging in as the seeded user, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    /** Logs in through the launcher and starts the menu with the intent the login screen sent. */
    public static MenuActivity openMenu() throws Exception {
        Activity login = TestHost.logIn("demo@example.com", "demo1234");
        AtomicReference<Intent> menu = new AtomicReference<>();
        waitFor(() -> {
            // Each poll drains every recorded intent and keeps the last one aimed at MenuActivity.
            // Intents with no component, or for other screens, are consumed and dropped.
            for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; )
                if (next.getComponent() != null && next.getComponent().getClassName().equals(MenuActivity.class.getName())) menu.set(next);
            return menu.get() != null;
        });
        // Building from the recorded intent gives the menu exactly the extras the login screen
        // sent.
        return Robolectric.buildActivity(MenuActivity.class, menu.get()).setup().get();
    }

    @Test
    public void opensOnScenesWithTheReminderSwitchesToRoomsAndUpdatesThePushToken() throws Exception {
        MenuActivity menu = openMenu();
        // The menu opens on SceneFragment and immediately shows the remind_local_alert dialog,
        // read here as the latest dialog.
        assertTrue(menu.currentFrag instanceof SceneFragment);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.remind_local_alert), ((TextView) reminder.findViewById(R.id.custom_alert_dialog_msg)).getText().toString());
        reminder.findViewById(R.id.custom_alert_dialog_ok).performClick();
        // Confirming the reminder clears REMIND_LOCAL_ALERT, and a push TOKEN is stored. Both are
        // written after the click, so both are polled.
        waitFor(() -> !SPUtils.getBoolean(menu, "REMIND_LOCAL_ALERT"));
        waitFor(() -> !SPUtils.getString(menu, "TOKEN").isEmpty());

        // The group tab swaps currentFrag to RoomFragment. Its list is polled until the server's
        // single room is bound, then the home name and the room title are read.
        menu.findViewById(R.id.menu_group_layout).performClick();
        waitFor(() -> menu.currentFrag instanceof RoomFragment);
        waitFor(() -> menu.findViewById(R.id.fragment_room_recyclerView) != null
                && ((RecyclerView) menu.findViewById(R.id.fragment_room_recyclerView)).getChildCount() == 1);
        TextView home = menu.findViewById(R.id.fragment_room_homeText);
        RecyclerView rooms = menu.findViewById(R.id.fragment_room_recyclerView);
        assertEquals("Home", home.getText().toString());
        assertEquals("Living room", ((TextView) rooms.getChildAt(0).findViewById(R.id.room_lisitem_title)).getText().toString());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void aPasswordChangedElsewhereLogsOut() throws Exception {
        Activity login = TestHost.logIn("demo@example.com", "demo1234");
        // Takes the MenuActivity intent from the login screen without building the menu yet, which
        // leaves room to change the stored session first.
        Intent open = HomeSettingActivityTest.next(login, MenuActivity.class);
        // Overwrites the stored session before the menu starts. The menu then meets a session that
        // no longer matches, and the test expects it to finish, start LoginActivity2 and clear
        // USERID.
        SPUtils.putString(login, "PW_SESSION", "from-the-old-password");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, open).setup().get();
        waitFor(menu::isFinishing);
        assertTrue(TestHost.started(menu, LoginActivity2.class));
        assertTrue(SPUtils.getString(menu, "USERID").isEmpty());
    }
}
