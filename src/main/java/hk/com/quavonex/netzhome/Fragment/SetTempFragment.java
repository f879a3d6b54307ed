/*
 * Shows a device's temperature reading and lets the user drag low and high trigger bounds on a
 * two-thumb arc, then sends the new bounds to the server. onCreateView looks up the shared
 * NexusDevice from the arguments, builds the views, and starts a reading fetch and a bounds fetch
 * through RetrofitAPI. Readings from REST JSON or a UDP packet go through
 * processTemperatureReading, which splits the packed value into the device's internal and external
 * fields and redraws on the UI thread. A main-looper handler repeats the poll every refreshInteval
 * ms. Arc progress and device fields both use the offset scale that updateTemperatureLabel
 * subtracts 40 from.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.DualSeekArc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.Network.PacketComposer;
import hk.com.quavonex.netzhome.Model.Network.UDPHelper;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import org.json.JSONObject;

public class SetTempFragment extends DeviceSubScreenFragment {
    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;
    /**
     * A single drawable is shared by both thumbs, so setting its bounds once applies to each of
     * them.
     */
    private Drawable drag_drawable;
    /**
     * Stays null if the lookup in onCreateView throws; the network methods check for null, but
     * updateTemperatureLabel and the drag listener read it directly and assume the lookup
     * succeeded.
     */
    private NexusDevice device;

    /**
     * Set only by user-driven progress changes and cleared in onStopTrackingTouch after the save,
     * so programmatic setProgress calls never pause polling.
     */
    private boolean isDraggingTemperatureBound = false;
    /**
     * Toggled by the edit button through setEdit, which also enables the arc; the poll skips
     * fetching while it is true.
     */
    private Boolean isEditing = false;

    /**
     * Per fragment: product "14" shows its external sensor, the others their internal one.
     */
    private Boolean isInternalTemp = true;
    /**
     * Static, so every instance shares it; saveToServer sets it before sending.
     */
    private static Boolean updateFlag = false;

    private ViewsHolder holder;
    /**
     * onAttach runs before onCreateView, so on the first attach this is still null and nothing is
     * scheduled; the first poll is queued by onResume.
     */
    Handler handler;
    /**
     * Delay in milliseconds between polls, so one fetch every 15 seconds.
     */
    int refreshInteval = 15000;
    /**
     * Each run removes any pending copy of itself before reposting, which keeps at most one poll
     * queued on the handler.
     */
    private Runnable temperaturePollRunnable = new Runnable() {
        @Override
        public void run() {
            // While offline it only reschedules, so polling resumes on its own once the connection
            // returns.
            if (!API_Resources.isOnline(mContext)) {
                if (handler != null) {
                    handler.removeCallbacks(temperaturePollRunnable);
                    handler.postDelayed(temperaturePollRunnable, refreshInteval);
                }
                return;
            }
            // Skipped while dragging, editing or inactive, so fetched bounds do not move the
            // thumbs under the user. Each reading fetched also refreshes the bounds.
            if (!isDraggingTemperatureBound && isActivate && !isEditing) {
                SetTempFragment.this.getTemperatureReading();
            }
            Log.v("getTempReading", "" +isActivate);
            if (handler != null) {
                handler.removeCallbacks(temperaturePollRunnable);
                handler.postDelayed(temperaturePollRunnable, refreshInteval);
            }
        }
    };
    /**
     * Decrypts each packet and uses it only when its text contains this device's id; a packet that
     * fails the check throws PacketErrorException and is only logged.
     */
    private UDPHelper.UDPHelperListener udpReceive = new UDPHelper.UDPHelperListener() {
        @Override
        public void onDataReceive(byte[] data) {
            String msg = null;
            try {
                msg = PacketComposer.checkAndDecryptPacket(data);
                Log.i(TAG, msg);
                if (msg.contains(device.id)) {
                    // the 8-digit reading follows the "F:" marker
                    int marker = msg.indexOf("F:");
                    // The length check guarantees eight characters after the marker; for example
                    // "F:00650070" parses to 650070, giving an internal value of 65 and an
                    // external value of 70.
                    if (marker >= 0 && marker + 2 + 8 <= msg.length()) {
                        int index = marker + 2;
                        try {
                            int temp = Integer.parseInt(msg.substring(index, index + 8));
                            Log.d(TAG, "" + temp);
                            processTemperatureReading(temp);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (PacketComposer.PacketErrorException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "" + msg);
        }

        @Override
        public void onError(Exception e) {
        }
    };
    /**
     * Picks which pair of device fields updateTemperatureLabel shows and onStopTrackingTouch
     * writes; the view is not redrawn until the next label update.
     */
    public void setIsInternalTemp(boolean InternalTemp){
         isInternalTemp = InternalTemp;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_temp, container, false);
        mContext = getContext();
        // An existing handler is kept when the view is re-created, so the poll already queued on
        // it stays cancellable.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Any exception here, such as a missing argument bundle, is only logged, and the inflated
        // view is returned either way.
        try {
            device = DeviceManager.getSharedManager().getDeviceByID(getArguments().getString("deviceID"));
            initView(view);
            // The reading and bounds requests run at the same time, and a successful reading
            // starts a second bounds fetch.
            getTemperatureReading();

            getGetTemperatureRange();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    private void initView(View view) {
        holder = new ViewsHolder();
        holder.Temperature = (TextView) view.findViewById(R.id.temp);
        // Hidden until a REST reading is parsed in getTemperatureReading(JSONObject), which makes
        // it visible.
        holder.Temperature.setVisibility(View.INVISIBLE);
        holder.LowBound = (TextView) view.findViewById(R.id.lower_bond);
        holder.UpBound = (TextView) view.findViewById(R.id.upper_bond);
        holder.editButton = (ImageButton) view.findViewById(R.id.edit_Temp);

        holder.dualSeekArc = (DualSeekArc) view.findViewById(R.id.temp_DualSeekArc);
        // Before the bounds arrive, the thumbs start at 120 and 0, which the labels show as 80 ℃
        // and -40 ℃.
        holder.dualSeekArc.setProgress(120, "2");
        holder.dualSeekArc.setProgress(0, "1");
        holder.dualSeekArc.setProgressWidth(41);
        holder.dualSeekArc.setArcWidth(40);
        // The arc ignores touches until setEdit turns edit mode on.
        holder.dualSeekArc.setEnabled(false);
        holder.dualSeekArc.setTouchInSide(true);
        drag_drawable = getResources().getDrawable(R.drawable.wl_drag);
        if (drag_drawable != null)
            drag_drawable.getBounds().set(new Rect(-40, -40, 40, 40));
        holder.dualSeekArc.setThumbImages(drag_drawable, "1");
        holder.dualSeekArc.setThumbImages(drag_drawable, "2");

        holder.dualSeekArc.setOnSeekArcChangeListener(new DualSeekArc.OnSeekArcChangeListener() {

            @Override
            public void onProgressChanged(DualSeekArc seekArc, int progress, boolean fromUser) {
                // Both labels are rebuilt from the current thumbs on every change, whichever thumb
                // moved; progress 65 becomes "25 ℃".
                int progresslow = holder.dualSeekArc.getProgress(1);
                int progresshigh = holder.dualSeekArc.getProgress(2);

                String low = String.valueOf(progresslow - 40) + " ℃";
                String high = String.valueOf(progresshigh - 40) + " ℃";
                holder.LowBound.setText(low);
                holder.UpBound.setText(high);
                holder.dualSeekArc.setThumbImages(drag_drawable, "1");
                holder.dualSeekArc.setThumbImages(drag_drawable, "2");
                if (fromUser) {
                    isDraggingTemperatureBound = true;
                }
            }

            @Override
            public void onStartTrackingTouch(DualSeekArc seekArc) {
            }

            @Override
            public void onStopTrackingTouch(DualSeekArc seekArc) {
                // Stores the raw offset progress values for the selected source before saving; the
                // drag flag is cleared only afterwards, so a poll cannot reload old bounds in
                // between.
                if (isInternalTemp) {
                    device.internalLowBound = seekArc.getProgress(1);
                    device.internalUpBound = seekArc.getProgress(2);
                } else {
                    device.externalLowBound = seekArc.getProgress(1);
                    device.externalUpBound = seekArc.getProgress(2);
                }

                SetTempFragment.this.saveToServer(isInternalTemp);

                isDraggingTemperatureBound = false;
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setEdit(!isEditing);
            }
        });

    }

    /**
     * Updates the icon, enables or disables the arc, and reapplies each thumb's current progress
     * without changing its value.
     */
    private void setEdit(boolean edit) {
        isEditing = edit;
        if (holder.editButton != null)
            holder.editButton.setImageResource(isEditing?R.drawable.select_tick:R.drawable.edit_grey);
        if (holder.dualSeekArc != null) {
            holder.dualSeekArc.setEnabled(isEditing);
            holder.dualSeekArc.setProgress(holder.dualSeekArc.getProgress(1), "1");
            holder.dualSeekArc.setProgress(holder.dualSeekArc.getProgress(2), "2");
        }
    }

    /**
     * Blends linearly between three colour stops at progress 0, 60 and 120; for example, 30 gives
     * R 42+105=147, G 178+38=216 and B 255-77=178. Progress outside 0 to 120 returns 0.
     */
    private int parseThumbColor(int progress) {
        int mColor = 0;

        int[] RColor = new int[]{0x2a, 0xfc, 0xfc};
        int[] GColor = new int[]{0xb2, 0xff, 0x54};
        int[] BColor = new int[]{0xff, 0x64, 0x5b};

        if (progress >= 0 && progress <= 60) {
            int R = RColor[0] + (int) (((float) progress / (float) 60) * (RColor[1] - RColor[0]));
            int G = GColor[0] + (int) (((float) progress / (float) 60) * (GColor[1] - GColor[0]));
            int B = BColor[0] + (int) (((float) progress / (float) 60) * (BColor[1] - BColor[0]));
            mColor = Color.argb(0xff, R, G, B);
        }
        // From 60 up, each channel is measured back from the stop at 120, so progress 120 returns
        // that stop exactly.
        if (progress > 60 && progress <= 120) {
            int R = RColor[2] - (int) (((float) (120 - progress) / (float) 60) * (RColor[2] - RColor[1]));
            int G = GColor[2] - (int) (((float) (120 - progress) / (float) 60) * (GColor[2] - GColor[1]));
            int B = BColor[2] - (int) (((float) (120 - progress) / (float) 60) * (BColor[2] - BColor[1]));
            mColor = Color.argb(0xff, R, G, B);
        }
        return mColor;
    }

    /**
     * Reads the temperatureUnit setting, then redraws the reading and bounds through
     * updateTemperatureLabel.
     */
    private void updateViewsData() {

        boolean useFahrenheit = Common.loadSetting(getActivity(), "temperatureUnit").equalsIgnoreCase("true");

        updateTemperatureLabel();

    }

    /**
     * Device values carry a +40 offset, e.g. stored 65 shows 25˚C. The arc shows the bounds of the
     * selected source.
     */
    private void updateTemperatureLabel() {
        String unitStr = "˚C" ;
        int temp ;
        int low;
        int up;
        if (isInternalTemp) {
            temp = device.internalTemperature-40;
            low = device.internalLowBound-40;
            up = device.internalUpBound-40;
        }
        else {
             temp = device.externalTemperature-40;
             low = device.externalLowBound-40;
             up = device.externalUpBound-40;
        }
        // The number is written first and then overwritten by N/A when out of range, while the
        // bound labels stay numeric.
        holder.Temperature.setText(temp + unitStr);
        Log.v("temp",Float.toString(temp));
        holder.LowBound.setText(low + unitStr);
        holder.UpBound.setText(up + unitStr);
        // The arc is always moved to the selected source's stored bounds, undoing any thumb
        // position that was not saved.
        holder.dualSeekArc.setProgress(isInternalTemp ? device.internalUpBound : device.externalUpBound, "2");
        holder.dualSeekArc.setProgress(isInternalTemp ? device.internalLowBound : device.externalLowBound, "1");
        // A raw value above 240 shows N/A; the parse-failure value 2550255 gives 255 for each
        // sensor, 215 after the offset, so both readings show N/A.
        if (temp > 200) {
            holder.Temperature.setText("N/A");
        }
    }


    /**
     * Linear conversion, so 25 gives 77 and -40 stays -40.
     */
    private float celsiusToFahrenheit(float value) {
        return (float) ((value) * 1.8 + 32);
    }

    // packed reading: internal value above the last four digits, external value in them
    private void processTemperatureReading(int temp){
        if (device != null) {
            device.internalTemperature = temp / 10000;
            device.externalTemperature = temp % 10000;

        }

        // The device fields are updated even after detach, but the redraw needs an activity;
        // runOnUiThread lets this be called from any thread.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTemperatureLabel();
            }
        });

    }

    // return name of this subscreen
    @Override
    public String getTitle() {
        // Uses mContext set in onCreateView, so it needs the view to have been created first.
        return mContext.getString(R.string.Temperature);
    }

    @Override
    public SubScreenType getType() {
        return SubScreenType.SubScreenTemperature;
    }

    /**
     * Expects resData holding deviceFeverData.F; a missing key throws a JSONException that is
     * caught here, leaving the device fields as they were.
     */
    public void getTemperatureReading(JSONObject json) {
        try {
            if (holder.Temperature != null) {
                holder.Temperature.setVisibility(View.VISIBLE);
            }
            int temp = json.getJSONObject("deviceFeverData").getInt("F");
            processTemperatureReading(temp);
            getGetTemperatureRange();
            Log.v("setTempFragment", "" + temp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
        /**
         * A non-success response is ignored and onFail does nothing. Only a failure to parse the
         * body or read resData falls back to 2550255, because the JSONObject overload catches its
         * own errors.
         */
        private void getTemperatureReading () {
            if (device != null) {
                RetrofitAPI.getDeviceTemperture(device.id, new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (API_Resources.checkSuccess(jsonObject)) {
                                Log.d(TAG, jsonObject.toString());
                                JSONObject json = jsonObject.getJSONObject("resData");
                                getTemperatureReading(json);
                            }
                        } catch (Exception e) {
                            processTemperatureReading(2550255);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String code) {

                    }
                });
            }
        }


    /**
     * Product "18" fills both bound pairs, "08" fills only the internal pair and "14" only the
     * external pair. Other codes keep their current values, but the view is still redrawn.
     */
    private void getGetTemperatureRange() {
            if (device != null) {
                RetrofitAPI.getDeviceTempertureBound(device.id, new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (API_Resources.checkSuccess(jsonObject)) {
                                JSONObject json = jsonObject.getJSONObject("resData");
                                if(device.productCode.equals("18")|| device.productCode.equals("08")) {
                                    device.internalLowBound = json.getInt("F_INTERNAL_TRIGGER_BELOW");
                                    device.internalUpBound = json.getInt("F_INTERNAL_TRIGGER_ABOVE");
                                }
                                if(device.productCode.equals("18")|| device.productCode.equals("14")) {
                                    device.externalLowBound = json.getInt("F_EXTERNAL_TRIGGER_BELOW");
                                    device.externalUpBound = json.getInt("F_EXTERNAL_TRIGGER_ABOVE");
                                }
                                updateTemperatureLabel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String code) {
                        Log.v("debugMsg", "====4=====");
                    }
                });
            }
        }

    /**
     * Sends the upper bound and then the lower bound for one source as two separate requests.
     * Results are only logged for internal bounds and ignored for external ones, and the device
     * fields keep the dragged values either way.
     */
    private void saveToServer(boolean Internal) {
        Log.d(TAG,"save to server");
        updateFlag = true;
        if(device !=null) {
            if (Internal) {
                RetrofitAPI.setDeviceTempertureBound(device.id, Integer.toString(device.internalUpBound), "F_INTERNAL_TRIGGER_ABOVE", new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.v("onSuccess", result);
                    }

                    @Override
                    public void onFail(String code) {
                        Log.v("onFail", code);
                    }
                });
                RetrofitAPI.setDeviceTempertureBound(device.id, Integer.toString(device.internalLowBound), "F_INTERNAL_TRIGGER_BELOW", new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.v("onSuccess", result);
                    }

                    @Override
                    public void onFail(String code) {
                        Log.v("onFail", code);
                    }
                });
                Log.v("save", "saved");
            } else {
                RetrofitAPI.setDeviceTempertureBound(device.id, Integer.toString(device.externalUpBound), "F_EXTERNAL_TRIGGER_ABOVE", new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onFail(String code) {

                    }
                });
                RetrofitAPI.setDeviceTempertureBound(device.id, Integer.toString(device.externalLowBound), "F_EXTERNAL_TRIGGER_BELOW", new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onFail(String code) {

                    }
                });

            }
        }

    }


    /**
     * Caches the views looked up once in initView for later redraws.
     */
    private class ViewsHolder {
        TextView Temperature;
        TextView LowBound;
        TextView UpBound;
        ImageButton editButton;
        DualSeekArc dualSeekArc;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only reschedules when a handler already exists, that is when the same instance is
        // attached again after its view was created.
        if (handler != null) {
            handler.removeCallbacks(temperaturePollRunnable);
            handler.postDelayed(temperaturePollRunnable, refreshInteval);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops polling and leaves edit mode, which also disables the arc.
        if (handler != null) {
            handler.removeCallbacks(temperaturePollRunnable);
        }
        setEdit(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The next poll runs one full interval after resuming, since onCreateView already fetched
        // on creation.
        if (handler != null) {
            handler.removeCallbacks(temperaturePollRunnable);
            handler.postDelayed(temperaturePollRunnable, refreshInteval);
        }
    }

    @Override
    public void becomeActive() {
        super.becomeActive();
        // The poll fetches readings only while this inherited flag is true.
        isActivate=true;

    }
    @Override
    public void becomeInactive() {
        super.becomeInactive();
        isActivate = false;
    }
    }
