/*
 * Leaves all geometry, touch and progress handling to ArcSlider and only sets the scale and the
 * track shader. In hue mode the track itself shows the colour, so the progress arc is off and only
 * the thumb marks the value. onPrepareDraw rebuilds the shader before each draw because the shader
 * depends on the ring centre.
 */
package UI.Layout_Tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Colour wheel slider. The ring is a full hue circle starting with red at 12 o'clock and running
 * clockwise through yellow, green, cyan, blue and magenta, so progress 0..1535 follows the same
 * six 256-step segments the callers' progressToRGB walks. RGBMode(false) draws a plain ring with
 * a progress arc instead.
 */
public class SeekArc extends ArcSlider {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    /**
     * The seven stops repeat red, so on the 360-degree sweep arcGradient places them a sixth of a
     * turn apart and the ring closes without a seam.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private OnSeekArcChangeListener listener;
    private boolean rgbMode = true;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // That is 1535, so progress 0 and 1535 are both red at 12 o'clock, and 256 lands at about
        // 60 degrees, the yellow stop.
        max = 256 * 6 - 1;
        drawProgressArc = false;
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
        listener = l;
    }

    /** True paints the hue ring (the default); false a plain grey ring with a progress arc. */
    public void RGBMode(boolean enabled) {
        rgbMode = enabled;
        drawProgressArc = !enabled;
        invalidate();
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
        // Clearing the shader in plain mode lets trackPaint's solid colour show.
        trackPaint.setShader(rgbMode ? arcGradient(HUES) : null);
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
