/*
 * Lists the user's devices in three collapsible groups, sockets, lights and sensors, so that one
 * can be picked for a scene action, a rule unit or a rule action. The intent extras choose the
 * mode: isCreateRuleUnit shows only sensors, isCreateRuleAction shows only sockets and lights, and
 * neither flag means picking a device for the scene of scene_id. getDevices refills the three
 * lists from DeviceManager and QuavonexAPI.sceneActions, then refreshes the adapters and the group
 * headers. onResume runs it and starts refreshRunnable, which repeats it every 7000 ms on the main
 * looper until onPause removes the callback. Tapping a row in onItemClicked either opens the next
 * editing screen or creates the rule unit directly, and then closes this chooser.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

public class ChooseDeviceActivity extends LocalizationActivity implements View.OnClickListener,RecyclerAdapter_filter.OnItemClickListener {
    Context mContext;
    ViewHolder viewHolder;
    /**
     * These three lists back the three adapters, and getDevices clears and refills the same
     * instances instead of replacing them, so the adapters built in initRecyclerView always see
     * the current contents.
     */
    ArrayList<NexusDevice> sockets,lights,sensors;
    RecyclerView.LayoutManager layoutManager_socket,layoutManager_light,layoutManager_sensor;
    RecyclerAdapter_filter recyclerAdapter_socket,recyclerAdapter_light,recyclerAdapter_sensor;
    String scene_id,rule_id;
    /**
     * Read once from the intent in onCreate, and both false means scene mode; together they decide
     * which lists getDevices fills, which groups are shown and which screen onItemClicked opens.
     */
    boolean isCreateRuleUnit,isCreateRuleAction;

    /**
     * Holds the views looked up in initView and initRecyclerView; any of them stays null if the
     * layout lacks its id, which is what the null checks around their uses guard against.
     */
    private class ViewHolder {
        RecyclerView socketRecyclerView,lightRecyclerView,sensorRecyclerView;
        LinearLayout socketTextLayout,lightTextLayout,sensorTextLayout;
        TextView socket_num,light_num,sensor_num;
        TextView title,AddBtn;
        ImageView backBtn,socket_arrow,light_arrow,sensor_arrow;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_device_to_scene);

        // When the no-argument lookup returns null, the overload taking the Application is called
        // before updateDeviceList and the later no-argument calls in onResume, onPause and
        // refreshRunnable.
        if(DeviceManager.getSharedManager() == null) {
            DeviceManager.getSharedManager(getApplication());
        }
        DeviceManager.getSharedManager().updateDeviceList();
        mContext = this;
        // Bound to the main looper so refreshRunnable updates views on the UI thread; it is
        // created once and reused across resumes.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Without extras, scene_id and rule_id stay null and both flags stay false, which selects
        // scene mode.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            try{
                if (extras.getString("scene_id") != null) {
                    scene_id = extras.getString("scene_id");
                }
                if (extras.getString("rule_id") != null) {
                    rule_id = extras.getString("rule_id");
                }
                isCreateRuleUnit = extras.getBoolean("isCreateRuleUnit",false);
                isCreateRuleAction = extras.getBoolean("isCreateRuleAction",false);

            }catch (java.lang.Exception e){
                e.printStackTrace();
                finish();
            }
        }
        // initView must run before initRecyclerView, since both fill the same viewHolder, and both
        // must run before the visibility changes below, which use the recycler views and header
        // layouts without null checks.
        initView();
        initRecyclerView();
        // Rule-unit mode shows only the sensor group; getDevices leaves the socket and light lists
        // empty in this mode, so their headers are also hidden there.
        if(isCreateRuleUnit){
            viewHolder.socketRecyclerView.setVisibility(View.GONE);
            viewHolder.socketTextLayout.setVisibility(View.GONE);
            viewHolder.lightRecyclerView.setVisibility(View.GONE);
            viewHolder.lightTextLayout.setVisibility(View.GONE);
            viewHolder.sensorRecyclerView.setVisibility(View.VISIBLE);
            viewHolder.sensorTextLayout.setVisibility(View.VISIBLE);

        }
        // Rule-action mode hides sensors, matching getDevices, which fills only sockets and lights
        // for it.
        if(isCreateRuleAction){
            viewHolder.socketRecyclerView.setVisibility(View.VISIBLE);
            viewHolder.socketTextLayout.setVisibility(View.VISIBLE);
            viewHolder.lightRecyclerView.setVisibility(View.VISIBLE);
            viewHolder.lightTextLayout.setVisibility(View.VISIBLE);
            viewHolder.sensorRecyclerView.setVisibility(View.GONE);
            viewHolder.sensorTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lists are refilled at once from the data already held, then any pending
        // refreshRunnable is removed before posting, so only one refresh chain runs after repeated
        // resumes.
        getDevices();
        DeviceManager.getSharedManager().clearAllSharedFlag();
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
        }
    }

    /**
     * Looks up the header views and routes their clicks to onClick; AddBtn gets a listener but is
     * hidden, so a device is chosen only by tapping a row.
     */
    private void initView() {
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
        }
        viewHolder.backBtn = (ImageView) findViewById(R.id.add_device_to_group_backBtn);
        viewHolder.AddBtn = (TextView) findViewById(R.id.add_device_to_group_AddBtn);

        if (viewHolder.AddBtn != null) {
            viewHolder.AddBtn.setOnClickListener(this);
            viewHolder.AddBtn.setVisibility(View.GONE);
        }
        if (viewHolder.backBtn != null) {
            viewHolder.backBtn.setOnClickListener(this);
        }
        viewHolder.socketTextLayout = (LinearLayout)findViewById(R.id.add_device_to_group_socket_layout);
        viewHolder.lightTextLayout = (LinearLayout)findViewById(R.id.add_device_to_group_light_layout);
        viewHolder.sensorTextLayout = (LinearLayout)findViewById(R.id.add_device_to_group_sensor_layout);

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
     * Each group gets its own layout manager and adapter over its list; the lists are created here
     * when null so the adapters hold the same instances that getDevices later clears and refills.
     */
    private void initRecyclerView() {
        layoutManager_socket = new LinearLayoutManager(mContext, LinearLayout.VERTICAL, false);
        layoutManager_light = new LinearLayoutManager(mContext, LinearLayout.VERTICAL, false);
        layoutManager_sensor = new LinearLayoutManager(mContext, LinearLayout.VERTICAL, false);


        if(sockets==null){
            sockets = new ArrayList<>();
        }
        if(lights==null){
            lights = new ArrayList<>();
        }
        if(sensors==null){
            sensors = new ArrayList<>();
        }
        recyclerAdapter_socket = new RecyclerAdapter_filter(mContext,sockets,this);
        recyclerAdapter_light = new RecyclerAdapter_filter(mContext,lights,this);
        recyclerAdapter_sensor = new RecyclerAdapter_filter(mContext,sensors,this);

        viewHolder.socketRecyclerView = (RecyclerView) findViewById(R.id.add_device_to_group_recyclerView_socket);
        viewHolder.lightRecyclerView = (RecyclerView) findViewById(R.id.add_device_to_group_recyclerView_light);
        viewHolder.sensorRecyclerView = (RecyclerView) findViewById(R.id.add_device_to_group_recyclerView_sensor);

        // One divider decoration instance is shared by all three recycler views, and each list has
        // scrolling and nested scrolling turned off.
        DividerItemDecoration itemDecorator = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.divider));
        if (viewHolder.socketRecyclerView != null) {
            viewHolder.socketRecyclerView.setLayoutManager(layoutManager_socket);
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

    /**
     * A header tap toggles its list between VISIBLE and GONE, then sets the arrow from the new
     * state: room_expand when the list is now shown, room_collapse when it is hidden. For example,
     * a shown socket list becomes GONE and its arrow becomes room_collapse.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_device_to_group_backBtn:
                finish();
                break;
            case R.id.add_device_to_group_socket_layout:
                viewHolder.socketRecyclerView.setVisibility(viewHolder.socketRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                viewHolder.socket_arrow.setImageResource(viewHolder.socketRecyclerView.getVisibility() == View.VISIBLE ? R.drawable.room_expand : R.drawable.room_collapse);
                break;
            case R.id.add_device_to_group_light_layout:
                viewHolder.lightRecyclerView.setVisibility(viewHolder.lightRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                viewHolder.light_arrow.setImageResource(viewHolder.lightRecyclerView.getVisibility() == View.VISIBLE ? R.drawable.room_expand : R.drawable.room_collapse);
                break;
            case R.id.add_device_to_group_sensor_layout:
                viewHolder.sensorRecyclerView.setVisibility(viewHolder.sensorRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                viewHolder.sensor_arrow.setImageResource(viewHolder.sensorRecyclerView.getVisibility() == View.VISIBLE ? R.drawable.room_expand : R.drawable.room_collapse);
                break;
        }
    }

    /**
     * Rebuilds the lists for the current mode. In scene mode with non-empty
     * QuavonexAPI.sceneActions, each type comes from DeviceManager.SceneUndefined with those
     * actions; with none, all sockets and lights are taken, plus sensors from
     * wtDevices_without_wt21_wt19. Rule-unit mode fills only sensors, and rule-action mode fills
     * sockets and lights from devices_filter_rule for rule_id.
     */
    private void getDevices(){
        if(sockets==null){
            sockets = new ArrayList<>();
        }
        if(lights==null){
            lights = new ArrayList<>();
        }
        if(sensors==null){
            sensors = new ArrayList<>();
        }
        if (DeviceManager.getSharedManager() != null) {
            // Clearing keeps the lists bound to their adapters, and the notify calls below redraw
            // all three; if DeviceManager is null, the lists keep their old contents.
            sockets.clear();
            lights.clear();
            sensors.clear();
            if(!isCreateRuleUnit&&!isCreateRuleAction) {
                if(QuavonexAPI.sceneActions!=null&&!QuavonexAPI.sceneActions.isEmpty()){
                    sockets.addAll(DeviceManager.getSharedManager().SceneUndefined(NexusDevice.DeviceType.DeviceSocket,QuavonexAPI.sceneActions));
                    lights.addAll(DeviceManager.getSharedManager().SceneUndefined(NexusDevice.DeviceType.DeviceLight,QuavonexAPI.sceneActions));
                    sensors.addAll(DeviceManager.getSharedManager().SceneUndefined(NexusDevice.DeviceType.DeviceSensor,QuavonexAPI.sceneActions));
                    Log.v("getDevices","sceneAction not empty");

                }else {
                    sockets.addAll(DeviceManager.getSharedManager().wpDevices());
                    lights.addAll(DeviceManager.getSharedManager().wlDevices());
                    sensors.addAll(DeviceManager.getSharedManager().wtDevices_without_wt21_wt19());
                }
            }else {
                if(isCreateRuleUnit) {
                    sensors.addAll(DeviceManager.getSharedManager().wtDevices_without_wt21_wt19());
                }
                if(isCreateRuleAction){
                    sockets.addAll(DeviceManager.getSharedManager().devices_filter_rule(rule_id, NexusDevice.DeviceType.DeviceSocket));
                    lights.addAll(DeviceManager.getSharedManager().devices_filter_rule(rule_id, NexusDevice.DeviceType.DeviceLight));
                }
            }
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
        // Each header is hidden when its list is empty, and its label is the count, a space and
        // the room_detail_devices text, so 3 sockets give "3 " followed by that text.
        if(!isCreateRuleUnit||!isCreateRuleAction) {
            if (viewHolder.socketTextLayout != null) {
                viewHolder.socketTextLayout.setVisibility(sockets.size() == 0 ? View.GONE : View.VISIBLE);
            }
            if (viewHolder.lightTextLayout != null) {
                viewHolder.lightTextLayout.setVisibility(lights.size() == 0 ? View.GONE : View.VISIBLE);
            }
            if (viewHolder.sensorTextLayout != null) {
                viewHolder.sensorTextLayout.setVisibility(sensors.size() == 0 ? View.GONE : View.VISIBLE);
            }
            if (viewHolder.socket_num != null) {
                String num = sockets.size() + " " + getResources().getText(R.string.room_detail_devices);
                viewHolder.socket_num.setText(num);
            }
            if (viewHolder.light_num != null) {
                String num = lights.size() + " " + getResources().getText(R.string.room_detail_devices);
                viewHolder.light_num.setText(num);
            }
            if (viewHolder.sensor_num != null) {
                String num = sensors.size() + " " + getResources().getText(R.string.room_detail_devices);
                viewHolder.sensor_num.setText(num);
            }
        }
    }

    Handler handler;
    // Reloads the device list and reschedules itself while the screen is active
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick asks DeviceManager to update its list and then refills from it; removing
            // the callback before postDelayed keeps a single pending run, giving one refresh every
            // 7000 ms until onPause.
            DeviceManager.getSharedManager().updateDeviceList();
            getDevices();
            if (handler != null) {
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 7000);
            }
        }
    };
    /**
     * Removing the callback stops the refresh chain while the screen is not in front, and onResume
     * starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DeviceManager.getSharedManager().clearAllSharedFlag();
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * The id from the adapter is resolved through DeviceManager, and an id it does not know leaves
     * the screen unchanged.
     */
    @Override
    public void onItemClicked(String user_device_id) {
        NexusDevice device = DeviceManager.getSharedManager().getDeviceByUserDeviceId(user_device_id);
        if(device!=null) {
            if(isCreateRuleUnit){
                // For a sensor whose getRuleUnitOptionsIndex is above 1, CreateRuleUnitActivity is
                // opened to set up the unit; otherwise the unit is created at once with event
                // CHANGED and a null condition and threshold.
                if(NexusDevice.getRuleUnitOptionsIndex(device.sensorType)>1){
                    Intent intent = new Intent(mContext, CreateRuleUnitActivity.class);
                    intent.putExtra("isCreate", true);
                    intent.putExtra("user_device_id", device.user_device_id);
                    intent.putExtra("device_name", device.title);
                    intent.putExtra("rule_id", rule_id);
                    startActivity(intent);
                    finish();
                }else {
                    String threshold = null;
                    String condition = null;
                    // This screen closes only on success; on failure it stays open for another
                    // pick, and a toast reports either the unit limit for CODE_ERROR_422 or a
                    // general failure.
                    RetrofitAPI.createRuleUnit(rule_id, device.user_device_id, "CHANGED", condition, threshold, new RetrofitAPI.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            finish();
                        }

                        @Override
                        public void onFail(String code) {
                            if(code.equals(RetrofitAPI.CODE_ERROR_422)){
                                Toast.makeText(mContext,R.string.rule_unit_create_over_limit,Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(mContext,R.string.rule_unit_create_fail,Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                }
            }else if (isCreateRuleAction) {
                // Rule-action mode passes the device and rule_id to SceneActionActivity with
                // isCreateRuleAction, and this chooser finishes, so going back skips it.
                Intent intent = new Intent(mContext, SceneActionActivity.class);
                intent.putExtra("isCreateRuleAction", true);
                intent.putExtra("user_device_id", device.user_device_id);
                intent.putExtra("rule_id", rule_id);
                startActivity(intent);
                finish();
            } else {
                // Scene mode passes the device id, user device id, name and scene_id with isCreate
                // to SceneActionActivity.
                Intent intent = new Intent(mContext, SceneActionActivity.class);
                intent.putExtra("isCreate", true);
                intent.putExtra("user_device_id", device.user_device_id);
                intent.putExtra("device_id", device.id);
                intent.putExtra("device_name", device.title);
                intent.putExtra("scene_id", scene_id);
                startActivity(intent);
                finish();
            }
        }
    }
}
