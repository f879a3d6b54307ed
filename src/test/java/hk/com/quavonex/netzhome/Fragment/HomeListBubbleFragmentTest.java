/*
 * Signs in through MenuActivityTest.openMenu, then shuts the cloud server so no home data can
 * arrive, and opens the home picker from the rooms tab. It checks that the picker's single row is
 * the home settings entry. The cloud is started and stopped once for the whole class.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Activity.MenuActivityTest;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;
import stub.cloud.CloudServer;

import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;

/** The home list opened before any home has loaded (the cloud stops answering after login): it holds
 *  only the home settings row. */
@RunWith(RobolectricTestRunner.class)
public class HomeListBubbleFragmentTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    @Test
    public void homeListBeforeHomesLoadOffersOnlyHomeSettings() throws Exception {
        MenuActivity menu = MenuActivityTest.openMenu();
        // The server goes down only after openMenu returns, so sign-in succeeds but the picker can
        // never receive a home.
        CloudServer.stop();
        menu.findViewById(R.id.menu_group_layout).performClick();
        waitFor(() -> menu.findViewById(R.id.fragment_room_homeText) != null);
        menu.findViewById(R.id.fragment_room_homeText).performClick();
        waitFor(() -> menu.findViewById(R.id.bubble_bottom) != null);
        ListView homes = menu.findViewById(R.id.bubble_bottom);
        // Waiting for exactly one child makes the test fail if any home row is added alongside the
        // settings row.
        waitFor(() -> homes.getChildCount() == 1);
        assertEquals(menu.getString(R.string.homelist_homeSetting),
                ((TextView) homes.getChildAt(0).findViewById(R.id.home_list_item_text)).getText().toString());
    }
}
