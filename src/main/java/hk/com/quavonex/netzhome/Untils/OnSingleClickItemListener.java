package hk.com.quavonex.netzhome.Untils;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * Limit repeat click can only be valid once within 600ms.
 * you can override this in your custom item click listener to prevent repeated clicks quickly
 */
public abstract class OnSingleClickItemListener implements AdapterView.OnItemClickListener {
    //clicks within 600 milliseconds of the previous one are ignored.
    private static final long MIN_CLICK_INTERVAL = 600;
    /**
     * Starts at 0, so the first click after boot is accepted once uptime exceeds 600 ms.
     */
    private long mLastClickTime;
    public abstract void onSingleClick(View view, int position);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long nowTime = SystemClock.uptimeMillis();
        long intervalTime = nowTime - mLastClickTime;
        // Updated even for ignored clicks, so steady tapping faster than 600 ms apart keeps every
        // tap after the first ignored.
        mLastClickTime = nowTime;
        // Exactly 600 ms apart still counts as a repeat; 601 ms passes.
        if (intervalTime <= MIN_CLICK_INTERVAL){
            return;
        }

        onSingleClick(view, position);

    }
}
