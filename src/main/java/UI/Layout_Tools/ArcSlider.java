/*
 * Subclasses supply only the three tracking callbacks and, optionally, the onPrepareDraw and
 * drawDecorations hooks. ArcSlider owns the geometry, drawing and touch handling. Every draw and
 * every touch first recomputes cx, cy and radius from the current size and padding, so those
 * fields are valid only after computeGeometry runs. Every progress change, whether from
 * setProgress or a touch, goes through updateProgress, which clamps the value, calls
 * onProgressUpdated and then invalidates. A drag runs onTrackingStarted on ACTION_DOWN, updates on
 * each MOVE and on UP, and finishes with onTrackingStopped.
 */
package UI.Layout_Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shared base of the single-thumb circular sliders (SeekArc, SeekArcWhite, TimePicker,
 * CameraTimePicker). Draws a ring track on a Canvas, puts the thumb drawable at the progress angle
 * and turns touches on the ring into progress. Angles are degrees clockwise from 12 o'clock:
 * progress 0 sits at arcStart and max at arcStart + arcSweep. The ring is centred in the padded
 * area, with its stroke centred on the radius, so callers pad by about twice the arc width.
 * Thumb drawables are drawn around the thumb point, so their bounds are expected centred on the
 * origin, e.g. (-35, -35, 35, 35).
 */
public abstract class ArcSlider extends View {
    /**
     * The progress scale. Subclasses overwrite it in their constructors and may change it later;
     * updateProgress clamps progress to it.
     */
    protected int max = 100;
    protected int progress = 0;
    /**
     * Start angle and length of the arc in degrees. With arcStart 210 and arcSweep 300, the ring
     * runs from lower left over the top to lower right, ending at 510, which is 150.
     */
    protected float arcStart = 0f;
    protected float arcSweep = 360f;
    protected boolean thumbVisible = true;
    /** False ignores touches well inside the ring, so views placed in the centre stay usable. */
    protected boolean touchInside = false;
    /**
     * When false, only the track and thumb are drawn; subclasses turn it off when the track itself
     * carries a colour gradient.
     */
    protected boolean drawProgressArc = true;
    protected Drawable thumb;
    protected final Drawable defaultThumb = new ShapeDrawable(new OvalShape());
    protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF arcRect = new RectF();
    protected float cx, cy, radius;
    /**
     * Set from an accepted ACTION_DOWN until UP or CANCEL; MOVE events change nothing while it is
     * false.
     */
    private boolean tracking = false;

    public ArcSlider(Context context) {
        this(context, null);
    }

