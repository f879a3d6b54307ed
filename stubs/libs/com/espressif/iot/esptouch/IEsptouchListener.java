/*
 * Replacement for Espressif's Esptouch library (com.espressif.iot.esptouch), written from the
 * app's callers: told about each device as soon as it answers, on the task's thread.
 */
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
