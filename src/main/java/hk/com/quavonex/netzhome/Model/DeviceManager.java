/*
 * Holds one process-wide device list, reloaded from the server through RetrofitAPI.listDevice, and
 * answers queries over it by type, room, product code, scene or rule use, camera sid and a
 * per-device shared flag. getSharedManager(Application) has to run first: it builds the instance,
 * the static list and the default bitmaps, and the no-argument getter returns null until then.
 * Deleting a device, reordering and the alarm reset each call the server and then reload on
 * success. A reload reuses objects already in the list by id, builds a new list, copies it into
 * the static one and sends a "DeviceListUpdated" broadcast.
 */
package hk.com.quavonex.netzhome.Model;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Activity.RuleDetailActivity;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {

    /**
     * Starts true and is set false by the first reload that gets resCode "200"; nothing in this
     * class sets it back.
     */
    public boolean firstLoad = true;
    public boolean isInitCamera;

    public boolean isInitCamera() {
        return isInitCamera;
    }

    public void setIsInitCamera(boolean _isInitCamera) {
        isInitCamera = _isInitCamera;
    }

    /**
     * Callback for the listener overload of updateDeviceList, run after the list swap and the
     * broadcast.
     */
    public interface DeviceManagerInterface {
        public void onUpdateDeviceList();
    }

    /**
     * Static, so every method uses the Application last passed to getSharedManager(Application);
     * the broadcast and the bitmap decoding both go through it.
     */
    public static Application application;
    /** Singleton instance. go through getSharedManager() */
    public static DeviceManager manager;
    /** The shared device list */
    public static ArrayList<NexusDevice> devices;
    /**
     * Used as the Intent action and also as both key and value of its one extra; receivers filter
     * on this action.
     */
    public final static String BroadcastFilterDeviceListUpdated = "DeviceListUpdated";
    /**
     * These bitmaps stay null until the constructor runs, and each construction decodes them again
     * from the app resources.
     */
    public static Bitmap photo_default;
    public static Bitmap DefaultImage;
    public static Bitmap AddDeviceImage;

    /**
     * Reads the application field, so the constructor calls it only after assigning that field.
     */
    private void initImage(){
        photo_default = BitmapFactory.decodeResource(application.getResources(),
                R.drawable.photo_default_wt06);
    }

    /**
     * Private, so instances come only from getSharedManager(Application). It replaces the static
     * list with a new empty one, so a list reference taken before a rebuild keeps the old
     * contents.
     */
    private DeviceManager(Application application) {
        DeviceManager.application = application;
        devices = new ArrayList<>();
        DefaultImage = BitmapFactory.decodeResource(application.getResources(),
                R.drawable.wt04_grid);
        AddDeviceImage = BitmapFactory.decodeResource(DeviceManager.application.getResources(),
                R.drawable.add);
        initImage();
    }

    /**
     * Requests the list for Common.UserID and returns at once; everything below runs later in the
     * callback. The listener may be null.
     */
    public void updateDeviceList(final DeviceManagerInterface deviceManagerInterface){
        RetrofitAPI.listDevice(Common.UserID, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // Results collect here first and are swapped into the shared list only after
                // parsing succeeds with resCode "200".
                ArrayList<NexusDevice> tmp = new ArrayList<>();
                String receivedDATA;
                try {
                    // A body that is not JSON, or one without resCode or resData, throws
                    // JSONException and ends in the catch below.
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("JSON: ", result);

                    if (jsonObject.getString("resCode").equals("200")) {

                        // Closes the menu screen's loading dialog if one is showing.
                        if (MenuActivity.progressDialog != null) {
                            MenuActivity.progressDialog.cancel();
                        }

                        if (firstLoad)
                            firstLoad = false;

                        receivedDATA = jsonObject.getString("resData");
                        Log.d("JSON: ", receivedDATA);

                        JSONArray json = new JSONArray(receivedDATA);

                        for (int i = 0; i < json.length(); i++) {
                            JSONObject obj = json.getJSONObject(i);
                            // The id match ignores case. A known device is updated in place, so
                            // objects held by other code stay the ones in the list; only ids not
                            // yet listed get new objects.
                            NexusDevice device = getDeviceByID(obj.getString("id"));

                            if (device == null) {

                                String id = obj.getString("id");
                                // New ids of seven characters or fewer are left out of the reload;
                                // ids already in the list are kept whatever their length. Example:
                                // an id of length 7 is skipped even though substring(5, 7) would
                                // work on it.
                                if (id.length() <= 7) {
                                    continue;
                                }

                                // Characters at index 5 and 6. Example: "ABCDE11X" gives "11",
                                // which maps to DeviceSocket.
                                String productCode = id.substring(5, 7);

                                // Socket codes, light codes and code "19" (which maps to
                                // DeviceSensor) get a NexusWPDevice; every other code gets a plain
                                // NexusDevice. The casts in wpDevices and wlDevices rely on this.
                                if (DeviceManager.checkDeviceTypeByProductCode(productCode).equals(NexusDevice.DeviceType.DeviceSocket))
                                    device = new NexusWPDevice(obj);
                                else if (DeviceManager.checkDeviceTypeByProductCode(productCode).equals(NexusDevice.DeviceType.DeviceLight))
                                    device = new NexusWPDevice(obj);
                                else if (productCode.equals("19"))
                                    device = new NexusWPDevice(obj);
                                else
                                    device = new NexusDevice(obj);


                            } else
                                device.update(obj);

                            // The result follows the order of resData, so the shared list takes
                            // the server's ordering.
                            tmp.add(device);
                        }
                    }
                    // On 401 the user is logged out.
                    if (jsonObject.getString("resCode").equals("401")) {
                        MenuActivity.getInstance().callLogout();
                    }

                } catch (JSONException e) {
                    // A parse error is logged and the shared list is left as it is, with no
                    // broadcast or callback.
                    Log.e("JSON", e.getMessage());
                    return;
                }

                // Reached for any resCode that parses, not only "200": with another code tmp stays
                // empty, so the shared list is emptied and the broadcast and listener below still
                // run. The list is cleared and refilled in place, not replaced, so references to
                // the static list stay valid.
                DeviceManager.devices.clear();
                DeviceManager.devices.addAll(tmp);

                // Broadcast only after a successful reload with resCode "200". Receivers
                // filter on the "DeviceListUpdated" action.
                Intent i = new Intent(BroadcastFilterDeviceListUpdated);
                i.putExtra(BroadcastFilterDeviceListUpdated, BroadcastFilterDeviceListUpdated);
                application.sendBroadcast(i);

                // Runs only when a listener was passed; the overload without arguments ends at the
                // broadcast.
                if(deviceManagerInterface!=null) {
                    deviceManagerInterface.onUpdateDeviceList();
                }
            }

            // A code other than "200" arrives here: "401" logs out, as above. Otherwise nothing
            // changes: no list swap, no broadcast and no callback.
            @Override
            public void onFail(String code) {
                if (code.equals("401")) MenuActivity.getInstance().callLogout();
            }
        });
    }

    /**
     * Same reload, swap and broadcast as the listener overload, with no callback at the end; the
     * server-changing methods below call this one.
     */
    public void updateDeviceList(){
        RetrofitAPI.listDevice(Common.UserID, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {

                ArrayList<NexusDevice> tmp = new ArrayList<>();
                String receivedDATA;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("JSON: ", result);

                    if (jsonObject.getString("resCode").equals("200")) {

                        if (MenuActivity.progressDialog != null) {
                            MenuActivity.progressDialog.cancel();
                        }

                        if (firstLoad)
                            firstLoad = false;

                        receivedDATA = jsonObject.getString("resData");
                        Log.d("JSON: ", receivedDATA);

                        JSONArray json = new JSONArray(receivedDATA);

                        for (int i = 0; i < json.length(); i++) {
                            JSONObject obj = json.getJSONObject(i);
                            NexusDevice device = getDeviceByID(obj.getString("id"));

                            if (device == null) {
                                String id = obj.getString("id");
                                if (id.length() <= 7) {
                                    continue;
                                }

                                String productCode = id.substring(5, 7);

                                if (DeviceManager.checkDeviceTypeByProductCode(productCode).equals(NexusDevice.DeviceType.DeviceSocket))
                                    device = new NexusWPDevice(obj);
                                else if (DeviceManager.checkDeviceTypeByProductCode(productCode).equals(NexusDevice.DeviceType.DeviceLight))
                                    device = new NexusWPDevice(obj);
                                else if (productCode.equals("19"))
                                    device = new NexusWPDevice(obj);
                                else
                                    device = new NexusDevice(obj);


                            } else
                                device.update(obj);

                            tmp.add(device);
                        }
                    }
                    // Checked even after the "200" branch has run; a "401" body logs out and then
                    // still reaches the swap below with an empty list.
                    if (jsonObject.getString("resCode").equals("401")) {
                        MenuActivity.getInstance().callLogout();
                    }

                } catch (JSONException e) {
                    Log.e("JSON", e.getMessage());
                    return;
                }

                DeviceManager.devices.clear();
                DeviceManager.devices.addAll(tmp);

                Intent i = new Intent(BroadcastFilterDeviceListUpdated);
                i.putExtra(BroadcastFilterDeviceListUpdated, BroadcastFilterDeviceListUpdated);
                application.sendBroadcast(i);

            }

            @Override
            public void onFail(String code) {
                if (code.equals("401")) MenuActivity.getInstance().callLogout();
            }
        });
    }



    /**
     * Asks the server to reset alarm state for all devices and reloads only when
     * API_Resources.checkSuccess accepts the reply; a failure or parse error leaves the list
     * untouched.
     */
    public void resetDeviceAlarm(){
        RetrofitAPI.updateAllDevicesChange(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);

                    if(API_Resources.checkSuccess(jsonObject)) {
                        updateDeviceList();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String code) {

            }
        });
    }

    /**
     * Sends the given strings as the new device ordering. The local list is not reordered here; it
     * takes the server's order from the reload after a reply that checkSuccess accepts.
     */
    public void updateListOrder(ArrayList<String> lists){
        Log.d("order",lists.toString());

        RetrofitAPI.updateDeviceOrdering(lists, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    Log.d("order",jsonObject.toString());
                    if(API_Resources.checkSuccess(jsonObject)) {
                        updateDeviceList();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String code) {

            }
        });
    }

    /**
     * Reloads whenever the callback reports success, without looking at the body, so the device
     * drops out only if the server no longer returns it. Failures are ignored.
     */
    public void deleteDevice(String id){
        RetrofitAPI.deleteDevice(id, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                updateDeviceList();
            }

            @Override
            public void onFail(String code) {

            }
        });
    }

    /**
     * Find a device by its id, ignoring case.
     *
     * @param id
     * @return the device, or null if none matches
     */
    public NexusDevice getDeviceByID(String id){
        NexusDevice d = null;
        // Linear scan; if two ids differ only in case, the first in list order wins.
        for(int i=0; i<devices.size(); i++){
            if(devices.get(i).id.equalsIgnoreCase(id)){
                d = devices.get(i);
                break;
            }
        }
        return d;
    }

    /**
     * Creates the singleton only on the first call; later calls keep the instance but still
     * replace the stored Application with the one given.
     */
    public static DeviceManager getSharedManager(Application application){
        if(manager == null)
            manager = new DeviceManager(application);
        manager.application = application;
        return manager;
    }

    /**
     * Returns null before the first getSharedManager(Application) call and after
     * distorySharedManager.
     */
    public static DeviceManager getSharedManager(){
        return manager;
    }


    /**
     * Drops only the instance: the static list, Application and bitmaps remain until the next
     * getSharedManager(Application) builds a new instance, which starts with an empty list.
     */
    public static void distorySharedManager() {
        manager = null;
    }

    /**
     * Sensors in the given room, excluding smart buttons and product codes 19, 51-56.
     *
     * @param _roomId
     * @return
     */
    public ArrayList<NexusDevice> wtRoomDefined(String _roomId){
        ArrayList<NexusDevice> list = new ArrayList<NexusDevice>();

        if(devices!=null) {
            for (NexusDevice d : devices) {
                // Devices with a null productCode or roomId are skipped before either is read. The
                // room match ignores case, so "Room1" matches "room1".
                if (d.productCode != null && d.roomId != null && d.deviceType.equals(NexusDevice.DeviceType.DeviceSensor) && d.roomId.equalsIgnoreCase(_roomId) && !d.sensorType.equals(NexusDevice.SensorType.SmartButton)&& !d.productCode.equals("19")&& !d.productCode.equals("51")&& !d.productCode.equals("52")&& !d.productCode.equals("53")&& !d.productCode.equals("54")&& !d.productCode.equals("55")&& !d.productCode.equals("56")) {
                    list.add(d);
                }
            }
        }

        return list;
    }

    /**
     * Sockets in the given room.
     *
     * @param _roomId
     * @return
     */
    public ArrayList<NexusDevice> wpRoomDefined(String _roomId){
        ArrayList<NexusDevice> list = new ArrayList<NexusDevice>();

        if(devices!=null) {
            for (NexusDevice d : devices) {
                // Unlike the sensor query, this one excludes no product code.
                if (d.productCode != null && d.roomId != null && d.deviceType.equals(NexusDevice.DeviceType.DeviceSocket) && d.roomId.equalsIgnoreCase(_roomId)) {
                    list.add(d);
                }
            }
        }

        return list;
    }

    /**
     * Lights in the given room.
     *
     * @param _roomId
     * @return
     */
    public ArrayList<NexusDevice> wlRoomDefined(String _roomId){
        ArrayList<NexusDevice> list = new ArrayList<NexusDevice>();

        if(devices!=null) {
            for (NexusDevice d : devices) {
                if (d.productCode != null && d.roomId != null && d.deviceType.equals(NexusDevice.DeviceType.DeviceLight) && d.roomId.equalsIgnoreCase(_roomId)) {
                    list.add(d);
                }
            }
        }

        return list;
    }

    /**
     * Return all sensors without a room
     * @return
     */
    public ArrayList<NexusDevice> wtUndefined(){
        ArrayList<NexusDevice> list = new ArrayList<NexusDevice>();

        if(devices!=null) {
            // check whether the device is undefined
            for (NexusDevice d : devices) {
                // No room means a null roomId, the text "null" in any case, or an empty string;
                // the null test comes first so the string calls never run on null.
                if (d.deviceType.equals(NexusDevice.DeviceType.DeviceSensor) && (d.roomId == null || d.roomId.equalsIgnoreCase("null") || d.roomId.isEmpty())&& !d.sensorType.equals(NexusDevice.SensorType.SmartButton)&& !d.productCode.equals("19")&& !d.productCode.equals("51")&& !d.productCode.equals("52")&& !d.productCode.equals("53")&& !d.productCode.equals("54")&& !d.productCode.equals("55")&& !d.productCode.equals("56")) {
                    list.add(d);
                }
            }
        }

        return list;
    }

    /**
     * Return all sockets without a room
     * @return
     */
    public ArrayList<NexusDevice> wpUndefined(){
        ArrayList<NexusDevice> list = new ArrayList<NexusDevice>();

        for (NexusDevice d : devices) {
            // check whether the device is undefined
            if (d.deviceType.equals(NexusDevice.DeviceType.DeviceSocket) && (d.roomId==null || d.roomId.equalsIgnoreCase("null")||d.roomId.isEmpty())) {
                list.add(d);
            }
        }
        Log.v("wpUndefined", ""+list.size());

        return list;
    }

    /**
     * Return all lights without a room
     * @return
     */
    public ArrayList<NexusDevice> wlUndefined(){
        ArrayList<NexusDevice> list = new ArrayList<NexusDevice>();

        for (NexusDevice d : devices) {
            // check whether the device is undefined
            if (d.deviceType.equals(NexusDevice.DeviceType.DeviceLight) && (d.roomId==null || d.roomId.equalsIgnoreCase("null")||d.roomId.isEmpty())) {
                list.add(d);
            }
        }
        Log.v("wlUndefined", ""+list.size());

        return list;
    }

    /**
     * Get devices of the given type that are not yet used by any scene action
     * @param deviceType
     * @return
     */
    public ArrayList<NexusDevice> SceneUndefined(NexusDevice.DeviceType deviceType, ArrayList<SceneAction> sceneActions){
        ArrayList<NexusDevice> list = new ArrayList<NexusDevice>();
        // Reset to true after each candidate, so a device found in a scene action excludes only
        // itself.
        boolean add = true;

        if(devices!=null) {
            for (NexusDevice d : devices) {
                // A null sceneActions skips every device and gives an empty list; an empty one
                // lets through every device of the type that passes the exclusions below.
                if (d.deviceType.equals(deviceType)&& sceneActions!=null) {

                    for (SceneAction sceneAction:sceneActions){
                        // Matches on exact, case-sensitive id, unlike getDeviceByID.
                        if(sceneAction.getNexusDevice().id.equals(d.id)){
                            add=false;
                            break;
                        }
                    }

                    // The contains test stops one object from being added twice when the shared
                    // list holds it twice.
                    if (add && !list.contains(d) && !d.sensorType.equals(NexusDevice.SensorType.SmartButton)&& !d.productCode.equals("19")&& !d.productCode.equals("51")&& !d.productCode.equals("52")&& !d.productCode.equals("53")&& !d.productCode.equals("54")&& !d.productCode.equals("55")&& !d.productCode.equals("56")) {
                        list.add(d);
                    }
                    add = true;
                }

            }
        }

        return list;
    }

    public ArrayList<NexusDevice> wtDevices_without_wt21_wt19(){
        ArrayList<NexusDevice> list = new ArrayList<NexusDevice>();

        for (NexusDevice d : devices) {
            // Same exclusions as wtRoomDefined (smart buttons and codes 19 and 51 to 56) but over
            // all rooms; the count is logged under the tag "wtUndefined".
            if (d.deviceType==NexusDevice.DeviceType.DeviceSensor && !d.sensorType.equals(NexusDevice.SensorType.SmartButton)&& !d.productCode.equals("19")&& !d.productCode.equals("51")&& !d.productCode.equals("52")&& !d.productCode.equals("53")&& !d.productCode.equals("54")&& !d.productCode.equals("55")&& !d.productCode.equals("56")) {
                list.add(d);
            }
        }
        Log.v("wtUndefined", ""+list.size());
        return list;

    }

    public ArrayList<NexusDevice> wtDevices(){
        ArrayList<NexusDevice> list = new ArrayList<NexusDevice>();

        for (NexusDevice d : devices) {
            // Every sensor, with none of the exclusions used above.
            if (d.deviceType==NexusDevice.DeviceType.DeviceSensor) {
                list.add(d);
            }
        }
        Log.v("wtUndefined", ""+list.size());
        return list;

    }

    public ArrayList<NexusWPDevice> wpDevices(){
        ArrayList<NexusWPDevice> list = new ArrayList<NexusWPDevice>();

        for (NexusDevice d : devices) {
            if (d.deviceType==NexusDevice.DeviceType.DeviceSocket) {
                // The cast holds for sockets built by a reload, which creates a NexusWPDevice for
                // each new id with a socket product code.
                list.add((NexusWPDevice)d);
            }
        }

        return list;
    }

    public ArrayList<NexusWPDevice> wlDevices(){
        ArrayList<NexusWPDevice> list = new ArrayList<NexusWPDevice>();

        for (NexusDevice d : devices) {
            if (d.deviceType==NexusDevice.DeviceType.DeviceLight) {
                list.add((NexusWPDevice)d);
            }
        }

        return list;
    }

    /**
     * Devices of the given type for the rule screen, leaving out smart buttons and codes 19 and 51
     * to 56.
     */
    public ArrayList<NexusDevice> devices_filter_rule(String rule_id,NexusDevice.DeviceType deviceType){
        ArrayList<NexusDevice> list = new ArrayList<NexusDevice>();

        Rule rule = RetrofitAPI.getRuleById(rule_id);
        for(NexusDevice d: devices){
            if (d.sensorType.equals(NexusDevice.SensorType.SmartButton)||d.productCode.equals("19")|| d.productCode.equals("51")||d.productCode.equals("52")||d.productCode.equals("53")||d.productCode.equals("54")||d.productCode.equals("55")||d.productCode.equals("56")){
                continue;
            }
            if (d.deviceType.equals(deviceType)) {
                // The rule fetched by id serves only as a null check. When it exists and
                // RuleDetailActivity holds a non-empty action list, devices named by any action
                // are dropped; otherwise every remaining device of the type is returned.
                if(rule!=null&&RuleDetailActivity.Companion.getRuleActionList()!=null&&RuleDetailActivity.Companion.getRuleActionList().size()>0) {
                    //filter devices already used by a rule action
                    boolean add=true;
                    for (RuleAction ruleAction : RuleDetailActivity.Companion.getRuleActionList()) {
                        // Compares user_device_id, not id as SceneUndefined does.
                        if (ruleAction.user_device_id.equals(d.user_device_id)) {
                            add = false;
                        }
                    }

                    if (add) {
                        list.add(d);
                    }
                }
                else{
                    list.add(d);
                }
            }

        }
        return list;
    }

    /**
     * Builds a new list on each call; changing it leaves the shared list as it is.
     */
    public ArrayList<NexusDevice> solrinorCameras(){
        ArrayList<NexusDevice> list = new ArrayList<NexusDevice>();

        for (NexusDevice d : devices) {
            if (d.deviceType.equals(NexusDevice.DeviceType.SolrinorCamera)) {
                list.add(d);
            }
        }
        return list;

    }

    /**
     * Sends one delete per camera, and each successful delete starts its own reload, so n cameras
     * mean up to n reloads and n broadcasts.
     */
    public void deleteAllNexusCameraUDID() {
        ArrayList<NexusDevice> list = this.solrinorCameras();

        try {
            for (NexusDevice device : list){
                DeviceManager.getSharedManager().deleteDevice(device.id);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getDeviceNameByCameraSid(String sid){
        for(NexusDevice device : solrinorCameras()){
            // Compares the sid with mac_address exactly.
            if(device.mac_address.equals(sid)){
                return device.title;
            }
        }
        // Returns "" when no camera matches, whereas getUserDeviceIdByCameraSid returns null.
        return "";
    }

    public String getDeviceIdByCameraSid(String sid){
        for(NexusDevice device : solrinorCameras()){
            if(device.mac_address.equals(sid)){
                return device.id;
            }
        }
        return "";
    }

    public String getUserDeviceIdByCameraSid(String camera_sid) {

        // This local list hides the static devices field for the rest of the method.
        ArrayList<NexusDevice> devices = solrinorCameras();
        if(devices!=null&&devices.size()>0) {
            for (NexusDevice device : devices) {
                if (device.mac_address.equals(camera_sid)) {
                    return device.user_device_id;
                }
            }
        }
        return null;
    }

    public String getDeviceNameByUserDeviceId(String _user_device_id) {
        if( devices!=null&& devices.size()>0) {
            for (NexusDevice device : devices) {
                if (device.user_device_id.equals(_user_device_id)) {
                    return device.title;
                }
            }
        }
        // Returns "" for no match; getDeviceByUserDeviceId returns null instead.
        return "";
    }

    public NexusDevice getDeviceByUserDeviceId(String _user_device_id) {
        if( devices!=null&& devices.size()>0) {
            for (NexusDevice device : devices) {
                if (device.user_device_id.equals(_user_device_id)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * The shared flag is what the count and selection methods below read; this clears it on every
     * listed device.
     */
    public void clearAllSharedFlag(){
        for(NexusDevice device : devices){
            device.shared = false;
        }
    }

    public int getSharedCount(){
        int count=0;

        for(NexusDevice device : devices){
            if(device.shared)
                count++;
        }
        return count;
    }

    public ArrayList<String> getSelectedDevice() {
        ArrayList<String> selected = new ArrayList<>();
        for(NexusDevice device : devices){
            if(device.shared){
                // Ids of flagged devices, in list order.
                selected.add(device.id);
            }
        }
        return selected;
    }

    /**
     * Returns the first flagged device in list order, or null if none is flagged; any further
     * flagged devices are ignored.
     */
    public NexusDevice getSelectedOneDevice() {

        for(NexusDevice device : devices){
            if(device.shared){
                return device;
            }
        }
        return null;
    }

    /**
     * Maps the two-character code from a device id to a type. Example: "93" and "54" give
     * DeviceSocket, "24" gives DeviceLight and "31" gives SolrinorCamera; any other code, "19"
     * included, gives DeviceSensor. A null code throws NullPointerException from the string
     * switch.
     */
    public static NexusDevice.DeviceType checkDeviceTypeByProductCode(String productCode) {
        switch (productCode){
            case "11":
            case "90":
            case "91":
            case "92":
            case "93":
            case "94":
            case "95":
            case "96":
            case "97":
            case "98":
            case "99":
            case "51":
            case "52":
            case "53":
            case "54":
            case "55":
            case "56":
                return NexusDevice.DeviceType.DeviceSocket;
            case "20":
            case "22":
            case "21":
            case "24":
            case "25":
            case "26":
            case "27":
            case "28":
            case "29":
                return NexusDevice.DeviceType.DeviceLight;

            case "30":
            case "31":
            case "32":
            case "33":
            case "34":
            case "35":
            case "36":
            case "37":
            case "38":
            case "39":
                return NexusDevice.DeviceType.SolrinorCamera;
            default:
                return NexusDevice.DeviceType.DeviceSensor;
        }

    }

}
