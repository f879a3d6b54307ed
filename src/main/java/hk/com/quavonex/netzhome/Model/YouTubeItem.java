/*
 * Immutable row model for the video list. The constructor maps a null videoId to "", so getVideoId
 * is never null, while title is kept as given and may be null.
 */
package hk.com.quavonex.netzhome.Model;

/**
 * One row of the video list: viewType 0 is an item, 1 a header, 2 a separator (see
 * YouTubeListAdapter). A row plays its video only when videoId is non-empty and showArrow is set.
 */
public class YouTubeItem {
    private String videoId;
    private String title;
    /**
     * Not range-checked here; values outside 0–2 pass through unchanged.
     */
    private int viewType;
    private boolean showArrow;

    public YouTubeItem(String videoId, String title, int viewType, boolean showArrow) {
        this.videoId = videoId == null ? "" : videoId;
        this.title = title;
        this.viewType = viewType;
        this.showArrow = showArrow;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isShowArrow() {
        return showArrow;
    }
}
