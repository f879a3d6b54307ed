/*
 * Holds one device reported by the cloud as JSON, and maps its product code to a sensor type,
 * drawables and strings for the screens. The constructor takes the two-character product code from
 * the id, derives the device and sensor types, then calls update. Update re-reads the other fields
 * on each call, decodes a hex feature bit field, rebuilds the timer list and starts loading the
 * device picture, either from a local cache file or by downloading it in the background. The icon
 * getters index static drawable tables by status ordinal, mode or sensitivity level. setScheduler
 * sends the current timer list back through RetrofitAPI and reports the outcome through
 * SetTimerInterface.
 */
package hk.com.quavonex.netzhome.Model;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All parsed data sits in public mutable fields. update may be called again on the same object
 * with new JSON: fields whose read succeeds are overwritten, and fields whose read throws keep
 * their earlier value.
 */
public class NexusDevice {
    /**
     * Product codes are the two characters at index 5 and 6 of a device id. They are compared as
     * exact strings, so "06" and "6" differ and case matters for codes such as "1A".
     */
    public static final String ProductCodeWP01 = "11";
    public static final String ProductCodeWL01 = "22";
    public static final String ProductCodeWL02 = "21";
    public static final String ProductCodeWL03 = "20";
    public static final String PanicKnob = "07";
    public static final String DoorSensor = "06";
    public static final String ProductCode25 = "25";
    public static final String ProductCode24 = "24";
    public static final String ProductCode23 = "23";
    public static final String ProductCode27 = "27";
    public static final String ProductCode19 = "19";
    public static final String ProductCode29 = "29";

    public static final String ProductCode91 = "91";
    public static final String ProductCode92 = "92";
    public static final String ProductCode93 = "93";
    public static final String ProductCode94 = "94";
    public static final String ProductCode95 = "95";
    public static final String ProductCode96 = "96";
    public static final String ProductCode97 = "97";
    public static final String ProductCode98 = "98";
    public static final String ProductCode99 = "99";

    public static final String ProductCode51 = "51";
    public static final String ProductCode52 = "52";
    public static final String ProductCode53 = "53";
    public static final String ProductCode54 = "54";
    public static final String ProductCode55 = "55";
    public static final String ProductCode56 = "56";

    public static final String ProductCode28 = "28";

    public static final String ProductCode90 = "90";
    public static final String ProductCode26 = "26";

    public static final String SolrinorCamera38 = "38";

    public static final String SolrinorCamera32 = "32";

    public static final String SolrinorCamera33 = "33";

    public static final String SolrinorCamera35 = "35";

    public static final String SolrinorCamera34 = "34";

    public static final String SolrinorCamera30 = "30";

    public static final String SolrinorCamera31 = "31";

    public static final String SolrinorCamera37 = "37";

    public static final String SolrinorCamera36 = "36";

    public static final String SolrinorCamera39 = "39";

    public static final int PowerOn = R.drawable.power_on;
    public static final int PowerOff = R.drawable.power_off;

    /**
     * Each mode has three toggle drawables: a plain one, a selector and a disabled one.
     * getModeToggleImage returns the selector and getModeToggleImageDisable returns the disabled
     * one.
     */
    private static final int ToggleAlert_Off = R.drawable.toggle_alert;
    private static final int ToggleAlert = R.drawable.toggle_alert_selector;
    private static final int ToggleAlertDisable = R.drawable.toggle_alert_disable;
    private static final int ToggleOff_Off = R.drawable.toggle_off;
    private static final int ToggleOff = R.drawable.toggle_off_selector;
    private static final int ToggleOffDisable = R.drawable.toggle_off_disable;
    private static final int ToggleChime_Off = R.drawable.toggle_chime;
    private static final int ToggleChime = R.drawable.toggle_chime_selector;
    private static final int ToggleChimeDisable = R.drawable.toggle_chime_disable;
    private static final int ToggleSilent_Off = R.drawable.toggle_silent;
    private static final int ToggleSilent = R.drawable.toggle_silent_selector;
    private static final int ToggleSilentDisable = R.drawable.toggle_silent_disable;

    private static final int ModeIconAlert = R.drawable.alert_mode_off;
    private static final int ModeIconOff = R.drawable.off_mode_off;
    private static final int ModeIconSilent = R.drawable.silent_mode_off;
    private static final int ModeIconSafe = R.drawable.chime_mode_off;

