/*
 * Stands alone rather than extending ArcSlider, repeating its ring geometry and angle maths with a
 * fixed start and sweep. setProgress writes low or high directly. A touch instead picks a thumb on
 * ACTION_DOWN and stores it in activeThumb. Every later MOVE and the final UP then go through
 * drag, which clamps against the other thumb and reports fromUser true. Each draw recomputes the
 * geometry and rebuilds the gradient shader around the current centre.
 */
package UI.Layout_Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Range slider on a 300-degree ring open at the bottom, with a low thumb ("1") and a high thumb
 * ("2") on a 0..120 scale (the temperature screens store -40..80 ℃ with a +40 offset). The part
 * of the ring between the thumbs is shaded blue to yellow to red. A drag moves whichever thumb is
 * nearer the touch and cannot pass the other one; programmatic setProgress sets a thumb as given.
 * While disabled the range still shows but the thumbs are hidden and touches are ignored.
 */
public class DualSeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(DualSeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(DualSeekArc seekArc);

        void onStopTrackingTouch(DualSeekArc seekArc);
    }

    /**
     * Degrees clockwise from 12 o'clock. The ring starts at lower left and ends at 510, which is
     * 150, at lower right, leaving a 60-degree gap at the bottom.
     */
    private static final float ARC_START = 210f;
    private static final float ARC_SWEEP = 300f;
    private static final int[] RANGE_COLORS = {0xFF2AB2FF, 0xFFFCFF64, 0xFFFC545B};

    private final int max = 120;
    /**
     * Drags keep low at or below high. When high is not above low, onDraw draws no range.
     */
    private int low = 0, high = 120;
    private Drawable lowThumb, highThumb;
    private final Drawable defaultThumb = new ShapeDrawable(new OvalShape());
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float cx, cy, radius;
    private boolean touchInside = false;
    /**
     * 0 while no drag is in progress, 1 for the low thumb and 2 for the high one.
     */
    private int activeThumb = 0;
    private OnSeekArcChangeListener listener;

    public DualSeekArc(Context context) {
        this(context, null);
    }

    public DualSeekArc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DualSeekArc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(8 * density);
        trackPaint.setColor(0xFFE0E0E0);
        rangePaint.setStyle(Paint.Style.STROKE);
        rangePaint.setStrokeWidth(8 * density);
        ((ShapeDrawable) defaultThumb).getPaint().setColor(Color.WHITE);
        lowThumb = highThumb = defaultThumb;
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
        listener = l;
    }

    /** Sets thumb "1" (low) or "2" (high); the listener is told with fromUser false. */
    public void setProgress(int progress, String thumb) {
        // Any thumb label other than "2", including null, selects the low thumb.
        progress = Math.max(0, Math.min(max, progress));
        if ("2".equals(thumb)) high = progress;
        else low = progress;
        if (listener != null) listener.onProgressChanged(this, progress, false);
        invalidate();
    }

    /** 1 gives the low thumb's value, 2 the high one's. */
    public int getProgress(int thumb) {
        return thumb == 2 ? high : low;
    }

    /** Stroke of the shaded range between the thumbs, in pixels. */
    public void setProgressWidth(int width) {
        rangePaint.setStrokeWidth(width);
        invalidate();
    }

    /** Stroke of the background ring, in pixels. */
    public void setArcWidth(int width) {
        trackPaint.setStrokeWidth(width);
        invalidate();
    }

    /** True also accepts touches inside the ring, not only on it. */
    public void setTouchInSide(boolean inside) {
        touchInside = inside;
    }

    /** Thumb drawables are drawn around the thumb point, so bounds should be centred on 0,0. */
    public void setThumbImages(Drawable drawable, String thumb) {
        if ("2".equals(thumb)) highThumb = drawable;
        else lowThumb = drawable;
        invalidate();
    }

    private void computeGeometry() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        radius = Math.max(0f, Math.min(w, h) / 2f);
        cx = getPaddingLeft() + w / 2f;
        cy = getPaddingTop() + h / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    private float angleOf(int value) {
        // The float cast avoids integer division: value 60 gives 210 + 60 / 120 * 300 = 360, which
        // is 12 o'clock.
        return ARC_START + (float) value / max * ARC_SWEEP;
    }

    private int valueAt(float x, float y) {
        float a = (float) Math.toDegrees(Math.atan2(x - cx, cy - y));
        // Uses the same snapping as ArcSlider: a touch in the bottom gap goes to the nearer end, 0
        // or 120, and an exact bottom touch ties to 0.
        float rel = ((a - ARC_START) % 360f + 360f) % 360f;
        if (rel > ARC_SWEEP) rel = (rel - ARC_SWEEP < 360f - rel) ? ARC_SWEEP : 0f;
        return Math.round(rel / ARC_SWEEP * max);
    }

    private void drawThumb(Canvas canvas, Drawable d, int value) {
        if (d == null) return;
        if (d == defaultThumb) {
            // Only the default thumb is resized, to 0.6 of the track stroke on each side of the
            // centre; custom thumbs keep their bounds.
            int half = (int) (trackPaint.getStrokeWidth() * 0.6f);
            d.setBounds(-half, -half, half, half);
        }
        double a = Math.toRadians(angleOf(value));
        canvas.save();
        canvas.translate(cx + radius * (float) Math.sin(a), cy - radius * (float) Math.cos(a));
        d.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        computeGeometry();
        if (radius <= 0) return;
        canvas.drawArc(arcRect, ARC_START - 90f, ARC_SWEEP, false, trackPaint);
        // The stops spread over 300/360 of a turn at 0, 0.417 and 0.833, then are rotated to start
        // at ARC_START. The gradient spans the whole arc, so the range shows only the slice of
        // colours between the two thumb angles.
        float[] positions = new float[RANGE_COLORS.length];
        for (int i = 0; i < positions.length; i++)
            positions[i] = ARC_SWEEP / 360f * i / (positions.length - 1);
        SweepGradient gradient = new SweepGradient(cx, cy, RANGE_COLORS, positions);
        Matrix matrix = new Matrix();
        matrix.setRotate(ARC_START - 90f, cx, cy);
        gradient.setLocalMatrix(matrix);
        rangePaint.setShader(gradient);
        if (high > low)
            canvas.drawArc(arcRect, angleOf(low) - 90f, angleOf(high) - angleOf(low), false, rangePaint);
        if (isEnabled()) {
            drawThumb(canvas, lowThumb, low);
            drawThumb(canvas, highThumb, high);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        computeGeometry();
        // Computed once, before the switch, so every action uses the same snapped value.
        int value = valueAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Unlike ArcSlider, only the track stroke sets this cutoff; thumb size is not
                // counted.
                if (!touchInside && Math.hypot(event.getX() - cx, event.getY() - cy)
                        < radius - trackPaint.getStrokeWidth() * 1.5f) return false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                int dLow = Math.abs(value - low), dHigh = Math.abs(value - high);
                // Ties matter when the thumbs overlap. With low = high = 60, a touch at 50 takes
                // the low thumb and a touch at 70 the high one, so the thumbs can always be pulled
                // apart.
                activeThumb = (dLow < dHigh || (dLow == dHigh && value < low)) ? 1 : 2;
                setPressed(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                drag(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activeThumb != 0) drag(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activeThumb != 0) {
                    // CANCEL leaves the values from the last MOVE.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) drag(value);
                    activeThumb = 0;
                    setPressed(false);
                    if (listener != null) listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return true;
    }

    private void drag(int value) {
        int progress;
        // The active thumb stops at the other one. With high at 80, dragging the low thumb to 95
        // leaves low at 80, and the listener receives 80.
        if (activeThumb == 1) progress = low = Math.min(value, high);
        else progress = high = Math.max(value, low);
        if (listener != null) listener.onProgressChanged(this, progress, true);
        invalidate();
    }
}
