/*
 * Feeds every touch of a view to a GestureDetector that calls back into this same object. It
 * tracks whether a second finger joined the current gesture, and on a fling it picks the dominant
 * axis and calls one of four abstract methods.
 */
package com.solrinor.widgets;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 视频画面上的滑动手势：把一次快速滑动（fling）翻译成 左/右/上/下 回调（云台转动）。
 * Set it as the video view's OnTouchListener. The direction is that of the finger: a swipe toward
 * the left edge calls left(), toward the top calls up(). A swipe shorter than MIN_DISTANCE_DP, or
 * one made with more than one finger (a pinch), calls nothing. onTouch returns what the callback
 * returned (false lets the view itself still see the touch, e.g. for zooming; a view that should
 * get the whole stream must be clickable or long-clickable).
 */
public abstract class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	/** 最短滑动距离（dp） **/
	private static final int MIN_DISTANCE_DP = 40;

	private final GestureDetector gestureDetector;
	private final float minDistance;
	private boolean multiTouch = false;

	public GestureListener(Context context) {
		gestureDetector = new GestureDetector(context, this);
		// Threshold in pixels; at density 2.0 the 40 dp limit is 80 px.
		minDistance = MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each new gesture starts as single-finger; once any later event of it has two pointers,
		// the flag stays set until the next ACTION_DOWN.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			multiTouch = false;
		} else if (event.getPointerCount() > 1) {
			multiTouch = true;
		}
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null || multiTouch) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// A tie counts as horizontal: dx -100 and dy 100 calls left() when the threshold is 80 px.
		if (Math.abs(dx) >= Math.abs(dy)) {
			if (Math.abs(dx) < minDistance) {
				return false;
			}
			return dx < 0 ? left() : right();
		}
		if (Math.abs(dy) < minDistance) {
			return false;
		}
		return dy < 0 ? up() : down();
	}

	/** 向左滑 **/
	public abstract boolean left();

	/** 向右滑 **/
	public abstract boolean right();

	/** 向上滑 **/
	public abstract boolean up();

	/** 向下滑 **/
	public abstract boolean down();
}
