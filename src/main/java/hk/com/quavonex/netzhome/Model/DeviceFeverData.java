/*
 * Gson model for the object under the deviceFeverData key. Digit keys such as "0" to "3" and "8"
 * cannot be Java names, so they map to underscore fields with accessors like get0 and set8.
 * Matching is exact-case, so "V", "B", "S", "I" and "N" match only the capital keys. Integer
 * fields need whole numbers within int range, or Gson rejects the whole record, and an absent key
 * leaves null.
 */
package hk.com.quavonex.netzhome.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceFeverData {
    /**
     * Keys "0" to "3" are read as strings, while "8" below is an Integer, so the expected JSON
     * type differs per key.
     */
    @SerializedName("0")
    @Expose
    private String _0;
    @SerializedName("1")
    @Expose
    private String _1;
    @SerializedName("2")
    @Expose
    private String _2;
    @SerializedName("3")
    @Expose
    private String _3;
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("on_off")
    @Expose
    private String onOff;
    @SerializedName("low_batt")
    @Expose
    private String lowBatt;
    /**
     * Single-letter keys are kept as sent; their accessors are getV, getB, getS, getI and getN.
     */
    @SerializedName("V")
    @Expose
    private Integer v;
    @SerializedName("B")
    @Expose
    private Integer b;
    @SerializedName("8")
    @Expose
    private Integer _8;
    @SerializedName("S")
    @Expose
    private Integer s;
    /**
     * The field name lowers the first letter of AMOUNT_SOCKETS and drops the underscore; the
     * accessor is getAMOUNTSOCKETS.
     */
    @SerializedName("AMOUNT_SOCKETS")
    @Expose
    private Integer aMOUNTSOCKETS;
    /**
     * ts and last_alert_ts are 32-bit; a value above 2147483647 makes Gson throw instead of
     * wrapping around.
     */
    @SerializedName("ts")
    @Expose
    private Integer ts;
    @SerializedName("is_lost")
    @Expose
    private Boolean isLost;
    @SerializedName("color_brightness")
    @Expose
    private Integer colorBrightness;
    @SerializedName("I")
    @Expose
    private String i;
    /**
     * Each colour channel and the kelvin value is a separate Integer, each null when its own key
     * is absent.
     */
    @SerializedName("color_g")
    @Expose
    private Integer colorG;
    @SerializedName("color_b")
    @Expose
    private Integer colorB;
    @SerializedName("N")
    @Expose
    private String n;
    @SerializedName("last_alert_ts")
    @Expose
    private Integer lastAlertTs;
    @SerializedName("color_a")
    @Expose
    private Integer colorA;
    /**
     * Stored as the raw JSON string; nothing in this class parses it.
     */
    @SerializedName("timezone")
    @Expose
    private String timezone;
    @SerializedName("color_r")
    @Expose
    private Integer colorR;
    @SerializedName("is_controlling")
    @Expose
    private Boolean isControlling;
    @SerializedName("color_kelvin")
    @Expose
    private Integer colorKelvin;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOnOff() {
        return onOff;
    }

    public void setOnOff(String onOff) {
        this.onOff = onOff;
    }

    public String getLowBatt() {
        return lowBatt;
    }

    public void setLowBatt(String lowBatt) {
        this.lowBatt = lowBatt;
    }

    public Integer getV() {
        return v;
    }

    public void setV(Integer v) {
        this.v = v;
    }

    public Integer getB() {
        return b;
    }

    public void setB(Integer b) {
        this.b = b;
    }

    /**
     * Named get8 because a method name cannot begin with a digit.
     */
    public Integer get8() {
        return _8;
    }

    public void set8(Integer _8) {
        this._8 = _8;
    }

    public Integer getS() {
        return s;
    }

    public void setS(Integer s) {
        this.s = s;
    }

    public Integer getAMOUNTSOCKETS() {
        return aMOUNTSOCKETS;
    }

    public void setAMOUNTSOCKETS(Integer aMOUNTSOCKETS) {
        this.aMOUNTSOCKETS = aMOUNTSOCKETS;
    }

    public Integer getTs() {
        return ts;
    }

    public void setTs(Integer ts) {
        this.ts = ts;
    }

    public Boolean getIsLost() {
        return isLost;
    }

    public void setIsLost(Boolean isLost) {
        this.isLost = isLost;
    }

    /**
     * Null when color_brightness was missing from the JSON.
     */
    public Integer getColorBrightness() {
        return colorBrightness ;
    }

    public void setColorBrightness(Integer colorBrightness) {
        this.colorBrightness = colorBrightness;
    }

    public String getI() {
        return i;
    }

    public void setI(String i) {
        this.i = i;
    }

    public Integer getColorG() {
        return colorG;
    }

    public void setColorG(Integer colorG) {
        this.colorG = colorG;
    }

    public Integer getColorB() {
        return colorB;
    }

    public void setColorB(Integer colorB) {
        this.colorB = colorB;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public Integer getLastAlertTs() {
        return lastAlertTs;
    }

    public void setLastAlertTs(Integer lastAlertTs) {
        this.lastAlertTs = lastAlertTs;
    }

    public Integer getColorA() {
        return colorA;
    }

    public void setColorA(Integer colorA) {
        this.colorA = colorA;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Integer getColorR() {
        return colorR;
    }

    public void setColorR(Integer colorR) {
        this.colorR = colorR;
    }

    public Boolean getIsControlling() {
        return isControlling;
    }

    public void setIsControlling(Boolean isControlling) {
        this.isControlling = isControlling;
    }

    public Integer getColorKelvin() {
        return colorKelvin;
    }

    public void setColorKelvin(Integer colorKelvin) {
        this.colorKelvin = colorKelvin;
    }

    /**
     * The accessors for keys "0" to "3" appear out of order, but each reads the field whose key
     * matches its digit.
     */
    public String get1() {
        return _1;
    }

    public void set1(String _1) {
        this._1 = _1;
    }

    public String get0() {
        return _0;
    }

    public void set0(String _0) {
        this._0 = _0;
    }

    public String get3() {
        return _3;
    }

    public void set3(String _3) {
        this._3 = _3;
    }

    public String get2() {
        return _2;
    }

    public void set2(String _2) {
        this._2 = _2;
    }

}
