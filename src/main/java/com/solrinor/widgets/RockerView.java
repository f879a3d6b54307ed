package com.solrinor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 摇杆控件（云台方向控制）。
 * A round pad with a knob. Pressing inside the pad calls OnShakeListener.onStart(); dragging moves
 * the knob (kept inside the pad) and reports first OnDistanceLevelListener.onDistanceLevel(level),
 * level = 0..LEVEL_COUNT for how far the knob is from the centre (LEVEL_COUNT at the rim), then
 * OnShakeListener.direction(d); lifting returns the knob to the centre and calls onFinish().
 * With CALL_BACK_MODE_MOVE both are reported on every move, with CALL_BACK_MODE_STATE_CHANGE only
 * when the value changes. The knob exactly at the centre reports DIRECTION_CENTER.
 */
public class RockerView extends View {

	/** 距离等级的个数 **/
	public static final int LEVEL_COUNT = 10;

	public enum CallBackMode {
		/** 每次移动都回调 **/
		CALL_BACK_MODE_MOVE,
		/** 方向（等级）变化时才回调 **/
		CALL_BACK_MODE_STATE_CHANGE
	}

	public enum DirectionMode {
		/** 上下左右四个方向，每个方向占以坐标轴为中心的 90 度扇区 **/
		DIRECTION_4_ROTATE_45
	}

	public enum Direction {
		DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN, DIRECTION_CENTER
	}

	public interface OnShakeListener {
		void onStart();

		void direction(Direction direction);

		void onFinish();
	}

	public interface OnDistanceLevelListener {
		void onDistanceLevel(int level);
	}

	private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rockerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CallBackMode callBackMode = CallBackMode.CALL_BACK_MODE_MOVE;
	private OnShakeListener shakeListener;
	private OnDistanceLevelListener distanceLevelListener;
	private float centerX, centerY, areaRadius, rockerRadius;
	private float rockerX, rockerY;
	private boolean tracking = false;
	private Direction lastDirection = null;
	private int lastLevel = -1;

	public RockerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		areaPaint.setColor(0x66000000);
		rockerPaint.setColor(0xCCFFFFFF);
	}

	public void setCallBackMode(CallBackMode mode) {
		callBackMode = mode;
	}

	/** directionMode: 方向的划分方式 **/
	public void setOnShakeListener(DirectionMode directionMode, OnShakeListener listener) {
		shakeListener = listener;
	}

	public void setOnDistanceLevelListener(OnDistanceLevelListener listener) {
		distanceLevelListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2f;
		centerY = h / 2f;
		areaRadius = Math.min(w, h) / 2f;
		rockerRadius = areaRadius / 3f;
		rockerX = centerX;
		rockerY = centerY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(centerX, centerY, areaRadius, areaPaint);
		canvas.drawCircle(rockerX, rockerY, rockerRadius, rockerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - centerX;
		float dy = event.getY() - centerY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (Math.hypot(dx, dy) > areaRadius) {
				return false;
			}
			tracking = true;
			lastDirection = null;
			lastLevel = -1;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (shakeListener != null) {
				shakeListener.onStart();
			}
			moveRocker(dx, dy);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (tracking) {
				moveRocker(dx, dy);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (tracking) {
				tracking = false;
				rockerX = centerX;
				rockerY = centerY;
				invalidate();
				if (shakeListener != null) {
					shakeListener.onFinish();
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void moveRocker(float dx, float dy) {
		float maxDistance = areaRadius - rockerRadius;
		double distance = Math.hypot(dx, dy);
		if (distance > maxDistance && distance > 0) {
			dx = (float) (dx * maxDistance / distance);
			dy = (float) (dy * maxDistance / distance);
			distance = maxDistance;
		}
		rockerX = centerX + dx;
		rockerY = centerY + dy;
		invalidate();

		int level = maxDistance <= 0 ? 0 : (int) (distance / maxDistance * LEVEL_COUNT);
		boolean everyMove = callBackMode == CallBackMode.CALL_BACK_MODE_MOVE;
		if (distanceLevelListener != null && (everyMove || level != lastLevel)) {
			distanceLevelListener.onDistanceLevel(level);
		}
		lastLevel = level;

		Direction direction = directionOf(dx, dy, distance);
		if (shakeListener != null && (everyMove || direction != lastDirection)) {
			shakeListener.direction(direction);
		}
		lastDirection = direction;
	}

	/** 屏幕坐标的角度：0 度向右，顺时针增加（y 轴向下） **/
	private static Direction directionOf(float dx, float dy, double distance) {
		if (distance == 0) {
			return Direction.DIRECTION_CENTER;
		}
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		if (angle < 0) {
			angle += 360;
		}
		if (angle >= 45 && angle < 135) {
			return Direction.DIRECTION_DOWN;
		} else if (angle >= 135 && angle < 225) {
			return Direction.DIRECTION_LEFT;
		} else if (angle >= 225 && angle < 315) {
			return Direction.DIRECTION_UP;
		}
		return Direction.DIRECTION_RIGHT;
	}
}
