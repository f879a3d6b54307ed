/*
 * One dial serves four stored fields. setState picks one of them and resets max and progress from
 * it. From then on, each update through ArcSlider calls onProgressUpdated, which writes progress
 * back into that field before the listener runs. The four fields are public and are read again on
 * every draw to build the span arc, so direct changes show after the next redraw.
 */
package UI.Layout_Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Clock-dial picker for a start and an end time in 12-hour form. setState chooses the field being
 * edited (start or end, hour or minute): the dial then shows 12 hour positions (0..12) or minutes
 * in 5-minute labels (0..60), and every progress change is written into that field. A full sweep
 * can report 12 or 60, which the caller treats as 0. updateInformation redraws the start-to-end
 * span shown inside the ring while hours are edited.
 */
public class TimePicker extends ArcSlider {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(TimePicker seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(TimePicker seekArc);

        void onStopTrackingTouch(TimePicker seekArc);
    }

    /**
     * drawLabels places the twelve labels 30 degrees apart, starting at 12 o'clock. The minute
     * dial reuses these positions with max 60, so each label marks 5 progress steps.
     */
    private static final String[] HOUR_LABELS = {"12", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};
    private static final String[] MINUTE_LABELS = {"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};

    public int startHour, startMinute, endHour, endMinute;

    private OnSeekArcChangeListener listener;
    private boolean editingMinute = false;
    private boolean isFrom = true;
    private final Paint spanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        max = 12;
        trackPaint.setColor(0x55FFFFFF);
        progressPaint.setColor(0x99FFFFFF);
        spanPaint.setStyle(Paint.Style.STROKE);
        spanPaint.setStrokeCap(Paint.Cap.ROUND);
        spanPaint.setStrokeWidth(3 * getDensity());
        spanPaint.setColor(0xCCFFFFFF);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
        listener = l;
    }

    public float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /** Text size of the dial labels, in pixels. */
    public void setScaledSize(int size) {
        labelPaint.setTextSize(size);
        invalidate();
    }

    /**
     * Selects the field the dial edits and moves the thumb to its stored value without telling
     * the listener.
     */
    public void setState(boolean editingMinute, boolean isFrom) {
        this.editingMinute = editingMinute;
        this.isFrom = isFrom;
        max = editingMinute ? 60 : 12;
        int value = editingMinute ? (isFrom ? startMinute : endMinute) : (isFrom ? startHour : endHour);
        // Set directly instead of through updateProgress, and clamped to the new max, so a stored
        // minute of 75 shows at 60.
        progress = Math.max(0, Math.min(max, value));
        invalidate();
    }

    public void updateInformation() {
        invalidate();
    }

    @Override
    protected void drawDecorations(Canvas canvas) {
        drawLabels(canvas, editingMinute ? MINUTE_LABELS : HOUR_LABELS);
        if (editingMinute) return;
        // 30 degrees per hour, with minutes as a fraction: 9:30 gives (9 + 0.5) * 30 = 285. Hour
        // 12 wraps to 0 through % 12.
        float from = (startHour % 12 + startMinute / 60f) * 30f;
        float to = (endHour % 12 + endMinute / 60f) * 30f;
        // Always measured clockwise from start to end. With the end at 2:00 (60 degrees), (60 -
        // 285) % 360 is -225, and adding 360 gives 135. Equal times give 0, and no span is drawn.
        float sweep = ((to - from) % 360f + 360f) % 360f;
        if (sweep == 0) return;
        // Sits inside the track by half its stroke plus twice the span stroke, so the span stays
        // clear of the ring.
        float r = radius - trackPaint.getStrokeWidth() / 2f - spanPaint.getStrokeWidth() * 2f;
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, from - 90f, sweep, false, spanPaint);
    }

    @Override
    protected void onProgressUpdated(boolean fromUser) {
        if (editingMinute) {
            if (isFrom) startMinute = progress;
            else endMinute = progress;
        } else {
            if (isFrom) startHour = progress;
            else endHour = progress;
        }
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
