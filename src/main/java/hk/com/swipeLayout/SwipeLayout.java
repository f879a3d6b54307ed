/*
 * Layout and touch handling for a two-layer swipe row, built on ViewDragHelper. onLayout pins the
 * bottom view to the right edge and reapplies surfaceOffset to the surface after FrameLayout has
 * placed it. The intercept and touch methods pass events to the drag helper unless trackGesture
 * has marked the gesture as vertical. The drag callback clamps the surface between closed and
 * fully open, records the offset, and on release settles it open or closed, with computeScroll
 * driving that animation. surfaceOffset is the state shared by layout, dragging and status
 * reporting.
 */
package hk.com.swipeLayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Swipe-to-reveal row. The first child is the bottom view (for example a delete button) and the
 * last child is the surface view. Dragging the surface to the left reveals the bottom view, which
 * stays laid out at the right edge underneath. With fewer than two children nothing can be
 * swiped and the layout always reports Status.Close.
 */
public class SwipeLayout extends FrameLayout {

    public enum Status {
        Middle,
        Open,
        Close
    }

    private final ViewDragHelper dragHelper;
    private final int touchSlop;
    private boolean swipeEnabled = true;
    /** Horizontal offset of the surface from its closed position, between -dragDistance and 0. */
    private int surfaceOffset = 0;
    /** Left edge of the surface when closed, as placed by FrameLayout (padding and margin). */
    private int surfaceClosedLeft = 0;

    private float downX, downY;
    /** Distance moved from the gesture start; the surface is only captured for horizontal moves. */
    private float moveDx, moveDy;
    /** The current gesture was judged vertical, so it is left to the parent (e.g. RecyclerView). */
    private boolean ignoreGesture;
    /**
     * True while the helper is dragging; onTouchEvent compares it with its previous value to catch
     * the moment a press turns into a swipe.
     */
    private boolean isBeingDragged;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The system touch slop is the distance a move must exceed before trackGesture can judge
        // it vertical.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // dragCallback is a field initialiser, so it has already been assigned when the
        // constructor body runs and is non-null here.
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        // A recycled row that was left open is shut when swiping is turned off.
        if (!enabled && surfaceOffset != 0) {
            // abort stops any running settle animation before the reset, so that animation cannot
            // move the surface afterwards.
            dragHelper.abort();
            surfaceOffset = 0;
            // The surface only moves back at the next onLayout, which applies the zero offset.
            requestLayout();
        }
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public Status getOpenStatus() {
        View surface = getSurfaceView();
        if (surface == null || surfaceOffset == 0) {
            return Status.Close;
        }
        // The status is Open only at exactly the full distance; any other non-zero offset,
        // including one partway through a settle animation, reports Middle.
        if (surfaceOffset == -getDragDistance()) {
            return Status.Open;
        }
        return Status.Middle;
    }

