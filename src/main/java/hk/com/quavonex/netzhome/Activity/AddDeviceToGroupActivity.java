/*
 * Lets the user pick devices from three collapsible lists (sockets, lights and sensors) and move
 * the picked ones into one room. onCreate reads the room id and device type from the Intent and
 * builds the views and adapters. Each onResume refills the lists from DeviceManager, updates the
 * section counts and clears any earlier selection. Each row click reports back through
 * onItemClicked, which reads the selection count from DeviceManager. The Add button sends one
 * RetrofitAPI.updateDeviceRoomId request per selected id and closes the screen when the request
 * for the last index answers.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Adapter.RecyclerAdapter_filter;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Also acts as the click listener for its own buttons and section headers, as the QuavonexAPI
 * callback, and as the row-click listener passed to all three adapters.
 */
public class AddDeviceToGroupActivity extends LocalizationActivity implements View.OnClickListener,QuavonexAPI.Callback, RecyclerAdapter_filter.OnItemClickListener{

    ViewHolder viewHolder;
    QuavonexAPI quavonexAPI;
    PlaceGroupRoom thisRoom;

    Context mContext;

    /**
     * Target room for the move, read from the "room_id" extra; onResume finishes the activity if
     * it or thisRoom is null.
     */
    String roomId;
    /**
     * Optional filter from the "device_type" extra; only "Socket", "Sensor" and "Light" change
     * what hideUnused shows.
     */
    String deviceType;

    RecyclerView.LayoutManager layoutManager_socket;
    RecyclerAdapter_filter recyclerAdapter_socket;
    /**
     * Created once and later cleared and refilled in place by getDevices, so each adapter keeps
     * being given the same list object.
     */
    ArrayList<NexusDevice> sockets;

    RecyclerView.LayoutManager layoutManager_light;
    RecyclerAdapter_filter recyclerAdapter_light;
    ArrayList<NexusDevice> lights;

    RecyclerView.LayoutManager layoutManager_sensor;
    RecyclerAdapter_filter recyclerAdapter_sensor;
    ArrayList<NexusDevice> sensors;

