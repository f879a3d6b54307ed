/*
 * Walks the home settings flow: from the rooms tab's home text, the last item of a bubble list
 * opens HomeSettingActivity, whose last row starts AddHomeActivity. The test adds a home, reorders
 * the list with the adapter's onItemMove while in edit mode, and checks that the order survives a
 * reload. It then reverses the move and deletes the new home, confirming that a fresh screen shows
 * only the seeded home. The next() helper here is shared with AddRoomActivityTest for following
 * started intents.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import hk.com.quavonex.netzhome.Adapter.HomeSettingListAdapter;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;

import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The homes, reached from the rooms tab's home list: add a home, drag it below the seeded one, then back up and delete it. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingActivityTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    /** The next screen the activity started, of the given class. */
    public static Intent next(Activity from, Class<?> screen) throws InterruptedException {
        // Drains every intent started since the previous call and keeps the last one that matches
        // the class; the others are dropped, so a later call cannot find them. Intents without a
        // component are skipped, and polling covers screens that are started asynchronously.
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found.set(i);
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * Reads the home name of a laid-out child row, so row counts visible views rather than adapter
     * positions.
     */
    static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.homeSetting_listitem_home_name)).getText().toString();
    }

    @Test
    public void addAHomeAndReorder() throws Exception {
        MenuActivity menu = MenuActivityTest.openMenu();
        menu.findViewById(R.id.menu_group_layout).performClick();
        waitFor(() -> menu.findViewById(R.id.fragment_room_homeText) != null
                && "Home".equals(((TextView) menu.findViewById(R.id.fragment_room_homeText)).getText().toString()));
        menu.findViewById(R.id.fragment_room_homeText).performClick();
        waitFor(() -> menu.findViewById(R.id.bubble_bottom) != null);
        ListView homes = menu.findViewById(R.id.bubble_bottom);
        // The last item in the home list opens home settings; the view passed is null and the id
        // is 0.
        homes.performItemClick(null, homes.getCount() - 1, 0);

        ActivityController<HomeSettingActivity> settings = Robolectric.buildActivity(HomeSettingActivity.class, next(menu, HomeSettingActivity.class)).setup();
        RecyclerView list = settings.get().findViewById(R.id.home_setting_recyclerView);
        // Two rows are expected: the seeded home and the last row, which starts the add screen.
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.homeSetting_listitem_itemView).performClick();

        AddHomeActivity add = Robolectric.buildActivity(AddHomeActivity.class, next(settings.get(), AddHomeActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.add_home_edit_name)).setText("Beach house");
        add.findViewById(R.id.add_home_doneBtn).performClick();
        waitFor(add::isFinishing);

        // Pausing and resuming makes the settings screen reload, after which the new home is
        // expected first among three rows.
        settings.pause().resume();
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Beach house", name(list, 0));
        settings.get().findViewById(R.id.home_setting_editBtn).performClick();
        ((HomeSettingListAdapter) list.getAdapter()).onItemMove(0, 1);
        settings.get().findViewById(R.id.home_setting_textBtn).performClick();

        // The arrow showing again on row 0 marks the end of edit mode, after which a new screen
        // built from the same intent must load the saved order with Home first.
        waitFor(() -> list.getChildAt(0).findViewById(R.id.home_setting_arrow).isShown());
        HomeSettingActivity again = Robolectric.buildActivity(HomeSettingActivity.class, settings.getIntent()).setup().get();
        RecyclerView reloaded = again.findViewById(R.id.home_setting_recyclerView);
        waitFor(() -> reloaded.getChildCount() == 3 && "Home".equals(name(reloaded, 0)));
        assertEquals("Beach house", name(reloaded, 1));

        // dragged back to the top, the row tapped is the home deleted
        again.findViewById(R.id.home_setting_editBtn).performClick();
        // A hidden arrow means edit mode is on again before the home is moved back to the top.
        waitFor(() -> !reloaded.getChildAt(0).findViewById(R.id.home_setting_arrow).isShown());
        ((HomeSettingListAdapter) reloaded.getAdapter()).onItemMove(1, 0);
        waitFor(() -> "Beach house".equals(name(reloaded, 0)));
        // Row 0 is now Beach house; confirming the dialog deletes it, and a fresh screen must also
        // load two rows with Home first.
        reloaded.getChildAt(0).findViewById(R.id.home_setting_listitem_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_delete_dialog_btn_yes).performClick();
        waitFor(() -> reloaded.getChildCount() == 2);
        RecyclerView afterDelete = Robolectric.buildActivity(HomeSettingActivity.class, settings.getIntent()).setup().get()
                .findViewById(R.id.home_setting_recyclerView);
        waitFor(() -> afterDelete.getChildCount() == 2);
        assertEquals("Home", name(afterDelete, 0));
    }
}