    private View getSurfaceView() {
        return getChildCount() >= 2 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() >= 2 ? getChildAt(0) : null;
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        // This is the measured width, so it is 0 before the first measure pass, and canSwipe is
        // false until then.
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        View surface = getSurfaceView();
        if (bottomView == null || surface == null) {
            return;
        }
        int width = right - left;
        int bw = bottomView.getMeasuredWidth();
        // The bottom view keeps its vertical position from FrameLayout but is moved horizontally
        // flush with the right padding, whatever its gravity.
        bottomView.layout(width - getPaddingRight() - bw, bottomView.getTop(),
                width - getPaddingRight(), bottomView.getBottom());
        // Keeps an open or half-open row in place across layout passes.
        surfaceClosedLeft = surface.getLeft();
        // getLeft is read before the offset is applied, so it records the closed position. The
        // clamp follows the current bottom width; for example, an offset of -150 with a 120px
        // bottom view becomes -120.
        surfaceOffset = Math.max(-bw, Math.min(0, surfaceOffset));
        // Applying the offset after super.onLayout is what lets the position survive each layout
        // pass.
        surface.offsetLeftAndRight(surfaceOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off, or with no bottom width, events pass through untouched.
        if (!canSwipe()) {
            return false;
        }
        trackGesture(ev);
        if (ignoreGesture) {
            // cancel clears the helper's pointer state, so a vertical scroll cannot start a drag
            // later in the gesture.
            dragHelper.cancel();
            return false;
        }
        isBeingDragged = dragHelper.shouldInterceptTouchEvent(ev);
        if (isBeingDragged) {
            // Once a drag starts, the parent is told not to steal the remaining events of the
            // gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        trackGesture(ev);
        boolean wasDragging = isBeingDragged;
        // During a vertical gesture only UP and CANCEL reach the helper, which lets it finish its
        // pointer state without starting a drag.
        if (!ignoreGesture || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragHelper.processTouchEvent(ev);
        }
        isBeingDragged = dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING;
        if (isBeingDragged) {
            getParent().requestDisallowInterceptTouchEvent(true);
            if (!wasDragging) {
                // The press turned into a swipe, so the pending click of this layout is dropped.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        } else if (!wasDragging) {
            // Before any drag, events go to FrameLayout as usual so clicks keep working; after a
            // drag ends, its UP is not forwarded, so no click fires.
            super.onTouchEvent(ev);
        }
        // Kept as the touch target from ACTION_DOWN on, so a swipe on a non-clickable surface
        // still reaches this layout.
        return true;
    }

    private boolean canSwipe() {
        return swipeEnabled && getSurfaceView() != null && getDragDistance() > 0;
    }

    /**
     * Records the gesture start and, once it passes the touch slop, whether it runs mostly
     * vertically; such a gesture is left to the parent (e.g. a scrolling RecyclerView).
     */
    private void trackGesture(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moveDx = 0;
                moveDy = 0;
                ignoreGesture = false;
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moveDx = Math.abs(ev.getX() - downX);
                moveDy = Math.abs(ev.getY() - downY);
                // Example with a slop of 8: a move of dx 3, dy 12 marks the gesture vertical,
                // while dx 12, dy 3 leaves it free for horizontal capture. Once set, ignoreGesture
                // stays set until the next ACTION_DOWN.
                if (!isBeingDragged && !ignoreGesture && moveDy > touchSlop && moveDy > moveDx) {
                    ignoreGesture = true;
                }
                break;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling advances the release animation one step, and re-posting the invalidate
        // keeps it running until it returns false.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            View surface = getSurfaceView();
            // On ACTION_DOWN both distances are 0, so nothing is captured until a move has gone
            // more horizontal than vertical.
            if (!swipeEnabled || surface == null || ignoreGesture || moveDx <= moveDy) {
                return false;
            }
            if (child != surface) {
                // A drag that starts on the revealed bottom view moves the surface.
                dragHelper.captureChildView(surface, pointerId);
                return false;
            }
            return true;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getDragDistance();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Example: with surfaceClosedLeft 0 and a 120px bottom view, left is held within
            // [-120, 0], so the surface never moves right of closed.
            return Math.max(surfaceClosedLeft - getDragDistance(), Math.min(surfaceClosedLeft, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The vertical position stays locked at the current top.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The offset is recorded on every move, including settle frames, so the next onLayout
            // restores the same position.
            surfaceOffset = left - surfaceClosedLeft;
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int distance = getDragDistance();
            float minVelocity = dragHelper.getMinVelocity();
            boolean open;
            // A leftward fling faster than the helper's minimum velocity opens the row whatever
            // its position, and a rightward fling closes it.
            if (xvel < -minVelocity) {
                open = true;
            } else if (xvel > minVelocity) {
                open = false;
            } else {
                // A slow release opens only past the halfway point. Example: with a 120px
                // distance, an offset of -61 opens while -60 closes, since -120/2 is -60.
                open = surfaceOffset < -distance / 2;
            }
            int targetLeft = surfaceClosedLeft - (open ? distance : 0);
            if (dragHelper.settleCapturedViewAt(targetLeft, releasedChild.getTop())) {
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            }
        }
    };
}
