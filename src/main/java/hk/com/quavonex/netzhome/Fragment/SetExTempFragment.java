/*
 * A fragment that shows one device's temperature reading and lets the user set its low and high
 * trigger bounds on a two-thumb arc. onCreateView looks the device up by its "deviceID" argument,
 * builds the views, then asks the server for the reading and the bounds. A main-looper handler
 * repeats the reading request every 15 seconds, and each successful reading is followed by a
 * bounds request, so both refresh together. Values are stored with an offset of 40, so arc
 * progress 0 shows as -40 and 120 as 80. A reading can also come in through the UDP listener, and
 * releasing a thumb writes the external bounds to the device object and the server.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.DualSeekArc;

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
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.Network.PacketComposer;
import hk.com.quavonex.netzhome.Model.Network.UDPHelper;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import org.json.JSONObject;

public class SetExTempFragment extends DeviceSubScreenFragment {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * The device whose reading and bounds are shown; looked up in onCreateView and read or written
     * by the request callbacks.
     */
    NexusDevice device;
    ViewsHolder holder;

    /**
     * Set when the user moves a thumb and cleared when the touch ends; while true the poll skips
     * its refresh so server values don't overwrite a bound being dragged.
     */
    boolean isDraggingTemperatureBound = false;
    /**
     * Edit mode toggled by the edit button; the arc is enabled only while this is true.
     */
    Boolean isEditing = false;
    /**
     * Poll period in milliseconds: 1000 * 15 = 15 seconds.
     */
    int refreshInteval = 1000 * 15;
    Context mContext;

    /**
     * Static, so every instance of this fragment shares it; it picks internal or external values
     * for the labels and for saveToServer. onCreateView resets it to false.
     */
    static Boolean isInternalTemp = false;
    static Boolean updateFlag = false;

    /**
     * Created in onCreateView, which runs after onAttach, so the first onAttach finds it null and
     * schedules nothing; onResume starts the poll.
     */
    Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_temp, container, false);
        mContext = getContext();
        // An existing handler is kept so a recreated view reuses the handler the pending poll is
        // posted on.
        if (handler == null)
        {
            handler = new Handler(Looper.getMainLooper());
        }
        isInternalTemp = false;
        try {

            // Any exception from here on is caught below, and the inflated view is still returned,
            // possibly without listeners or data.
            device = DeviceManager.getSharedManager().getDeviceByID(getArguments().getString("deviceID"));

            initView(view);
            getTemperatureReading();
            // Shows whatever the device object already holds while the two requests are in flight.
            updateTemperatureLabel();
            getGetTemperatureRange();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private Runnable temperaturePollRunnable = new Runnable() {
        @Override
        public void run() {

            // While offline nothing is fetched; the run is just rescheduled.
            if (!API_Resources.isOnline(mContext)) {
                if (handler != null) {
                    // Removing before posting keeps at most one pending run, even when onAttach or
                    // onResume have also scheduled one.
                    handler.removeCallbacks(temperaturePollRunnable);
                    handler.postDelayed(temperaturePollRunnable, refreshInteval);
                }
            } else {
                // The reading, and after it the bounds, are refreshed only while the fragment is
                // active and the user is neither dragging nor editing, so a server value never
                // overwrites bounds being changed.
                if (!isDraggingTemperatureBound && isActivate && !isEditing) {
                    getTemperatureReading();
                }
                if (handler != null) {
                    handler.removeCallbacks(temperaturePollRunnable);
                    handler.postDelayed(temperaturePollRunnable, refreshInteval);
                }
            }
        }

    };


    private void initView(View view) {
        holder = new ViewsHolder();
        holder.Temperature = (TextView) view.findViewById(R.id.temp);
        holder.Temperature.setVisibility(View.INVISIBLE);//wait for value of temperature
        holder.LowBound = (TextView) view.findViewById(R.id.lower_bond);
        holder.UpBound = (TextView) view.findViewById(R.id.upper_bond);
        holder.editButton = (ImageButton) view.findViewById(R.id.edit_Temp);

        holder.dualSeekArc = (DualSeekArc) view.findViewById(R.id.temp_DualSeekArc);
        // Thumb "2" is the upper bound and thumb "1" the lower, matching getProgress(2) and
        // getProgress(1) below; they start at the full span, 120 and 0.
        holder.dualSeekArc.setProgress(120, "2");
        holder.dualSeekArc.setProgress(0, "1");

        holder.dualSeekArc.setProgressWidth(41);
        holder.dualSeekArc.setArcWidth(40);
        // The arc stays locked until setEdit enables it.
        holder.dualSeekArc.setEnabled(false);
        holder.dualSeekArc.setTouchInSide(true);


        drag_drawable = getResources().getDrawable(R.drawable.wl_drag);
        if (drag_drawable != null)
            drag_drawable.getBounds().set(new Rect(-40, -40, 40, 40));
        holder.dualSeekArc.setThumbImages(drag_drawable,"1");
        holder.dualSeekArc.setThumbImages(drag_drawable,"2");

        holder.dualSeekArc.setOnSeekArcChangeListener(new DualSeekArc.OnSeekArcChangeListener() {

            @Override
            public void onStartTrackingTouch(DualSeekArc seekArc) {
            }

            @Override
            public void onStopTrackingTouch(DualSeekArc seekArc) {

                // Progress is stored raw, already in offset-40 form, so progress 100 means 60
                // degrees.
                device.externalLowBound = seekArc.getProgress(1);
                device.externalUpBound = seekArc.getProgress(2);
                // With isInternalTemp false this sends the external bounds just assigned.
                saveToServer(isInternalTemp);
                // Cleared only after the save is sent, so the next poll may refresh again.
                isDraggingTemperatureBound = false;


            }

            @Override
            public void onProgressChanged(DualSeekArc seekArc, int progress,
                                          boolean fromUser) {
                // Both thumbs are read whichever one moved; progress 30 and 90 show as -10 ℃ and
                // 50 ℃.
                int progresslow = holder.dualSeekArc.getProgress(1);
                int progresshigh = holder.dualSeekArc.getProgress(2);
                String low = String.valueOf(progresslow - 40) + " ℃";
                String high = String.valueOf(progresshigh - 40) + " ℃";
                holder.LowBound.setText(low);
                holder.UpBound.setText(high);

                holder.dualSeekArc.setThumbImages(drag_drawable,"1");
                holder.dualSeekArc.setThumbImages(drag_drawable,"2");
                if (fromUser) {
                    isDraggingTemperatureBound = true;
                }
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEdit(!isEditing);

            }
        });
    }

    /**
     * Leaving edit mode disables the arc again; both thumbs are then re-set to their current
     * progress, so their values stay as they are.
     */
    private void setEdit(boolean edit) {
        isEditing = edit;
        if (holder.editButton != null)
            holder.editButton.setImageResource(isEditing? R.drawable.select_tick : R.drawable.edit_grey);
        if (holder.dualSeekArc != null) {
            holder.dualSeekArc.setEnabled(isEditing);
            holder.dualSeekArc.setProgress(holder.dualSeekArc.getProgress(1),"1");
            holder.dualSeekArc.setProgress(holder.dualSeekArc.getProgress(2),"2");
        }
    }
    Drawable drag_drawable;
    /**
     * Maps arc progress to a colour: 0..60 blends (42,178,255) into (252,255,100), and 60..120
     * blends that into (252,84,91). At 90 the factor is 0.5, giving g = 84 - (int)(-85.5) = 169
     * and b = 91 - (int)(-4.5) = 95. Progress outside 0..120 returns 0.
     */
    private int parseThumbColor(int progress) {
        int parsedColor = 0;
        int[] red = {42, 252, 252};
        int[] green = {178, 255, 84};
        int[] blue = {255, 100, 91};
        if (progress >= 0 && progress <= 60) {
            int r = red[0] + (int) ((progress / 60.0f) * (red[1] - red[0]));
            int g = green[0] + (int) ((progress / 60.0f) * (green[1] - green[0]));
            int b = blue[0] + (int) ((progress / 60.0f) * (blue[1] - blue[0]));
            parsedColor = Color.argb(255, r, g, b);
        }
        if (progress > 60 && progress <= 120) {
            int r = red[2] - (int) (((120 - progress) / 60.0f) * (red[2] - red[1]));
            int g = green[2] - (int) (((120 - progress) / 60.0f) * (green[2] - green[1]));
            int b = blue[2] - (int) (((120 - progress) / 60.0f) * (blue[2] - blue[1]));
            parsedColor = Color.argb(255, r, g, b);
        }

        return parsedColor;
    }

    private void updateTemperatureLabel() {

        // The labels come from internal or external values as isInternalTemp says, but the arc
        // thumbs are always set from the external bounds.
        int temp, low, up;
        String unitStr = "˚C";
        if (isInternalTemp) {
            temp = device.internalTemperature - 40;
            low = device.internalLowBound - 40;
            up = device.internalUpBound - 40;
        } else {
            temp = device.externalTemperature - 40;
            low = device.externalLowBound - 40;
            up = device.externalUpBound - 40;
        }

        holder.Temperature.setText(temp + unitStr);
        Log.v("temp", Float.toString(temp));

        holder.LowBound.setText(low + unitStr);
        holder.UpBound.setText(up + unitStr);
        holder.dualSeekArc.setProgress(device.externalUpBound,"2");
        holder.dualSeekArc.setProgress(device.externalLowBound,"1");
        // Stored values above 240 show as N/A; the fallback 2550255 gives stored 255, shown 215,
        // which lands here.
        if (temp > 200) {
            holder.Temperature.setText("N/A");
        }
    }

    /**
     * Multiplies by 1.8 and adds 32, so 25 becomes 77.
     */
    private float celsiusToFahrenheit(float value) {
        return (float) (value * 1.8 + 32);
    }

    /**
     * The combined reading holds internal in the digits above the last four and external in the
     * last four; 650070 gives internal 65 and external 70, shown as 25 and 30.
     */
    private void processTemperatureReading(int temp) {
        device.internalTemperature = temp / 10000;
        device.externalTemperature = temp % 10000;
        updateTemperatureLabel();
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.Temperature);
    }

    @Override
    public SubScreenType getType() {
        return SubScreenType.SubScreenTemperature;
    }


    /**
     * Handles the "resData" object of a successful reading response, then chains the bounds
     * request.
     */
    public void getTemperatureReading(JSONObject json) {
        try {
            // The label hidden in initView is shown once a reading arrives, even if parsing then
            // fails.
            if (holder.Temperature != null)
                holder.Temperature.setVisibility(View.VISIBLE);
            int temp = json.getJSONObject("deviceFeverData").getInt("F");
            processTemperatureReading(temp);
            getGetTemperatureRange();
            Log.v("temp", temp + "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the current reading; a rejected response or a parse error stores the
     * fallback reading that the label shows as N/A.
     */
    private void getTemperatureReading() {
        RetrofitAPI.getDeviceTemperture(device.id, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (API_Resources.checkSuccess(jsonObject)) {
                        JSONObject json = jsonObject.getJSONObject("resData");
                        getTemperatureReading(json);
                    } else {
                       // 2550255 splits into 255 and 255, both above the N/A limit.
                       processTemperatureReading(2550255);
                    }
                } catch (Exception e) {
                    processTemperatureReading(2550255);
                    e.printStackTrace();
                }

            }

            // A network failure changes nothing, so the last shown values stay.
            @Override
            public void onFail(String code) {
            }

        });
    }

    /**
     * Fetches the trigger bounds and stores only the ones the product code supports before
     * refreshing the labels.
     */
    private void getGetTemperatureRange() {
        RetrofitAPI.getDeviceTempertureBound(device.id, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (API_Resources.checkSuccess(jsonObject)) {
                        JSONObject json = jsonObject.getJSONObject("resData");

                        // Product code "18" takes both bound pairs, "08" only internal and "14"
                        // only external; any other code keeps the existing bounds but still
                        // refreshes the labels.
                        if (device.productCode.equals("18") ||
                                device.productCode.equals("08")) {
                            device.internalLowBound = (json.getInt("F_INTERNAL_TRIGGER_BELOW"));
                            device.internalUpBound = (json.getInt("F_INTERNAL_TRIGGER_ABOVE"));
                        }
                        if (device.productCode.equals("18") ||
                                device.productCode.equals("14")) {
                            device.externalLowBound = (json.getInt("F_EXTERNAL_TRIGGER_BELOW"));
                            device.externalUpBound = (json.getInt("F_EXTERNAL_TRIGGER_ABOVE"));
                        }
                        updateTemperatureLabel();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String code) {
            }

        });
    }


    /**
     * Sends the upper bound, then the lower, as two separate requests whose callbacks are empty,
     * so a failed save isn't reported and the device object keeps the new values.
     */
    private void saveToServer(boolean Internal) {
        updateFlag = true;
        Log.d(TAG, "save to server");
        if (Internal) {
            RetrofitAPI.setDeviceTempertureBound(device.id, Integer.toString(device.internalUpBound),
                    "F_INTERNAL_TRIGGER_ABOVE", new RetrofitAPI.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                        }

                        @Override
                        public void onFail(String code) {
                        }

                    });
            RetrofitAPI.setDeviceTempertureBound(device.id, Integer.toString(device.internalLowBound),
                    "F_INTERNAL_TRIGGER_BELOW", new RetrofitAPI.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                        }

                        @Override
                        public void onFail(String code) {
                        }

                    });
            Log.v("save", "saved");
        } else {
            RetrofitAPI.setDeviceTempertureBound(device.id, Integer.toString(device.externalUpBound),
                    "F_EXTERNAL_TRIGGER_ABOVE", new RetrofitAPI.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                        }

                        @Override
                        public void onFail(String code) {
                        }

                    });
            RetrofitAPI.setDeviceTempertureBound(device.id, Integer.toString(device.externalLowBound),
                    "F_EXTERNAL_TRIGGER_BELOW", new RetrofitAPI.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                        }

                        @Override
                        public void onFail(String code) {
                        }

                    });
            Log.v("save", "saved");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Restarts the poll when re-attached with a handler already created.
        if (handler != null) {
            handler.removeCallbacks(temperaturePollRunnable);
            handler.postDelayed(temperaturePollRunnable, refreshInteval);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (handler != null) {
            // Stops the poll so it doesn't run against a detached fragment.
            handler.removeCallbacks(temperaturePollRunnable);
        }
        // Leaving edit mode here means the arc is locked when the fragment is shown again.
        setEdit(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts or restarts the 15-second poll each time the fragment resumes.
        if (handler != null) {
            handler.removeCallbacks(temperaturePollRunnable);
            handler.postDelayed(temperaturePollRunnable, refreshInteval);
        }
    }

    /**
     * Push path for readings: a decrypted packet that names this device carries the same combined
     * reading format as the server's "F" value.
     */
    private UDPHelper.UDPHelperListener udpReceive = new UDPHelper.UDPHelperListener() {
        @Override
        public void onDataReceive(byte[] data) {
            String msg = null;
            try {
                msg = PacketComposer.checkAndDecryptPacket(data);
                Log.i(TAG, msg);
                // Packets for other devices are only logged.
                if (msg.contains(device.id)) {
                    // the reading is the 8 characters after "F:"
                    int index = msg.indexOf("F:") + 2;
                    // A packet holding "F:00650070" yields 650070, split by
                    // processTemperatureReading into 65 and 70.
                    int temp = Integer.parseInt(msg.substring(index, index + 8));
                    Log.d(TAG, temp + "");
                    processTemperatureReading(temp);
                }

            } catch (PacketComposer.PacketErrorException e) {
                e.printStackTrace();

            }
            if (msg != null) {
                Log.d(TAG, msg);
            }
        }

        @Override
        public void onError(Exception e) {

        }
    };

    @Override
    public void becomeActive() {
        super.becomeActive();
        isActivate = true;
    }

    @Override
    public void becomeInactive() {
        // Pauses the poll's refresh; the handler keeps rescheduling itself.
        isActivate = false;
    }

    /**
     * View references filled once by initView and used by the label and arc updates.
     */
    private class ViewsHolder
    {
        TextView Temperature;
        TextView LowBound;
        TextView UpBound;
        DualSeekArc dualSeekArc;
        ImageButton editButton;
    }
}
