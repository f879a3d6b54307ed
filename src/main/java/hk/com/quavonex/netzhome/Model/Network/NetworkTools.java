/*
 * Reads the phone's Wi-Fi IPv4 address from WifiManager and converts address text between forms.
 * getIPHEXString formats the current address, and hexIPtoIP parses a four-part, dot-separated hex
 * string and reformats its parts.
 */
package hk.com.quavonex.netzhome.Model.Network;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetworkTools {
    /**
     * The address comes back as an int whose lowest byte is the first octet.
     */
    private static int getIP(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getIpAddress();
    }

    public static String getIPHEXString(Context context) {
        int ip = getIP(context);

        // The octets are passed lowest byte first, so the int's byte order becomes reading order.
        return String.format(
                "",
                (ip & 0xff),
                (ip >> 8 & 0xff),
                (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));

    }


    public static String hexIPtoIP(String hexIP) {
        // The input needs at least four dot-separated parts. Each part is parsed as base-16, so a
        // part like "C0" gives 192, and a non-hex part throws NumberFormatException.
        String[] tmp = hexIP.split("\\.");

        return String.format(
                "",
                Integer.parseInt(tmp[0], 16),
                Integer.parseInt(tmp[1], 16),
                Integer.parseInt(tmp[2], 16),
                Integer.parseInt(tmp[3], 16));
    }
}
