/*
 * One action of a rule on one user device, with the action settings held as a JSON string in
 * actions. setActions stores that string and at once splits its POWER, COLOR, SENSOR_MODE,
 * LOCAL_ALARM, PUSH_LOCAL_ALERT and SENSITIVITY entries into separate string fields with getters.
 * toString rebuilds a JSON object from the four mapped fields only.
 */
package hk.com.quavonex.netzhome.Model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class RuleAction {

    @SerializedName("id")
    String id;

    @SerializedName("rule_id")
    String rule_id;

    @SerializedName("user_device_id")
    String user_device_id;

    /**
     * Gson fills this field by reflection without running setActions, so the derived strings below
     * stay null until setActions or parseJson is called.
     */
    @SerializedName("actions")
    @Nullable
    String actions;

    private String powerString;
    public String getPowerString() {
        return powerString;
    }
    public void setPowerString(String s) { this.powerString = s; }

    private String sensitivityString;
    public String getSensitivityString() {
        return sensitivityString;
    }
    public void setSensitivityString(String s) { this.sensitivityString = s; }

    private String localAlertString;
    public String getLocalAlertString() {
        return localAlertString;
    }
    public void setLocalAlertString(String s) { this.localAlertString = s; }

    private String sensorModeString;
    public String getSensorModeString() {
        return sensorModeString;
    }
    public void setSensorModeString(String s) { this.sensorModeString = s; }

    private String colorString;
    public String getColorString() {
        return colorString;
    }
    public void setColorString(String s) { this.colorString = s; }

    private String pushLocalAlertString;

    public String getPushLocalAlertString() {
        return pushLocalAlertString;
    }

    public void setPushLocalAlertString(String pushLocalAlertString) {
        this.pushLocalAlertString = pushLocalAlertString;
    }

    public RuleAction() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRule_id() {
        return rule_id;
    }

    public void setRule_id(String rule_id) {
        this.rule_id = rule_id;
    }

    public String getUser_device_id() {
        return user_device_id;
    }

    public void setUser_device_id(String user_device_id) {
        this.user_device_id = user_device_id;
    }

    @Nullable
    public String getActions() {
        return actions;
    }

    public void setActions(@Nullable String actions) {
        this.actions = actions;
        // Parsing runs after the assignment, so the raw string is kept even when it fails to
        // parse.
        parseJson(this.actions);
    }

    /**
     * Copies each key whose value is present and not JSON null. Absent or null keys leave any
     * earlier value in place. A parse failure is caught and printed, keeping the fields already
     * set before the error.
     */
    public void parseJson(String actions){
        try {
            JSONObject jsonObject = new JSONObject(actions);
            // Example: actions {"POWER":"00"} sets powerString to "00", which QuavonexAPIKeys
            // names POWER_ON, and leaves the other strings untouched.
            if(!jsonObject.isNull(QuavonexAPIKeys.KEY_POWER)) {
                this.powerString = jsonObject.getString(QuavonexAPIKeys.KEY_POWER);
            }
            if(!jsonObject.isNull(QuavonexAPIKeys.KEY_COLOR)) {
                this.colorString = jsonObject.getString(QuavonexAPIKeys.KEY_COLOR);
            }
            if(!jsonObject.isNull(QuavonexAPIKeys.KEY_SENSOR_MODE)) {
                this.sensorModeString = jsonObject.getString(QuavonexAPIKeys.KEY_SENSOR_MODE);
            }
            if(!jsonObject.isNull(QuavonexAPIKeys.KEY_LOCAL_ALARM)) {
                this.localAlertString = jsonObject.getString(QuavonexAPIKeys.KEY_LOCAL_ALARM);
            }
            if(!jsonObject.isNull("PUSH_LOCAL_ALERT")){
                this.pushLocalAlertString = jsonObject.getString("PUSH_LOCAL_ALERT");
            }
            if(!jsonObject.isNull("SENSITIVITY")){
                this.sensitivityString = jsonObject.getString("SENSITIVITY");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("rule_id", this.rule_id);
            jsonObject.put("user_device_id", this.user_device_id);
            // actions is written as a string value, not a nested object. JSONObject.put drops keys
            // whose value is null, and the derived strings are not written.
            jsonObject.put("actions", this.actions);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return jsonObject.toString();
    }

}
