/*
 * Top-level reply holder that pairs a status string with a list of DeviceBean entries. The list
 * starts empty and setDeviceList turns null into a new empty list, so callers can iterate without
 * a null check.
 */
package hk.com.quavonex.netzhome.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera list as ITHKDeviceManager.deviceListJsonChar gives it:
 * {"deviceList":[...], "status":"OK"}. Parsed with fastjson; property names are the JSON keys.
 */
public class SolrinorBean extends Base {
    private static final long serialVersionUID = 1L;

    private String status;
    private List<DeviceBean> deviceList = new ArrayList<DeviceBean>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Never null; a reply without "deviceList" gives an empty list.
     */
    public List<DeviceBean> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<DeviceBean> deviceList) {
        // A non-null list is kept by reference, so the caller and this bean share the same list
        // object.
        this.deviceList = deviceList != null ? deviceList : new ArrayList<DeviceBean>();
    }
}
