/*
 * Gson model of one device record. Each field is filled from the JSON key named in its
 * @SerializedName, matched with exact case, and keys not listed here are ignored. Every field also
 * carries @Expose, so parsing is the same whether or not Gson requires that annotation. All fields
 * are reference types, so an absent or null key leaves null, and callers must check before
 * unboxing an Integer or Boolean getter. Fields typed Object take whatever Gson builds for the
 * value. Two fields hold nested DeviceFeverData and SubDevicesFeverData objects.
 */
package hk.com.quavonex.netzhome.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Device {

    /**
     * id and user_device_id are both String fields; Gson also accepts a JSON number for a String
     * field and stores its text.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("user_device_id")
    @Expose
    private String userDeviceId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("battery")
    @Expose
    private String battery;
    @SerializedName("version")
    @Expose
    private String version;
    @SerializedName("scode")
    @Expose
    private String scode;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("notice_mode")
    @Expose
    private String noticeMode;
    @SerializedName("change")
    @Expose
    private String change;
    @SerializedName("picUrl")
    @Expose
    private String picUrl;
    /**
     * Typed Object: a JSON object becomes a map, an array a list and a number a Double, so callers
     * must check the runtime type.
     */
    @SerializedName("position")
    @Expose
    private Object position;
    /**
     * A fractional or out-of-range number for seq or time makes Gson reject the whole record
     * rather than this one field.
     */
    @SerializedName("seq")
    @Expose
    private Integer seq;
    @SerializedName("time")
    @Expose
    private Integer time;
    @SerializedName("floor")
    @Expose
    private String floor;
    @SerializedName("localalarm")
    @Expose
    private String localalarm;
    @SerializedName("features")
    @Expose
    private String features;
    @SerializedName("sensitivity")
    @Expose
    private String sensitivity;
    @SerializedName("dst")
    @Expose
    private String dst;
    @SerializedName("place_group_room_id")
    @Expose
    private Object placeGroupRoomId;
    @SerializedName("not_in_alert")
    @Expose
    private Object notInAlert;
    /**
     * Null when is_enabled is absent; using getIsEnabled() directly as a condition then throws
     * NullPointerException. The same holds for is_lost and is_master.
     */
    @SerializedName("is_enabled")
    @Expose
    private Boolean isEnabled;
    @SerializedName("is_lost")
    @Expose
    private Boolean isLost;
    @SerializedName("last_alert_time")
    @Expose
    private Object lastAlertTime;
    @SerializedName("is_master")
    @Expose
    private Boolean isMaster;
    /**
     * Parsed with DeviceFeverData's own key mappings; null when the key is missing or null.
     */
    @SerializedName("deviceFeverData")
    @Expose
    private DeviceFeverData deviceFeverData;
    /**
     * Holds up to three keyed sub-entries, parsed by SubDevicesFeverData.
     */
    @SerializedName("subDevicesFeverData")
    @Expose
    private SubDevicesFeverData subDevicesFeverData;
    /**
     * deviceScene1 and deviceScene2 are untyped like position, so callers must inspect their
     * runtime type before use.
     */
    @SerializedName("deviceScene1")
    @Expose
    private Object deviceScene1;
    @SerializedName("deviceScene2")
    @Expose
    private Object deviceScene2;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserDeviceId() {
        return userDeviceId;
    }

    public void setUserDeviceId(String userDeviceId) {
        this.userDeviceId = userDeviceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getScode() {
        return scode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNoticeMode() {
        return noticeMode;
    }

    public void setNoticeMode(String noticeMode) {
        this.noticeMode = noticeMode;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public Object getPosition() {
        return position;
    }

    public void setPosition(Object position) {
        this.position = position;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getLocalalarm() {
        return localalarm;
    }

    public void setLocalalarm(String localalarm) {
        this.localalarm = localalarm;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(String sensitivity) {
        this.sensitivity = sensitivity;
    }

    public String getDst() {
        return dst;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public Object getPlaceGroupRoomId() {
        return placeGroupRoomId;
    }

    public void setPlaceGroupRoomId(Object placeGroupRoomId) {
        this.placeGroupRoomId = placeGroupRoomId;
    }

    public Object getNotInAlert() {
        return notInAlert;
    }

    public void setNotInAlert(Object notInAlert) {
        this.notInAlert = notInAlert;
    }

    public Boolean getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public Boolean getIsLost() {
        return isLost;
    }

    public void setIsLost(Boolean isLost) {
        this.isLost = isLost;
    }

    public Object getLastAlertTime() {
        return lastAlertTime;
    }

    public void setLastAlertTime(Object lastAlertTime) {
        this.lastAlertTime = lastAlertTime;
    }

    public Boolean getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(Boolean isMaster) {
        this.isMaster = isMaster;
    }

    /**
     * Returns the held reference itself, so changes made through it show in this Device.
     */
    public DeviceFeverData getDeviceFeverData() {
        return deviceFeverData;
    }

    public void setDeviceFeverData(DeviceFeverData deviceFeverData) {
        this.deviceFeverData = deviceFeverData;
    }

    public SubDevicesFeverData getSubDevicesFeverData() {
        return subDevicesFeverData;
    }

    public void setSubDevicesFeverData(SubDevicesFeverData subDevicesFeverData) {
        this.subDevicesFeverData = subDevicesFeverData;
    }

    public Object getDeviceScene1() {
        return deviceScene1;
    }

    public void setDeviceScene1(Object deviceScene1) {
        this.deviceScene1 = deviceScene1;
    }

    public Object getDeviceScene2() {
        return deviceScene2;
    }

    public void setDeviceScene2(Object deviceScene2) {
        this.deviceScene2 = deviceScene2;
    }

}
