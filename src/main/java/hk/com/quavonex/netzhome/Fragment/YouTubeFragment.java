/*
 * Shows a full-size WebView that loads the embedded player page for the current video id. The id
 * may arrive before or after the view exists. setVideoId stores it and loads at once if a WebView
 * is present, and onCreateView loads whatever id was stored. The WebView is paused, resumed and
 * destroyed along with the fragment's lifecycle.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays one YouTube video in YouTube's embedded web player. YoutubeActivity puts it into
 * R.id.youtube_player_view through the framework fragment manager and switches the video with
 * setVideoId, which may be called before the fragment's view exists.
 */
public class YouTubeFragment extends Fragment {
    /** Path of the embedded player under the video host (setting youtube.url). */
    private static final String EMBED_PATH = "embed/%s?autoplay=1&playsinline=1&rel=0";

    /**
     * Exists only between onCreateView and onDestroyView, and is null outside that span.
     */
    private WebView webView;
    /**
     * Survives onDestroyView, so a re-created view loads the last id again.
     */
    private String videoId;

    public YouTubeFragment() {
    }

    public static YouTubeFragment newInstance() {
        return new YouTubeFragment();
    }

    /** Shows the video with this id; kept until the view is created when that has not happened yet. */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
        loadVideo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        // The embedded player page needs JavaScript. Autoplay without a tap depends on the gesture
        // requirement below being off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The embedded player needs a chrome client for HTML5 video and keeps its links inside.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        loadVideo();
        return webView;
    }

    private void loadVideo() {
        // A null or empty id is ignored and the current page stays.
        if (webView != null && videoId != null && !videoId.isEmpty()) {
            // The base must end in "/" because the path is appended directly, e.g. id "abc"
            // appends "embed/abc?autoplay=1&playsinline=1&rel=0".
            webView.loadUrl(System.getProperty("youtube.url", "https://www.youtube.com/") + String.format(EMBED_PATH, videoId));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            // The WebView is paused before the fragment, so the page's extra processing stops
            // while the fragment is not in front.
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // destroy releases the WebView's resources. Nulling the field makes later setVideoId
            // and lifecycle calls skip the dead view.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
