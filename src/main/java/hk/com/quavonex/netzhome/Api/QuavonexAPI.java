/*
 * Turns app actions on rooms, place groups, scenes and scene actions, plus grouped power and light
 * control, into RetrofitAPI requests, and turns each JSON reply into one notification on the
 * Callback given to the constructor. Each method sends one request, except addDeviceToRoom, which
 * sends one per device. Its handler parses the reply, switches on resCode and, on "200", reports
 * the matching QuavonexAPICallback value, sometimes with the resData object. The list methods
 * rebuild the shared caches, and the lookup, view and flag helpers read those caches, so a list
 * call must succeed before them. The two view methods decode a base64 thumbnail on an AsyncTask
 * thread into the cached entry's image file. listPlaceGroup starts viewPlaceGroup for each group
 * whose image file is missing.
 */
package hk.com.quavonex.netzhome.Api;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.NexusWPDevice;
import hk.com.quavonex.netzhome.Model.PlaceGroup;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.Model.SceneAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps RetrofitAPI calls and reads the reply envelope: resCode is compared as a string such as
 * "200", and payload sits in resData. Outcomes are reported through Callback, keyed by
 * QuavonexAPICallback. Rooms, place groups, scenes and scene actions are cached in static fields, so
 * every instance shares them.
 */
public class QuavonexAPI {
    /**
     * Handlers match resCode with a string switch after getString. Android's org.json getString
     * coerces a numeric value to text, so a reply of 200 or "200" takes this case alike.
     */
    public static final String CODE_SUCCESS = "200";
    public static final String CODE_ERROR_401 = "401";
    public static final String CODE_ERROR_403 = "403";
    public static final String CODE_ERROR_422 = "422";
    public static final String CODE_ERROR_429 = "429";
    public static final String CODE_ERROR_500 = "500";
    public static final String INDEX_CODE = "resCode";
    public static final String INDEX_MSG = "resMessage";
    public static final String INDEX_DATA = "resData";
    /**
     * Log tag for the 401/403/500 branches. Several methods log under their own literal tags
     * instead.
     */
    private static final String mTag = "API";
    /**
     * Set once in the constructor and used by every reply handler. A replaced callback therefore
     * needs a new instance.
     */
    private QuavonexAPI.Callback mCallback;
    /**
     * Null until the first successful listPlaceGroupRoom. After that it is replaced wholesale by
     * each successful list, never edited in place by this class.
     */
    public static ArrayList<PlaceGroupRoom> placeGroupRooms;
    /**
     * Null until listPlaceGroup succeeds. Each later successful list replaces it with a freshly
     * built list.
     */
    public static ArrayList<PlaceGroup> placeGroups;

    /**
     * Tags each Callback notification with the operation it belongs to, so one listener can serve
     * many calls and branch on the value it receives.
     */
    public enum QuavonexAPICallback {
        onAddRoom,
        onDeleteRoom,
        onListRoom,
        onUpdateRoom,
        onViewRoom,
        onUpdateRoomOrder,
        onAddPlace,
        onDeletePlace,
        onListPlace,
        onUpdatePlace,
        onViewPlace,
        onUpdatePlaceOrder,
        onMultiPowerControl,
        onMultiLightColorControl,
        onAddDeviceToRoom,

        onCreateScene,
        onDeleteScene,
        onUpdateScene,
        onListScene,
        onExecuteScene,
        onViewScene,
        onUpdateSceneOrder,

        onCreateAction,
        onDeleteAction,
        onUpdateAction,
        onViewAction,

        onCreateRule,
        onDeleteRule,
        onUpdateRule,
        onListRule,
        onViewRule,

        CreateRuleExceedLimit,
        CreateActionExceedLimit

    }

    /**
     * Receives every outcome this class reports. onSuccess carries no payload, onSuccessWithJson
     * carries the reply's resData object, and onFail marks an error for the methods that report
     * one.
     */
    public interface Callback {
        void onSuccess(QuavonexAPI.QuavonexAPICallback callback);

        /**
         * The second argument is the resData object alone, not the whole reply with resCode and
         * resMessage.
         */
        void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback callback, JSONObject _jsonobject);