    /**
     * Each of these tables is indexed by DeviceStatus.ordinal() in getDetailStatusImage: slot 0 is
     * ON, 1 is OFF and 2 is Disable. For example, a door sensor whose status is ON shows
     * list_06_open_white.
     */
    private static final int[] DetailStatusIconDefault = new int[]{
            R.drawable.list_04_on_white,
            R.drawable.list_04_on_white,
            R.drawable.list_04_off_white
    };
    private static final int[] DetailStatusIcon06 = new int[]{
            R.drawable.list_06_open_white,
            R.drawable.list_06_on_white,
            R.drawable.list_06_off_white
    };
    private static final int[] DetailStatusIcon07 = new int[]{
            R.drawable.list_07_open_white,
            R.drawable.list_07_on_white,
            R.drawable.list_07_off_white
    };
    /**
     * The sensitivity button tables are indexed by sensitivityLevel in getSensitivityImage. Which
     * table applies depends on the sensor type, the level count taken from features and, for PIR,
     * the firmware version.
     */
    private static final int[] AssistButton04_2lvl = new int[]{
            R.drawable.button_sense_hi, R.drawable.button_sense_low};
    private static final int[] AssistButton04_3lvl = new int[]{
            R.drawable.button_sense_hi, R.drawable.button_sense_mid, R.drawable.button_sense_low};
    private static final int[] AssistButton09 = new int[]{
            R.drawable.wt09_5_min, R.drawable.wt09_15_min, R.drawable.wt09_30_min, R.drawable.wt09_0_min
    };
    private static final int[] AssistButton09_OLD = new int[]{
            R.drawable.wt09_0_min, R.drawable.wt09_15_min, R.drawable.wt09_45_min
    };
    private static final int[] AssistButton09_6D = new int[]{
            R.drawable.wt09_5_min,R.drawable.wt09_15_min,R.drawable.wt09_30_min
    };
    private static final int[] AssistButton09_6A = new int[]{
            R.drawable.wt09_5_min, R.drawable.wt09_15_min, R.drawable.wt09_45_min
    };

    /**
     * Computed once when the class loads. Downloaded pictures are stored in this folder under a
     * file name derived from picUrl.
     */
    private static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/.netzHome/pic2/";

    public String id;
    public String type;
    public String title;
    public String productCode;
    public DeviceStatus status;
    public String time;
    public String picUrl;
    public String version;
    public boolean isLowBattery;
    public boolean localAlarm;
    public int internalTemperature;
    public int externalTemperature;
    /**
     * Boxed, but update assigns it the int from getIntegerFromJSON, which is 0 when the key is
     * missing or not numeric.
     */
    public Integer seq;
    public boolean change;
    public String mac_address;
    public String signalStrength;
    /**
     * Read from key "Y" of the deviceFeverData object. The value 8193 changes which PIR
     * sensitivity icons are shown.
     */
    public int macVer;
    /**
     * Index into the sensitivity image tables. getSensitivityImage may lower it in place to keep
     * it inside the chosen table.
     */
    public int sensitivityLevel;
    /**
     * Bits 26 to 28 of features, so it ranges from 0 to 7.
     */
    public int numberOfLevelSelect;
    public boolean dst;
    public boolean isLost;
    /**
     * Local path of the cached picture. It is set when a cache file already exists and realPath is
     * still null, or after a download has been written to disk.
     */
    public String realPath;
    /**
     * Set only by the background download. It stays null when the picture was found in the cache
     * file.
     */
    public Bitmap pic = null;

    public boolean shared;
    public String timezone = null;
    public int internalLowBound = 0;
    public int internalUpBound = 120;
    public int externalLowBound = 0;
    public int externalUpBound = 120;
    public DeviceIndividualMode individualMode;

    public String roomId;
    /**
     * Set when picUrl contains "default" and no cache file exists; nothing in this class sets it
     * back to false.
     */
    private boolean defaultPic = false;

    public String user_device_id;

    public DeviceType deviceType;
    public SensorType sensorType;

    //Individual Unit Device Functions
    public int features;
    public boolean haveBuzzer;
    public boolean haveCurrentSensor;
    public boolean haveTimer;
    /**
     * The top three bits of features, unsigned, so it ranges from 0 to 7.
     */
    public int numberOfSubDevice;
    /**
     * parseSchedulerArray replaces this with a new list on each call. setScheduler serialises it
     * back to the server.
     */
    public ArrayList<NexusWPDevice.Timer> scheduler;
    /**
     * True when at least one parsed timer reports itself enabled.
     */
    public boolean hasTimerEnabled;


    public ValueAnimator animator = null;

    public ValueAnimator.AnimatorUpdateListener updateListener = null;


    public enum DeviceType {
        DeviceSensor,
        DeviceSocket,
        DeviceLight,
        SolrinorCamera
        ;
    }

    /**
     * Set once in the constructor from productCode; update does not change it.
     */
    public enum SensorType {
        SensorNormal,
        SensorGSensor,          // wt04, wt10
        SensorPanicButton,
        SensorDoor,             // wt06
        SensorPanicKnob,        // wt07
        SensorTemperature,      // wt08, wt14, wt18
        SensorPIR,              // wt09
        SensorPIRLight,         // wl07
        SensorWaterLeak,        // wt12
        SensorWaterLevel,       // wt13
        SensorSoundLevel,       // wt15
        SmartButton,      // wt21
    }


    /**
     * Uses only the argument, not the instance's own productCode. Matching is exact, so "1A" gives
     * SmartButton but "1a" gives SensorNormal. Codes not listed, such as the socket codes "11" and
     * "91" to "99", also give SensorNormal.
     */
    public SensorType getSensorTypeFromProductCode(String productCode){
        SensorType type;
        switch (productCode){
            case "04":
            case "10": type = SensorType.SensorGSensor; break;

            case "01":
            case "05": type = SensorType.SensorPanicButton; break;

            case DoorSensor: type = SensorType.SensorDoor; break;

            case PanicKnob: type = SensorType.SensorPanicKnob; break;

            case "08":
            case "14":
            case "18": type = SensorType.SensorTemperature; break;

            case "09":
            case "19": type = SensorType.SensorPIR; break;

            case "23": type = SensorType.SensorPIRLight; break;

            case "12": type = SensorType.SensorWaterLeak; break;

            case "13": type = SensorType.SensorWaterLevel; break;

            case "15": type = SensorType.SensorSoundLevel; break;

            case "1A": type = SensorType.SmartButton; break;

            default: type = SensorType.SensorNormal; break;
        }
        return type;
    }

