/*
 * Each test signs in through TestHost, follows the intent the login screen starts for
 * MenuActivity, taps the profile tab and then drives one row's screen. Results are checked in the
 * views, in SPUtils preferences, in toasts, or by calling the cloud over HTTP. The cloud starts in
 * @Before and stops in @After, so every test gets a freshly started server. youtube.url is pointed
 * at the cloud URL so the video screen loads from that server. Common.AppID is reset after every
 * test because one test changes it.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import hk.com.quavonex.netzhome.Activity.*;
import hk.com.quavonex.netzhome.LaunchApp;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;
import hk.com.quavonex.netzhome.utils.SPUtils;

import static hk.com.quavonex.netzhome.TestHost.started;
import static hk.com.quavonex.netzhome.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab and the screens its rows open: log in through the launcher, open the tab, use it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    /**
     * Set by openProfile. The tests and their waitFor conditions read the menu through it.
     */
    private MenuActivity menu;

    @Before
    public void startCloud() throws Exception {
        TestHost.startCloud();
        System.setProperty("youtube.url", System.getProperty("cloud.url"));
    }

    @After
    public void stopCloud() {
        TestHost.stopCloud();
        System.clearProperty("youtube.url");
        Common.AppID = "102";
    }

    /** Logs in, starts the menu the login screen asked for and taps the profile tab. */
    private MenuActivity openProfile(String user, String password) throws Exception {
        Activity login = TestHost.logIn(user, password);
        // A one-element array lets the waitFor lambda store the intent it finds, since captured
        // locals must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns. Intents for other screens are
        // therefore dropped while polling, until the MenuActivity intent comes up.
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(MenuActivity.class.getName()));
        menu = Robolectric.buildActivity(MenuActivity.class, next[0]).setup().get();
        menu.findViewById(R.id.menu_profile_layout).performClick();
        // Running the queued main-thread work attaches the profile fragment, so its views can be
        // found right after this returns.
        ShadowLooper.idleMainLooper();
        return menu;
    }

    /** Taps the view and builds the screen that the activity started. */
    private static <T extends Activity> T open(Activity from, int view, Class<T> screen) {
        // The tap must start exactly one activity and leave no older intent queued, because the
        // oldest queued intent is the one built.
        from.findViewById(view).performClick();
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String text(View v, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if no
        // view has that id.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searching from the decor view also finds views that belong to the activity's fragments.
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void logoutClearsTheAccountAndTheLoginScreenRemembersTheEmail() throws Exception {
        openProfile("demo@example.com", "demo1234"); // "Remember me" is checked on a fresh install
        // The profile_email view shows the account's name rather than its email.
        waitFor(() -> "Demo".equals(text(menu, R.id.profile_email)));
        menu.findViewById(R.id.profile_logout_text).performClick();
        // The latest dialog is the logout confirmation, and its yes button starts the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_delete_dialog_btn_yes).performClick();
        waitFor(() -> started(menu, LoginActivity2.class));
        // Logout leaves USERID as an empty string in the preferences.
        assertTrue(SPUtils.getString(menu, "USERID").isEmpty());
        assertTrue(menu.isFinishing());
        // A newly started launcher fills the username field with the remembered email, which shows
        // that logout kept it.
        assertEquals("demo@example.com", text(LaunchApp.startLauncher(), R.id.et_username));
    }

    @Test
    public void termsRowLoadsThePage() throws Exception {
        openProfile("demo@example.com", "demo1234");
        WebView web = open(menu, R.id.profile_terms, WebViewActivity.class).findViewById(R.id.webview_webView);
        // Opening a real connection to the loaded URL proves the page is actually served, not
        // merely requested.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        assertTrue(page.getContentType().startsWith("text/html"));
    }

    @Test
    public void choosingALanguageSwitchesTheApp() throws Exception {
        openProfile("demo@example.com", "demo1234");
        menu.findViewById(R.id.profile_language).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = menu.findViewById(R.id.bubble_bottom);
        // Row 2 of the language list is German. The divider is expected to be visible under row 2
        // and hidden under row 3.
        assertEquals("Deutsch", text(list.getChildAt(2), R.id.language_listitem_text));
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.bubble_listitem_cell_bottomLine).getVisibility());
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.bubble_listitem_cell_bottomLine).getVisibility());
        // Position 2 and id 2 are both passed so the list's item click listener sees the German
        // row.
        list.performItemClick(list.getChildAt(2), 2, 2);
        ShadowLooper.idleMainLooper();
        // The checks go through getInstance() rather than the held menu, so they apply to
        // whichever MenuActivity is current after the switch.
        assertEquals(Locale.GERMAN, MenuActivity.getInstance().getCurrentLanguage());
        assertEquals("de", MenuActivity.getInstance().getResources().getConfiguration().getLocales().get(0).getLanguage());
        ViewGroup row = MenuActivity.getInstance().findViewById(R.id.profile_language);
        assertEquals("Sprache", ((TextView) row.getChildAt(0)).getText().toString());
    }

    /**
     * Runs pending main-thread work before every read, so each waitFor poll sees rows rebound with
     * the latest mode.
     */
    private static boolean ticked(ListView list, int row) {
        ShadowLooper.idleMainLooper();
        return list.getChildAt(row).findViewById(R.id.alarm_mode_tick).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tappingMuteSetsTheAlertModeOff() throws Exception {
        openProfile("demo@example.com", "demo1234");
        ListView list = open(menu, R.id.profile_mode_setting, ModeSettingActivity.class).findViewById(R.id.mode_setting_dragSortListView);
        // the screen's progress dialog holds taps until the cloud has told the current mode
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && ticked(list, 0) && !ticked(list, 1));
        // Row 1 is the mute mode. Tapping it should move the tick there from row 0.
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor(() -> ticked(list, 1) && !ticked(list, 0));
    }

    @Test
    public void changedNicknameIsSavedAndShown() throws Exception {
        openProfile("demo@example.com", "demo1234");
        ProfileDetailActivity detail = open(menu, R.id.profile_changeProfile, ProfileDetailActivity.class);
        assertEquals("demo@example.com", text(detail, R.id.profile_detail_email));
        EditText name = detail.findViewById(R.id.profile_detail_name);
        // The first tap on the edit button enables the name field. The second tap saves it, and
        // the field is disabled again once the save is done.
        detail.findViewById(R.id.profile_detail_editUsername).performClick();
        name.setText("Dana");
        detail.findViewById(R.id.profile_detail_editUsername).performClick();
        waitFor(() -> !name.isEnabled());
        assertEquals("Dana", SPUtils.getString(detail, "NICKNAME"));
        // The first fragment is the profile fragment. Calling its onResume makes it reread the
        // nickname without leaving the screen.
        menu.getSupportFragmentManager().getFragments().get(0).onResume();
        assertEquals("Dana", text(menu, R.id.profile_email));
    }

    @Test
    public void pickedAvatarIsCroppedUploadedAndCached() throws Exception {
        openProfile("demo@example.com", "demo1234");
        ProfileDetailActivity detail = open(menu, R.id.profile_changeProfile, ProfileDetailActivity.class);
        // A blank 400x300 PNG in the cache directory serves as the image the user picks.
        File picked = new File(detail.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        detail.findViewById(R.id.profile_detail_pic).performClick();
        // Answers the picker intent with the file's Uri, as if the user chose that image.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop screen is built from the intent the detail screen started after the pick. Only
        // create() is run, and its result intent is then handed back.
        Activity crop = Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, shadowOf(detail).getNextStartedActivity()).create().get();
        shadowOf(detail).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // CACHE_PATH is a private static field, so it is read through reflection, with get(null)
        // because it is static.
        Field cachePath = ProfileFragment.class.getDeclaredField("CACHE_PATH");
        cachePath.setAccessible(true);
        File cached = new File(cachePath.get(null) + "pic_user_1001.png_v_1");
        // Every poll resumes the profile fragment again, giving it repeated chances to fetch the
        // uploaded picture into the cache file.
        waitFor(() -> {
            menu.getSupportFragmentManager().getFragments().get(0).onResume();
            return cached.exists();
        });
    }

    @Test
    public void sharedDeviceIsCountedAndAccepted() throws Exception {
        // The share is posted straight to the cloud as user 1001, before the receiving account
        // signs in.
        HttpURLConnection share = (HttpURLConnection) new URL(System.getProperty("cloud.url")
                + "smart/share/shareDevice?userId=1001&email=friend@example.com&deviceId=NZH0011A0000001").openConnection();
        share.setRequestMethod("POST");
        assertEquals(200, share.getResponseCode());
        openProfile("friend@example.com", "friend1234");
        // Seven seconds of main-looper time lets the menu's scheduled refresh run and fetch the
        // received-share count.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        waitFor(() -> "1".equals(text(menu, R.id.profile_received_count)));
        ListView list = open(menu, R.id.profile_received_device, SharedDeviceActivity.class).findViewById(R.id.received_devices_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("NZH0011A0000001", text(list.getChildAt(0), R.id.received_devices_id));
        list.getChildAt(0).findViewById(R.id.received_devices_accept).performClick();
        // Adapter count is checked instead of child count, because accepting should remove the
        // share from the adapter's data.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void lightGuidePlaysItsVideo() throws Exception {
        openProfile("demo@example.com", "demo1234");
        UserGuideActivity guide = open(menu, R.id.profile_userGuide, UserGuideActivity.class);
        YoutubeActivity video = open(guide, R.id.userGuide_light, YoutubeActivity.class);
        WebView player = (WebView) ((ViewGroup) video.findViewById(R.id.youtube_player_view)).getChildAt(0);
        // The expected address starts with cloud.url because startCloud copied it into
        // youtube.url.
        assertEquals(System.getProperty("cloud.url") + "embed/z-ipuTTwoZI?autoplay=1&playsinline=1&rel=0", shadowOf(player).getLastLoadedUrl());
    }

    @Test
    public void passwordIsChangedFromTheProfile() throws Exception {
        openProfile("demo@example.com", "demo1234");
        // AppID is set to 200 before the profile screens open, and stopCloud puts 102 back after
        // the test.
        Common.AppID = "200";
        ProfileDetailActivity detail = open(menu, R.id.profile_changeProfile, ProfileDetailActivity.class);
        ResetPasswordActivity2 change = open(detail, R.id.profile_detail_resetPass, ResetPasswordActivity2.class);
        ((EditText) change.findViewById(R.id.tfCurrentPassword)).setText("demo1234");
        ((EditText) change.findViewById(R.id.tfNewPassword)).setText("secret99");
        ((EditText) change.findViewById(R.id.tfNewPassword2)).setText("secret99");
        change.findViewById(R.id.btnChangePassword).performClick();
        // The change screen finishes after a successful change, and only then is its toast text
        // compared.
        waitFor(change::isFinishing);
        assertEquals(change.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
    }
}