    public ArcSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(8 * density);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8 * density);
        progressPaint.setColor(Color.GRAY);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(14 * density);
        ((ShapeDrawable) defaultThumb).getPaint().setColor(Color.WHITE);
        thumb = defaultThumb;
    }

    /** Sets the stroke of both the track and the progress ring, in pixels. */
    public void setArcWidth(int width) {
        trackPaint.setStrokeWidth(width);
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Moves the thumb; the listener is told with fromUser false. */
    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    public int getMax() {
        return max;
    }

    /**
     * Clamps the value, so -5 becomes 0 and 130 becomes 100 when max is 100, and stores it before
     * the callback runs, so the callback can read the new progress.
     */
    protected void updateProgress(int value, boolean fromUser) {
        progress = Math.max(0, Math.min(max, value));
        onProgressUpdated(fromUser);
        invalidate();
    }

    protected abstract void onProgressUpdated(boolean fromUser);

    protected abstract void onTrackingStarted();

    protected abstract void onTrackingStopped();

    /** Subclasses set shaders here; the ring centre is known by then. */
    protected void onPrepareDraw() {
    }

    /** Drawn over the track and progress ring, below the thumb. */
    protected void drawDecorations(Canvas canvas) {
    }

    protected void computeGeometry() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The ring fits the smaller padded side: a 300 x 400 view with 20 px padding gives w 260,
        // h 360 and radius 130. Math.max keeps the radius from going negative when the padding
        // exceeds the size, and onDraw then draws nothing.
        radius = Math.max(0f, Math.min(w, h) / 2f);
        cx = getPaddingLeft() + w / 2f;
        cy = getPaddingTop() + h / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    /** Angle from 12 o'clock, clockwise, of a value on the 0..max scale. */
    protected float angleOf(float value) {
        // Example with arcStart 210, arcSweep 300 and max 100: value 50 gives 210 + 150 = 360,
        // straight up. A zero max maps every value to arcStart instead of dividing by zero.
        return arcStart + (max == 0 ? 0 : value / max * arcSweep);
    }

    protected float pointX(float angle, float r) {
        // Sine for x and a subtracted cosine for y turn a clockwise angle from 12 o'clock into
        // screen coordinates, where y grows downward. Angle 90 gives (cx + r, cy) and angle 180
        // gives (cx, cy + r).
        return cx + r * (float) Math.sin(Math.toRadians(angle));
    }

    protected float pointY(float angle, float r) {
        return cy - r * (float) Math.cos(Math.toRadians(angle));
    }

    /** A sweep gradient spread over the arc, starting at arcStart. */
    protected Shader arcGradient(int[] colors) {
        // The stops cover only the arc's share of a full turn: four colours on a 300-degree sweep
        // get 0, 0.278, 0.556 and 0.833. The method needs at least two colours.
        float[] positions = new float[colors.length];
        for (int i = 0; i < colors.length; i++)
            positions[i] = arcSweep / 360f * i / (colors.length - 1);
        SweepGradient gradient = new SweepGradient(cx, cy, colors, positions);
        Matrix matrix = new Matrix();
        // SweepGradient measures from 3 o'clock, so rotating by arcStart - 90 moves its start onto
        // arcStart. The drawArc calls in onDraw use the same shift.
        matrix.setRotate(arcStart - 90f, cx, cy);
        gradient.setLocalMatrix(matrix);
        return gradient;
    }

    /** Draws text labels evenly around the ring, the first at arcStart. */
    protected void drawLabels(Canvas canvas, String[] labels) {
        // On a full circle, twelve labels sit 30 degrees apart, and none lands on the end point,
        // which would overlap the first.
        float step = arcSweep / labels.length;
        // ascent is negative, so subtracting this moves the baseline down by about half the text
        // height and centres each label vertically on its ring point.
        float offset = (labelPaint.descent() + labelPaint.ascent()) / 2f;
        for (int i = 0; i < labels.length; i++) {
            float a = arcStart + i * step;
            canvas.drawText(labels[i], pointX(a, radius), pointY(a, radius) - offset, labelPaint);
        }
    }

    /** Value of a touch on the 0..max scale; touches in the gap of a partial arc snap to an end. */
    protected int valueAt(float x, float y) {
        // atan2 with the x offset first and the upward y offset second gives degrees clockwise
        // from 12 o'clock, in the range -180..180.
        float a = (float) Math.toDegrees(Math.atan2(x - cx, cy - y));
        // Java's % keeps the dividend's sign, so adding 360 and taking % again brings rel into
        // 0..360, measured from arcStart.
        float rel = ((a - arcStart) % 360f + 360f) % 360f;
        // With arcStart 210 and arcSweep 300, a touch straight down has a = 180 and rel = 330.
        // Both distances are 30, so the tie goes to 0. A touch at 12 o'clock gives rel 150 and,
        // with max 100, returns 50.
        if (rel > arcSweep) rel = (rel - arcSweep < 360f - rel) ? arcSweep : 0f;
        return Math.round(rel / arcSweep * max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        computeGeometry();
        if (radius <= 0) return;
        onPrepareDraw();
        canvas.drawArc(arcRect, arcStart - 90f, arcSweep, false, trackPaint);
        // The sweep is angleOf(progress) - arcStart, which equals progress / max * arcSweep;
        // nothing is drawn at zero progress.
        if (drawProgressArc && progress > 0)
            canvas.drawArc(arcRect, arcStart - 90f, angleOf(progress) - arcStart, false, progressPaint);
        drawDecorations(canvas);
        if (thumbVisible && thumb != null) {
            if (thumb == defaultThumb) {
                // The default thumb's half-size is at least 8 dp. With an 8 dp stroke at density
                // 2, 16 * 0.6 = 9.6 loses to 16, so the bounds are -16..16.
                int half = (int) Math.max(trackPaint.getStrokeWidth() * 0.6f, 8 * getResources().getDisplayMetrics().density);
                thumb.setBounds(-half, -half, half, half);
            } else if (thumb.getBounds().isEmpty()) {
                // An intrinsic size of -1, meaning none, becomes 0 here.
                int hw = Math.max(thumb.getIntrinsicWidth(), 0) / 2, hh = Math.max(thumb.getIntrinsicHeight(), 0) / 2;
                thumb.setBounds(-hw, -hh, hw, hh);
            }
            float a = angleOf(progress);
            canvas.save();
            // Translating to the thumb point places the centre of the origin-centred drawable on
            // the ring; save and restore keep the shift from affecting later drawing.
            canvas.translate(pointX(a, radius), pointY(a, radius));
            thumb.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        computeGeometry();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!touchInside) {
                    // Touches nearer the centre than radius minus 1.5 times the larger of stroke
                    // and thumb width are refused. With radius 130, stroke 16 and a 32 px thumb,
                    // the cutoff is 130 - 48 = 82 px. Returning false on DOWN means the rest of
                    // the gesture is not sent to this view.
                    float ring = Math.max(trackPaint.getStrokeWidth(), thumb == null ? 0 : thumb.getBounds().width());
                    if (Math.hypot(x - cx, y - cy) < radius - ring * 1.5f) return false;
                }
                // Once a drag on the ring has begun, this stops a scrolling parent or pager from
                // taking over the gesture.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                tracking = true;
                setPressed(true);
                onTrackingStarted();
                updateProgress(valueAt(x, y), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) updateProgress(valueAt(x, y), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    // Only UP applies the final position; CANCEL leaves the value from the last
                    // MOVE.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) updateProgress(valueAt(x, y), true);
                    tracking = false;
                    setPressed(false);
                    onTrackingStopped();
                }
                return true;
        }
        return true;
    }
}
