/*
 * Replacement for the BubbleActions library (me.samthompson.bubbleactions), written from the app's
 * callers: the code run when a bubble action is chosen.
 */
package me.samthompson.bubbleactions;

public interface Callback {
    void doAction();
}
