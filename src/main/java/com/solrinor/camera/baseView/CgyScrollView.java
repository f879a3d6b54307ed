/*
 * Turns pinch and one-finger drag gestures into a zoom factor and a clamped pan offset, without
 * moving its children. The ScaleGestureDetector sees every event first and drives zoomTo, which
 * recomputes the offset around the pinch focus. Drags feed scrollContent directly. Both paths end
 * in one clamp that reports the result through the owning activity's handler. Nothing is reported
 * when the view's context is not a MediaActivity.
 */
package com.solrinor.camera.baseView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.solrinor.camera.MediaActivity;
import com.solrinor.util.MResource;

/**
 * 视频区域：可双指缩放、放大后可任意方向拖动的容器（VideoDrawThread 把画面视图放在这里）。
 * The view itself is not transformed: it keeps currentScale and the offset of the visible window
 * inside the enlarged picture, and reports them to the screen's handler, which hands them on to
 * the renderer:
 * - ITK_MEDIA_ZOOM_TIP when a pinch begins (the screen shows its zoom tip once),
 * - ITK_MEDIA_ZOOM_IN_OR_OUT when a pinch ends, arg1 = scale x 100 rounded to a tenth (150 = 1.5X),
 * - ITK_MEDIA_SEND_SCROLL whenever scale or offset change, arg1/arg2 = offset x/y in pixels, from
 *   0 up to (currentScale - 1) x the view's width/height.
 * While enlarged it also sets the screen's isZoomIn, which keeps swipes from turning the camera.
 */
public class CgyScrollView extends FrameLayout {

	/**
	 * Zoom limits. zoomTo clamps every pinch result into 1.0..4.0, so at SCALE_MAX the offset can
	 * reach three view widths.
	 */
	public static final float SCALE_1X = 1.0f;
	public static final float SCALE_MAX = 4.0f;

	/** 当前缩放倍数 **/
	public float currentScale = SCALE_1X;
	/** 是否处于放大状态 **/
	public boolean isBig = false;

	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * The last finger position, used to turn each move into a delta. It is reset on down and on
	 * pointer-up, so a lifted finger does not cause a jump.
	 */
	private float lastX;
	private float lastY;
	private final ScaleGestureDetector scaleDetector;

	public CgyScrollView(Context context) {
		this(context, null);
	}

	public CgyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CgyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				sendMessage("ITK_MEDIA_ZOOM_TIP", 0, 0);
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(currentScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// Rounds to a tenth, then scales to percent: 1.46 x 10 = 14.6, which rounds to 15,
				// and 15 x 10 = 150.
				sendMessage("ITK_MEDIA_ZOOM_IN_OR_OUT", Math.round(currentScale * 10) * 10, 0);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			// Go on dragging from the finger that stays down.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		}
		case MotionEvent.ACTION_MOVE:
			// Drags only while enlarged, with no pinch running and exactly one finger down. lastX
			// minus the new x means a finger moving right lowers the offset and reveals the left
			// part of the picture.
			if (isBig && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				scrollContent(offsetX + (int) (lastX - event.getX()), offsetY + (int) (lastY - event.getY()));
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// While enlarged, stops parents such as a pager or scroll view from taking the gesture as
		// their own swipe.
		if (isBig && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		super.onTouchEvent(event);
		// Always true, so this view keeps receiving the rest of every gesture whose down event it
		// was given.
		return true;
	}

	/**
	 * Zooms to scale (kept within SCALE_1X..SCALE_MAX) about the point (focusX, focusY) of the
	 * view, so the picture under the fingers stays put.
	 */
	private void zoomTo(float scale, float focusX, float focusY) {
		float newScale = Math.max(SCALE_1X, Math.min(SCALE_MAX, scale));
		// The ratio scales the existing offset around the focus. At offset 0 and focus 100,
		// zooming from 1.0 to 2.0 gives (0 + 100) x 2 - 100 = 100, which keeps the point under the
		// finger fixed.
		float ratio = newScale / currentScale;
		currentScale = newScale;
		isBig = currentScale > SCALE_1X;
		if (getContext() instanceof MediaActivity) {
			((MediaActivity) getContext()).isZoomIn = isBig;
		}
		scrollContent((int) ((offsetX + focusX) * ratio - focusX), (int) ((offsetY + focusY) * ratio - focusY));
	}

	private void scrollContent(int x, int y) {
		// Width and height are 0 before layout, so until then every offset clamps to 0.
		int maxX = (int) ((currentScale - SCALE_1X) * getWidth());
		int maxY = (int) ((currentScale - SCALE_1X) * getHeight());
		offsetX = Math.max(0, Math.min(maxX, x));
		offsetY = Math.max(0, Math.min(maxY, y));
		sendMessage("ITK_MEDIA_SEND_SCROLL", offsetX, offsetY);
	}

	private void sendMessage(String name, int arg1, int arg2) {
		if (getContext() instanceof MediaActivity) {
			Handler handler = ((MediaActivity) getContext()).getHandler();
			// The message code comes from MResource.getIdByName with type "id" and the given name,
			// so the names passed to sendMessage must match resource ids.
			Message.obtain(handler, MResource.getIdByName(getContext(), "id", name), arg1, arg2).sendToTarget();
		}
	}
}
