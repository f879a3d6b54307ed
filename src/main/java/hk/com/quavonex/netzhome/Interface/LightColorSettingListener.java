/*
 * Callback contract for the light colour picker. Each control reports while it moves
 * (ProgressChanged) and once on release (StopTracking), and preset taps report once. The white
 * controls add the Kelvin value to the RGB. It extends Serializable so an implementation can be
 * passed inside a Bundle.
 */
package hk.com.quavonex.netzhome.Interface;

import java.io.Serializable;

/**
 * Reports what the user picks in LightColorSetting2 when it is used to compose a rule or scene.
 * rgb arrays are {R, G, B} (0-255); brightness is 1-100; kelvin is a colour temperature.
 */
public interface LightColorSettingListener extends Serializable {
    void OnBrightnessSeekProgressChanged(int brightness);

    void OnBrightnessSeekStopTracking(int brightness);

    void OnColorSeekArcProgressChanged(long[] rgb);

    void OnColorSeekArcStopTracking(long[] rgb);

    void OnColorTempSeekArcProgressChanged(long[] rgb, int kelvin);

    void OnColorTempSeekArcStopTracking(long[] rgb, int kelvin);

    void OnColorPresetClick(long[] rgb);

    void OnColorTempPresetClick(long[] rgb, int kelvin);
}
