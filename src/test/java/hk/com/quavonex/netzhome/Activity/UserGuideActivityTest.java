package hk.com.quavonex.netzhome.Activity;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.TestHost;

import static hk.com.quavonex.netzhome.Fragment.ProfileFragmentTest.openProfile;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The user guide from the profile tab: a category opens its video in the embedded player. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        TestHost.startCloud();
        System.setProperty("youtube.url", System.getProperty("cloud.url"));
    }

    @AfterClass
    public static void stopCloud() {
        TestHost.stopCloud();
        System.clearProperty("youtube.url");
    }

    @Test
    public void lightGuidePlaysItsVideo() throws Exception {
        MenuActivity menu = openProfile("demo@example.com", "demo1234");
        menu.findViewById(R.id.profile_userGuide).performClick();
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        guide.findViewById(R.id.userGuide_light).performClick();
        YoutubeActivity video = Robolectric.buildActivity(YoutubeActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        WebView player = (WebView) ((ViewGroup) video.findViewById(R.id.youtube_player_view)).getChildAt(0);
        assertEquals(System.getProperty("cloud.url") + "embed/z-ipuTTwoZI?autoplay=1&playsinline=1&rel=0", shadowOf(player).getLastLoadedUrl());
    }
}
