/*
 * Replacement for the SnappySmoothScroller library (com.nshmura.snappysmoothscroller), written
 * from the app's callers: where the target item should land.
 */
package com.nshmura.snappysmoothscroller;

/**
 * Only START is defined here, while the library also has END, CENTER and VISIBLE.
 */
public enum SnapType {
    /** The item's start lines up with the start of the RecyclerView. */
    START
}
