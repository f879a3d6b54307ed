/*
 * Holds mutable static session and variant fields read across the app, plus fixed paths and URLs
 * built once when the class loads. It also holds the light presets and the helpers that derive
 * their colours. The white presets are computed through getKelvinDisplayColor during static
 * initialisation, so that helper runs as soon as the class is first used.
 */
package hk.com.quavonex.netzhome.Model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;

import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide values: the logged-in session, the app variant, fixed URLs and the light presets.
 */
public class Common {

    /**
     * Logged-in user; MenuActivity and DeviceDetailActivity load it from SPUtils "USERID".
     */
    public static String UserID = "";
    public static String PW_Session = "";
    /**
     * Account mode as returned by login ("resData.mode").
     */
    public static String Mode = "";

    /**
     * App variant; "102" selects LoginActivity2, the user guide and the camera tab behaviour of
     * this build.
     */
    public static String AppID = "102";

    /**
     * First five characters of this customer's device ids: character 0 is the customer letter
     * and characters 2-4 the customer code (device ids are 15 characters, product code at 5-6,
     * e.g. "N1234" + "26" + "00000001"). Also sent to devices when pairing.
     */
    public static String CustomerID = "N1234";

    /**
     * Product code of this app on the camera platform (ITHKUserAccountManager.userLogin).
     */
    public static String pCode = "netzhome";

    /**
     * Push sender (project number) used to request the GCM/IID token.
     */
    public static String SENDER_ID = "100000000102";

    // Form values sent with the login and camera requests
    public static String camera_API_key = "netzhome-camera";
    public static String operation_type = "login";
    public static String api_key_index = "1";

    /**
     * Camera thumbnails; file names are appended directly, so the path ends with "/".
     */
    public static final String CAM_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.netzhome/camera/thumbnail/";

    /**
     * A language code ("en", "de", ...) is appended by the profile page.
     */
    public static String USERINSTRUCTIONS_URL = System.getProperty("cloud.url", "https://app.example/") + "site/instructions?lang=";
    /**
     * The base comes from the system property cloud.url, or the built-in default. Like the line
     * above, it is read once at class load, so later property changes have no effect.
     */
    public static String TERMSCONDITIONS_URL = System.getProperty("cloud.url", "https://app.example/") + "site/terms";
    public static String ABOUTUS_URL = System.getProperty("cloud.url", "https://app.example/") + "site/about";

    /**
     * Colour temperatures the lights accept, warmest first; LightColorSetting2.getTempValue maps
     * index 0..8 to the warm/cool channel pairs.
     */
    public static final int[] COLOR_TEMP_AVAILABLE_VALUES = new int[]{
            2200, 2700, 3200, 3700, 4200, 4700, 5200, 5700, 6200};

    /**
     * RGB presets: [swatch colour (ARGB), colour sent to the light (0xRRGGBB)].
     */
    public static final int[][] PRESET_COLOR_REF = new int[][]{
            {0xFFFF0CA8, 0xFF0CA8},
            {0xFF26BEC2, 0x26BEC2},
            {0xFFFFB300, 0xFFB300},
            {0xFF00FF00, 0x00FF00},
            {0xFF0000FF, 0x0000FF},
    };

    /**
     * White presets: [swatch colour (ARGB), thumb colour (ARGB), RGB reported (0xRRGGBB), Kelvin].
     * Every Kelvin is one of COLOR_TEMP_AVAILABLE_VALUES.
     */
    public static final int[][] PRESET_COLOR_WHITE_REF = new int[][]{
            whitePreset(2200),
            whitePreset(3200),
            whitePreset(4200),
            whitePreset(5200),
            whitePreset(6200),
    };

    /**
     * Builds one white preset row in which swatch and thumb share the colour, and masking drops
     * the alpha for the reported RGB. For example, 2200 K gives the colour 0xFFFF9227, so the row
     * is {0xFFFF9227, 0xFFFF9227, 0xFF9227, 2200}.
     */
    private static int[] whitePreset(int kelvin) {
        int color = getKelvinDisplayColor(kelvin);
        return new int[]{color, color, color & 0xFFFFFF, kelvin};
    }

    /**
     * Languages offered by the language picker, in display order (same set as LocalizeHelper).
     */
    public static Locale[] getLocaleList() {
        // Returns a new array on every call, so a caller may reorder or change it without
        // affecting others.
        return new Locale[]{
                Locale.ENGLISH,
                new Locale("zh", "HK"),
                Locale.GERMAN,
                Locale.JAPANESE
        };
    }

    /**
     * The locale's name in its own language, first letter upper-cased, e.g. "Deutsch"; "" for
     * null.
     */
    public static String getDisplayNameForLocale(Locale locale) {
        if (locale == null) return "";
        // Names the locale in its own language, e.g. Locale.ENGLISH gives "English". Upper-casing
        // uses the locale's own case rules.
        String name = locale.getDisplayName(locale);
        if (name.isEmpty()) return locale.toString();
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /**
     * Reads a string setting from the "CommonPrefs" file (the one LocalizeHelper uses); "" when
     * the key is absent.
     */
    public static String loadSetting(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
        // getString returns the default "" for an absent key, and the null check keeps the result
        // non-null in any case.
        String value = prefs.getString(key, "");
        return value == null ? "" : value;
    }

    /**
     * Approximate colour of a black body at the given temperature, as opaque ARGB. Uses the usual
     * curve fit of the CIE 1964 10-degree colour matching data (valid 1000 K - 40000 K).
     */
    public static int getKelvinDisplayColor(int kelvin) {
        // The input is clamped to 1000–40000 K and scaled to hundreds. For example, 2200 K gives
        // temp 22, so r = 255, g = 99.47·ln 22 − 161.12 ≈ 146 and b = 138.52·ln 12 − 305.04 ≈ 39,
        // i.e. 0xFFFF9227.
        double temp = Math.max(1000, Math.min(40000, kelvin)) / 100.0;
        double r, g, b;

        // Up to temp 66 (6600 K) red is full and green follows a log curve; above it, both decay
        // as powers of temp − 60.
        if (temp <= 66) {
            r = 255;
            g = 99.4708025861 * Math.log(temp) - 161.1195681661;
        } else {
            r = 329.698727446 * Math.pow(temp - 60, -0.1332047592);
            g = 288.1221695283 * Math.pow(temp - 60, -0.0755148492);
        }

        // Blue is full from 6600 K up, zero at 1900 K and below, and on a log curve in between.
        if (temp >= 66) {
            b = 255;
        } else if (temp <= 19) {
            b = 0;
        } else {
            b = 138.5177312231 * Math.log(temp - 10) - 305.0447927307;
        }

        return Color.argb(0xFF, clamp(r), clamp(g), clamp(b));
    }

    /**
     * Clamping before rounding keeps every channel within 0..255, as Color.argb expects.
     */
    private static int clamp(double v) {
        return (int) Math.round(Math.max(0, Math.min(255, v)));
    }

    /**
     * The phone's standard offset from UTC in hours, e.g. "8.000000" for UTC+8 or "5.500000" for
     * UTC+5:30 (daylight saving ignored), the same form SmartConfigActivity sends for the device
     * time zone. Always uses '.' as the decimal separator.
     */
    public static String getTimeZoneOffset() {
        // rawOffset is in milliseconds and excludes daylight saving. For example, 19800000 ms →
        // 19800 s → 5.5 h → "5.500000", and UTC−3:30 gives "-3.500000"; %f always prints six
        // decimals.
        float hours = (TimeZone.getDefault().getRawOffset() / 1000.0f) / 3600.0f;
        return String.format(Locale.US, "%f", hours);
    }
}
