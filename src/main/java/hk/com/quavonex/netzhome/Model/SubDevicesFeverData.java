/*
 * Gson model that holds up to three entries under the keys "00", "01" and "02", each parsed as a
 * SubDevicesFeverDataModel; other keys are ignored, and a missing key leaves its field null.
 */
package hk.com.quavonex.netzhome.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubDevicesFeverData {

    @SerializedName("00")
    @Expose
    private SubDevicesFeverDataModel _00;
    @SerializedName("01")
    @Expose
    private SubDevicesFeverDataModel _01;
    @SerializedName("02")
    @Expose
    private SubDevicesFeverDataModel _02;

    /**
     * Two-digit keys become get00, get01 and get02, since a method name cannot begin with a digit.
     */
    public SubDevicesFeverDataModel get00() {
        return _00;
    }

    public void set00(SubDevicesFeverDataModel _00) {
        this._00 = _00;
    }

    public SubDevicesFeverDataModel get01() {
        return _01;
    }

    public void set01(SubDevicesFeverDataModel _01) {
        this._01 = _01;
    }

    public SubDevicesFeverDataModel get02() {
        return _02;
    }

    public void set02(SubDevicesFeverDataModel _02) {
        this._02 = _02;
    }

}
