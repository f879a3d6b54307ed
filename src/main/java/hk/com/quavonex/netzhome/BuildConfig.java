package hk.com.quavonex.netzhome;

/**
 * Build constants of the app, written by hand because the project is not built by the Android
 * Gradle plugin (which would generate this class); the flags select the tabs and pictures of this
 * variant.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "hk.com.quavonex.netzhome";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";

    // Device pictures: true shows the generic device icon instead of the per-product photo.
    public static final boolean SHOW_DEVICE_ICON = true;
    // Rooms without their own picture show the default room picture.
    public static final boolean SHOW_DEFAULT_ROOM_PIC = true;

    // Device tabs of the main grid
    public static final boolean HAS_ALL_TAB = true;
    public static final boolean HAS_SOCKET = true;
    public static final boolean HAS_LIGHT = true;
    public static final boolean HAS_SENSOR = true;
    public static final boolean HAS_CAMERA = true;
}
