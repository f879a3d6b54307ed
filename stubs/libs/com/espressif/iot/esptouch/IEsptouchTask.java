/*
 * Replacement for Espressif's Esptouch library (com.espressif.iot.esptouch), written from the
 * app's callers: one provisioning run.
 */
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setEsptouchListener(IEsptouchListener listener);

    /**
     * Sends the Wi-Fi credentials until expectTaskResultCount devices have answered (all that
     * answer when it is 0 or less), the time is up or interrupt() is called. Blocks; returns the
     * devices that answered, empty when none did.
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    /** Stops a running executeForResults, which then returns what it has found so far. */
    void interrupt();
}