    /**
     * The default label is placed first and falls through with the listed cases. So panic button,
     * panic knob, PIR light and smart button types also return 1; only door and temperature
     * sensors return 3.
     */
    public static int getRuleUnitOptionsIndex(SensorType type) {
        switch (type) {
            default:
            case SensorNormal:
            case SensorGSensor:
            case SensorPIR:
            case SensorWaterLeak:
            case SensorWaterLevel:
            case SensorSoundLevel:
                return 1;
            case SensorDoor:
            case SensorTemperature:
                return 3;
        }
    }

    /**
     * id is read first so the JSON helpers' log lines can name the device. Example: a 10-character
     * id with "09" at index 5 and 6 gives productCode "09" and SensorPIR. An id of 7 or fewer
     * characters leaves productCode null.
     */
    public NexusDevice(JSONObject thing) {
        id = getStringFromJSON(thing, "id");
        type = getStringFromJSON(thing, "type");
        if (id.length() > 7)
            productCode = id.substring(5, 7);
        deviceType = DeviceManager.checkDeviceTypeByProductCode(productCode);
        sensorType = getSensorTypeFromProductCode(productCode);
        update(thing);
    }

    /**
     * Each key is read in its own try block so one failure does not stop the others. The helpers
     * turn a missing key into "", 0 or false, so such fields are reset rather than kept. Only
     * reads that actually throw keep the old value, as happens when a nested object is missing.
     */
    public void update(JSONObject thing) {
        try {
            title = getStringFromJSON(thing, "title");
        } catch (Exception e) {
        }
        try {
            time = getStringFromJSON(thing, "time");
        } catch (Exception e) {
        }
        try {
            picUrl = getStringFromJSON(thing, "picUrl");
        } catch (Exception e) {
        }
        try {
            version = getStringFromJSON(thing, "version");
        } catch (Exception e) {
        }
        try {
            // Matches "low" in any case. A missing key reads as "" and gives false.
            isLowBattery = getStringFromJSON(thing, "battery").equalsIgnoreCase("low");
        } catch (Exception e) {
        }
        try {
            localAlarm = getStringFromJSON(thing, "localalarm").equalsIgnoreCase("enable");
        } catch (Exception e) {
        }
        try {
            seq = getIntegerFromJSON(thing, "seq");
        } catch (Exception e) {
        }
        try {
            // Any scode other than "on" in some case, including a missing key, gives OFF.
            // DEVICE_STATUS_Disable is never set here.
            status = getStringFromJSON(thing, "scode").equalsIgnoreCase("on") ? DeviceStatus.DEVICE_STATUS_ON : DeviceStatus.DEVICE_STATUS_OFF;
        } catch (Exception e) {
        }
        try {
            change = getStringFromJSON(thing, "change").equalsIgnoreCase("change");
        } catch (Exception e) {
        }
        try {
            isLost = getBooleanFromJSON(thing, "is_lost");
        } catch (Exception e) {
        }
        try {
            sensitivityLevel = getIntegerFromJSON(thing, "sensitivity");
        } catch (Exception e) {
        }
        try {
            dst = getBooleanFromJSON(thing, "dst");
        } catch (Exception e) {
        }
        try {
            roomId = getStringFromJSON(thing, "place_group_room_id");
        } catch (Exception e) {
        }
        try {
            user_device_id = getStringFromJSON(thing, "user_device_id");
        } catch (Exception e) {
        }
        try {
            // When "device" is absent, getObjectFromJSON returns null and getStringFromJSON then
            // throws NullPointerException. That is caught below, so mac_address keeps its previous
            // value.
            mac_address = getStringFromJSON(getObjectFromJSON(thing, "device"), "mac_address");
        } catch (Exception e) {
        }
        try {
            // Keys "Y" and "3" of deviceFeverData are read as they stand. A missing
            // deviceFeverData takes the same null path as the "device" lookup above.
            macVer = getIntegerFromJSON(getObjectFromJSON(thing, "deviceFeverData"), "Y");
        } catch (Exception e) {
        }
        try {
            signalStrength = getStringFromJSON(getObjectFromJSON(thing, "deviceFeverData"), "3");
        } catch (Exception e) {
        }
        try {
            // A missing notice_mode reads as "" and falls to the default ALERT, so individualMode
            // is set on each update. Matching is case-sensitive: "off" in lower case also becomes
            // ALERT.
            String mode = getStringFromJSON(thing, "notice_mode");
            switch (mode) {
                case "ALERT":
                    individualMode = DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_ALERT;
                    break;
                case "SAFE":
                    individualMode = DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_SAFE;
                    break;
                case "SILENT":
                    individualMode = DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_SILENT;
                    break;
                case "OFF":
                    individualMode = DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_OFF;
                    break;
                default:
                    individualMode = DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_ALERT;
                    break;
            }
        } catch (Exception e) {
        }
        try {
            // A missing not_in_alert reads as "". That splits into one entry of length 0, so the
            // four default timers are used.
            parseSchedulerArray(getStringFromJSON(thing, "not_in_alert"));
        } catch (Exception e) {
        }

        // Long.parseLong is used because hex values of 80000000 and above do not fit a signed int.
        // The cast keeps the low 32 bits as the same bit pattern.
        try {
            // The hex text holds 32 bits. Text that is missing (read as "") or not hex throws, and
            // features becomes 0, which clears every flag and count below.
            features = (int) Long.parseLong(getStringFromJSON(thing, "features"), 16);
        }catch (Exception e){
            features = 0;
        }
        // Bits 0 to 2 are single flags. Example: "A8000007" sets all three flags.
        // numberOfLevelSelect is 0x08000000 >> 26 = 2, and numberOfSubDevice is 0xA0000000 >>> 29
        // = 5.
        haveBuzzer = (features & DeviceFunction.Buzzer) > 0;
        haveCurrentSensor =  (features & DeviceFunction.CurrentSensor) > 0;
        haveTimer = (features & DeviceFunction.Timer) > 0;
        numberOfLevelSelect = (features & DeviceFunction.NumberOfLevel) >> 26;
        // The unsigned shift is needed because bit 31 is the int sign bit. A signed >> on
        // "E0000000" would give a negative count instead of 7.
        numberOfSubDevice = (features & DeviceFunction.NumberOfSocket) >>> 29;
        try {
            // Runs after picUrl has been re-read, so the cache lookup uses the current URL. Any
            // exception is only printed.
            loadCachedImage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Masks over the 32-bit features value: bit 0 buzzer, bit 1 current sensor, bit 2 timer, bits
     * 26 to 28 level count and bits 29 to 31 socket count.
     */
    private static class DeviceFunction {
        public static final int NumberOfLevel = 0x1C000000;
        public static final int NumberOfSocket  = 0xE0000000;
        public static final int Buzzer = 0x001;
        public static final int CurrentSensor = 0x002;
        public static final int Timer = 0x004;
    }

    /**
     * The cache file name is picUrl with "/", "?" and "=" replaced by "_". For example,
     * "img/a?v=2" becomes "img_a_v_2" under CACHE_PATH. There are three outcomes: an existing file
     * sets realPath if it is unset; a URL containing "default" sets only defaultPic; anything else
     * starts a download.
     */
    private void loadCachedImage() {
        final String imagePath = CACHE_PATH + picUrl.replace("/", "_").replace("?", "_").replace("=", "_");
        File f = new File(imagePath);
        if (f.exists()) {
            if (realPath == null) realPath = imagePath;
        } else if (picUrl.contains("default")) {
            defaultPic = true;
        } else {
            // doInBackground runs off the UI thread and update returns before it finishes. pic and
            // realPath are therefore filled in later, and code reading them right after update may
            // still see them unset.
            new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String[] params) {
                    InputStream input = null;
                    try {
                        // Creates the cache folder on first use, since FileOutputStream cannot
                        // create missing parent folders.
                        File f = new File(CACHE_PATH);
                        if (!f.exists()) {
                            f.mkdirs();
                            Log.v("make dir","make dir");
                        }

                        // The base URL comes from the system property cloud.url, with a fallback.
                        // picUrl is appended as it stands, so it must be a path relative to that
                        // base.
                        URL url = new URL(System.getProperty("cloud.url", "https://app.device-cloud.example/") + picUrl);
                        input = url.openStream();
                        pic = BitmapFactory.decodeStream(input);
                        // decodeStream returns null for data it cannot decode. In that case
                        // nothing is written and realPath is left as it was.
                        if (pic == null) return null;
                        OutputStream output = new FileOutputStream(imagePath);
                        try {
                            // PNG is lossless, so Bitmap.compress ignores the quality value 60.
                            // realPath is set only after the file has been written.
                            pic.compress(Bitmap.CompressFormat.PNG, 60, output);
                            realPath = imagePath;
                        } finally {
                            // Closing in finally releases the file even when compress throws.
                            output.close();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (input != null) {
                                input.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Expects comma-separated entries of exactly 12 characters each, and makes one Timer per
     * entry; two such entries give two timers. A null string, or any entry of another length,
     * gives four default timers instead. A new list is assigned on each call, so a list a caller
     * obtained earlier is left untouched.
     */
    public void parseSchedulerArray(String schedulerString){
        scheduler = new ArrayList<NexusWPDevice.Timer>();
        try {
            // Throwing here sends a null input straight to the default-timer branch below.
            if (schedulerString == null) throw new Exception();
            String[] schedulerList = schedulerString.split(",");

            scheduler.clear();
            for (int index = 0; index < schedulerList.length; index++) {
                try {
                    String currentScheduler = schedulerList[index];
                    if (currentScheduler.length() != 12) {
                        // a malformed entry falls back to the default timers below
                        scheduler.clear();
                        throw new Exception();
                    }
                    // A JSONException from the Timer constructor skips only that entry and logs
                    // it. Other exceptions escape this inner catch and reach the fallback.
                    NexusWPDevice.Timer timer = new NexusWPDevice.Timer(currentScheduler);
                    scheduler.add(timer);
                } catch (JSONException e) {
                    Log.e("NexusDevice", "Parse Timer Error");
                }
            }
            // OR of getIsEnable over the parsed timers, so a single enabled timer makes it true.
            hasTimerEnabled = false;
            for(NexusWPDevice.Timer timer : scheduler){
                hasTimerEnabled |= timer.getIsEnable();
            }
        } catch (Exception e) {
            // The list may already have been cleared by a malformed entry. The four defaults are
            // then appended to an empty list.
            int max = 4;
            for (int i = 0; i < max; i++) {
                NexusWPDevice.Timer sch = new NexusWPDevice.Timer();
                // "%02X" gives two-digit upper-case hex, so the ids are "00", "01", "02" and "03".
                sch.id = String.format("%02X", i);
                scheduler.add(sch);
            }
        }
    }

    /**
     * Maps the exact keys "ON" and "OFF" to a string resource: Open and Close for the door sensor,
     * Alert for both keys on other products. Any other scode gets null from the map, and unboxing
     * that to int throws NullPointerException.
     */
    public int getAlarmStatusString(String scode) {
        Map<String, Integer> labels = new HashMap<String, Integer>();
        switch (productCode) {
            case DoorSensor:
                labels.put("ON", R.string.Open);
                labels.put("OFF", R.string.Close);
                break;
            default:
                labels.put("ON", R.string.Alert);
                labels.put("OFF", R.string.Alert);
                break;
        }
        return labels.get(scode);
    }

    /**
     * Returns the selector drawable for the current mode. It returns 0 when individualMode is
     * null.
     */
    public int getModeToggleImage() {
        int id = 0;
        if (individualMode != null) {
            switch (individualMode) {
                case DEVICE_INDIVIDUAL_MODE_ALERT:
                    id = ToggleAlert;
                    break;
                case DEVICE_INDIVIDUAL_MODE_SAFE:
                    id = ToggleChime;
                    break;
                case DEVICE_INDIVIDUAL_MODE_SILENT:
                    id = ToggleSilent;
                    break;
                case DEVICE_INDIVIDUAL_MODE_OFF:
                default:
                    id = ToggleOff;
                    break;
            }
        }
        return id;
    }

    /**
     * Same mapping as getModeToggleImage but with the disabled drawables. It also returns 0 when
     * individualMode is null.
     */
    public int getModeToggleImageDisable() {
        int id = 0;
        if (individualMode != null) {
            switch (individualMode) {
                case DEVICE_INDIVIDUAL_MODE_ALERT:
                    id = ToggleAlertDisable;
                    break;
                case DEVICE_INDIVIDUAL_MODE_SAFE:
                    id = ToggleChimeDisable;
                    break;
                case DEVICE_INDIVIDUAL_MODE_SILENT:
                    id = ToggleSilentDisable;
                    break;
                case DEVICE_INDIVIDUAL_MODE_OFF:
                default:
                    id = ToggleOffDisable;
                    break;
            }
        }
        return id;
    }

    /**
     * There is no null check here: a switch on a null enum throws NullPointerException. It relies
     * on update having set individualMode, which update does on each call with non-null JSON.
     */
    public int getModeImage() {
        int id;
        switch (individualMode) {
            case DEVICE_INDIVIDUAL_MODE_ALERT:
                id = ModeIconAlert;
                break;
            case DEVICE_INDIVIDUAL_MODE_SAFE:
                id = ModeIconSafe;
                break;
            case DEVICE_INDIVIDUAL_MODE_SILENT:
                id = ModeIconSilent;
                break;
            case DEVICE_INDIVIDUAL_MODE_OFF:
                id = ModeIconOff;
                break;
            default:
                id = ModeIconAlert;
                break;
        }
        return id;

    }

    /**
     * The declaration order matters because ordinal() indexes the DetailStatusIcon tables.
     * Reordering these constants changes which icon each status shows.
     */
    public enum DeviceStatus {
        DEVICE_STATUS_ON,
        DEVICE_STATUS_OFF,
        DEVICE_STATUS_Disable;

    }

    public enum DeviceIndividualMode {
        DEVICE_INDIVIDUAL_MODE_OFF,
        DEVICE_INDIVIDUAL_MODE_SILENT,
        DEVICE_INDIVIDUAL_MODE_SAFE,
        DEVICE_INDIVIDUAL_MODE_ALERT
    }

    /**
     * Example: productCode "07" with status OFF gives ordinal 1 and so list_07_on_white. status
     * must be non-null; update sets it from scode on each call.
     */
    public int getDetailStatusImage() {
        int[] id;
        switch (productCode) {
            case NexusDevice.PanicKnob:
                id = DetailStatusIcon07;
                break;
            case NexusDevice.DoorSensor:
                id = DetailStatusIcon06;
                break;
            default:
                id = DetailStatusIconDefault;
                break;
        }
        return id[status.ordinal()];
    }

    public int getSensitivityImage() {
        Log.v("sensitivtyLevel","sensitivityLevel");
        // version is parsed as hex, so text that is not hex throws NumberFormatException. For PIR
        // at 0x6E or above, levels of 4 and up become 3, the last index of the four-entry
        // AssistButton09.
        if(sensorType == SensorType.SensorPIR && Integer.parseInt(version,16) >= Integer.parseInt("6E",16)){
            if(sensitivityLevel >= 4) sensitivityLevel = 3;
        }
        else if( sensitivityLevel  >= numberOfLevelSelect && numberOfLevelSelect!= 0) sensitivityLevel = numberOfLevelSelect -1;
        int[] id;
        switch (sensorType) {
            case SensorGSensor:
                // A count of exactly 2 picks the two-level table. Any other count, including 0,
                // uses the three-level table.
                if (numberOfLevelSelect ==2) id = AssistButton04_2lvl;
                else id = AssistButton04_3lvl;
                break;
            case SensorPIR:
                // Example: version "6C" is 108, which is above 0x6A (106) and at or below 0x6D
                // (109), so AssistButton09_6D is chosen. "6A" or lower picks the OLD table, and
                // "6E" or higher picks AssistButton09.
                if (Integer.parseInt(version,16) <= Integer.parseInt("6D",16)) {
                    if(Integer.parseInt(version,16) <= Integer.parseInt("6A",16)){
                        id = AssistButton09_OLD;
                        Log.v("version","AssistButton09_OLD");
                    }else {
                        id = AssistButton09_6D;
                        Log.v("version","AssistButton09_6D");
                    }
                }

                else {
                    id = AssistButton09;
                    Log.v("version","AssistButton09");
                }
                // 8193 is 0x2001. The clone keeps the shared static table unchanged for other
                // devices. Every wt09_0_min is then swapped for wt09_5_min, so the OLD table
                // becomes 5, 15 and 45 minutes.
                if(macVer == 8193){
                    id = id.clone();
                    for (int i=0;i<id.length;i++){
                        if(id[i]==R.drawable.wt09_0_min){
                            id[i]=R.drawable.wt09_5_min;
                        }
                    }
                }
                break;

            default:
                // A one-entry table holding 0, so other sensor types return 0 at level 0.
                id = new int[]{0};
                break;
        }
        return id[sensitivityLevel];
    }


    /**
     * Arrays.toString gives "[a, b]". Removing the brackets and every space turns it into "a,b",
     * which also strips any spaces inside each timer's own text. The result is sent for this
     * device's id.
     */
    public void setScheduler(final SetTimerInterface setTimerInterface) {
        String param = Arrays.toString(scheduler.toArray())
                .replace("[", "")
                .replace("]", "")
                .replace(" ", "");
        RetrofitAPI.setDeviceScheduler(id, param, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The DeviceDetail edit flag is cleared in both callbacks before the outcome is
                // reported.
                DeviceDetailActivity.DeviceDetail.setEdit(false);
                try{
                    JSONObject JsonObj = new JSONObject(result);
                    // Success requires resCode to equal "200", ignoring case. Any other code calls
                    // onFail, and a reply that does not parse or has no resCode throws
                    // JSONException, which also leads to onFail.
                    if(JsonObj.getString("resCode").equalsIgnoreCase("200"))setTimerInterface.onSuccess();
                    else setTimerInterface.onFail();
                }
                catch(JSONException e){
                    setTimerInterface.onFail();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String error) {
                DeviceDetailActivity.DeviceDetail.setEdit(false);
                setTimerInterface.onFail();
            }
        });
    }

    /**
     * Each JSON helper catches only JSONException, logs the device id and key, and returns a
     * default: "" here, then 0, false and null below. A null obj throws NullPointerException to
     * the caller instead, and update's try blocks absorb it.
     */
    protected String getStringFromJSON(JSONObject obj, String key) {
        String value = "";
        try {
            value = obj.getString(key);
        } catch (JSONException e) {
            Log.e("NexusDevice", "DeviceID: " + this.id + "  Input JSON missing property: " + key);
        }
        return value;
    }

    /**
     * Returns 0 when the key is missing or cannot be read as an int.
     */
    protected int getIntegerFromJSON(JSONObject obj, String key) {
        int i = 0;
        try {
            i = obj.getInt(key);
        } catch (JSONException e) {
            Log.e("NexusDevice", "DeviceID: " + this.id + "  Input JSON missing property or not Integer: " + key);
        }
        return i;
    }

    /**
     * Returns false when the key is missing or cannot be read as a boolean.
     */
    protected boolean getBooleanFromJSON(JSONObject obj, String key) {
        boolean b = false;
        try {
            b = obj.getBoolean(key);
        } catch (JSONException e) {
            Log.e("NexusDevice", "DeviceID: " + this.id + "  Input JSON missing property or not Boolean: " + key);
        }
        return b;
    }

    /**
     * Returns null when the key is missing or not an object, and passing that null to another
     * helper throws NullPointerException.
     */
    protected JSONObject getObjectFromJSON(JSONObject obj, String key) {
        JSONObject o = null;
        try {
            o = obj.getJSONObject(key);
        } catch (JSONException e) {
            Log.e("NexusDevice", "DeviceID: " + this.id + "  Input JSON missing property or not JSONObject: " + key);
        }
        return o;
    }


    /**
     * Returns null when the key is missing or not an array.
     */
    protected JSONArray getArrayFromJSON(JSONObject obj, String key) {
        JSONArray a = null;
        try {
            a = obj.getJSONArray(key);
        } catch (JSONException e) {
            Log.e("NexusDevice", "DeviceID: " + this.id + "  Input JSON missing property or not JSONArray: " + key);
        }
        return a;
    }

    @Override
    public String toString() {
        // Example output: "<Hall>  ID: … ver: 6C  Status: DEVICE_STATUS_ON  Change: false".
        return String.format("<%s>  ID: %s  ver: %s  Status: %s  Change: %s", title, id, version, status, change);
    }

    /**
     * Draws an opaque rounded rectangle as a mask, then draws the source with SRC_IN so its pixels
     * are kept only where the mask has alpha. Only the mask's alpha matters, not its gray color.
     * The corner radius is 10% of the width; a 200-pixel-wide bitmap gets 20-pixel corners.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {            //Get rounded corner picture
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = (float) (rect.width() * 0.1);

        paint.setAntiAlias(true);
        // Fills with fully transparent pixels so the corners outside the rounded rectangle end up
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Picks the grid thumbnail for this device's productCode. Codes not listed fall back to
     * wt04_grid.
     */
    public int getThumbnailResId() {
        int resId;
        switch (productCode) {
            case "01":
            case "05":
            case PanicKnob:
                resId = R.drawable.wt05_grid;
                break;
            case "04":
                resId = R.drawable.wt04_grid;
                break;
            case DoorSensor:
                resId = R.drawable.wt06_grid;
                break;
            case "08":
                resId = R.drawable.wt08_grid;
                break;
            case "09":
                resId = R.drawable.wt09_grid;
                break;
            case "10":
                resId = R.drawable.wt10_grid;
                break;
            case "12":
                resId = R.drawable.wt12_grid;
                break;
            case "13":
                resId = R.drawable.wt13_grid;
                break;
            case "14":
                resId = R.drawable.wt14_grid;
                break;
            case "15":
                resId = R.drawable.wt15_grid;
                break;
            case "17":
                resId = R.drawable.wt17_grid;
                break;
            case "18":
                resId = R.drawable.wt18_grid;
                break;
            case "19":
                resId = R.drawable.wt19_grid;
                break;
            case ProductCodeWP01:
            case ProductCode91:
            case ProductCode92:
            case ProductCode94:
            case ProductCode95:
            case ProductCode96:
                resId = R.drawable.wp01_grid;
                break;
            case ProductCode93:
                resId = R.drawable.wp03_grid;
                break;
            case ProductCode51:
            case ProductCode52:
            case ProductCode53:
            case ProductCode54:
            case ProductCode55:
            case ProductCode56:
                resId = R.drawable.ws01_grid;
                break;
            case ProductCodeWL01:
            case ProductCodeWL02:
            case ProductCodeWL03:
            case ProductCode25:
            case ProductCode24:
                resId = R.drawable.wl01_grid;
                break;
            case ProductCode23:
                resId = R.drawable.wl07_grid;
                break;
            case "1A":
                resId = R.drawable.wt21_grid;
                break;
            default:
                resId = R.drawable.wt04_grid;
                break;
        }

        return resId;
    }

    /**
     * Static lookup by the given code; codes not listed fall back to the wt04 icon.
     */
    public static int getIconResId(String productCode) {

        int resId;
        switch (productCode) {
            case "04":
                resId = R.drawable.wt04;
                break;
            case "01":
                resId = R.drawable.wt05_07;
                break;
            case "05":
            case PanicKnob:
                resId = R.drawable.wt05_07;
                break;
            case DoorSensor:
                resId = R.drawable.wt06;
                break;
            case "08":
                resId = R.drawable.wt08;
                break;
            case "09":
                resId = R.drawable.wt09;
                break;
            case ProductCodeWP01:
            case "91":
            case "92":
            case "93":
            case ProductCode94:
            case ProductCode95:
            case ProductCode96:
            case ProductCode97:
            case ProductCode98:
            case ProductCode99:
                resId = R.drawable.wp01;
                break;
            case ProductCode51:
            case ProductCode52:
            case ProductCode53:
            case ProductCode54:
            case ProductCode55:
            case ProductCode56:
                resId = R.drawable.ws01;
                break;
            case "12":
                resId = R.drawable.wt12;
                break;
            case "13":
                resId = R.drawable.wt13;
                break;
            case "14":
                resId = R.drawable.wt14;
                break;
            case "15":
                resId = R.drawable.wt15;
                break;
            case "18":
                resId = R.drawable.wt18;
                break;
            case "19":
                resId = R.drawable.wt19;
                break;
            case ProductCodeWL01:
            case ProductCodeWL02:
            case ProductCodeWL03:
            case ProductCode25:
            case ProductCode24:
            case ProductCode27:
                resId = R.drawable.wl01;
                break;
            case ProductCode23:
                resId = R.drawable.wl07;
                break;
            case ProductCode26:
            case ProductCode28:
            case ProductCode29:
                resId = R.drawable.wl01;
                break;
            case "1A":
                resId = R.drawable.wt21;
                break;
            default:
                resId = R.drawable.wt04;
                break;
        }

        return resId;
    }

    /**
     * Placeholder photo per product code; codes not listed fall back to the wt04 photo.
     */
    public static int getDefaultPhoto(String productCode) {
        int resId;
        switch (productCode) {
            case "04":
            case "10":
                resId = R.drawable.photo_default_wt04;
                break;
            case "01":
            case "05":
                resId = R.drawable.photo_default_wt05;
                break;
            case DoorSensor:
                resId = R.drawable.photo_default_wt06;
                break;
            case PanicKnob:
                resId = R.drawable.photo_default_wt07;
                break;
            case "08":
                resId = R.drawable.photo_default_wt08;
                break;
            case "09":
            case "19":
                resId = R.drawable.photo_default_wt09;
                break;
            case ProductCodeWP01:
            case "91":
            case "92":
            case "93":
            case ProductCode94:
            case ProductCode95:
            case ProductCode96:
            case ProductCode97:
            case ProductCode98:
            case ProductCode99:
                resId = R.drawable.photo_default_wp01;
                break;
            case ProductCode51:
            case ProductCode52:
            case ProductCode53:
            case ProductCode54:
            case ProductCode55:
            case ProductCode56:
                resId = R.drawable.photo_default_ws01;
                break;
            case "12":
                resId = R.drawable.photo_default_wt12;
                break;
            case "13":
                resId = R.drawable.photo_default_wt13;
                break;
            case "14":
                resId = R.drawable.photo_default_wt14;
                break;
            case "15":
                resId = R.drawable.photo_default_wt15;
                break;
            case "18":
                resId = R.drawable.photo_default_wt18;
                break;
            case ProductCodeWL01:
                resId = R.drawable.photo_default_wl01;
                break;
            case ProductCodeWL02:
                resId = R.drawable.photo_default_wl01;
                break;
            case ProductCode25:
                resId = R.drawable.photo_default_wl01;
                break;
            case ProductCode24:
                resId = R.drawable.photo_default_wl01;
                break;
            case ProductCode23:
                resId = R.drawable.photo_default_wl07;
                break;
            case ProductCode27:
                resId = R.drawable.photo_default_wl01;
                break;
            case ProductCodeWL03:
                resId = R.drawable.photo_default_wl01;
                break;

            case ProductCode26:
                resId = R.drawable.photo_default_wl01;
                break;
            case ProductCode28:
                resId = R.drawable.photo_default_wl01;
                break;
            case ProductCode29:
                resId = R.drawable.photo_default_wl01;
                break;
            case "1A":
                resId = R.drawable.photo_default_wt21;
                break;
            default:
                resId = R.drawable.photo_default_wt04;
                break;

        }
        return resId;
    }


    /**
     * Pairing instruction image per code. The panic knob reuses the wt06 image, "1A" reuses wt05,
     * and codes not listed fall back to wt04.
     */
    public static int getInstructionRes(String productCode) {
        int resId;
        switch (productCode) {

            case "04":
                resId = R.drawable.pair_instruction_wt04;
                break;
            case "01":
            case "05":
                resId = R.drawable.pair_instruction_wt05;
                break;
            case DoorSensor:
                resId = R.drawable.pair_instruction_wt06;
                break;
            case PanicKnob:
                resId = R.drawable.pair_instruction_wt06;
                break;
            case "08":
                resId = R.drawable.pair_instruction_wt08;
                break;
            case "09":
                resId = R.drawable.pair_instruction_wt09;
                break;
            case "10":
                resId = R.drawable.pair_instruction_wt10;
                break;
            case "17":
                resId = R.drawable.pair_instruction_wt17;
                break;
            case ProductCodeWP01:
                resId = R.drawable.pair_instruction_wp01;
                break;
            case "91":
                resId = R.drawable.pair_instruction_wp01;
                break;
            case "92":
                resId = R.drawable.pair_instruction_wp02;
                break;
            case "93":
                resId = R.drawable.pair_instruction_wp03;
                break;
            case ProductCode94:
                resId = R.drawable.pair_instruction_wp04;
                break;
            case ProductCode95:
                resId = R.drawable.pair_instruction_wp01;
                break;
            case ProductCode96:
                resId = R.drawable.pair_instruction_wp01;
                break;
            case ProductCode97:
                resId = R.drawable.pair_instruction_wp01;
                break;
            case ProductCode98:
                resId = R.drawable.pair_instruction_wp01;
                break;
            case ProductCode99:
                resId = R.drawable.pair_instruction_wp01;
                break;
            case ProductCode51:
            case ProductCode52:
            case ProductCode53:
            case ProductCode54:
            case ProductCode55:
            case ProductCode56:
                resId = R.drawable.pair_instruction_ws01;
                break;
            case "1A":
                resId = R.drawable.pair_instruction_wt05;
                break;

            case "12":
                resId = R.drawable.pair_instruction_wt12;
                break;
            case "13":
                resId = R.drawable.pair_instruction_wt13;
                break;
            case "14":
                resId = R.drawable.pair_instruction_wt14;
                break;
            case "15":
                resId = R.drawable.pair_instruction_wt15;
                break;
            case "18":
                resId = R.drawable.pair_instruction_wt18;
                break;
            case "19":
                resId = R.drawable.pair_instruction_wt19;
                break;
            case ProductCodeWL01:
            case ProductCodeWL02:
            case ProductCodeWL03:
                resId = R.drawable.pair_instruction_light;
                break;

            case ProductCode23:
                resId = R.drawable.pair_instruction_wl07;
                break;
            default:
                resId = R.drawable.pair_instruction_wt04;
                break;
        }
        return resId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * setScheduler calls exactly one of these two methods each time the request returns or fails.
     */
    public interface SetTimerInterface{
        void onSuccess();
        void onFail();
    }
}
