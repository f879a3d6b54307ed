/*
 * Narrows TimePicker to hour editing. setState always passes false for the minute flag, so drags
 * write only startHour or endHour, while the stored minutes, never changed here, still shape the
 * span drawn inside the ring. setOnSeekArcChangeListener wraps the caller's listener in a
 * TimePicker listener that forwards each callback with this picker as the source.
 */
package UI.Layout_Tools;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Clock-dial picker for a start and an end hour (12-hour form, whole hours): TimePicker with the
 * minutes left at 0. setState(true) edits the start hour and setState(false) the end hour; each
 * progress change (0..12, where 12 means 0) is written into that field. updateInformation redraws
 * the start-to-end span inside the ring.
 */
public class CameraTimePicker extends TimePicker {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(CameraTimePicker seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(CameraTimePicker seekArc);

        void onStopTrackingTouch(CameraTimePicker seekArc);
    }

    public CameraTimePicker(Context context) {
        this(context, null);
    }

    public CameraTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Hands TimePicker's calls on to l, naming this picker. */
    public void setOnSeekArcChangeListener(final OnSeekArcChangeListener l) {
        // A null listener clears TimePicker's listener instead of wrapping null, which would throw
        // on the first callback.
        setOnSeekArcChangeListener(l == null ? null : new TimePicker.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(TimePicker seekArc, int progress, boolean fromUser) {
                l.onProgressChanged(CameraTimePicker.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(TimePicker seekArc) {
                l.onStartTrackingTouch(CameraTimePicker.this);
            }

            @Override
            public void onStopTrackingTouch(TimePicker seekArc) {
                l.onStopTrackingTouch(CameraTimePicker.this);
            }
        });
    }

    /**
     * Only stores the hour and redraws the span. The thumb stays put until setState moves it, and
     * no listener is told.
     */
    public void setStartHour(int hour) {
        startHour = hour;
        invalidate();
    }

    public void setEndHour(int hour) {
        endHour = hour;
        invalidate();
    }

    /** True edits the start hour, false the end hour; the thumb moves to that hour silently. */
    public void setState(boolean isFrom) {
        setState(false, isFrom);
    }
}
