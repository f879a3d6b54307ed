package hk.com.quavonex.netzhome.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

import hk.com.quavonex.netzhome.Activity.LoginActivity2;
import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;
import hk.com.quavonex.netzhome.utils.SPUtils;

import static hk.com.quavonex.netzhome.TestHost.started;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab: log in through the launcher, open the tab, use its rows. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
    }

    /** Logs in, starts the menu the login screen asked for and taps the profile tab. */
    public static MenuActivity openProfile(String user, String password) throws Exception {
        Activity login = TestHost.logIn(user, password);
        Intent[] menu = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MenuActivity.class.getName())) menu[0] = next;
            return menu[0] != null;
        });
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class, menu[0]).setup().get();
        activity.findViewById(R.id.menu_profile_layout).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void logoutClearsTheAccountAndReturnsToLogin() throws Exception {
        MenuActivity menu = openProfile("demo@example.com", "demo1234");
        waitFor(() -> "Demo".equals(((TextView) menu.findViewById(R.id.profile_email)).getText().toString()));
        menu.findViewById(R.id.profile_logout_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_delete_dialog_btn_yes).performClick();
        waitFor(() -> started(menu, LoginActivity2.class));
        assertTrue(SPUtils.getString(menu, "USERID").isEmpty());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void choosingALanguageSwitchesTheApp() throws Exception {
        MenuActivity menu = openProfile("demo@example.com", "demo1234");
        menu.findViewById(R.id.profile_language).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = menu.findViewById(R.id.bubble_bottom);
        assertEquals("Deutsch", ((TextView) list.getChildAt(2).findViewById(R.id.language_listitem_text)).getText().toString());
        list.performItemClick(list.getChildAt(2), 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(Locale.GERMAN, MenuActivity.getInstance().getCurrentLanguage());
        assertEquals("de", MenuActivity.getInstance().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
