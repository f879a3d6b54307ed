/*
 * Drives the add-room flow end to end through Robolectric activities, against the cloud that
 * TestHost starts once for the class. The single test opens the menu and switches to the rooms
 * tab. It then follows each started intent into the next screen with next(), and after every
 * background round trip it polls the UI with waitFor. The shared cloud carries state between
 * screens: the room made in AddRoomActivity must appear in the menu's list and in
 * RoomDetailActivity, and the device picked in AddDeviceToGroupActivity must show in that room's
 * sensor count and list.
 */
package hk.com.quavonex.netzhome.Activity;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;

import static hk.com.quavonex.netzhome.Activity.HomeSettingActivityTest.next;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A new room from the rooms tab: an empty name is refused, then the room is made with an icon and
 *  gets a device from the add-device screen. */
@RunWith(RobolectricTestRunner.class)
public class AddRoomActivityTest {

    /**
     * Starting the cloud once per class means the row counts below (one room before adding, two
     * after) assume the seeded data is untouched when the test begins.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    /**
     * Reads the text of a TextView found by id inside one list row; the cast throws if the id
     * belongs to another kind of view.
     */
    static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addARoomAndPutADeviceInIt() throws Exception {
        MenuActivity menu = MenuActivityTest.openMenu();
        menu.findViewById(R.id.menu_group_layout).performClick();
        // The rooms fragment is inflated only after the tab click and fills its list in the
        // background, so the wait checks that the view exists before counting the single seeded
        // room.
        waitFor(() -> menu.findViewById(R.id.fragment_room_recyclerView) != null
                && ((RecyclerView) menu.findViewById(R.id.fragment_room_recyclerView)).getChildCount() == 1);
        menu.findViewById(R.id.fragment_room_addBtn).performClick();

        // next() drains the menu's started intents until it finds one for AddRoomActivity, and the
        // add screen is built from that intent because Robolectric does not launch it.
        AddRoomActivity add = Robolectric.buildActivity(AddRoomActivity.class, next(menu, AddRoomActivity.class)).setup().get();
        EditText name = add.findViewById(R.id.add_room_edit_name);
        // An empty name must put the error message on the field and leave the screen open rather
        // than finishing it.
        name.setText("");
        add.findViewById(R.id.add_room_doneBtn).performClick();
        assertEquals(add.getString(R.string.room_addRoom_name_error_message), name.getError().toString());
        assertFalse(add.isFinishing());

        name.setText("Bathroom");
        add.findViewById(R.id.add_room_icon_imageView).performClick();
        // The icon picker fills its list asynchronously, so at least three rows must exist before
        // the third one (index 2) can be tapped.
        waitFor(() -> add.findViewById(R.id.bubble_select_icon_recyclerView) != null
                && ((RecyclerView) add.findViewById(R.id.bubble_select_icon_recyclerView)).getChildCount() > 2);
        ((RecyclerView) add.findViewById(R.id.bubble_select_icon_recyclerView)).getChildAt(2).performClick();
        add.findViewById(R.id.add_room_doneBtn).performClick();
        waitFor(add::isFinishing);

        // Advances the main looper by eight seconds so delayed posts, such as a refresh of the
        // rooms list after the add, run before the list is read.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        RecyclerView rooms = menu.findViewById(R.id.fragment_room_recyclerView);
        // Two rows means the seeded room plus the new one, and the new room is expected at the
        // top, at position 0.
        waitFor(() -> rooms.getChildCount() == 2);
        assertEquals("Bathroom", text(rooms.getChildAt(0), R.id.room_lisitem_title));
        rooms.getChildAt(0).performClick();

        RoomDetailActivity detail = Robolectric.buildActivity(RoomDetailActivity.class, next(menu, RoomDetailActivity.class)).setup().get();
        assertEquals("Bathroom", ((TextView) detail.findViewById(R.id.room_detail_title)).getText().toString());
        // Opening the sensor section shows a list expected to hold one row, and tapping that row
        // leads to the device picker.
        detail.findViewById(R.id.activity_room_detail_sensor_ll).performClick();
        RecyclerView sensors = detail.findViewById(R.id.room_detail_sensor_recyclerView);
        waitFor(() -> sensors.getChildCount() == 1);
        sensors.getChildAt(0).performClick();

        AddDeviceToGroupActivity pick = Robolectric.buildActivity(AddDeviceToGroupActivity.class, next(detail, AddDeviceToGroupActivity.class)).setup().get();
        RecyclerView free = pick.findViewById(R.id.add_device_to_group_recyclerView_sensor);
        waitFor(() -> free.getChildCount() > 0);
        // Every row titled Front door is clicked, so the device is selected wherever it sits among
        // the free sensors.
        for (int i = 0; i < free.getChildCount(); i++)
            if (text(free.getChildAt(i), R.id.add_device_to_group_title).equals("Front door")) free.getChildAt(i).performClick();
        pick.findViewById(R.id.add_device_to_group_AddBtn).performClick();
        waitFor(pick::isFinishing);

        TextView count = detail.findViewById(R.id.room_detail_sensor_num);
        // The count changes only after a reload, so each poll idles the looper by seven seconds;
        // the text must start with "1 " so that a count such as 10 does not match.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
            return count.getText().toString().startsWith("1 ");
        });
        assertEquals("Front door", text(sensors.getChildAt(0), R.id.room_detail_deviceList_title));
    }
}
