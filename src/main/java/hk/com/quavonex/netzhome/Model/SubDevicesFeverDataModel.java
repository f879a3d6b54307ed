/*
 * Maps a JSON object with keys "TIMERS", "L" and "TIMERS_ONOFF" onto fields through Gson's
 * SerializedName annotations, with plain getters and setters around them.
 */
package hk.com.quavonex.netzhome.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubDevicesFeverDataModel {

    /**
     * Left null when the JSON has no "TIMERS" key.
     */
    @SerializedName("TIMERS")
    @Expose
    private List<String> timers = null;

    @SerializedName("L")
    @Expose
    private String l;
    /**
     * A Boolean wrapper, so a missing "TIMERS_ONOFF" key reads back as null rather than false.
     */
    @SerializedName("TIMERS_ONOFF")
    @Expose
    private Boolean timersOnOff;

    public List<String> getTimers() {
        return timers;
    }

    public void setTimers(List<String> timers) {
        this.timers = timers;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public Boolean getTIMERSONOFF() {
        return timersOnOff;
    }

    public void setTIMERSONOFF(Boolean timersOnOff) {
        this.timersOnOff = timersOnOff;
    }
}