        void onFail(QuavonexAPI.QuavonexAPICallback callback);
    }

    /**
     * Every reply handler calls through this callback without a null check, so a non-null callback
     * must be passed.
     */
    public QuavonexAPI(QuavonexAPI.Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Returns nothing. It only logs, under the tag "API", the string stored at key inside input's
     * resData object. A missing resData or key throws JSONException, which is caught and printed.
     */
    public void getJsonObject(JSONObject input, String key) {
        try {
            JSONObject resDataObject = input.getJSONObject(INDEX_DATA);
            Log.v("API", resDataObject.getString(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addDeviceToRoom(ArrayList<String> deviceIds, String roomId) {
        // One request per device. The outcome is reported once every device has answered: a
        // success only when all of them succeeded, else a failure. No devices is a success at once.
        final int[] unanswered = {deviceIds.size()};
        // One-element arrays let the anonymous callbacks change shared state while the captured
        // variables stay final. Example with 3 devices where the second fails: unanswered goes 3,
        // 2, 1, 0, failed becomes true, and the answer that reaches 0 reports onFail once.
        final boolean[] failed = {false};
        for (String deviceId : deviceIds) {
            RetrofitAPI.updateDeviceRoomId(deviceId, roomId, new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    answered(false);
                }

                @Override
                public void onFail(String response) {
                    answered(true);
                }

                private void answered(boolean failure) {
                    // OR-ing keeps a failure once set, so the outcome does not depend on which
                    // device answers last.
                    failed[0] |= failure;
                    // Pre-decrement means only the answer that brings the count to zero goes on to
                    // report. Earlier answers return here.
                    if (--unanswered[0] > 0)
                        return;
                    if (failed[0])
                        mCallback.onFail(QuavonexAPICallback.onAddDeviceToRoom);
                    else
                        mCallback.onSuccess(QuavonexAPICallback.onAddDeviceToRoom);
                }
            });
        }
        // With an empty list the loop sends nothing, so no answered() call would ever run. Without
        // this check the listener would never hear back.
        if (deviceIds.isEmpty())
            this.mCallback.onSuccess(QuavonexAPICallback.onAddDeviceToRoom);
    }

    /**
     * Sends one request for all devices not flagged isLost, with state as given. On "200" it
     * updates the first plug of each sent socket or light device before reporting
     * onMultiPowerControl. State "00" means off, and any other value means on.
     */
    public void multiPowerControl(final ArrayList<NexusDevice> devices, final String state) {
        final ArrayList<String> arrayList = new ArrayList<>();
        for (NexusDevice d : devices) {
            if (!d.isLost) {
                arrayList.add(d.user_device_id);
            }
        }
        // ArrayList.toString gives "[a1, b2]". Removing the brackets and spaces leaves "a1,b2",
        // and an empty list gives "". Any bracket or space inside an id would be removed as well.
        String tempDevices = arrayList.toString();

        tempDevices = tempDevices.replace("[", "");
        tempDevices = tempDevices.replace("]", "");
        tempDevices = tempDevices.replace(" ", "");

        Log.v("devices", tempDevices);
        // arrayList is captured by the handler, so later status updates touch only the devices
        // that were actually sent, never lost ones.
        RetrofitAPI.multiControl_Power(tempDevices, state, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    switch (jsonObject.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            for (NexusDevice d : devices) {
                                // The null check comes before the switch because switching on a
                                // null enum throws NullPointerException.
                                if (d.deviceType != null && arrayList.contains(d.user_device_id)) {
                                    switch (d.deviceType) {
                                        case DeviceSocket:
                                            // The cast expects socket devices to be NexusWPDevice
                                            // instances. A ClassCastException lands in the catch
                                            // below and skips onMultiPowerControl.
                                            NexusWPDevice wpDevice = (NexusWPDevice) d;
                                            // Only plug index 0 is updated. An empty plugs list
                                            // throws IndexOutOfBoundsException, which is caught
                                            // below, so the success callback is then skipped.
                                            wpDevice.plugs.get(0).status = state.equals("00") ?
                                                    NexusDevice.DeviceStatus.DEVICE_STATUS_OFF :
                                                    NexusDevice.DeviceStatus.DEVICE_STATUS_ON;
                                            break;
                                        case DeviceLight:
                                            // Light devices are also cast to NexusWPDevice and
                                            // take the same plug-0 rule as sockets.
                                            NexusWPDevice wpLightDevice = (NexusWPDevice) d;
                                            wpLightDevice.plugs.get(0).status = state.equals("00") ?
                                                    NexusDevice.DeviceStatus.DEVICE_STATUS_OFF :
                                                    NexusDevice.DeviceStatus.DEVICE_STATUS_ON;
                                            break;
                                    }
                                }
                            }
                            // Runs after the loop, so the listener reads devices whose status
                            // already matches the sent state.
                            mCallback.onSuccess(QuavonexAPICallback.onMultiPowerControl);
                            break;
                    }

                } catch (Exception e) {
                    // A reply that is not JSON or lacks resCode ends here with no callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });
    }

    /**
     * Joins every device's user_device_id, lost ones included, into the same comma-separated form
     * that multiPowerControl builds inline. Example: ids "a1" and "b2" give "a1,b2", and no
     * devices give "".
     */
    public String getMultiDeviceIdString(ArrayList<NexusDevice> devices) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (NexusDevice d : devices) {
            arrayList.add(d.user_device_id);
        }
        String tempDevices = arrayList.toString();

        tempDevices = tempDevices.replace("[", "");
        tempDevices = tempDevices.replace("]", "");
        tempDevices = tempDevices.replace(" ", "");
        return tempDevices;
    }

    /**
     * devices and json are forwarded unchanged. Only a "200" reply reports
     * onMultiLightColorControl, and other codes or a parse error produce no callback.
     */
    public void multiLightControl(String devices, String json) {
        RetrofitAPI.multiControl_Light_Color(devices, json, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    switch (jsonObject.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onMultiLightColorControl);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });
    }

    /************
     * Room API
     *************/
    public void addPlaceGroupRoom(final String placeGroupId, final String name, String type, String _thumbnail, String modeId) {
        // Creates a room in placeGroupId and reports onAddRoom on success. The 401, 403 and 500
        // codes are only logged, and other codes are ignored. The cached room list is not touched,
        // so listPlaceGroupRoom is needed to see the new room.
        RetrofitAPI.addPlaceGroupRoom(placeGroupId, name, type, _thumbnail, modeId, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    switch (jsonObject.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onAddRoom);
                            break;
                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;
                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });
    }

    /**
     * Deletes every listed room in one request. The callback fires before resData is logged, so a
     * reply without resData still reports success and only the later getString failure is printed.
     * placeGroupRooms still holds the deleted rooms until the next list.
     */
    public void deletePlaceGroupRoom(final String placeGroupId, final ArrayList<String> roomIds) {
        RetrofitAPI.deletePlaceGroupRoom(placeGroupId, roomIds, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    switch (jsonObject.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onDeleteRoom);
                            Log.v(mTag, jsonObject.getString(INDEX_DATA));
                            break;
                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;
                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });
    }

    /**
     * Rebuilds placeGroupRooms from the rooms of one place group and then reports onListRoom. The
     * new list is assigned only after every entry has parsed, so a bad entry leaves the previous
     * cache in place.
     */
    public void listPlaceGroupRoom(final String placeGroupId) {
        RetrofitAPI.listPlaceGroupRoom(placeGroupId, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    switch (jsonObject.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            Log.v("listplacegrouproom", jsonObject.toString());
                            // resData is read as text and parsed again as an array. getString
                            // returns a nested array's JSON text, so this works when resData is a
                            // real array.
                            JSONArray resDataArray = new JSONArray(jsonObject.getString(INDEX_DATA));

                            ArrayList<PlaceGroupRoom> tempPlaceGroupRoom = new ArrayList<>();
                            for (int i = 0; i < resDataArray.length(); i++) {
                                JSONObject placeObject = resDataArray.getJSONObject(i);
                                // id is required, because getString throws on a missing key and
                                // aborts the whole list. The other fields turn JSON null into Java
                                // null. The fourth argument is always null here, and every room is
                                // tagged with the requested placeGroupId rather than a value from
                                // the reply.
                                PlaceGroupRoom tempRoom = new PlaceGroupRoom(
                                        placeObject.getString("id"),
                                        placeObject.isNull("name") ? null : placeObject.getString("name"),
                                        placeObject.isNull("type") ? null : placeObject.getString("type"),
                                        null,
                                        placeObject.isNull("thumbnail_modify_time") ? null : placeObject.getString("thumbnail_modify_time"),
                                        placeObject.isNull("notification_mode") ? null : placeObject.getString("notification_mode"),
                                        placeGroupId

                                );

                                tempPlaceGroupRoom.add(tempRoom);
                            }
                            // Because the field is static, every instance now sees only the rooms
                            // of the most recently listed place group.
                            placeGroupRooms = tempPlaceGroupRoom;
                            mCallback.onSuccess(QuavonexAPICallback.onListRoom);
                            break;
                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;
                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {
                // A transport failure is logged only, and the listener gets no callback.
                Log.v(mTag, response);
            }
        });
    }

    public void updatePlaceGroupRoom(final String placeGroupId, String roomId, final String name, String type, String _thumbnail, String _notification_mode) {
        // RetrofitAPI takes roomId before placeGroupId, the reverse of this method's own parameter
        // order.
        RetrofitAPI.updatePlaceGroupRoom(roomId, placeGroupId, name, type, _thumbnail, _notification_mode, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    switch (jsonObject.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onUpdateRoom);
                            break;
                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;
                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });
    }

    /**
     * The parameter shadows the static field, so the ids come from the argument. They are
     * collected in list order and reversed before sending: rooms A, B, C go out as [C, B, A]. The
     * cached list is not reordered.
     */
    public void updatePlaceGroupRoomOrder(String placeGroupId, ArrayList<PlaceGroupRoom> placeGroupRooms) {
        ArrayList<String> tempIds = new ArrayList<>();
        for (PlaceGroupRoom po : placeGroupRooms) {
            tempIds.add(po.getId());
        }
        // The reversal applies to the id list only. The caller's ArrayList keeps its order.
        Collections.reverse(tempIds);
        RetrofitAPI.updatePlaceGroupRoomOrder(placeGroupId, tempIds, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    switch (jsonObject.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onUpdateRoomOrder);
                            break;
                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;
                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });

    }

    /**
     * Fetches one room and writes its base64 thumbnail into the image file of the cached room with
     * the same id. That room must already be in placeGroupRooms. Otherwise getRoomById returns
     * null, the write fails inside the catch, and onViewRoom still reports success.
     */
    public void viewPlaceGroupRoom(final String placeGroupId, String roomId) {
        RetrofitAPI.viewPlaceGroupRoom(roomId, placeGroupId, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    switch (jsonObject.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            new AsyncTask<String, String, String>() {
                                @Override
                                protected String doInBackground(String... params) {
                                    try {
                                        // Creates the cache directory tree when absent, because
                                        // FileOutputStream creates the file but not its parent
                                        // directories.
                                        File f = new File(PlaceGroupRoom.CACHE_PATH);

                                        if (!f.exists()) {
                                            f.mkdirs();
                                            Log.v("make dir", "make dir");
                                            Log.v("imagePath", f.getAbsolutePath());
                                        }

                                        OutputStream output = null;
                                        try {
                                            // getString throws when thumbnail is absent. The outer
                                            // catch takes it, nothing is written, and
                                            // onPostExecute still runs.
                                            String base64ImageData = jsonObject.getJSONObject(INDEX_DATA).getString("thumbnail");
                                            if (base64ImageData != null) {
                                                byte[] decodedString;
                                                try {
                                                    Log.v("base64", base64ImageData);
                                                    // Base64.DEFAULT accepts the standard alphabet with
                                                    // line breaks. Malformed input throws
                                                    // IllegalArgumentException, which is caught just
                                                    // below.
                                                    decodedString = Base64.decode(base64ImageData, Base64.DEFAULT);
                                                    Log.v("decode", new String(decodedString));
                                                    // Opens the room's image path for writing, replacing
                                                    // any earlier thumbnail file completely.
                                                    output = new FileOutputStream(getRoomById(roomId).getImagePath());
                                                    output.write(decodedString);
                                                    output.flush();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        } finally {

                                            // The finally closes the stream even when decoding or
                                            // writing failed. An exception from close reaches the
                                            // outer catch.
                                            if (null != output) {
                                                output.close();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The result is not used. The task exists to move the decode
                                    // and file write off the calling thread.
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String result) {
                                    // AsyncTask runs onPostExecute on the main thread after
                                    // doInBackground returns, so the listener is called on the UI
                                    // thread with the file already written.
                                    mCallback.onSuccess(QuavonexAPICallback.onViewRoom);
                                }
                            }.execute();
                            // onViewRoom is reported once the background write has finished.
                            break;
                        // Unlike the other room calls, this one reports onFail for 401, 403 and
                        // 500, so the listener gets an outcome for these codes too.
                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            mCallback.onFail(QuavonexAPICallback.onViewRoom);
                            break;
                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            mCallback.onFail(QuavonexAPICallback.onViewRoom);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            mCallback.onFail(QuavonexAPICallback.onViewRoom);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });
    }

    /**
     * Returns the first cached room whose id equals roomId, or null when none matches.
     * placeGroupRooms must already be loaded, and a cached room with a null id throws here. The
     * method is static, so it works without an instance.
     */
    public static PlaceGroupRoom getRoomById(String roomId) {
        for (PlaceGroupRoom room : placeGroupRooms) {
            if ((room.getId()).equals(roomId))
                return room;
        }
        return null;
    }

    public ArrayList<PlaceGroupRoom> getRooms() {
        // Returns the shared list itself, not a copy. Before any list call it returns a new empty
        // list that is not stored, so items added to it do not reach the cache.
        return placeGroupRooms != null ? placeGroupRooms : new ArrayList<PlaceGroupRoom>();
    }

    /***************************
     * Place Group API
     ****************************/
    public void addPlaceGroup(String name, String thumbnail) {
        // Creates a place group and reports onAddPlace on "200". Error codes are only logged, and
        // placeGroups stays as it was until listPlaceGroup runs.
        RetrofitAPI.addPlaceGroup(name, thumbnail, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    switch (jsonObject.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onAddPlace);
                            break;
                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;
                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });
    }

    public void deletePlaceGroup(String placeGroupId) {
        // Deletes one place group. As in deletePlaceGroupRoom, onDeletePlace fires before resData
        // is logged, and the cache still holds the group until the next list.
        RetrofitAPI.deletePlaceGroup(placeGroupId, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    switch (jsonObject.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onDeletePlace);
                            Log.v(mTag, jsonObject.getString(INDEX_DATA));
                            break;
                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;
                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });
    }

    /**
     * Rebuilds placeGroups, reports onListPlace, then fetches missing thumbnails. Unlike rooms,
     * every field here may be null, including id, so no entry aborts the list for lacking a key.
     */
    public void listPlaceGroup() {
        RetrofitAPI.listPlaceGroup(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    switch (jsonObject.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            Log.v(mTag, jsonObject.getString(INDEX_DATA));
                            JSONArray resDataArray = new JSONArray(jsonObject.getString(INDEX_DATA));

                            ArrayList<PlaceGroup> tempPlaceGroup = new ArrayList<>();
                            for (int i = 0; i < resDataArray.length(); i++) {
                                JSONObject placeObject = resDataArray.getJSONObject(i);

                                String tempId = null;
                                String tempName = null;
                                String tempTime = null;
                                if (!placeObject.isNull("id"))
                                    tempId = placeObject.getString("id");
                                if (!placeObject.isNull("name"))
                                    tempName = placeObject.getString("name");
                                if (!placeObject.isNull("thumbnail_modify_time"))
                                    tempTime = placeObject.getString("thumbnail_modify_time");
                                PlaceGroup tempPlace = new PlaceGroup(
                                        tempId,
                                        tempName,
                                        tempTime
                                );
                                tempPlaceGroup.add(tempPlace);
                            }
                            if (placeGroups == null)
                                placeGroups = new ArrayList<>();
                            placeGroups = tempPlaceGroup;
                            // Fires before the thumbnail loop, so the listener gets the list
                            // first. Each fetch started below later reports its own onViewPlace,
                            // one per group fetched.
                            mCallback.onSuccess(QuavonexAPICallback.onListPlace);
                            for (PlaceGroup pg : placeGroups) {
                                // Skips groups without an id and groups whose modify time is null
                                // or the literal text "null". Only groups that report a thumbnail
                                // time are fetched.
                                if (pg != null && pg.getId() != null && pg.getThumbnail_modify_time() != null && !pg.getThumbnail_modify_time().equals("null")) {
                                    // The presence of the file alone decides whether to fetch. An
                                    // existing file is not refreshed, even if
                                    // thumbnail_modify_time has changed.
                                    File f = new File(pg.getImagePath());
                                    if (!f.exists()) {
                                        // placeGroups was assigned above, so getPlaceByID inside
                                        // viewPlaceGroup can find this group when the write runs.
                                        viewPlaceGroup(pg.getId());
                                    }
                                }
                            }

                            break;
                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;
                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });
    }

    public void updatePlaceGroup(String placeGroupId, String name, String thumbnail) {
        // Sends the new name and thumbnail for one group and reports onUpdatePlace on "200". The
        // cached PlaceGroup objects are not changed, so a new list is needed to see the change
        // locally.
        RetrofitAPI.updatePlaceGroup(placeGroupId, name, thumbnail, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    switch (jsonObject.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onUpdatePlace);
                            break;
                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;
                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });
    }

    /**
     * As in updatePlaceGroupRoomOrder, the parameter shadows the static field, and the ids are
     * sent in reverse list order. Groups X, Y go out as [Y, X].
     */
    public void updatePlaceGroupOrder(ArrayList<PlaceGroup> placeGroups) {
        ArrayList<String> tempIds = new ArrayList<>();
        for (PlaceGroup po : placeGroups) {
            tempIds.add(po.getId());
        }
        Collections.reverse(tempIds);
        RetrofitAPI.updatePlaceGroupOrder(tempIds, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    switch (jsonObject.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onUpdatePlaceOrder);
                            break;
                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;
                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });

    }

    /**
     * Returns null on every path. The outcome arrives later through onViewPlace, after the
     * thumbnail has been written on a background thread into the cached group's image path.
     */
    public String viewPlaceGroup(final String placeGroupId) {
        RetrofitAPI.viewPlaceGroup(placeGroupId, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    switch (jsonObject.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            new AsyncTask<String, String, String>() {
                                @Override
                                protected String doInBackground(String... params) {
                                    try {
                                        File f = new File(PlaceGroup.CACHE_PATH);

                                        if (!f.exists()) {
                                            f.mkdirs();
                                            Log.v("make dir", "make dir");
                                            Log.v("imagePath", f.getAbsolutePath());
                                        }

                                        OutputStream output = null;
                                        try {
                                            String base64ImageData = null;
                                            // The isNull guard means a missing or JSON-null
                                            // thumbnail leaves base64ImageData null. The write is
                                            // then skipped, and the call still ends in success.
                                            if (!jsonObject.getJSONObject(INDEX_DATA).isNull("thumbnail"))
                                                base64ImageData = jsonObject.getJSONObject(INDEX_DATA).getString("thumbnail");
                                            if (base64ImageData != null) {
                                                byte[] decodedString;
                                                try {
                                                    Log.v("base64", base64ImageData);
                                                    decodedString = Base64.decode(base64ImageData, Base64.DEFAULT);
                                                    Log.v("decode", new String(decodedString));
                                                    // Requires the group to be in placeGroups. A null
                                                    // lookup makes getImagePath throw inside the catch,
                                                    // and nothing is written.
                                                    output = new FileOutputStream(getPlaceByID(placeGroupId).getImagePath());
                                                    output.write(decodedString);
                                                    output.flush();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        } finally {

                                            if (null != output) {
                                                output.close();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String result) {
                                    mCallback.onSuccess(QuavonexAPICallback.onViewPlace);
                                }
                            }.execute();
                            break;
                        // Here the error codes are only logged, with no onFail, unlike
                        // viewPlaceGroupRoom.
                        case CODE_ERROR_401:
                            Log.v(mTag, CODE_ERROR_401);
                            break;
                        case CODE_ERROR_403:
                            Log.v(mTag, CODE_ERROR_403);
                            break;
                        case CODE_ERROR_500:
                            Log.v(mTag, CODE_ERROR_500);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });
        return null;
    }


    /**
     * Linear search of the static cache for the first matching id, returning null when absent.
     * placeGroups must be loaded, and an entry with a null id throws on equals.
     */
    public PlaceGroup getPlaceByID(String groupID) {
        for (PlaceGroup group : placeGroups) {
            if ((group.getId()).equals(groupID))
                return group;
        }
        return null;
    }

    public ArrayList<PlaceGroup> getPlaceGroups() {
        // Returns the live shared list, or a new unstored empty list when nothing has been listed
        // yet.
        return placeGroups != null ? placeGroups : new ArrayList<PlaceGroup>();
    }


    /***************************
     * Scene API
     ****************************/
    public static ArrayList<Scene> scenes;

    public void createScene(String name, String _icon) {
        // RetrofitAPI takes the icon before the name, the reverse of this method's parameters. On
        // "200" the resData object is passed to onSuccessWithJson, and every other code produces
        // no callback.
        RetrofitAPI.createScene(_icon, name, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject tempJson;
                try {
                    tempJson = new JSONObject(response);
                    switch (tempJson.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            // getJSONObject throws when resData is not an object. The catch below
                            // takes it, and the listener gets no callback.
                            mCallback.onSuccessWithJson(QuavonexAPICallback.onCreateScene, tempJson.getJSONObject(INDEX_DATA));
                            break;
                        case CODE_ERROR_403:
                            Log.v("createScene", "403");
                            break;
                        case CODE_ERROR_422:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });
    }

    /**
     * Rebuilds the static scenes cache. id, name and icon are required for each entry, so any
     * missing key throws and keeps the previous cache. Every non-200 code reports onFail through
     * the default branch, unlike the room and place lists.
     */
    public void listScene() {
        RetrofitAPI.listScene(new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject resObject;
                try {
                    resObject = new JSONObject(response);
                    switch (resObject.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            Log.v("object", resObject.toString());
                            JSONArray resArray = new JSONArray(resObject.getString(INDEX_DATA));
                            ArrayList<Scene> tempScene = new ArrayList<>();
                            for (int i = 0; i < resArray.length(); i++) {
                                JSONObject jsonObject = resArray.getJSONObject(i);
                                Scene temp = new Scene(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("icon"));
                                tempScene.add(temp);
                            }
                            // Assigned only after the loop finishes, so readers never see a
                            // half-built list.
                            scenes = tempScene;

                            Log.v("scenes size", "" + scenes.size());

                            mCallback.onSuccess(QuavonexAPICallback.onListScene);

                            break;
                        case CODE_ERROR_403:
                            Log.v("listScene", "403");
                            mCallback.onFail(QuavonexAPICallback.onListScene);
                            break;
                        default:
                            mCallback.onFail(QuavonexAPICallback.onListScene);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });
    }

    /**
     * A "200" reply hands resData to onSuccessWithJson. When resData is absent or JSON null, no
     * callback fires at all. Other codes and transport failures report onFail.
     */
    public void viewScene(final String sceneId) {
        RetrofitAPI.viewScene(sceneId, new RetrofitAPI.RetrofitCallback<String>() {

            @Override
            public void onSuccess(String response) {
                JSONObject tempJson;

                try {
                    tempJson = new JSONObject(response);
                    switch (tempJson.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            Log.v("viewScene", tempJson.toString());
                            if (!tempJson.isNull(INDEX_DATA))
                                mCallback.onSuccessWithJson(QuavonexAPICallback.onViewScene, tempJson.getJSONObject(INDEX_DATA));
                            break;
                        case CODE_ERROR_403:
                            mCallback.onFail(QuavonexAPICallback.onViewScene);
                            break;
                        default:
                            mCallback.onFail(QuavonexAPICallback.onViewScene);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {
                mCallback.onFail(QuavonexAPICallback.onViewScene);
            }
        });
    }

    /**
     * Updates a scene's name and icon and passes resData to onSuccessWithJson. The cached Scene
     * entries keep their old values until listScene runs again.
     */
    public void updateScene(String scene_id, String _name, String _icon) {
        RetrofitAPI.updateScene(scene_id, _name, _icon, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject tempJson;
                try {
                    tempJson = new JSONObject(response);
                    Log.v("object", tempJson.toString());

                    switch (tempJson.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            mCallback.onSuccessWithJson(QuavonexAPICallback.onUpdateScene, tempJson.getJSONObject(INDEX_DATA));
                            break;
                        case CODE_ERROR_403:
                            Log.v("updateScene", "403");
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });
    }

    /**
     * Passes the Scene list to RetrofitAPI unchanged. There is no id extraction or reversal here,
     * unlike the room and place group order methods.
     */
    public void updateSceneOrder(ArrayList<Scene> _scenes) {
        RetrofitAPI.updateSceneOrder(_scenes, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject tempJson;
                try {
                    tempJson = new JSONObject(response);
                    Log.v("updateSceneOrder", tempJson.toString());

                    switch (tempJson.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onUpdateSceneOrder);
                            break;
                        case CODE_ERROR_403:
                            Log.v("updateSceneOrder", "403");
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {

            }
        });
    }


    public void createSceneAction(String scene_id, String user_device_id, String actions) {
        // actions is forwarded as an already built string. The 403 code, any other non-200 code
        // and a transport failure all report onFail. Only a reply that is not valid JSON ends with
        // no callback.
        RetrofitAPI.createSceneAction(scene_id, user_device_id, actions, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject tempJson;
                try {
                    tempJson = new JSONObject(response);
                    Log.v("createAction", tempJson.toString());

                    switch (tempJson.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            mCallback.onSuccess(QuavonexAPICallback.onCreateAction);
                            break;
                        case CODE_ERROR_403:
                            Log.v("createAction", "403");
                            mCallback.onFail(QuavonexAPICallback.onCreateAction);
                            break;
                        default:
                            mCallback.onFail(QuavonexAPICallback.onCreateAction);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {
                mCallback.onFail(QuavonexAPICallback.onCreateAction);
            }
        });
    }

    public void updateSceneAction(String scene_id, String action_id, String actions) {
        // Reports onUpdateAction on "200" and onFail for every other code or transport failure. A
        // parse error is printed only.
        RetrofitAPI.updateSceneAction(scene_id, action_id, actions, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject tempJson;
                try {
                    tempJson = new JSONObject(response);
                    switch (tempJson.getString(INDEX_CODE)) {
                        case CODE_SUCCESS:
                            Log.v("updateSceneAction", tempJson.toString());
                            mCallback.onSuccess(QuavonexAPICallback.onUpdateAction);
                            break;
                        case CODE_ERROR_403:
                            Log.v("updateSceneAction", tempJson.toString());
                            mCallback.onFail(QuavonexAPICallback.onUpdateAction);
                            break;
                        default:
                            mCallback.onFail(QuavonexAPICallback.onUpdateAction);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {
                mCallback.onFail(QuavonexAPICallback.onUpdateAction);
            }
        });
    }

    /**
     * Unlike getRooms, this stores the empty list it creates, so items added to it stay until a
     * successful listScene replaces the field.
     */
    public static ArrayList<Scene> getSceneList() {
        if (scenes == null)
            scenes = new ArrayList<>();
        return scenes;
    }

    /**
     * Returns null when the cache is unset or no id matches. A cached scene with a null id would
     * throw on equals.
     */
    public static Scene getSceneById(String id) {
        if (scenes != null) {
            for (Scene scene : scenes) {
                if (scene.getId().equals(id)) {
                    return scene;
                }
            }
        }
        return null;
    }

    /**
     * Filled only through setSceneActions. No request in this class writes to it.
     */
    public static ArrayList<SceneAction> sceneActions;

    /**
     * This is stored in a static field, so the value is visible through every QuavonexAPI instance.
     */
    public void setSceneActions(ArrayList<SceneAction> _sceneActions) {
        // Stores the caller's list reference, so later changes the caller makes to that list are
        // seen through getSceneActions.
        sceneActions = _sceneActions;
    }

    /**
     * Returns null until setSceneActions has been called.
     */
    public ArrayList<SceneAction> getSceneActions() {
        return sceneActions;
    }


    /**
     * Resets the selected flag on every cached room. placeGroupRooms must have been loaded by
     * listPlaceGroupRoom first.
     */
    public void clearPlaceGroupRoomFlag() {
        for (PlaceGroupRoom r : placeGroupRooms) {
            r.setSelected(false);
        }
    }

    /**
     * Resets the selected flag on every cached scene. scenes must be set, either by listScene or
     * by getSceneList, which leaves an empty list so this loop does nothing.
     */
    public void clearSceneFlag() {
        for (Scene s : scenes) {
            s.setSelected(false);
        }
    }

}
