package hk.com.quavonex.netzhome.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Account and app flags kept in one private preferences file. Strings default to "" and booleans
 * to true, so first-run flags such as FIRSTOPEN and REMIND_LOCAL_ALERT start set.
 */
public class SPUtils {

    private static final String SP_NAME = "netzhome_sp";

    /**
     * Keys written at login and dropped again at logout (PASSWORD is only dropped: a login no
     * longer keeps it). USERNAME stays, for "Remember me".
     */
    private static final String[] ACCOUNT_KEYS = new String[]{
            "USERID", "TOKEN", "PASSWORD", "APPINTERVAL", "SAVED_DEVICE_LIST", "NICKNAME", "PW_SESSION"};

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        String value = getSp(context).getString(key, "");
        return value == null ? "" : value;
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, true);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Stores every String and Boolean value of the map in one edit; other value types are
     * skipped, and a null value removes its key.
     */
    public static void saveSpInfo(Context context, Map<String, Object> map) {
        SharedPreferences.Editor editor = getSp(context).edit();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                editor.remove(entry.getKey());
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            }
        }
        editor.apply();
    }

    /**
     * Logs the account out locally; app flags (FIRSTOPEN, RememberMe, Wi-Fi fields) and the
     * remembered USERNAME are kept.
     */
    public static void clearAccount(Context context) {
        SharedPreferences.Editor editor = getSp(context).edit();
        for (String key : ACCOUNT_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }
}
