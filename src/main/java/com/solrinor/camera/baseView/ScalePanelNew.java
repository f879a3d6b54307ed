/*
 * Draws a horizontal 24-hour time ruler whose fixed center marker shows the current time, and lets
 * the user drag it between startTime and endTime. The position is kept as an hour index mValue
 * plus a pixel offset mMove inside that hour, with scaleUnit pixels per hour. onDraw turns these
 * back into hour, minute and second, writes them into mCalendar and shades the visible part of
 * startTime..endTime. Touch moves and Scroller steps add to mMove, changeMoveAndValue folds whole
 * hours into mValue, and the listener receives mCalendar. setCalendar is ignored from ACTION_DOWN
 * until notifyChangeOver, and MediaActivity.layout_style picks one of two drawing styles on every
 * draw.
 */
package com.solrinor.camera.baseView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.solrinor.camera.MediaActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScalePanelNew extends View {
    /**
     * Width of one hour in dp; the constructor multiplies it by screen density into scaleUnit, so
     * at density 3.0 one hour spans 3000 px.
     */
    private static final int ITEM_HALF_DIVIDER = 1000;
    private static final int TEXT_SIZE = 14;
    public static final int MOD_TYPE_HALF = 2;
    public static final int MOD_TYPE_ONE = 10;
    private final static int ITEM_MAX_HEIGHT = 40;
    private final String TAG = ScalePanelNew.class.getSimpleName();
    /**
     * Hour index of the nearest hour line at or left of the center when mMove is non-negative; it
     * may leave 0..23 while dragging and is wrapped back at the start of drawScaleLine.
     */
    private int mValue = 12; // 初始化小时
    private int mLineDivider = ITEM_HALF_DIVIDER;
    private List<TVideoFile> data;
    private boolean isNeedDrawableLeft;
    private boolean isNeedDrawableRight;
    public boolean isEnd;
    float textWidth = 0;
    int gap = 12;
    float lineTop, lineBottom;
    int indexWidth = 2;
    int indexTitleWidth = 24;
    int indexTitleHight = 10;
    int shadow = 6;
    String color = "#FF0000";
    String dateStr;
    String timeStr;
    /**
     * Center time derived in drawScaleLine and countMinAndSecond; drawTimeText copies these into
     * mCalendar.
     */
    private int hour, minute, second;
    // 这些变量等下初始化
    private TextPaint dateAndTimePaint;
    private TextPaint textPaint;
    private Paint linePaint;
    private Paint middlePaint;
    private Paint bgColorPaint;

    // 中间的中线显示的时间
    private Calendar mCalendar;
    /**
     * Times at the left and right view edges, reused on each draw by calulateDrawPosition instead
     * of allocating.
     */
    private Calendar leftCalendar;
    private Calendar rightCalendar;
    private ScalePanel.OnValueChangeListener mListener;
    private float mHeight;
    private float mWidth;

    private VelocityTracker mVelocityTracker;
    private float mPosX;
    private float mCurrentPosX;
    private float mCurrentPosY;
    private float mPosY;
    /**
     * Pixel distance from the mValue hour line to the center; changeMoveAndValue keeps it under
     * one scaleUnit in magnitude, and its sign picks the hour in drawScaleLine.
     */
    private float mMove;
    /**
     * Stops the date from being advanced more than once while the center stays in hour 0;
     * drawScaleLine sets it when it advances the date and clears it once the hour is not 0.
     */
    private boolean isChange = true;

    private boolean isTouch = false;
    private Scroller mScroller;
    private float mLastX;
    private float mDensity;
    private int mMinVelocity;
    private float scaleUnit;
    /**
     * Fraction of the current hour elapsed at the center, from 0 up to 1, as computed in
     * drawScaleLine.
     */
    private float offsetPercent;
    // 设置时间轴的开始时间
    public Calendar startTime;
    // 设置时间轴的结束时间
    public Calendar endTime;
    // 左右边缘已经到最左边最右边
    private boolean isLeftStop = false;
    /**
     * Set in onTouchEvent when a drag is clamped at endTime (right) or startTime (left); cleared
     * by a drag the other way or by setCalendar with a time inside the range.
     */
    private boolean isRightStop = false;
    // 修改时间不是是控件内部直接移动时间变换造成的
    public boolean isChangeFromInSide = false;

    /**
     * Reads density, fling threshold and style once; colors and scaleUnit are fixed here, so a
     * later change of MediaActivity.layout_style alters the tick layout in onDraw but not these
     * paint colors.
     */
    public ScalePanelNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(getContext());
        mDensity = getContext().getResources().getDisplayMetrics().density;
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        bgColorPaint = new Paint();
        bgColorPaint.setStrokeWidth(2);
        // Paint colors depend on the style; for any other style value both paints keep Paint's
        // default color.
        if (MediaActivity.layout_style == MediaActivity.STYLE.STYLE_0) {
            linePaint.setColor(Color.parseColor("#464646"));
            bgColorPaint.setColor(Color.parseColor("#9965E680"));
        }else if(MediaActivity.layout_style == MediaActivity.STYLE.STYLE_1){
            linePaint.setColor(Color.parseColor("#000000"));
            bgColorPaint.setColor(Color.parseColor("#CCeb6909"));
        }
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(TEXT_SIZE * mDensity);
        dateAndTimePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dateAndTimePaint.setTextSize(18 * mDensity);
        middlePaint = new Paint();
        scaleUnit = mLineDivider * mDensity;
        mCalendar = Calendar.getInstance();
        // Starts centered on the construction time, which also sets mValue and mMove.
        initDateAndTime(mCalendar);
        leftCalendar = Calendar.getInstance();
        rightCalendar = Calendar.getInstance();
        // Setting HOUR_OF_DAY to its own value leaves the moment unchanged, so both bounds begin
        // at about the construction time until setStartTime and setEndTime replace them.
        startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
        endTime = Calendar.getInstance();
        endTime.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    /**
     * Converts minutes and seconds past the hour into pixels: at 07:30:00 with scaleUnit 3000,
     * (30*60+0)*3000/3600 = 1500 px right of the 07:00 line.
     */
    private void initOffSet() {
        mMove = (minute * 60 + second) * scaleUnit / 3600;
    }

    /**
     * Keeps the passed object itself as mCalendar, so later draws change the caller's instance
     * when they set its fields.
     */
    private void initDateAndTime(Calendar mCalendars) {
        this.mCalendar = mCalendars;
        hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        minute = mCalendar.get(Calendar.MINUTE);
        second = mCalendar.get(Calendar.SECOND);
        mValue = hour;
        initOffSet();
    }

    /**
     * Ignored while isChangeFromInSide is true, from ACTION_DOWN until notifyChangeOver, so an
     * external time update cannot fight an ongoing drag.
     */
    public void setCalendar(Calendar mCalendars) {
        if (!isChangeFromInSide) {
            initDateAndTime(mCalendars);
            invalidate();
            // Marks the date as already correct, so a new time in hour 0 is not pushed to the next
            // day by the next drawScaleLine.
            isChange = true;
            // Leaving a stop only when the new time is strictly inside that bound lets the next
            // drag move again in that direction.
            if (mCalendars.after(startTime)) {
                isLeftStop = false;
            }
            if (mCalendars.before(endTime)) {
                isRightStop = false;
            }
        }
    }

    public void setValueChangeListener(ScalePanel.OnValueChangeListener listener) {
        mListener = listener;
    }

    /**
     * Returns only the hour index; minutes and seconds come through the listener's calendar.
     */
    public float getValue() {
        return mValue;
    }

    /**
     * Caches the size for drawing and position math; both stay 0 until the first layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mWidth = getWidth();
        mHeight = getHeight();
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The scale pass also recomputes mCalendar, and the middle marker is drawn last so it stays on
     * top of the ticks and the band.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScaleLine(canvas);
        drawMiddleLine(canvas);
    }

    /**
     * Draws ticks and labels outward from the center one hour at a time, after working out the
     * center time from mValue and mMove and fixing the date when midnight is crossed.
     */
    private void drawScaleLine(Canvas canvas) {
        canvas.save();
        isNeedDrawableLeft = true;
        isNeedDrawableRight = true;
        float currentMove = mWidth;
        lineBottom = mHeight - getPaddingBottom(); // 下边坐标
        lineTop = lineBottom - ITEM_MAX_HEIGHT * mDensity;
        // Wraps the hour index into range, e.g. 25 becomes 1 and -1 becomes -1 + 24 = 23.
        if (mValue > 0) {
            mValue %= 24;
        } else if (mValue < 0) {
            mValue = mValue%24 + 24;
        }

        // With a negative offset the center lies left of the mValue line, so it is in the previous
        // hour: mMove -750 and scaleUnit 3000 give hour mValue - 1 and offsetPercent -0.25 + 1 =
        // 0.75, i.e. 45 minutes past.
        if(mMove< 0){
            // Stepping back from hour 0 into 23 moves the date back one day; the hour != 23 test
            // uses the previous draw's hour so this happens once per crossing.
            if(mValue == 0 && hour != 23){
                mCalendar.set(Calendar.DATE,mCalendar.get(Calendar.DATE) - 1);
            }
            hour = mValue -1;
            if(hour == -1){
                hour = 23;
            }
            offsetPercent =  mMove/scaleUnit + 1;
        }else if(mMove>=0){
            offsetPercent =  mMove/scaleUnit;
            hour = mValue;
            // Entering hour 0 moving forward advances the date once; isChange then blocks further
            // increments until the center leaves hour 0.
            if(hour == 0 && !isChange){
                mCalendar.set(Calendar.DATE,mCalendar.get(Calendar.DATE) + 1);
                isChange = true;
            }
        }
        // Clears the guard once the center is out of hour 0, arming it for the next forward
        // midnight crossing.
        if(hour == 0){
        }else{
            isChange = false;
        }
        // Minutes and seconds must be set before drawTimeText writes them into mCalendar; the band
        // is drawn before the tick loop so ticks paint over it.
        countMinAndSecond(offsetPercent);
        calulateDrawPosition(canvas);
        drawTimeText(canvas);
        // 为了兼容两种不同的风格
        int drawTimes = 6;
        if (MediaActivity.layout_style == MediaActivity.STYLE.STYLE_0) {
            drawTimes = 6;
        }else if(MediaActivity.layout_style == MediaActivity.STYLE.STYLE_1){
            drawTimes = 10;
        }
        // 绘制右边(重复绘制)
        for (int j = 0; ; j++) {
            // Hour mValue + j sits j hours right of the mValue line, which is mMove px left of
            // center: width 1080, mMove 1500, scaleUnit 3000 and j = 1 give 540 - 1500 + 3000 =
            // 2040.
            float hourLineX = currentMove / 2 - mMove + j * scaleUnit;
            float sectionScaleWidths = scaleUnit / drawTimes;
            float scaleWidth = sectionScaleWidths / 10;

            for (int jd = 0; jd < drawTimes; jd++) {
                if (MediaActivity.layout_style == MediaActivity.STYLE.STYLE_0) {
                    for (int jz = 0; jz < 10; jz++) {
                        canvas.drawLine(hourLineX + (jd * sectionScaleWidths + jz * scaleWidth), lineTop + ITEM_MAX_HEIGHT, hourLineX + (jd * sectionScaleWidths + jz * scaleWidth),
                            lineBottom, linePaint);
                    }
                    canvas.drawLine(hourLineX + (jd * sectionScaleWidths), lineTop + ITEM_MAX_HEIGHT / 2, hourLineX + (jd * sectionScaleWidths), lineBottom, linePaint);
                    // Section labels use int2Str(hour, jd), e.g. hour 7 at jd = 2 gives "07:20";
                    // they are shown only while the view is enabled.
                    if (jd != 0 && jd != 6) {
                        if (isEnabled()) {
                            textWidth = Layout.getDesiredWidth(int2Str(mValue + j), textPaint);
                            canvas.drawText(int2Str(mValue + j, jd), hourLineX + (jd * sectionScaleWidths) - textWidth / 2, lineTop + ITEM_MAX_HEIGHT / 2 - 5, textPaint);
                        }
                    }
                    // Once an hour line is past the right edge the flag drops and stays down for
                    // the rest of this draw, ending right-side hour lines.
                    if (isNeedDrawableRight && hourLineX - ITEM_MAX_HEIGHT / 2 + getPaddingRight() < mWidth) {
                        canvas.drawLine(hourLineX, lineTop, hourLineX, lineBottom, linePaint);
                        textWidth = Layout.getDesiredWidth(int2Str(mValue + j), textPaint);
                        if (isEnabled()) {
                            canvas.drawText(int2Str(mValue + j), hourLineX - textWidth / 2, lineTop - 5, textPaint);
                        }
                    } else {
                        isNeedDrawableRight = false;
                    }
                }else if(MediaActivity.layout_style == MediaActivity.STYLE.STYLE_1){
                    for (int jz = 0; jz < 10; jz++) {
                        canvas.drawLine(hourLineX + (jd * sectionScaleWidths + jz * scaleWidth), lineTop - 15, hourLineX + (jd * sectionScaleWidths + jz * scaleWidth),
                            lineTop + 15, linePaint);
                    }
                    canvas.drawLine(hourLineX + (jd * sectionScaleWidths), lineTop - ITEM_MAX_HEIGHT, hourLineX + (jd * sectionScaleWidths), lineTop + ITEM_MAX_HEIGHT, linePaint);
                    if (jd != 0 && jd != 6) {
                        if (isEnabled()) {
                            textWidth = Layout.getDesiredWidth(int2Str(mValue + j), textPaint);
                            // STYLE_1 labels keep "HH:" and add jd * 6 minutes, zero-padded for jd
                            // below 2: hour 7 gives "07:06" at jd = 1 and "07:18" at jd = 3.
                            canvas.drawText(int2Str(mValue + j).substring(0, 3) + (jd < 2 ? "0" : "") + jd * 6, hourLineX + (jd * sectionScaleWidths) - textWidth / 2, lineTop + ITEM_MAX_HEIGHT*2+30, textPaint);
                        }
                    }
                    if (isNeedDrawableRight && hourLineX - ITEM_MAX_HEIGHT / 2 + getPaddingRight() < mWidth) {
                        canvas.drawLine(hourLineX, lineTop - ITEM_MAX_HEIGHT, hourLineX, lineTop + ITEM_MAX_HEIGHT, linePaint);
                        textWidth = Layout.getDesiredWidth(int2Str(mValue + j), textPaint);
                        if (isEnabled()) {
                            canvas.drawText(int2Str(mValue + j), hourLineX - textWidth / 2, lineTop + ITEM_MAX_HEIGHT*2+30, textPaint);
                        }
                    } else {
                        isNeedDrawableRight = false;
                    }
                }
            }
            // 绘制左边
            if (j > 0) {
                hourLineX = currentMove / 2 - mMove - j * scaleUnit;

                for (int jd = 0; jd < drawTimes; jd++) {
                    if (MediaActivity.layout_style == MediaActivity.STYLE.STYLE_0) {
                        for (int jz = 0; jz < 10; jz++) {
                            canvas.drawLine(hourLineX + (jd * sectionScaleWidths + jz * scaleWidth), lineTop + ITEM_MAX_HEIGHT, hourLineX
                                + (jd * sectionScaleWidths + jz * scaleWidth), lineBottom, linePaint);
                        }
                        canvas.drawLine(hourLineX + (jd * sectionScaleWidths), lineTop + ITEM_MAX_HEIGHT / 2, hourLineX + (jd * sectionScaleWidths), lineBottom, linePaint);
                        if (jd != 0 && jd != 6) {
                            if (isEnabled()) {
                                textWidth = Layout.getDesiredWidth(int2Str(mValue - j), textPaint);
                                canvas.drawText(int2Str(mValue - j, jd), hourLineX + (jd * sectionScaleWidths) - textWidth / 2, lineTop + ITEM_MAX_HEIGHT / 2 - 5, textPaint);
                            }
                        }
                        // Mirrors the right-side test against the left padding; once false,
                        // left-side hour lines stop for this draw.
                        if (isNeedDrawableLeft && hourLineX + ITEM_MAX_HEIGHT / 2 > getPaddingLeft()) {
                            canvas.drawLine(hourLineX, lineTop, hourLineX, lineBottom, linePaint);
                            textWidth = Layout.getDesiredWidth(int2Str(mValue - j), textPaint);
                            if (isEnabled()) {
                                canvas.drawText(int2Str(mValue - j), hourLineX - textWidth / 2, lineTop - 5, textPaint);
                            }
                        } else {
                            isNeedDrawableLeft = false;
                        }
                    }else if(MediaActivity.layout_style == MediaActivity.STYLE.STYLE_1){
                        for (int jz = 0; jz < 10; jz++) {
                            canvas.drawLine(hourLineX + (jd * sectionScaleWidths + jz * scaleWidth), lineTop - 15, hourLineX + (jd * sectionScaleWidths + jz * scaleWidth),
                                lineTop + 15, linePaint);
                        }
                        canvas.drawLine(hourLineX + (jd * sectionScaleWidths), lineTop - ITEM_MAX_HEIGHT, hourLineX + (jd * sectionScaleWidths), lineTop + ITEM_MAX_HEIGHT, linePaint);
                        if (jd != 0 && jd != 6) {
                            if (isEnabled()) {
                                textWidth = Layout.getDesiredWidth(int2Str(mValue - j), textPaint);
                                canvas.drawText(int2Str(mValue - j).substring(0, 3) + (jd < 2 ? "0" : "") + jd * 6, hourLineX + (jd * sectionScaleWidths) - textWidth / 2, lineTop + ITEM_MAX_HEIGHT*2 + 30, textPaint);
                            }
                        }
                        if (isNeedDrawableLeft && hourLineX + ITEM_MAX_HEIGHT / 2 > getPaddingLeft()) {
                            canvas.drawLine(hourLineX, lineTop-ITEM_MAX_HEIGHT, hourLineX, lineTop+ITEM_MAX_HEIGHT, linePaint);
                            textWidth = Layout.getDesiredWidth(int2Str(mValue - j), textPaint);
                            if (isEnabled()) {
                                canvas.drawText(int2Str(mValue - j), hourLineX - textWidth / 2, lineTop+ITEM_MAX_HEIGHT*2 + 30, textPaint);
                            }
                        } else {
                            isNeedDrawableLeft = false;
                        }
                    }
                }
            }

            // Both flags must drop for the loop to end, so each draw covers just enough hours to
            // fill the width.
            if (!isNeedDrawableLeft && !isNeedDrawableRight) {
                break;
            }

        }
        canvas.restore();
    }

    /**
     * 动态计算绘制的位置
     */

    private void calulateDrawPosition(Canvas canvas) {
        // Half the width in hours gives the time span from center to edge: width 1080 and
        // scaleUnit 3000 give 540 / 3000 * 3600000 = 648000 ms either side.
        float offWithTime = mWidth / 2;
        long offWithTimeMillis = (long) (offWithTime / scaleUnit * 3600 * 1000);
        long mCalendarTimeInlong = mCalendar.getTimeInMillis();
        leftCalendar.setTimeInMillis(mCalendarTimeInlong - offWithTimeMillis);
        rightCalendar.setTimeInMillis(mCalendarTimeInlong + offWithTimeMillis);
        // Runs once: if startTime lies inside the visible window the band starts at startTime,
        // else if the left edge is already inside the range it starts at the edge; otherwise no
        // band is drawn. Both calls end the band at endTime's position, which may be off-screen.
        for (int drawCount = 0; drawCount <1; drawCount++) {
            // startTime表示数据开始时间
            Calendar startTime = this.startTime;
            // endTime表示数据结束时间
            Calendar endTime = this.endTime;
            // 时间轴内
            if (leftCalendar.before(startTime) && rightCalendar.after(startTime)) {
                drawBgColor(canvas, startTime, endTime, drawCount);
                break;
            }
            if (leftCalendar.after(startTime) && leftCalendar.before(endTime)) {
                drawBgColor(canvas, leftCalendar, endTime, drawCount);
                break;
            }
        }
    }
    /***
     * 根据时间段设置背景色块
     *
     * @param canvas
     * @param start
     * @param end
     */
    public void drawBgColor(Canvas canvas, Calendar start, Calendar end, int startPosition) {
        // Converts both times to x positions with getPositionByTime; positions may fall outside
        // 0..mWidth and drawRect paints only the visible part.
        float startPositionFloat = getPositionByTime(start);
        float endPosition = getPositionByTime(end);
        float startTop = 0;
        float startBottom = mHeight;
        if (MediaActivity.layout_style == MediaActivity.STYLE.STYLE_0) {
            startTop = 0;
            startBottom = mHeight;
            drawBgColorRect(startPositionFloat, startTop, endPosition, startBottom, canvas);
        }else if(MediaActivity.layout_style == MediaActivity.STYLE.STYLE_1){
            // STYLE_1 draws a band 60 px tall around the vertical middle: mHeight 200 gives 100 -
            // 20 - 10 = 70 to 130.
            startTop = (mHeight / 2) - ITEM_MAX_HEIGHT/2 - 10;
            startBottom = (mHeight / 2) + ITEM_MAX_HEIGHT/2 + 10;
            drawBgColorRect(startPositionFloat, startTop, endPosition, startBottom, canvas);
        }
        for (int drawCount = startPosition + 1; drawCount <1; drawCount++) {
            // 其他数据
            float otherstart = getPositionByTime(start);
            endPosition = getPositionByTime(end);
            if (otherstart <= mWidth) {
                if (MediaActivity.layout_style == MediaActivity.STYLE.STYLE_0) {
                    startTop = 0;
                    startBottom = mHeight;
                    drawBgColorRect(otherstart, startTop, endPosition, startBottom, canvas);
                }else if(MediaActivity.layout_style == MediaActivity.STYLE.STYLE_1){
                    startTop = (mHeight / 2) - ITEM_MAX_HEIGHT/2 - 10;
                    startBottom = (mHeight / 2) + ITEM_MAX_HEIGHT/2 + 10;
                    drawBgColorRect(otherstart, startTop, endPosition, startBottom, canvas);
                }
            } else {
                break;
            }
        }
    }

    private void drawBgColorRect(float startX, float startY, float endX, float endY, Canvas canvas) {
        canvas.drawRect(startX, startY, endX, endY, bgColorPaint);
    }

    /**
     * Maps a time to an x coordinate: mWidth / 2 minus the hours from the time to the center times
     * scaleUnit. A time 30 minutes before the center with width 1080 and scaleUnit 3000 lands at
     * 540 - 1500 = -960; later times get positive offsets through the same formula.
     */
    public float getPositionByTime(Calendar cal) {
        float curruntPosition = 0f;// 返回值
        // 中间线位置的时间毫秒数
        long mCenterMills = mCalendar.getTimeInMillis();
        // 参数时间的毫秒数
        long otherMills = cal.getTimeInMillis();
        long offsetMills = mCenterMills - otherMills;
        // 当前位置大于参数时间
        if (offsetMills >= 0) {
            curruntPosition = (float) (mWidth / 2 - offsetMills * 1.0 / 3600 / 1000 * scaleUnit);
        } else {
            curruntPosition = (float) (mWidth / 2 - offsetMills * 1.0 / 3600 / 1000 * scaleUnit);
        }
        return curruntPosition;
    }

    public void setTimeData(List<TVideoFile> data) {
        this.data = data;
    }

    /**
     * Writes the derived hour, minute and second into mCalendar, which listeners and
     * getPositionByTime read afterwards, and formats it into timeStr, measuring its width into
     * textWidth.
     */
    private void drawTimeText(Canvas canvas) {
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        mCalendar.set(Calendar.SECOND, second);// 当前毫秒时间
        Date timeDate = mCalendar.getTime();
        timeStr = date2timeStr(timeDate);
        textWidth = Layout.getDesiredWidth(timeStr, textPaint);
    }

    private void drawDateText(Canvas canvas) {
        Date timeDate = mCalendar.getTime();
        dateStr = date2DateStr(timeDate);
        textWidth = Layout.getDesiredWidth(dateStr, textPaint);
        canvas.drawText(dateStr, mWidth / 2 - textWidth - mDensity * 35, 50, dateAndTimePaint);
    }

    /**
     * 计算当前显示的时间
     *
     * @param mmMove 当前小时内的偏移比例
     * @return int[] {分钟数，秒钟数}
     */
    public int[] countMinAndSecond(float mmMove) {
        int[] array = new int[2];
        // Turns the hour fraction into seconds and splits it, truncating: 0.75 * 3600 = 2700 s
        // gives minute 45 and second 0. The result is also stored in the minute and second fields.
        Float mDepartmm = mmMove * (float) 3600;
        array[0] = minute = (int) (mDepartmm / (float) 60);// 计算分钟数
        array[1] = second = (int) (mDepartmm % 60);// 计算秒钟数
        return array;
    }

    /**
     * Draws the fixed center marker over the ticks; its look depends only on layout_style, not on
     * the time.
     */
    private void drawMiddleLine(Canvas canvas) {
        canvas.save();
        // 中线两边都有关闭
        if (MediaActivity.layout_style == MediaActivity.STYLE.STYLE_0) {
            indexWidth = 2;
            color = "#FF0000";
            middlePaint.setStrokeWidth(indexWidth);
            middlePaint.setColor(Color.parseColor(color));
            // 画竖线
            canvas.drawLine(mWidth / 2, 0, mWidth / 2, mHeight, middlePaint);
            // 画上下两边箭头
            int smallheight = 13;
            int smallWidth = 13;
            // Fans 13 lines, one pixel apart at the top edge, to a point at mHeight / 8 on the
            // center line, filling a triangular arrowhead; the next three loops do the same for
            // the other half and for the bottom.
            for (int jj = 0; jj < smallheight; jj++) {
                canvas.drawLine(mWidth / 2 - jj, 0, mWidth / 2, mHeight / 8, middlePaint);
            }
            for (int jj = 0; jj < smallheight; jj++) {
                canvas.drawLine(mWidth / 2 + jj, 0, mWidth / 2, mHeight / 8, middlePaint);
            }
            // 下
            for (int jj = 0; jj < smallheight; jj++) {
                canvas.drawLine(mWidth / 2, mHeight - mHeight / 8, mWidth / 2 - jj, mHeight, middlePaint);
            }
            for (int jj = 0; jj < smallWidth; jj++) {
                canvas.drawLine(mWidth / 2, mHeight - mHeight / 8, mWidth / 2 + jj, mHeight, middlePaint);
            }
        }else if(MediaActivity.layout_style == MediaActivity.STYLE.STYLE_1){
            //lan
            indexWidth = 4;
            // STYLE_1 draws a shorter marker at the center plus short bars at both view edges.
            middlePaint.setStrokeWidth(indexWidth);
            middlePaint.setColor(Color.parseColor("#2727EC"));
            // 画竖线
            canvas.drawLine(mWidth / 2, mHeight / 2 - 70, mWidth / 2, mHeight / 2 + 70, middlePaint);
            //zuobianjiao
            canvas.drawLine(0, mHeight / 2 - 45, 0, mHeight / 2 + 45, middlePaint);
            //youbianjiao
            canvas.drawLine(mWidth, mHeight / 2 - 45, mWidth, mHeight / 2 + 45, middlePaint);
        }
        canvas.restore();
    }

    /**
     * Drags shift mMove by the finger's movement since the last event, clamped so the center stays
     * between startTime and endTime; lift or cancel reports the final value and ends the internal
     * change.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float xPosition = event.getX();
        // A disabled view still consumes every event but never moves.
        if (!isEnabled()) {
            return true;
        }
        // Created on first touch and fed every event afterwards.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mPosX = event.getX();
                mPosY = event.getY();
                mScroller.forceFinished(true);
                mLastX = xPosition;
                // From here until notifyChangeOver, setCalendar is ignored.
                isChangeFromInSide = true;
                isTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentPosX = event.getX();
                mCurrentPosY = event.getY();
                // Direction is measured from the ACTION_DOWN point, not the last event; a drag
                // toward a stop already reached is consumed without moving, and mLastX is then not
                // updated.
                if (mCurrentPosX - mPosX > 0) {
                    isRightStop = false;
                    Log.e("", "向右");
                    Log.e(TAG, "isLeftStop->" + isLeftStop);
                    if (isLeftStop) {
                        return true;
                    }
                } else if (mCurrentPosX - mPosX < 0) {
                    Log.e("", "向左");
                    Log.e(TAG, "isRightStop->" + isRightStop);
                    isLeftStop = false;
                    if (isRightStop) {
                        return true;
                    }
                }
                // 判断移动以后是否已经到最左边或者最右边了
                float mLeftStopPosition = getPositionByTime(startTime);
                // Screen x of both range bounds for the current center; the center may move only
                // until one of them reaches mWidth / 2.
                float mRightStopPosition = getPositionByTime(endTime);
                float halfPosition = mWidth / 2;
                // 本次移动的距离
                float mDepartDis = mLastX - xPosition;
                Log.e(TAG, "xPosition->" + xPosition);
                Log.e(TAG, "mLastX->" + mLastX);
                // 相隔的距离
                float mMaxDepartDis = mRightStopPosition - halfPosition;
                // 滑动的位置大于最右边的位置
                if ((mLastX - xPosition) >= mMaxDepartDis) {
                    // Moving the finger left advances time; if that would carry endTime past the
                    // center the step is clamped: endTime 300 px right of center and a 400 px step
                    // give a 300 px step and isRightStop.
                    isRightStop = true;
                    mDepartDis = mMaxDepartDis;
                }
                // 调动的位置小于最左边的位置
                if ((mLastX - xPosition) <= mLeftStopPosition - halfPosition) {
                    // Same clamp toward startTime for rightward drags, where both the step and the
                    // limit are negative.
                    isLeftStop = true;
                    mDepartDis = mLeftStopPosition - halfPosition;
                }
                // Applies the step, then folds whole hours into mValue and notifies the listener.
                mMove += mDepartDis;
                changeMoveAndValue();
                break;
            // Lift and cancel both end the gesture: the value is reported, then notifyChangeOver
            // runs; returning false leaves the event unconsumed.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                countMoveEnd();
                countVelocityTracker(event);
                return false;
        }
        // Remembered so the next ACTION_MOVE measures only its own step.
        mLastX = xPosition;
        return true;
    }

    /**
     * Moves whole hours from mMove into mValue, truncating toward zero so mMove keeps its sign:
     * scaleUnit 3000 and mMove 7500 give mValue + 2 and mMove 1500; mMove -4000 gives mValue - 1
     * and mMove -1000.
     */
    private void changeMoveAndValue() {
        int mTempValue = (int) (mMove / scaleUnit);
        // True for any non-zero mMove, so the listener call and a redraw follow every non-zero
        // step, not only hour changes; the calendar sent holds the time from the last draw.
        if (Math.abs(mMove / scaleUnit) > 0) {
            mValue = mValue + (mTempValue);
            mMove = mMove - mTempValue * scaleUnit;
            notifyValueChange();
            postInvalidate();
        }
    }

    /*** 计算滚动速度 */
    private void countVelocityTracker(MotionEvent event) {
        // Velocity is measured in pixels per 10 ms, capped at 50, before the change is reported as
        // finished.
        mVelocityTracker.computeCurrentVelocity(10, 50);
        float xVelocity = mVelocityTracker.getXVelocity();
        notifyChangeOver();
    }

    /**
     * Resets mLastX to 0 and reports the current value with a redraw.
     */
    private void countMoveEnd() {
        mLastX = 0;
        notifyValueChange();
        postInvalidate();
    }

    /**
     * Before reporting, pulls mCalendar back into startTime..endTime by copying year through
     * second from the bound it passed; mValue and mMove are not changed. Without a listener
     * nothing happens, the clamp included.
     */
    private void notifyValueChange() {
        if (mListener != null) {
            if (mCalendar.before(startTime)) {
                mCalendar.set(Calendar.YEAR, startTime.get(Calendar.YEAR));
                mCalendar.set(Calendar.MONTH, startTime.get(Calendar.MONTH));
                mCalendar.set(Calendar.DATE, startTime.get(Calendar.DATE));
                mCalendar.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
                mCalendar.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
                mCalendar.set(Calendar.SECOND, startTime.get(Calendar.SECOND));
            }
            if (mCalendar.after(endTime)) {
                mCalendar.set(Calendar.YEAR, endTime.get(Calendar.YEAR));
                mCalendar.set(Calendar.MONTH, endTime.get(Calendar.MONTH));
                mCalendar.set(Calendar.DATE, endTime.get(Calendar.DATE));
                mCalendar.set(Calendar.HOUR_OF_DAY, endTime.get(Calendar.HOUR_OF_DAY));
                mCalendar.set(Calendar.MINUTE, endTime.get(Calendar.MINUTE));
                mCalendar.set(Calendar.SECOND, endTime.get(Calendar.SECOND));
            }
            // The listener gets the view's own calendar object, which later draws keep changing.
            mListener.onValueChange(mValue, mCalendar);
        }
    }

    /**
     * Ends an internal change: the listener gets the final calendar and setCalendar is accepted
     * again.
     */
    private void notifyChangeOver() {
        if (mListener != null) {
            mListener.onValueChangeEnd(mCalendar);
        }
        isChangeFromInSide = false;
    }

    /**
     * While the Scroller runs, each frame applies its x movement since the last frame like a drag
     * step, without range clamping; at the final x the value is reported and the change ended.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            if (mScroller.getCurrX() == mScroller.getFinalX()) {
                countMoveEnd();
                notifyChangeOver();
            } else {
                int currX = mScroller.getCurrX();
                mMove += (mLastX - currX);
                changeMoveAndValue();
                mLastX = currX;
            }
        }
    }

    /**
     * Formats an hour index as "HH:00" after wrapping into 0..23: 7 gives "07:00", 25 gives
     * "01:00", -1 gives "23:00".
     */
    public String int2Str(int num) {
        if (num > 0) {
            num %= 24;
        } else if (num < 0) {
            num = num%24 + 24;
        }
        String result = "";
        result = String.valueOf(num);
        if (result.length() == 1) {
            return "0" + result + ":00";
        } else if (result.length() == 2) {
            return result + ":00";
        }

        return "";
    }

    /**
     * Same wrap and padding, with min followed by "0" as the minutes: (7, 3) gives "07:30", so min
     * counts tens of minutes.
     */
    public String int2Str(int num, int min) {
        // 补差位
        if (num > 0) {
            num %= 24;
        } else if (num < 0) {
            num = num%24 + 24;
        }
        String result = "";
        result = String.valueOf(num);
        if (result.length() == 1) {
            return "0" + result + ":" + min + "0";
        } else if (result.length() == 2) {
            return result + ":" + min + "0";
        }
        return "";
    }

    /**
     * Builds a new formatter per call, using the default locale and time zone.
     */
    public String date2DateStr(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public String date2timeStr(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(date);
    }
}
