/*
 * Replacement for the SnappySmoothScroller library (com.nshmura.snappysmoothscroller), written
 * from the app's callers: a LinearSmoothScroller that scrolls to the built position and snaps the
 * item to the start of the list.
 */
package com.nshmura.snappysmoothscroller;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;

public class SnappySmoothScroller extends LinearSmoothScroller {
    private final SnapType snapType;
    private final LinearLayoutScrollVectorDetector detector;

    private SnappySmoothScroller(Context context, Builder builder) {
        super(context);
        snapType = builder.snapType;
        detector = builder.detector;
        setTargetPosition(builder.position);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return detector != null ? detector.computeScrollVectorForPosition(targetPosition)
                : super.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    protected int getHorizontalSnapPreference() {
        // Only START is handled here; any other snap type falls back to LinearSmoothScroller's own
        // preference, unlike the library, which can also snap the item to the end or center.
        return snapType == SnapType.START ? SNAP_TO_START : super.getHorizontalSnapPreference();
    }

    @Override
    protected int getVerticalSnapPreference() {
        return snapType == SnapType.START ? SNAP_TO_START : super.getVerticalSnapPreference();
    }

    public static class Builder {
        private int position;
        private SnapType snapType = SnapType.START;
        private LinearLayoutScrollVectorDetector detector;

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setSnapType(SnapType snapType) {
            this.snapType = snapType;
            return this;
        }

        public Builder setScrollVectorDetector(LinearLayoutScrollVectorDetector detector) {
            this.detector = detector;
            return this;
        }

        public SnappySmoothScroller build(Context context) {
            return new SnappySmoothScroller(context, this);
        }
    }
}
