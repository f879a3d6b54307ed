package UI.Layout_Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Clock-dial picker for a start and an end hour (12-hour form, whole hours). setState(true) edits
 * the start hour and setState(false) the end hour; each progress change (0..12, where 12 means 0)
 * is written into that field. updateInformation redraws the start-to-end span inside the ring.
 */
public class CameraTimePicker extends ArcSlider {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(CameraTimePicker seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(CameraTimePicker seekArc);

        void onStopTrackingTouch(CameraTimePicker seekArc);
    }

    private static final String[] HOUR_LABELS = {"12", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"};

    public int startHour, endHour;

    private OnSeekArcChangeListener listener;
    private boolean isFrom = true;
    private final Paint spanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraTimePicker(Context context) {
        this(context, null);
    }

    public CameraTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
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
        this.isFrom = isFrom;
        progress = Math.max(0, Math.min(max, isFrom ? startHour : endHour));
        invalidate();
    }

    public void updateInformation() {
        invalidate();
    }

    @Override
    protected void drawDecorations(Canvas canvas) {
        drawLabels(canvas, HOUR_LABELS);
        float sweep = ((endHour - startHour) % 12 + 12) % 12 * 30f;
        if (sweep == 0) return;
        float r = radius - trackPaint.getStrokeWidth() / 2f - spanPaint.getStrokeWidth() * 2f;
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, startHour % 12 * 30f - 90f, sweep, false, spanPaint);
    }

    @Override
    protected void onProgressUpdated(boolean fromUser) {
        if (isFrom) startHour = progress;
        else endHour = progress;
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
