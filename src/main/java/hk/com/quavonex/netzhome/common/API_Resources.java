/*
 * Shared helpers and constants for talking to the server. The string constants give the response
 * envelope keys (resCode, resMessage, resData), the result codes carried in resCode, and the user
 * mode values. isOnline and isWifiConnected ask the system connectivity service about the device's
 * network state, and checkSuccess reads a parsed response's code.
 */
package hk.com.quavonex.netzhome.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

/*class that contains common API resources and variables*/

public class API_Resources {

    public static final String CODE_SUCCESS = "200";
    public static final String CODE_ERROR_500 = "500";
    public static final String CODE_ERROR_401 = "401";
    public static final String CODE_ERROR_403 = "403";
    public static final String CODE_ERROR_422 = "422";
    public static final String CODE_ERROR_429 = "429";

    public static final String INDEX_CODE = "resCode";
    public static final String INDEX_MSG = "resMessage";
    public static final String INDEX_DATA = "resData";

    public static final String USER_MODE_OFF = "OFF";
    public static final String USER_MODE_SAFE = "SAFE";
    public static final String USER_MODE_ALERT = "ALERT";
    public static final String USER_MODE_SILENT = "SILENT";

    private static final int REQUEST_TIMEOUT = 10 * 1000;
    private static final boolean isPWSession = false;
    private final String TAG = "response";

    /**
     * Counts a network that is still connecting as online. If anything throws, for example when
     * the connectivity service cannot be read, the exception message is shown as a toast and false
     * is returned.
     */
    public static boolean isOnline(Context activity) {
        boolean isOnline = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            isOnline = netInfo != null && netInfo.isConnectedOrConnecting();
            if (isOnline) {
                isOnline = true;
            }
        } catch (Exception e) {
            Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
        return isOnline;
    }

    /**
     * Checks the Wi-Fi network specifically, whatever network is active, so this is false on
     * mobile data alone; the not-connected toast is shown before the state is returned.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (!mWifi.isConnected()) {
            Toast.makeText(context, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
        }
        return mWifi.isConnected();
    }

    /**
     * Check if it exists success
     */
    public static boolean checkSuccess(JSONObject json) {
        // True only when resCode is present, not JSON null, and reads as the string "200". For
        // example, {"resCode":"500"} gives false, and a missing key gives false. A null object
        // also gives false, and so does any exception from reading the code, whose stack trace is
        // printed.
        boolean isSuccess = false;
        try {
            if (json != null) {
                if (!json.isNull(API_Resources.INDEX_CODE)) {
                    if (json.getString(API_Resources.INDEX_CODE).equals(API_Resources.CODE_SUCCESS)) {
                        isSuccess = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

}
