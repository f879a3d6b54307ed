/*
 * One unit of a rule, linked to the rule by rule_id and to a device by user_device_id, with field
 * names mapped to server JSON through Gson. unit_key and the two internal trigger fields are kept
 * as plain strings. The class adds only getters, setters and a set of name constants.
 */
package hk.com.quavonex.netzhome.Model;

import com.google.gson.annotations.SerializedName;

public class RuleUnit {

    @SerializedName("id")
    String id;

    @SerializedName("rule_id")
    String rule_id;

    @SerializedName("user_device_id")
    String user_device_id;

    @SerializedName("unit_key")
    String unit_key;

    @SerializedName("userId")
    String userId;

    @SerializedName("F_INTERNAL_TRIGGER_ABOVE")
    String F_INTERNAL_TRIGGER_ABOVE;

    @SerializedName("F_INTERNAL_TRIGGER_BELOW")
    String F_INTERNAL_TRIGGER_BELOW;

    /**
     * String names for unit conditions. None is referenced within this class, and nothing here
     * checks unit_key against them.
     */
    public static final String BELOW_LIMIT = "BELOW_LIMIT";
    public static final String OUT_LIMIT = "OUT_LIMIT";
    public static final String CHANGED = "CHANGED";
    public static final String CHANGED_FROM_OPEN_TO_CLOSE = "CHANGED_FROM_OPEN_TO_CLOSE";
    public static final String CHANGED_FROM_CLOSE_TO_OPEN = "CHANGED_FROM_CLOSE_TO_OPEN";
    public static final String OVER_LIMIT = "OVER_LIMIT";

    /**
     * No-argument constructor; every field starts null until Gson or the setters fill it.
     */
    public RuleUnit() {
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

    public String getUnit_key() {
        return unit_key;
    }

    public void setUnit_key(String unit_key) {
        this.unit_key = unit_key;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getF_INTERNAL_TRIGGER_ABOVE() {
        return F_INTERNAL_TRIGGER_ABOVE;
    }

    public void setF_INTERNAL_TRIGGER_ABOVE(String f_INTERNAL_TRIGGER_ABOVE) {
        F_INTERNAL_TRIGGER_ABOVE = f_INTERNAL_TRIGGER_ABOVE;
    }

    public String getF_INTERNAL_TRIGGER_BELOW() {
        return F_INTERNAL_TRIGGER_BELOW;
    }

    public void setF_INTERNAL_TRIGGER_BELOW(String f_INTERNAL_TRIGGER_BELOW) {
        F_INTERNAL_TRIGGER_BELOW = f_INTERNAL_TRIGGER_BELOW;
    }
}
