package hk.com.quavonex.netzhome.Untils;

import android.os.SystemClock;
import android.view.View;

/**
 * Limit repeat click can only be valid once within 600ms.
 * you can override this in your custom click listener to prevent repeated clicks quickly
 */
public abstract class OnSingleClickListener implements View.OnClickListener{
    //clicks within 600 milliseconds of the previous one are ignored.
    private static final long MIN_CLICK_INTERVAL = 600;
    /**
     * Starts at 0; uptimeMillis is monotonic and does not jump with wall-clock changes.
     */
    private long mLastClickTime;
    public abstract void onSingleClick(View view);

    @Override
    public final void onClick(View v) {
        long nowTime = SystemClock.uptimeMillis();
        long intervalTime = nowTime - mLastClickTime;
        // Recorded before the check, so ignored clicks also restart the 600 ms window.
        mLastClickTime = nowTime;
        if (intervalTime <= MIN_CLICK_INTERVAL){
            return;
        }

        onSingleClick(v);

    }

}
