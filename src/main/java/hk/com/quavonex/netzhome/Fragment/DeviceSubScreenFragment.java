/*
 * Base for per-device sub-screen fragments: subclasses supply a title and a SubScreenType and may
 * override updateView to refresh. becomeActive and becomeInactive set the isActivate flag that
 * subclasses can read.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.support.v4.app.Fragment;

public abstract class DeviceSubScreenFragment extends Fragment {

	public String deviceId;
	public int position;
	protected boolean isActivate;

	public enum SubScreenType {
		SubScreenSetting,
		SubScreenHistory,
		SubScreenScheduler,
		SubScreenTemperature,
		SubScreenLightColor,
		SubScreenSmartButton
	}

	public DeviceSubScreenFragment() {
	}

	public void setDeviceId(String _deviceId) {
		deviceId = _deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public abstract String getTitle();

	public abstract SubScreenType getType();

	public void updateView() {
	}

	public void becomeActive() {
		isActivate = true;
	}

	public void becomeInactive() {
		isActivate = false;
	}

}
