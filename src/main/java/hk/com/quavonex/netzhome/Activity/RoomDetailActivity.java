/*
 * Shows one room, picked by the "roomId" intent extra from the rooms the API object returns, with
 * its devices in three collapsible lists, and closes itself when no room matches. onCreate builds
 * the views, click listeners and three adapters over the sensors, sockets and lights lists;
 * refreshDevices refills those same list objects in place from the shared DeviceManager and
 * updates the counts. While the screen is resumed, a main-thread Handler reruns refreshRunnable
 * every 7 seconds, and onPause cancels it. Clicks send power or mode commands to every device in a
 * list, open editing screens, or start a pick-and-crop flow whose result is shrunk, shown,
 * JPEG/Base64-encoded and uploaded. Server replies come back through onSuccess and onFail.
 */
package hk.com.quavonex.netzhome.Activity;

import UI.Layout_Tools.UIListeners;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.theartofdev.edmodo.cropper.CropImage;

import hk.com.quavonex.netzhome.Adapter.RoomDetailDeviceAdapter;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.BuildConfig;
import hk.com.quavonex.netzhome.Fragment.BubbleSelectIconFragment;
import hk.com.quavonex.netzhome.Fragment.RoomColorSetting;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.ImageUtils;
import hk.com.quavonex.netzhome.common.StringUtils;
import hk.com.quavonex.netzhome.utils.RenameDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows one room with its devices in three collapsible groups (sensors, sockets, lights). From
 * here the user can rename the room, change its icon or photo, and switch a whole group at once.
 * Server replies arrive through the QuavonexAPI callbacks below.
 */
public class RoomDetailActivity extends LocalizationActivity implements QuavonexAPI.Callback,View.OnClickListener {
    /**
     * Filled once by initView and read by every other method; many views are null-checked before
     * use because findViewById returns null when the layout has no view with that id.
     */
    ViewHolder viewHolder;
    Context mContext;
    Intent intent;
    /**
     * Stays null when no room id matches, which makes onCreate finish; setIcon, importImage and
     * the click handlers read it without a null check.
     */
    PlaceGroupRoom currentRoom;
    String currentRoomId;
    /**
     * Bound to the main looper, so refreshRunnable runs on the UI thread and may touch the
     * adapters directly.
     */
    Handler handler;
    QuavonexAPI quavonexAPI;

    LinearLayoutManager sensorLayoutManager;
    LinearLayoutManager socketLayoutManager;
    LinearLayoutManager lightLayoutManager;

    /**
     * Created in initAdapter over the three lists below; refreshDevices refills a list only while
     * its adapter is non-null.
     */
    RoomDetailDeviceAdapter sensor_adapter;
    RoomDetailDeviceAdapter socket_adapter;
    RoomDetailDeviceAdapter light_adapter;

    /**
     * Each list is shared by reference with its adapter, so it has to be cleared and refilled
     * rather than replaced, or the adapter would keep showing the old object.
     */
    ArrayList<NexusDevice> sensors;
    ArrayList<NexusDevice> sockets;
    ArrayList<NexusDevice> lights;
    ArrayList<PlaceGroupRoom> rooms;

