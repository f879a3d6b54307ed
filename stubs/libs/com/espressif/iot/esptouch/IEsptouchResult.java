/*
 * Replacement for Espressif's Esptouch library (com.espressif.iot.esptouch), written from the
 * app's callers: one device that answered the provisioning datagrams.
 */
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    /** The id (BSSID / MAC) the device sent back. */
    String getBssid();

    /** The address the device answered from. */
    InetAddress getInetAddress();
}
