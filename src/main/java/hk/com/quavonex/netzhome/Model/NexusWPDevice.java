/*
 * Models a device made of numbered plug sub-devices, each with an on/off state and a list of
 * weekly timers. update rebuilds the plugs list from the device JSON after the parent class has
 * parsed its own fields, and decodes each timer from a 12-character hex string. setTimers
 * re-encodes one plug's timers into a comma-joined string, sends them to the server and reports
 * the result through SetTimerInterface. Timer and its Time define the hex layout that
 * Rule.getIsTimerEnabled also decodes.
 */
package hk.com.quavonex.netzhome.Model;

import android.util.Log;

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NexusWPDevice extends NexusDevice {

    /**
     * Null until the first update. Each later update rebuilds this same list in place, so anyone
     * holding the reference sees the new contents.
     */
    public ArrayList<WPPlug> plugs;
    public String ip = null;

    public NexusWPDevice(JSONObject data) {
        super(data);
    }

    /**
     * Indexed by day-flag bit position, with bit 0 for Sunday through bit 6 for Saturday;
     * Timer.weekdayDisplay reads it.
     */
    private static final int[] Weeks = new int[]{
            R.string.weekdays_sun_short,
            R.string.weekdays_mon_short,
            R.string.weekdays_tue_short,
            R.string.weekdays_wed_short,
            R.string.weekdays_thu_short,
            R.string.weekdays_fri_short,
            R.string.weekdays_sat_short
    };

    @Override
    public void update(JSONObject data) {
        // Parent fields such as numberOfSubDevice and id are filled first, and the loop below
        // depends on them.
        super.update(data);
        if (plugs == null)
            plugs = new ArrayList<>();

        try {
            JSONObject sub = getObjectFromJSON(data, "subDevicesFeverData");
            // The list is cleared before the loop. One try wraps the whole loop, so an exception
            // on any plug leaves only the plugs built before it.
            plugs.clear();

            for (int i = 0; i < numberOfSubDevice; i++) {
                WPPlug plug = new WPPlug();
                // The plug id is hex but the JSON key below is decimal. They match below 10, but
                // index 10 gives id "0A" and key "10".
                plug.id = String.format("%02X", i);

                if (sub != null) {

                    JSONObject obj = getObjectFromJSON(sub, String.format("%02d", i));
                    int l = getIntegerFromJSON(obj, "L");
                    JSONArray timers = getArrayFromJSON(obj, "TIMERS");
                    // Any L value other than 0 counts as on.
                    plug.status = l == 0 ? DeviceStatus.DEVICE_STATUS_OFF : DeviceStatus.DEVICE_STATUS_ON;

                    plug.parseTimerArray(timers);

                } else {
                    // Without sub-device data the plug's status stays null and it gets the four
                    // placeholder timers.
                    plug.parseTimerArray(null);
                    Log.d("NexusWPDevice", String.format("NexusWPDevice <%s> subDevicesFeverData is Empty", id));
                }

                plugs.add(plug);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTimers(final int subID, final SetTimerInterface setTimerInterface) {

        // Arrays.toString gives "[0181081E1200, 0200...]". Stripping the brackets and spaces
        // leaves a comma-joined list of full Timer strings, ids included. subID must be a valid
        // index into plugs.
        String timers = Arrays.toString(plugs.get(subID).timers.toArray()).replace("[", "").replace("]", "").replace(" ", "");
        RetrofitAPI.wpSetTimer(id, plugs.get(subID).id, timers, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Edit mode is switched off on every response, before the caller is notified.
                DeviceDetailActivity.DeviceDetail.setEdit(false);
                JSONObject result;

                try {
                    result = new JSONObject(response);
                    // Only a resCode of "200" counts as success. A missing resCode or an
                    // unparsable body raises JSONException and goes to onFail.
                    if (result.getString("resCode").equalsIgnoreCase("200"))
                        setTimerInterface.onSuccess();
                    else
                        setTimerInterface.onFail();


                } catch (JSONException e) {
                    setTimerInterface.onFail();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String message) {
                DeviceDetailActivity.DeviceDetail.setEdit(false);
                setTimerInterface.onFail();
            }
        });

    }

    /**
     * Looks at the first plug only. An empty list or a null status gives the off icon, and only
     * DEVICE_STATUS_ON gives the on icon.
     */
    public int getPowerImageAtZero() {
        int image;
        if (plugs.size() == 0 || plugs.get(0).status == null)
            image = R.drawable.power_off;
        else {
            switch (plugs.get(0).status) {

                case DEVICE_STATUS_ON:
                    image = R.drawable.power_on;
                    break;
                case DEVICE_STATUS_OFF:
                    image = R.drawable.power_off;
                    break;
                default:
                    image = R.drawable.power_off;
            }
        }
        return image;
    }


    public interface SetTimerInterface {
        void onSuccess();

        void onFail();
    }

    /**
     * One sub-device. This is an inner class, so each instance belongs to a NexusWPDevice
     * instance.
     */
    public class WPPlug {
        public String id;
        public NexusDevice.DeviceStatus status;
        public ArrayList<String> currentReading = new ArrayList<>();
        public ArrayList<Timer> timers = new ArrayList<>();
        public boolean hasTimerEnabled;

        public WPPlug() {

        }

        /**
         * Keeps each 12-character entry. A null array or any entry of another length replaces
         * everything with four placeholder timers with ids 00 to 03. An empty array gives no
         * timers.
         */
        public void parseTimerArray(JSONArray timers) {
            this.timers.clear();
            try {
                if (timers == null)
                    throw new Exception();
                for (int i = 0; i < timers.length(); i++) {
                    try {
                        String t = timers.getString(i);
                        if (t.length() == 12) {
                            Timer timer = new Timer(t);
                            this.timers.add(timer);
                        } else {
                            this.timers.clear();
                            // A wrong-length entry discards the timers parsed so far. This plain
                            // Exception is not a JSONException, so it escapes the inner catch and
                            // reaches the fallback.
                            throw new Exception();
                        }
                    } catch (JSONException e) {
                        // An element that cannot be read as a string is logged and skipped, and
                        // parsing continues.
                        Log.e("NexusWPDevice", "Parse Timer Error");
                    }
                }
                // Reached when no entry had the wrong length. The fallback path leaves
                // hasTimerEnabled as it was.
                hasTimerEnabled = false;
                for (Timer t : this.timers)
                    hasTimerEnabled = hasTimerEnabled || t.getIsEnable();
            } catch (Exception e) {
                // Missing or malformed timers: fall back to four empty timers
                for (int i = 0; i < 4; i++) {
                    Timer timer = new Timer();
                    timer.id = String.format("%02X", i);
                    this.timers.add(timer);
                }
            }
        }

        @Override
        public String toString() {
            String ret = "\n";
            for (Timer t : timers)
                ret += t.toString() + "\n";
            return ret;
        }

    }

    /**
     * Layout: 2 chars id, 2 hex day flag, 4 start, 4 end. Example: "0181081E1200" gives id "01",
     * flag 0x81, start 8:30 and end 18:00, and toString rebuilds the same string.
     */
    public static class Timer {
        public String id;
        public byte dayFlag = 0;
        public Time start = new Time();
        public Time end = new Time();

        public Timer() {

        }

        public Timer(String timer) {
            if (timer == null || timer.isEmpty()) {
                dayFlag = 0;
                start = new Time();
                end = new Time();
            } else {
                // A 10-character string has no id, so "00" is prepended. Other lengths are not
                // checked, and shorter ones throw from substring.
                if (timer.length() == 10) {
                    timer = "00" + timer;
                }
                id = timer.substring(0, 2);
                dayFlag = (byte) (Integer.parseInt(timer.substring(2, 4), 16) & 0xFF);
                start = new Time(timer.substring(4, 8));
                end = new Time(timer.substring(8, 12));
            }
        }

        public boolean getIsEnable() {
            // Bit 7 of the day flag is the enable bit. For example, 0x81 is enabled and 0x01 is
            // not.
            return ((dayFlag & 0x80) == 0x80);
        }

        @Override
        public String toString() {
            return String.format("%s%02X%s%s", id, dayFlag, start.toString(), end.toString());
        }

        public String toRuleTimerString() {
            // Same encoding as toString but without the id, which is the 10-character form the
            // constructor accepts.
            return String.format("%02X%s%s", dayFlag, start.toString(), end.toString());
        }

        public String debugString() {
            return String.format("Timer ID: %s  <%s>  Start: %s  End: %s", id, getIsEnable() ? "Enable " : "Disable", start.debugString(), end.debugString());
        }

        public ArrayList<Integer> weekdayDisplay() {
            ArrayList<Integer> arr = new ArrayList<>();
            // Bit 7 is masked off so only the seven day bits remain. Example: 0x85 sets bits 0 and
            // 2, giving Sunday and Tuesday.
            byte flag = (byte) (dayFlag & 0x7F);

            for (int i = 0; i < 7; i++) {
                if (((flag >> i) & 1) == 1)
                    arr.add(Weeks[i]);
            }
            return arr;
        }

        /**
         * Hour and minutes of -1 mean unset. This is an inner class, so each Time belongs to a
         * Timer instance.
         */
        public class Time {
            public int hour = -1;
            public int minutes = -1;

            public Time() {

            }

            public Time(String time) {
                // Both parts are parsed as hex, so "081E" gives hour 8 and minutes 30. "FF" is
                // 255, which is above 60, so it becomes -1 and toString writes it back as "FF".
                hour = Integer.parseInt(time.substring(0, 2), 16);
                minutes = Integer.parseInt(time.substring(2, 4), 16);

                if (hour > 60)
                    hour = -1;
                if (minutes > 60)
                    minutes = -1;
            }

            @Override
            public String toString() {
                // Negative parts are written as "FF", so an unset Time encodes as "FFFF".
                return String.format("%s%s"
                        , hour < 0 ? "FF" : String.format("%02X", hour)
                        , minutes < 0 ? "FF" : String.format("%02X", minutes)
                );
            }

            public String debugString() {
                return String.format("%s:%s"
                        , hour < 0 ? "--" : String.format("%02d", hour)
                        , minutes < 0 ? "--" : String.format("%02d", minutes)
                );
            }
        }

    }

}
