/*
 * Holds one action within a scene: the scene and action IDs, a target NexusDevice, and the
 * settings parsed from the action's JSON. setActions stores the raw JSON string and immediately
 * parses its power, color, sensor mode, local alarm and sensitivity values into string fields. The
 * string getters reflect the last successful parse, and the device is set separately.
 */
package hk.com.quavonex.netzhome.Model;

import org.json.JSONObject;

public class SceneAction {

     private String sceneId;
    private String actionId;
    private String actions;
    /**
     * This is not filled by parsing and must be assigned through setNexusDevice.
     */
    private NexusDevice nexusDevice;

    public NexusDevice getNexusDevice() {
        return nexusDevice;
    }

    public void setNexusDevice(NexusDevice nexusDevice) {
        this.nexusDevice = nexusDevice;
    }

    private String powerString;
    private String sensitivityString;
    private String localAlertString;
    private String sensorModeString;
    private String colorString;

    public String getPowerString() {
        return powerString;
    }

    public void setPowerString(String powerString) {
        this.powerString = powerString;
    }

    public String getSensitivityString() {
        return sensitivityString;
    }

    public void setSensitivityString(String sensitivityString) {
        this.sensitivityString = sensitivityString;
    }

    public String getLocalAlertString() {
        return localAlertString;
    }

    public void setLocalAlertString(String localAlertString) {
        this.localAlertString = localAlertString;
    }

    public String getSensorModeString() {
        return sensorModeString;
    }

    public void setSensorModeString(String sensorModeString) {
        this.sensorModeString = sensorModeString;
    }

    public String getColorString() {
        return colorString;
    }

    public void setColorString(String colorString) {
        this.colorString = colorString;
    }

     public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
        // Parsing happens on every set. Keys that are missing or null in the new JSON leave the
        // earlier values in place, so a later setActions call can mix old and new settings.
        parseJson(this.actions);
    }

    /**
     * Only keys that are present and non-null overwrite fields. Sensitivity uses a literal key,
     * while the others use QuavonexAPIKeys constants.
     */
    private void parseJson(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (!jsonObject.isNull(QuavonexAPIKeys.KEY_POWER)) {
                this.powerString = jsonObject.getString(QuavonexAPIKeys.KEY_POWER);
            }
            if(!jsonObject.isNull(QuavonexAPIKeys.KEY_COLOR)){
                this.colorString = jsonObject.getString(QuavonexAPIKeys.KEY_COLOR);
            }
            if(!jsonObject.isNull(QuavonexAPIKeys.KEY_SENSOR_MODE)){
                this.sensorModeString = jsonObject.getString(QuavonexAPIKeys.KEY_SENSOR_MODE);
            }
            if(!jsonObject.isNull(QuavonexAPIKeys.KEY_LOCAL_ALARM)){
                this.localAlertString = jsonObject.getString(QuavonexAPIKeys.KEY_LOCAL_ALARM);
            }
            if(!jsonObject.isNull("SENSITIVITY")){
                this.sensitivityString = jsonObject.getString("SENSITIVITY");
            }
        } catch (Exception e) {
            // Malformed JSON fails in the JSONObject constructor before any field is written, so
            // all fields keep their values. The error is only printed.
            e.printStackTrace();
        }

    }

}