    /**
     * Set once in onCreate; getDevices only refills the lists while it is non-null.
     */
    DeviceManager deviceManager;

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback successCode) {

        switch (successCode){
            // Clears the selection before closing so no selected devices carry over to the next
            // screen that reads DeviceManager.
            case onAddDeviceToRoom:
                DeviceManager.getSharedManager().clearAllSharedFlag();
                this.finish();
                break;
        }
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback successCode, JSONObject jsonObject) {

    }

    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback failCode) {

    }

    /**
     * The clicked id is not used; the title shows the selection count held in DeviceManager. For
     * example, a count of 3 gives "3 " followed by the room_detail_devices string, and a count of
     * 0 empties the title.
     */
    @Override
    public void onItemClicked(String user_device_id) {
        if (viewHolder.title != null) {
            if (DeviceManager.getSharedManager().getSharedCount() > 0) {
                String title = DeviceManager.getSharedManager().getSharedCount() + " " + this.getResources().getString(R.string.room_detail_devices);
                viewHolder.title.setText(title);
            } else {
                viewHolder.title.setText("");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_to_group);

        deviceManager = DeviceManager.getSharedManager();

        mContext = this;

        quavonexAPI = new QuavonexAPI(this);

        Intent intent = getIntent();

        // If the extras Bundle is missing, getExtras() returns null and the resulting exception is
        // caught here. finish() is called, but onCreate still goes on to build the views below.
        if (getIntent() != null){
            try {
                roomId = intent.getExtras().getString("room_id");
                thisRoom = QuavonexAPI.getRoomById(roomId);
                deviceType = intent.getExtras().getString("device_type");
            } catch (Exception e){
                e.printStackTrace();
                finish();
            }
        }

        initView();

        initRecyclerView();
    }

    /**
     * Runs after getDevices in onResume, so it hides sections that getDevices may just have made
     * visible. For example, deviceType "Socket" leaves only the socket section. A null or
     * unrecognised type leaves every section as getDevices set it.
     */
    private void hideUnused() {
        if (deviceType != null){

            switch (deviceType){
                case "Socket":
                    if (viewHolder.lightTextLayout != null) {
                        viewHolder.lightTextLayout.setVisibility(View.GONE);
                    }
                    if (viewHolder.sensorTextLayout != null) {
                        viewHolder.sensorTextLayout.setVisibility(View.GONE);
                    }
                    break;
                case "Sensor":
                    if (viewHolder.lightTextLayout != null) {
                        viewHolder.lightTextLayout.setVisibility(View.GONE);
                    }
                    if (viewHolder.socketTextLayout != null) {
                        viewHolder.socketTextLayout.setVisibility(View.GONE);
                    }
                    break;
                case "Light":
                    if (viewHolder.sensorTextLayout != null) {
                        viewHolder.sensorTextLayout.setVisibility(View.GONE);
                    }
                    if (viewHolder.socketTextLayout != null) {
                        viewHolder.socketTextLayout.setVisibility(View.GONE);
                    }
                    break;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the id and the room it resolved to must exist before the lists are loaded;
        // otherwise the screen closes.
        if (roomId != null && thisRoom != null) {
            getDevices();
        } else {
            finish();
        }

        // Resetting the selection on every resume, and again in onPause, means a selection never
        // survives the user leaving the screen.
        DeviceManager.getSharedManager().clearAllSharedFlag();

        hideUnused();
    }

    /**
     * findViewById returns null when the layout lacks an id, so each view is checked before a
     * listener is attached.
     */
    private void initView() {
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }

        viewHolder.backBtn = (ImageView) findViewById(R.id.add_device_to_group_backBtn);
        viewHolder.AddBtn = (TextView) findViewById(R.id.add_device_to_group_AddBtn);

        if (viewHolder.AddBtn != null) {
            viewHolder.AddBtn.setOnClickListener(this);
        }

        if (viewHolder.backBtn != null) {
            viewHolder.backBtn.setOnClickListener(this);
        }

        // These three section headers are click targets; onClick uses them to show or hide the
        // matching list.
        viewHolder.socketTextLayout = (LinearLayout) findViewById(R.id.add_device_to_group_socket_layout);
        viewHolder.lightTextLayout = (LinearLayout) findViewById(R.id.add_device_to_group_light_layout);
        viewHolder.sensorTextLayout = (LinearLayout) findViewById(R.id.add_device_to_group_sensor_layout);

        if (viewHolder.socketTextLayout != null) {
            viewHolder.socketTextLayout.setOnClickListener(this);
        }
        if (viewHolder.lightTextLayout != null) {
            viewHolder.lightTextLayout.setOnClickListener(this);
        }
        if (viewHolder.sensorTextLayout != null) {
            viewHolder.sensorTextLayout.setOnClickListener(this);
        }

        viewHolder.title = (TextView) findViewById(R.id.add_device_to_group_title);

        viewHolder.socket_num = (TextView) findViewById(R.id.add_device_to_group_socket_num);
        viewHolder.light_num = (TextView) findViewById(R.id.add_device_to_group_light_num);
        viewHolder.sensor_num = (TextView) findViewById(R.id.add_device_to_group_sensor_num);

        viewHolder.socket_arrow = (ImageView) findViewById(R.id.socket_recyclerView_arrow);
        viewHolder.light_arrow = (ImageView) findViewById(R.id.light_recyclerView_arrow);
        viewHolder.sensor_arrow = (ImageView) findViewById(R.id.sensor_recyclerView_arrow);
    }

    /**
     * Must run after initView, because it writes RecyclerView references into the viewHolder
     * created there.
     */
    private void initRecyclerView() {
        layoutManager_socket = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        layoutManager_light = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        layoutManager_sensor = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        // The null checks keep any lists that already exist, so each adapter is built over the
        // list object that getDevices will fill later.
        if (sockets == null){
            sockets = new ArrayList<>();
        }

        if (lights == null){
            lights = new ArrayList<>();
        }

        if (sensors == null){
            sensors = new ArrayList<>();
        }

        recyclerAdapter_socket = new RecyclerAdapter_filter(mContext, sockets, this);
        recyclerAdapter_light = new RecyclerAdapter_filter(mContext, lights, this);
        recyclerAdapter_sensor = new RecyclerAdapter_filter(mContext, sensors, this);

        viewHolder.socketRecyclerView = (RecyclerView) findViewById(R.id.add_device_to_group_recyclerView_socket);
        viewHolder.lightRecyclerView = (RecyclerView) findViewById(R.id.add_device_to_group_recyclerView_light);
        viewHolder.sensorRecyclerView = (RecyclerView) findViewById(R.id.add_device_to_group_recyclerView_sensor);

        // A single divider decoration object is added to all three lists.
        final DividerItemDecoration itemDecorator = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider));

        if (viewHolder.socketRecyclerView != null) {
            viewHolder.socketRecyclerView.setLayoutManager(layoutManager_socket);
            // Each list is set to not act as a scroll container and has nested scrolling turned
            // off.
            viewHolder.socketRecyclerView.setScrollContainer(false);
            viewHolder.socketRecyclerView.setNestedScrollingEnabled(false);
            viewHolder.socketRecyclerView.setAdapter(recyclerAdapter_socket);
            viewHolder.socketRecyclerView.addItemDecoration(itemDecorator);
        }

        if (viewHolder.lightRecyclerView != null) {
            viewHolder.lightRecyclerView.setLayoutManager(layoutManager_light);
            viewHolder.lightRecyclerView.setScrollContainer(false);
            viewHolder.lightRecyclerView.setNestedScrollingEnabled(false);
            viewHolder.lightRecyclerView.setAdapter(recyclerAdapter_light);
            viewHolder.lightRecyclerView.addItemDecoration(itemDecorator);
        }

        if (viewHolder.sensorRecyclerView != null) {
            viewHolder.sensorRecyclerView.setLayoutManager(layoutManager_sensor);
            viewHolder.sensorRecyclerView.setScrollContainer(false);
            viewHolder.sensorRecyclerView.setNestedScrollingEnabled(false);
            viewHolder.sensorRecyclerView.setAdapter(recyclerAdapter_sensor);
            viewHolder.sensorRecyclerView.addItemDecoration(itemDecorator);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_device_to_group_backBtn: {
                DeviceManager.getSharedManager().clearAllSharedFlag();
                finish();
                break;
            }

            case R.id.add_device_to_group_AddBtn: {
                // With a null or empty selection nothing is sent and the activity stays open.
                final ArrayList<String> arrayList = DeviceManager.getSharedManager().getSelectedDevice();
                if (arrayList != null && arrayList.size() > 0) {
                    for (int i = 0; i < arrayList.size(); i++) {
                        // The anonymous callback can only use a final local, so the loop index is
                        // copied for each request and used to look up that request's id and
                        // position.
                        final int thisIndex = i;
                        RetrofitAPI.updateDeviceRoomId(arrayList.get(i), roomId, new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String output) {
                                try {
                                    JSONObject result = new JSONObject(output);

                                    String resCode = result.getString("resCode");
                                    // resCode is compared as the string "200". Only then is the
                                    // local device's room id updated to match; any other code
                                    // shows an error toast.
                                    if (resCode.equals("200")) {
                                        DeviceManager.getSharedManager().getDeviceByID(arrayList.get(thisIndex)).setRoomId(roomId);
                                    } else {
                                        Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_LONG).show();
                                    }
                                    // finish once the last request has answered
                                    if (arrayList.size() >= 1) {
                                        // Finishing depends on the callback's index, not on
                                        // arrival order. With 3 selected ids, the callback for
                                        // index 2 finishes the activity whether it answers first
                                        // or last.
                                        if (thisIndex >= arrayList.size() - 1) {
                                            finish();
                                        }
                                    } else {
                                        finish();
                                    }
                                } catch (Exception e) {
                                    // A parse failure is only logged, and that callback does not
                                    // finish the activity.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String errorCode) {
                                // A failed request shows the same error toast, and the callback
                                // for the last index still closes the screen.
                                Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_LONG).show();
                                // finish once the last request has answered
                                if (thisIndex >= arrayList.size() - 1) {
                                    finish();
                                }
                            }
                        });
                        // The shared flag is cleared as soon as each request is queued, before its
                        // answer arrives.
                        DeviceManager.getSharedManager().getDeviceByID(arrayList.get(i)).shared = false;
                    }
                }
                break;
            }

            case R.id.add_device_to_group_socket_layout: {
                // Flips the list between VISIBLE and GONE. The arrow is then chosen from the new
                // state: room_expand when the list is now shown, room_collapse when it is now
                // hidden.
                viewHolder.socketRecyclerView.setVisibility((viewHolder.socketRecyclerView.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                viewHolder.socket_arrow.setImageResource( (viewHolder.socketRecyclerView.getVisibility() == View.VISIBLE) ? R.drawable.room_expand : R.drawable.room_collapse );
                break;
            }
            case R.id.add_device_to_group_light_layout: {
                viewHolder.lightRecyclerView.setVisibility((viewHolder.lightRecyclerView.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                viewHolder.light_arrow.setImageResource( (viewHolder.lightRecyclerView.getVisibility() == View.VISIBLE) ? R.drawable.room_expand : R.drawable.room_collapse );
                break;
            }
            case R.id.add_device_to_group_sensor_layout: {
                viewHolder.sensorRecyclerView.setVisibility((viewHolder.sensorRecyclerView.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
                viewHolder.sensor_arrow.setImageResource( (viewHolder.sensorRecyclerView.getVisibility() == View.VISIBLE) ? R.drawable.room_expand : R.drawable.room_collapse );
                break;
            }

        }
    }

    /**
     * Refills the three lists from wpUndefined, wlUndefined and wtUndefined, notifies each adapter
     * and then updates the section headers. If deviceManager is null, the lists keep their old
     * contents, but the visibility and counts below are still computed from them.
     */
    private void getDevices(){

        if (sockets == null) {
            sockets = new ArrayList<>();
        }
        if (lights == null) {
            lights = new ArrayList<>();
        }
        if (sensors == null) {
            sensors = new ArrayList<>();
        }

        if (deviceManager != null) {
            // Clearing before addAll keeps repeated onResume calls from appending the same devices
            // twice.
            sockets.clear();
            lights.clear();
            sensors.clear();

            sockets.addAll(deviceManager.wpUndefined());
            lights.addAll(deviceManager.wlUndefined());
            sensors.addAll(deviceManager.wtUndefined());

            if (recyclerAdapter_socket != null) {
                recyclerAdapter_socket.notifyDataSetChanged();
            }

            if (recyclerAdapter_light != null) {
                recyclerAdapter_light.notifyDataSetChanged();
            }

            if (recyclerAdapter_sensor != null) {
                recyclerAdapter_sensor.notifyDataSetChanged();
            }
        }



        if (viewHolder.socketTextLayout != null) {
            // An empty list hides its whole section header.
            viewHolder.socketTextLayout.setVisibility(sockets.size() == 0 ? View.GONE : View.VISIBLE);
        }
        if (viewHolder.lightTextLayout != null) {
            viewHolder.lightTextLayout.setVisibility(lights.size() == 0 ? View.GONE : View.VISIBLE);
        }
        if (viewHolder.sensorTextLayout != null) {
            viewHolder.sensorTextLayout.setVisibility(sensors.size() == 0 ? View.GONE : View.VISIBLE);
        }

        if (viewHolder.socket_num != null){
            // The count label is the list size followed by room_detail_devices. For example, 2
            // sockets give "2 " plus that text.
            String string = sockets.size() + " " + this.getResources().getText(R.string.room_detail_devices);
            viewHolder.socket_num.setText(string);
        }

        if (viewHolder.light_num != null){
            String string = lights.size() + " " + this.getResources().getText(R.string.room_detail_devices);
            viewHolder.light_num.setText(string);
        }

        if (viewHolder.sensor_num != null){
            String string = sensors.size() + " " + this.getResources().getText(R.string.room_detail_devices);
            viewHolder.sensor_num.setText(string);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clearing here as well as in onResume resets the selection whenever the screen leaves the
        // foreground.
        DeviceManager.getSharedManager().clearAllSharedFlag();
    }

    /**
     * Caches the views found in initView and initRecyclerView so onClick, getDevices and
     * hideUnused reuse them; any of these may stay null if the layout lacks the id.
     */
    private class ViewHolder{

        ImageView backBtn;
        TextView AddBtn;

        TextView title;

        TextView socket_num;
        TextView light_num;
        TextView sensor_num;

        ImageView socket_arrow;
        ImageView light_arrow;
        ImageView sensor_arrow;

        LinearLayout socketTextLayout;
        LinearLayout lightTextLayout;
        LinearLayout sensorTextLayout;

        RecyclerView socketRecyclerView;
        RecyclerView lightRecyclerView;
        RecyclerView sensorRecyclerView;

    }
}
