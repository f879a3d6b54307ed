/*
 * Like SeekArc, supplies only a scale, an arc shape and a track shader, and forwards ArcSlider's
 * callbacks to its own listener type. The track gradient replaces the progress arc, so only the
 * thumb marks the value.
 */
package UI.Layout_Tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Colour-temperature slider. A 300-degree ring open at the bottom, shaded from warm amber at
 * progress 0 (lower left) to cool white at max (lower right). Progress runs 0..100; callers turn
 * it into a Kelvin value and display colour, reading getMax() for the scale.
 */
public class SeekArcWhite extends ArcSlider {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArcWhite seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArcWhite seekArc);

        void onStopTrackingTouch(SeekArcWhite seekArc);
    }

    /**
     * On the 300-degree sweep the four stops fall at 0, 100, 200 and 300 degrees from arcStart, so
     * the last colour sits exactly at max.
     */
    private static final int[] WARM_TO_COOL = {0xFFFF932C, 0xFFFFD1A3, 0xFFFFF1E0, 0xFFD6E6FF};

    private OnSeekArcChangeListener listener;

    public SeekArcWhite(Context context) {
        this(context, null);
    }

    public SeekArcWhite(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekArcWhite(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 100 steps over 300 degrees, so each step is 3 degrees of ring.
        max = 100;
        arcStart = 210f;
        arcSweep = 300f;
        drawProgressArc = false;
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
        listener = l;
    }

    public void setThumbImage(Drawable drawable) {
        thumb = drawable;
        invalidate();
    }

    public void setThumbVisible(boolean visible) {
        thumbVisible = visible;
        invalidate();
    }

    @Override
    protected void onPrepareDraw() {
        // Rebuilt on every draw because the gradient is centred on cx and cy, which
        // computeGeometry has just set.
        trackPaint.setShader(arcGradient(WARM_TO_COOL));
    }

    @Override
    protected void onProgressUpdated(boolean fromUser) {
        if (listener != null) listener.onProgressChanged(this, progress, fromUser);
    }

    @Override
    protected void onTrackingStarted() {
        if (listener != null) listener.onStartTrackingTouch(this);
    }

    @Override
    protected void onTrackingStopped() {
        if (listener != null) listener.onStopTrackingTouch(this);
    }
}
