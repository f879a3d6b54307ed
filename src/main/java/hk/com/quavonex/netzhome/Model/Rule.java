/*
 * An automation rule mapped by Gson from server JSON: its id, name, effective time, enabled flag
 * and arrays of the user device ids its units and actions use. The related RuleAction and RuleUnit
 * lists are set separately and read back as empty lists when unset. toString produces a JSON
 * string with nulls replaced by empty values. getIsTimerEnabled decodes effective_time in the
 * NexusWPDevice.Timer hex format.
 */
package hk.com.quavonex.netzhome.Model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rule {
    @SerializedName("id")
    String id;

    @SerializedName("name")
    @Nullable
    String name;

    @SerializedName("effective_time")
    @Nullable
    String effective_time;

    @SerializedName("is_enabled")
    boolean is_enabled;

    @SerializedName("allRuleUnitsUserDeviceID")
    @Nullable
    String[] allRuleUnitsUserDeviceID;

    @SerializedName("allRuleActionsUserDeviceID")
    @Nullable
    String[] allRuleActionsUserDeviceID;

    public ArrayList<RuleAction> ruleActions;
    public ArrayList<RuleUnit> ruleUnits;

    public boolean isSelected;

    public boolean isEnabled() {
        return is_enabled;
    }

    public void setEnabled(boolean enabled) {
        is_enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public String[] getAllRuleUnitsUserDeviceID() {
        return allRuleUnitsUserDeviceID;
    }

    public void setAllRuleUnitsUserDeviceID(@Nullable String[] allRuleUnitsUserDeviceID) {
        this.allRuleUnitsUserDeviceID = allRuleUnitsUserDeviceID;
    }

    @Nullable
    public String[] getAllRuleActionsUserDeviceID() {
        return allRuleActionsUserDeviceID;
    }

    public void setAllRuleActionsUserDeviceID(@Nullable String[] allRuleActionsUserDeviceID) {
        this.allRuleActionsUserDeviceID = allRuleActionsUserDeviceID;
    }

    @Override
    public String toString() {

        JSONObject jsonObject = new JSONObject();

        try {
            // Nulls become "" or empty arrays, so the output always has these five keys.
            // effective_time and the action and unit lists are not included.
            jsonObject.put("id", (this.getId() == null) ? "" : this.getId());
            jsonObject.put("name", (this.getName() == null) ? "" : this.getName());
            jsonObject.put("is_enabled", this.isEnabled());
            jsonObject.put("allRuleUnitsUserDeviceID", new JSONArray(Arrays.asList((this.getAllRuleUnitsUserDeviceID() == null) ? new String[]{} : this.getAllRuleUnitsUserDeviceID())));
            jsonObject.put("allRuleActionsUserDeviceID", new JSONArray(Arrays.asList((this.getAllRuleActionsUserDeviceID() == null) ? new String[]{} : this.getAllRuleActionsUserDeviceID())));

        } catch (Exception e) {
            e.printStackTrace();
        }


        return jsonObject.toString();
    }

    /**
     * True exactly when id is null; the name and other fields are not checked.
     */
    public boolean isNull() {
        return (this.getId() == null) ? true : false;
    }

    public ArrayList<RuleAction> getRuleActions() {
        // A null list returns a new empty list on each call, so adding to the result stores
        // nothing; use setRuleActions instead.
        return ruleActions == null ? new ArrayList<RuleAction>() : ruleActions;
    }

    public void setRuleActions(ArrayList<RuleAction> ruleActions) {
        this.ruleActions = ruleActions;
    }

    public ArrayList<RuleUnit> getRuleUnits() {
        // Same rule as getRuleActions: while unset, each call returns a fresh empty list.
        return ruleUnits == null ? new ArrayList<RuleUnit>() : ruleUnits;
    }

    public void setRuleUnits(ArrayList<RuleUnit> ruleUnits) {
        this.ruleUnits = ruleUnits;
    }

    @Nullable
    public String getEffective_time() {
        return effective_time;
    }

    public void setEffective_time(@Nullable String effective_time) {
        this.effective_time = effective_time;
    }

    public boolean getIsTimerEnabled() {
        // effective_time must be empty, 10 or 12 hex characters, and 10 characters get "00"
        // prepended. Example: "81081E1200" has day flag 0x81 with bit 7 set, so the result is
        // true.
        if (effective_time != null) {
            NexusWPDevice.Timer timer = new NexusWPDevice.Timer(effective_time);
            return timer.getIsEnable();
        } else {
            return false;
        }
    }
}
