/*
 * Signs in with MenuActivityTest.openMenu and opens the rooms tab. It adds a room through
 * AddRoomActivity, moves it with the adapter's onItemMove in edit-order mode, and then deletes it
 * in delete mode. After each step it reads the titles of the visible RecyclerView rows, waiting
 * out the tab's refreshes with idleMainLooper. The cloud runs once for the whole class.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import hk.com.quavonex.netzhome.Activity.AddRoomActivity;
import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Activity.MenuActivityTest;
import hk.com.quavonex.netzhome.Adapter.RoomListAdapter;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;

import static hk.com.quavonex.netzhome.Activity.HomeSettingActivityTest.next;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;

/** The rooms tab: with a second room added, reorder the rooms from the settings sheet, then delete one. */
@RunWith(RobolectricTestRunner.class)
public class RoomFragmentTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    /**
     * row is a child index, so only rows currently laid out can be read. A missing row makes
     * getChildAt return null and the call fail.
     */
    static String title(RecyclerView rooms, int row) {
        return ((TextView) rooms.getChildAt(row).findViewById(R.id.room_lisitem_title)).getText().toString();
    }

    @Test
    public void reorderThenDeleteARoom() throws Exception {
        MenuActivity menu = MenuActivityTest.openMenu();
        menu.findViewById(R.id.menu_group_layout).performClick();
        // The wait requires the recycler to exist and to show exactly the one room the account
        // starts with.
        waitFor(() -> menu.findViewById(R.id.fragment_room_recyclerView) != null
                && ((RecyclerView) menu.findViewById(R.id.fragment_room_recyclerView)).getChildCount() == 1);
        RecyclerView rooms = menu.findViewById(R.id.fragment_room_recyclerView);
        menu.findViewById(R.id.fragment_room_addBtn).performClick();
        // next returns the intent the menu started for AddRoomActivity, and the screen is built
        // from that intent.
        AddRoomActivity add = Robolectric.buildActivity(AddRoomActivity.class, next(menu, AddRoomActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.add_room_edit_name)).setText("Garage");
        add.findViewById(R.id.add_room_doneBtn).performClick();
        waitFor(add::isFinishing);
        // Eight seconds of looper time lets the tab reload its rooms so the new one is bound. It
        // is expected as the first row.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        waitFor(() -> rooms.getChildCount() == 2);
        assertEquals("Garage", title(rooms, 0));

        menu.findViewById(R.id.fragment_room_settingBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_editOrder_ll).performClick();
        ((RoomListAdapter) rooms.getAdapter()).onItemMove(0, 1);
        menu.findViewById(R.id.fragment_room_textBtn).performClick();
        // The text button is hidden once edit mode ends, which marks the save as done.
        waitFor(() -> !menu.findViewById(R.id.fragment_room_textBtn).isShown());
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        // After the next reload the rows follow the saved order, with the original room first and
        // the new one second.
        waitFor(() -> "Living room".equals(title(rooms, 0)) && "Garage".equals(title(rooms, 1)));

        menu.findViewById(R.id.fragment_room_settingBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_deleteDevice_ll).performClick();
        // In delete mode, tapping row 1 selects the new room. The text button then asks for
        // confirmation before anything is deleted.
        rooms.getChildAt(1).performClick();
        menu.findViewById(R.id.fragment_room_textBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.custom_delete_dialog_btn_yes).performClick();
        waitFor(() -> rooms.getChildCount() == 1);
        assertEquals("Living room", title(rooms, 0));
    }
}