    /**
     * Room icon number, parsed from the room type in setRoom or set by setIcon; the onUpdateRoom
     * success reply redraws the icon from it.
     */
    int iconNum;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_detail);
        mContext = this;
        if (handler == null){
            handler = new Handler(Looper.getMainLooper());
        }

        quavonexAPI = new QuavonexAPI(this);

        // Any null on the way (no extras, no room list) throws a NullPointerException that is
        // caught below, leaving currentRoom null so the screen finishes.
        intent = getIntent();
        if (intent != null) {
            try {
                rooms = quavonexAPI.getRooms();
                currentRoomId = intent.getExtras().getString("roomId");
                // The loop has no break, so if two rooms share the id, the last one wins.
                for (PlaceGroupRoom r: rooms) {
                    if(r.getId().equals(currentRoomId)) currentRoom = r;
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        if (currentRoom == null) {
            finish();
        } else {
            // Picks the fallback room picture: AppID "112" or "115" gets home_background, and any
            // other value gets device_background. It must be set before setRoom or setDefaultImage
            // reads imageResId.
            switch (Common.AppID) {
                case "112":
                case "115":
                    imageResId = R.drawable.home_background;
                    break;
                default:
                    imageResId = R.drawable.device_background;
                    break;
            }
            if(sensors==null) sensors=new ArrayList<>();
            if(sockets==null) sockets=new ArrayList<>();
            if(lights==null) lights= new ArrayList<>();

            // Order matters: initListener and initAdapter read the views that initView finds, and
            // initAdapter must run before refreshDevices because refreshDevices skips any list
            // whose adapter is still null. Passing false fills the lists from the manager's
            // current data without asking it to update first.
            initView();
            initListener();
            initAdapter();
            refreshDevices(false);
            if(viewHolder.imageView!=null)
                viewHolder.imageView.setColorFilter((ContextCompat.getColor(mContext,R.color.device_image_filter_color)));
        }
    }


    @Override
    public void onResume(){
        super.onResume();
        // setRoom ends with refreshDevices(false), and posting refreshRunnable then runs an
        // updating refresh at once; removing callbacks first keeps repeated resumes from starting
        // a second 7-second chain.
        setRoom();

        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the chain while the screen is hidden; otherwise the runnable would keep refreshing
        // and rescheduling itself in the background.
        if(handler!=null)
            handler.removeCallbacks(refreshRunnable);
    }

    // Reloads the device list and reschedules itself every 7 seconds
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // true makes refreshDevices ask the DeviceManager to update its device list before the
            // lists are rebuilt.
            refreshDevices(true);
            if (handler != null) {
                // Removing before postDelayed keeps at most one pending copy, even if the runnable
                // was also posted from onResume.
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 7000L);
            }
        }
    };

    /**
     * Collapses all three device lists; each one is skipped when the layout has no such view.
     */
    private void hideRecyclerView() {
        if(viewHolder.sensor_recyclerView!=null)
        viewHolder.sensor_recyclerView.setVisibility(View.GONE);
        if(viewHolder.socket_recyclerView!=null)
        viewHolder.socket_recyclerView.setVisibility(View.GONE);
        if(viewHolder.light_recyclerView!=null)
        viewHolder.light_recyclerView.setVisibility(View.GONE);
    }
    /**
     * Plain holder for the looked-up views: shared header controls, then, for each of the socket,
     * light and sensor groups, a header row, a count label, action buttons, the list and its
     * expand arrow.
     */
    private class ViewHolder {
        ImageView leftBtn;
        ImageView rightBtn;
        ImageView backBtn;
        ImageView addBtn;
        ImageView editBtn;
        ImageView imageView;
        TextView title;
        ImageView chooseIcon;
        ImageView takePhoto;
        LinearLayout editTitle;


        LinearLayout socket_ll;
        TextView socket_num;
        ImageView socket_on;
        ImageView socket_off;
        RecyclerView socket_recyclerView;
        ImageView socket_recyclerViewArrow;

        LinearLayout light_ll;
        TextView light_num;
        ImageView light_color;
        ImageView light_on;
        ImageView light_off;
        RecyclerView light_recyclerView;
        ImageView light_recyclerViewArrow;

        LinearLayout sensor_ll;
        TextView sensor_num;
        ImageView sensor_mode_alert;
        ImageView sensor_mode_chime;
        ImageView sensor_mode_silent;
        ImageView sensor_mode_off;
        RecyclerView sensor_recyclerView;
        ImageView sensor_recyclerViewArrow;
    }

    private void setRoom() {
        if(currentRoom!=null){
            // Integer.parseInt throws NumberFormatException if the room type is not a decimal
            // number.
            iconNum = Integer.parseInt(currentRoom.getType());
            Glide.with(mContext).load("").fitCenter().placeholder(PlaceGroupRoom.getRoomIcon(iconNum)).into(viewHolder.chooseIcon);
            viewHolder.title.setText(currentRoom.getName());
            // Three cases: a null path shows the default picture; a path whose file is missing
            // shows the build-flag default and asks the server for the room, whose onViewRoom
            // success reply runs setRoom again; an existing file is decoded by Glide into a Bitmap
            // and set directly.
            String path = currentRoom.getImage();

            if (path != null){
                File imageFile = new File(path);

                if (viewHolder.imageView != null) {
                    if (!imageFile.exists()) {
                        Log.v("imageFile","" + path);
                        if (BuildConfig.SHOW_DEFAULT_ROOM_PIC) {
                            Glide.with(mContext)
                                    .load(imageResId).centerCrop().placeholder(imageResId).into(viewHolder.imageView);
                        }
                        // On failure, onFail with onViewRoom closes the screen.
                        quavonexAPI.viewPlaceGroupRoom(currentRoom.getGroupId(), currentRoom.getId());
                    } else {
                        Log.v("imageFile_With_path","" + path);
                        // The SimpleTarget sets the decoded bitmap itself, so no ImageView sizing
                        // or transformation is applied by Glide here.
                        Glide.with(mContext).load(path).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                viewHolder.imageView.setImageBitmap(resource);
                            }
                        });
                    }
                }
            }else {
                Log.v("imageFile","setDefaultImage");
                setDefaultImage();
            }
        }else{
            finish();
        }
        // Every redraw of the room also refills the device lists from the manager's current data.
        refreshDevices(false);

    }

    /**
     * The timer path passes true, and onCreate, setRoom and the onMultiPowerControl reply pass
     * false. Each list is rebuilt from the manager's wtRoomDefined, wpRoomDefined and
     * wlRoomDefined results for the current room id.
     */
    public void refreshDevices(boolean autoRefresh) {
        if (autoRefresh) {
            DeviceManager.getSharedManager().updateDeviceList();
        }
        // Recreated if null so that the clear and size calls below cannot throw.
        if(sensors==null) sensors=new ArrayList<>();
        if(sockets==null) sockets=new ArrayList<>();
        if(lights==null) lights=new ArrayList<>();
        if(DeviceManager.getSharedManager()!=null && currentRoom!= null) {
            if (sensor_adapter != null) {
                sensors.clear();
                // Copying element by element keeps the list object the adapter holds, so
                // notifyDataSetChanged shows the new contents.
                for (NexusDevice device : DeviceManager.getSharedManager().wtRoomDefined(currentRoom.getId())) {
                    sensors.add(device);
                }
                Log.v("sensors",DeviceManager.getSharedManager().wtRoomDefined(currentRoom.getId()).toString());
                sensor_adapter.notifyDataSetChanged();
            }
            if (socket_adapter != null) {
                sockets.clear();
                for (NexusDevice device : DeviceManager.getSharedManager().wpRoomDefined(currentRoom.getId())) {
                    sockets.add(device);
                }
                socket_adapter.notifyDataSetChanged();
            }
            if (light_adapter != null) {
                lights.clear();
                for (NexusDevice device : DeviceManager.getSharedManager().wlRoomDefined(currentRoom.getId())) {
                    lights.add(device);
                }
                light_adapter.notifyDataSetChanged();
            }
            Log.v("currentRoomId",currentRoom.getId());
            // Counts are written after all three lists are refilled, so the labels match what the
            // adapters show.
            setDeviceNumbers();
        }
    }

    private void initAdapter() {
        // The strings "Sensor", "Light" and "Socket" and the room id go to each adapter; the drag
        // listeners have empty bodies, so starting a drag triggers nothing in this activity.
        sensor_adapter = new RoomDetailDeviceAdapter(mContext,sensors,"Sensor", currentRoomId, new RoomDetailDeviceAdapter.OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder dragHolder) {
            }
        });
        if(viewHolder.sensor_recyclerView!=null){
            viewHolder.sensor_recyclerView.setAdapter(sensor_adapter);
        }
        light_adapter = new RoomDetailDeviceAdapter(mContext,lights,"Light", currentRoomId, new RoomDetailDeviceAdapter.OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder dragHolder) {
            }
        });
        if(viewHolder.light_recyclerView!=null){
            viewHolder.light_recyclerView.setAdapter(light_adapter);
        }
        socket_adapter = new RoomDetailDeviceAdapter(mContext,sockets,"Socket", currentRoomId, new RoomDetailDeviceAdapter.OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder dragHolder) {
            }
        });
        if(viewHolder.socket_recyclerView!=null){
            viewHolder.socket_recyclerView.setAdapter(socket_adapter);
        }
    }

    /**
     * Builds each label as the count, a space and the room_detail_devices string; for example, 3
     * sockets give "3 " followed by that string.
     */
    private void setDeviceNumbers() {
        if (viewHolder.socket_num != null) {
            String string = sockets.size() + " " + getResources().getString(R.string.room_detail_devices);
            viewHolder.socket_num.setText(string);
        }
        if (viewHolder.light_num != null) {
            String string = lights.size() + " " + getResources().getString(R.string.room_detail_devices);
            viewHolder.light_num.setText(string);
        }
        if (viewHolder.sensor_num != null) {
            String string = sensors.size() + " " + getResources().getString(R.string.room_detail_devices);
            viewHolder.sensor_num.setText(string);
        }
    }
    /**
     * Drawable for the fallback room picture, chosen once in onCreate from Common.AppID.
     */
    int imageResId;


    /**
     * Does nothing unless the build flag SHOW_DEFAULT_ROOM_PIC is true, so the image view keeps
     * whatever it shows.
     */
    private void setDefaultImage(){
        if(viewHolder.imageView!=null){
            if (BuildConfig.SHOW_DEFAULT_ROOM_PIC)    viewHolder.imageView.setImageResource(imageResId);
        }
    }

    private void initView() {
        // Reuses an existing holder, so calling this again only refreshes the view references.
        if (viewHolder == null) viewHolder = new ViewHolder();
        viewHolder.leftBtn=(ImageView) findViewById(R.id.room_detail_leftBtn);
        viewHolder.rightBtn=(ImageView) findViewById(R.id.room_detail_rightBtn);
        viewHolder.backBtn=(ImageView) findViewById(R.id.room_detail_backBtn);
        viewHolder.addBtn=(ImageView) findViewById(R.id.room_detail_addBtn);
        viewHolder.editBtn=(ImageView) findViewById(R.id.room_detail_editBtn);
        viewHolder.imageView=(ImageView) findViewById(R.id.room_detail_image);
        viewHolder.title=(TextView) findViewById(R.id.room_detail_title);
        viewHolder.chooseIcon=(ImageView) findViewById(R.id.room_detail_icon);
        viewHolder.takePhoto=(ImageView) findViewById(R.id.room_detail_takePhoto);
        viewHolder.editTitle=(LinearLayout) findViewById(R.id.room_detail_title_ll);
        viewHolder.socket_ll=(LinearLayout) findViewById(R.id.activity_room_detail_socket_ll);
        viewHolder.socket_num=(TextView) findViewById(R.id.room_detail_socket_num);
        viewHolder.socket_on=(ImageView) findViewById(R.id.room_detail_socket_on);
        viewHolder.socket_off=(ImageView) findViewById(R.id.room_detail_socket_off);
        viewHolder.socket_recyclerView=(RecyclerView) findViewById(R.id.room_detail_socket_recyclerView);
        viewHolder.socket_recyclerViewArrow=(ImageView) findViewById(R.id.socket_recyclerView_arrow);
        viewHolder.light_ll=(LinearLayout) findViewById(R.id.activity_room_detail_light_ll);
        viewHolder.light_num=(TextView) findViewById(R.id.room_detail_light_num);
        viewHolder.light_color=(ImageView) findViewById(R.id.room_detail_light_color_edit);
        viewHolder.light_on=(ImageView) findViewById(R.id.room_detail_light_on);
        viewHolder.light_off=(ImageView) findViewById(R.id.room_detail_light_off);
        viewHolder.light_recyclerView=(RecyclerView) findViewById(R.id.room_detail_light_recyclerView);
        viewHolder.light_recyclerViewArrow=(ImageView) findViewById(R.id.light_recyclerView_arrow);
        viewHolder.sensor_ll=(LinearLayout) findViewById(R.id.activity_room_detail_sensor_ll);
        viewHolder.sensor_num=(TextView) findViewById(R.id.room_detail_sensor_num);
        viewHolder.sensor_mode_alert=(ImageView) findViewById(R.id.room_detail_sensor_notification_mode_alert);
        viewHolder.sensor_mode_chime=(ImageView) findViewById(R.id.room_detail_sensor_notification_mode_chime);
        viewHolder.sensor_mode_silent=(ImageView) findViewById(R.id.room_detail_sensor_notification_mode_silent);
        viewHolder.sensor_mode_off=(ImageView) findViewById(R.id.room_detail_sensor_notification_mode_off);
        viewHolder.sensor_recyclerView=(RecyclerView) findViewById(R.id.room_detail_sensor_recyclerView);
        viewHolder.sensor_recyclerViewArrow=(ImageView) findViewById(R.id.sensor_recyclerView_arrow);

        // Each list gets its own manager because a RecyclerView refuses a LayoutManager that is
        // already attached to another one.
        sensorLayoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        socketLayoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        lightLayoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);

        // One divider decoration, using the divider drawable, is added to all three lists.
        final DividerItemDecoration itemDecorator = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(mContext,R.drawable.divider));

        if(viewHolder.sensor_recyclerView!=null){
            viewHolder.sensor_recyclerView.setLayoutManager(sensorLayoutManager);
            // The list neither resizes as a scroll container nor takes part in nested scrolling.
            viewHolder.sensor_recyclerView.setScrollContainer(false);
            viewHolder.sensor_recyclerView.setNestedScrollingEnabled(false);
            viewHolder.sensor_recyclerView.addItemDecoration(itemDecorator);
        }

        if(viewHolder.socket_recyclerView!=null){
            viewHolder.socket_recyclerView.setLayoutManager(socketLayoutManager);
            viewHolder.socket_recyclerView.setScrollContainer(false);
            viewHolder.socket_recyclerView.setNestedScrollingEnabled(false);
            viewHolder.socket_recyclerView.addItemDecoration(itemDecorator);
        }

        if(viewHolder.light_recyclerView!=null){
            viewHolder.light_recyclerView.setLayoutManager(lightLayoutManager);
            viewHolder.light_recyclerView.setScrollContainer(false);
            viewHolder.light_recyclerView.setNestedScrollingEnabled(false);
            viewHolder.light_recyclerView.addItemDecoration(itemDecorator);
        }

        // Opens one group at start: "socket", "light" or "sensor" makes that list visible and sets
        // its arrow to room_expand. Any other value, including the "" default, leaves the lists as
        // the layout has them. These cases use the views without null checks.
        String type = intent.getExtras().getString("type","");
        switch (type){
            case "socket":
                viewHolder.socket_recyclerView.setVisibility(View.VISIBLE);
                viewHolder.socket_recyclerViewArrow.setImageResource(R.drawable.room_expand);
                break;
            case "light":
                viewHolder.light_recyclerView.setVisibility(View.VISIBLE);
                viewHolder.light_recyclerViewArrow.setImageResource(R.drawable.room_expand);
                break;
            case "sensor":
                viewHolder.sensor_recyclerView.setVisibility(View.VISIBLE);
                viewHolder.sensor_recyclerViewArrow.setImageResource(R.drawable.room_expand);
                break;
            default:
                break;
        }

    }

    private void initListener() {
        // Every clickable view routes to onClick, which dispatches on the view id.
        if(viewHolder.leftBtn!=null)
            viewHolder.leftBtn.setOnClickListener(this);

        if(viewHolder.rightBtn!=null)
            viewHolder.rightBtn.setOnClickListener(this);

        if(viewHolder.backBtn!=null)
            viewHolder.backBtn.setOnClickListener(this);

        if(viewHolder.addBtn!=null)
            viewHolder.addBtn.setOnClickListener(this);

        if(viewHolder.editBtn!=null)
            viewHolder.editBtn.setOnClickListener(this);

        if(viewHolder.socket_on!=null)
            viewHolder.socket_on.setOnClickListener(this);

        if(viewHolder.socket_off!=null)
            viewHolder.socket_off.setOnClickListener(this);

        if(viewHolder.socket_ll!=null)
            viewHolder.socket_ll.setOnClickListener(this);


        if(viewHolder.light_color!=null)
            viewHolder.light_color.setOnClickListener(this);

        if(viewHolder.light_on!=null)
            viewHolder.light_on.setOnClickListener(this);

        if(viewHolder.light_off!=null)
            viewHolder.light_off.setOnClickListener(this);

        if(viewHolder.light_ll!=null)
            viewHolder.light_ll.setOnClickListener(this);


        if(viewHolder.sensor_mode_alert!=null)
            viewHolder.sensor_mode_alert.setOnClickListener(this);

        if(viewHolder.sensor_mode_chime!=null)
            viewHolder.sensor_mode_chime.setOnClickListener(this);

        if(viewHolder.sensor_mode_silent!=null)
            viewHolder.sensor_mode_silent.setOnClickListener(this);

        if(viewHolder.sensor_mode_off!=null)
            viewHolder.sensor_mode_off.setOnClickListener(this);

        if(viewHolder.sensor_ll!=null)
            viewHolder.sensor_ll.setOnClickListener(this);

        if(viewHolder.editTitle!=null)
            viewHolder.editTitle.setOnClickListener(this);

        if(viewHolder.takePhoto!=null)
            viewHolder.takePhoto.setOnClickListener(this);

        if(viewHolder.chooseIcon!=null)
            viewHolder.chooseIcon.setOnClickListener(this);

        UIListeners.setBtnOnTouch(mContext,R.color.transparent_gray,viewHolder.addBtn,viewHolder.backBtn,viewHolder.takePhoto,viewHolder.chooseIcon);
    }

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback successCode) {
        switch (successCode){
            case onViewRoom:
                setRoom();
                break;
            case onMultiPowerControl:
                refreshDevices(false);
                break;
            case onUpdateRoom:
                // iconNum was already stored by setIcon before its request, so the icon changes
                // only after the server accepts it; an image upload's onUpdateRoom reply redraws
                // the same icon.
                viewHolder.chooseIcon.setImageResource(PlaceGroupRoom.getRoomIcon(iconNum));
                break;
        }
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback successCode, JSONObject resp) {

    }

    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback failCode) {
        // Only a failed room lookup closes the screen; every other failure is ignored.
        switch (failCode){
            case onViewRoom:
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // The left and right buttons have listeners but no action.
            case R.id.room_detail_leftBtn:
                break;
            case R.id.room_detail_rightBtn:
                break;
            case R.id.room_detail_backBtn:
                finish();
                break;
            case R.id.room_detail_addBtn:
                // Passes the room id under "room_id" so the next screen can add devices to this
                // room.
                Intent addDeviceIntent = new Intent(this, AddDeviceToGroupActivity.class);
                addDeviceIntent.putExtra("room_id", currentRoom.getId());
                startActivity(addDeviceIntent);
                break;
            case R.id.room_detail_editBtn:
                // isEdit true together with group_id and room_id opens the room screen for editing
                // this room.
                Intent intent = new Intent(this, AddRoomActivity.class);
                intent.putExtra("group_id",currentRoom.getGroupId());
                intent.putExtra("room_id",currentRoom.getId());
                intent.putExtra("isEdit",true);
                startActivity(intent);
                break;
            case R.id.room_detail_takePhoto:
                // The chooser's result comes back to onActivityResult with
                // PICK_IMAGE_CHOOSER_REQUEST_CODE.
                CropImage.startPickImageActivity(this);
                break;
            case R.id.room_detail_icon:
                BubbleSelectIconFragment bubbleSelectIconFragment=new BubbleSelectIconFragment();
                // The fragment is added over the whole content view and pushed on the back stack,
                // so Back removes it.
                getFragmentManager().beginTransaction().add(android.R.id.content, bubbleSelectIconFragment).addToBackStack(BubbleSelectIconFragment.class.toString()).commit();
                break;
            case R.id.room_detail_title_ll:
                // Only the title text is updated from the rename callback; the currentRoom object
                // is not touched here.
                RenameDialog renameDialog = new RenameDialog(mContext, currentRoom.getName(), currentRoom.getId(), currentRoom.getGroupId(), RenameDialog.RenameAPIType.RoomName, new RenameDialog.DialogInterface() {
                    @Override
                    public void onRename(String targetName) {
                        viewHolder.title.setText(targetName);
                    }
                });
                renameDialog.show();
                break;
            case R.id.activity_room_detail_socket_ll:
                // Toggles VISIBLE and GONE, then reads the new state for the arrow: room_expand
                // when now visible, room_collapse when now hidden.
                viewHolder.socket_recyclerView.setVisibility(viewHolder.socket_recyclerView.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                viewHolder.socket_recyclerViewArrow.setImageResource(viewHolder.socket_recyclerView.getVisibility()==View.VISIBLE?R.drawable.room_expand:R.drawable.room_collapse);
                break;
            case R.id.room_detail_socket_on:
                if (sockets != null && sockets.size() > 0) {
                    // "01" switches every socket in the list on and "00" switches it off; success
                    // triggers onMultiPowerControl, which refills the lists. An empty list sends
                    // nothing.
                    quavonexAPI.multiPowerControl(sockets, "01");
                }
                break;
            case R.id.room_detail_socket_off:
                if (sockets != null && sockets.size() > 0) {
                    quavonexAPI.multiPowerControl(sockets, "00");
                }
                break;
            case R.id.activity_room_detail_light_ll:
                viewHolder.light_recyclerView.setVisibility(viewHolder.light_recyclerView.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                viewHolder.light_recyclerViewArrow.setImageResource(viewHolder.light_recyclerView.getVisibility()==View.VISIBLE?R.drawable.room_expand:R.drawable.room_collapse);
                break;
            case R.id.room_detail_light_on:
                if (lights != null && lights.size() > 0) {
                    quavonexAPI.multiPowerControl(lights, "01");
                }
                break;

            case R.id.room_detail_light_off:
                if (lights != null && lights.size() > 0) {
                    quavonexAPI.multiPowerControl(lights, "00");
                }
                break;

            case R.id.room_detail_light_color_edit:
                if (lights != null && lights.size() > 0) {
                    // The fragment receives the device id string that the API helper builds from
                    // all lights, and is pushed on the back stack so Back closes it.
                    RoomColorSetting roomColorSetting = RoomColorSetting.newInstance(quavonexAPI.getMultiDeviceIdString(lights));
                    Bundle b = new Bundle();
                    b.putString("devices", getLightIds());
                    Log.v("devices",getLightIds());
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content, roomColorSetting).addToBackStack(null).commit();
                }
                break;
            case R.id.activity_room_detail_sensor_ll:
                viewHolder.sensor_recyclerView.setVisibility(viewHolder.sensor_recyclerView.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                viewHolder.sensor_recyclerViewArrow.setImageResource(viewHolder.sensor_recyclerView.getVisibility()==View.VISIBLE?R.drawable.room_expand:R.drawable.room_collapse);

                break;
            // The four buttons send "ALERT", "SAFE" (from the chime button), "SILENT" and "OFF"
            // for every sensor in the room.
            case R.id.room_detail_sensor_notification_mode_alert:
                multi_mode_control("ALERT");
                break;

            case R.id.room_detail_sensor_notification_mode_chime:
                multi_mode_control("SAFE");
                break;

            case R.id.room_detail_sensor_notification_mode_silent:
                multi_mode_control("SILENT");
                break;

            case R.id.room_detail_sensor_notification_mode_off:
                multi_mode_control("OFF");
                break;
            default:
                break;
        }
    }

    /**
     * Lights marked isLost are skipped, and the ids are joined through List.toString with the
     * brackets removed: ids a and b give "[a, b]" and then "a, b". An empty list gives "".
     */
    private String getLightIds(){
        ArrayList<String> list = new ArrayList<>();
        for (NexusDevice light : lights){
            if (!light.isLost) list.add(light.user_device_id);
        }
        Log.v("list",list.toString());
        return list.toString().replace("[","").replace("]","");
    }

    /**
     * Stores the number first and sends only the icon type (the other fields are null); the icon
     * on screen changes when the onUpdateRoom success reply arrives.
     */
    public void setIcon(int IconNum){
        this.iconNum=IconNum;
        quavonexAPI.updatePlaceGroupRoom(currentRoom.getGroupId(),currentRoom.getId(),null,Integer.toString(iconNum),null,null);

    }

    /**
     * Holds the picked image while read permission is requested, so onRequestPermissionsResult can
     * continue the crop.
     */
    Uri mCropImageUri;
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. The flow is chooser, then permission if needed,
        // then the crop screen, then a crop result that is imported from its file path.
        if (resultCode == RESULT_OK) {
            if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
                Uri imageUri = CropImage.getPickImageResultUri(this, data);
                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    mCropImageUri = imageUri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                    Log.v("crop","requestPer");
                } else {
                    startCropImageActivity(imageUri);
                    Log.v("crop","start");
                }
            }
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                Uri resultUri = result.getUri();
                File imageFile = new File(resultUri.getPath());
                importImage(resultUri.getPath(), imageFile);
                Log.v("crop","import");
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues only when a picked image is waiting and the first grant result is granted; a
        // denial stops the flow without a message.
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE && mCropImageUri != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(mCropImageUri);
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // A 4:3 crop matches the 480 by 360 thumbnail size used in importImage (480/360 = 4/3).
        CropImage.activity(imageUri)
                .setAspectRatio(4, 3)
                .start(this);
    }

    private void importImage(final String imagePath, final File imageFile) {
        // The decode, encode and upload run on the AsyncTask's background thread; any view change
        // goes through runOnUiThread.
        new AsyncTask<String, String, String>() {

            protected String doInBackground(String... args) {
                Bitmap mBitmap = null;
                if (!StringUtils.isEmpty(imagePath) && imageFile.exists()) {
                    // Asks ImageUtils for a thumbnail with the bounds 480 and 360; a null result
                    // or a missing file only logs an error.
                    mBitmap = ImageUtils.loadImgThumbnail(imagePath, 480, 360);
                } else {
                    Log.e("crop", "Image File not exist!!!");
                }


                if (mBitmap != null) {
                    final Bitmap pickedImage = mBitmap;
                    try {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.imageView.setImageBitmap(pickedImage);
                            }
                        });
                        // The Base64 string is cached in base64_roomImage and on the room, and
                        // sent as the image field, with the other fields null.
                        base64_roomImage = getEncoded64ImageStringFromBitmap(pickedImage);
                        quavonexAPI.updatePlaceGroupRoom(currentRoom.getGroupId(),currentRoom.getId(),null,null,base64_roomImage,null);
                        currentRoom.setThumbnail(base64_roomImage);
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),R.string.uploadFail,Toast.LENGTH_SHORT).show();
                            }
                        });
                        e.printStackTrace();
                    }
                } else {
                    Log.e("crop", "load image error");
                }
                return null;
            }
        }.execute();
    }

    /**
     * Last encoded room image, written only by importImage.
     */
    String base64_roomImage;


    /**
     * Compresses at JPEG quality 80, and NO_WRAP keeps the Base64 text on one line with no line
     * breaks.
     */
    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        byte[] byteFormat = stream.toByteArray();
        return Base64.encodeToString(byteFormat, Base64.NO_WRAP);
    }

    public void multi_mode_control(String mode) {
        // With no sensors in the room, no request is sent.
        if(sensors.size()==0) return;

        // Sends all sensor ids and the mode string in one call; the reply's JSON resCode decides
        // the result, and a network failure (onFail) is ignored.
        RetrofitAPI.multiControl_Mode(quavonexAPI.getMultiDeviceIdString(sensors), mode, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    Log.v("object",object.toString());
                    String resCode = object.getString("resCode");
                    switch (resCode) {
                        // Only "200" counts as success: each sensor's individualMode is then set
                        // locally to match the mode and the list is redrawn, with no reload from
                        // the server.
                        case "200":
                            for (NexusDevice device : sensors) {
                                switch (mode) {
                                    case "OFF":
                                        device.individualMode = NexusDevice.DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_OFF;
                                        break;
                                    case "SILENT":
                                        device.individualMode = NexusDevice.DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_SILENT;
                                        break;
                                    case "ALERT":
                                        device.individualMode = NexusDevice.DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_ALERT;
                                        break;
                                    case "SAFE":
                                        device.individualMode = NexusDevice.DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_SAFE;
                                        break;
                                    // A mode string other than the four handled leaves that
                                    // device's mode unchanged.
                                    default:
                                        break;
                                }
                            }
                            sensor_adapter.notifyDataSetChanged();
                            break;
                        default:
                            // Any other resCode shows the setFail toast and leaves the local modes
                            // unchanged.
                            Toast.makeText(RoomDetailActivity.this, R.string.setFail, Toast.LENGTH_SHORT).show();
                            break;
                    }

                } catch (Exception e) {
                    // A reply that is not JSON or has no resCode only prints the stack trace.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(String respond) {

            }

        });
    }
}
