/*
 * Shows one room as a pager page: its name, a background image and three circle buttons that count
 * the room's sockets, lights and sensors. onCreate resolves the room from the id arguments and
 * onCreateView fills the ViewHolder. onViewCreated then uses both to set the text, start the image
 * load and count the devices, so these steps must run in that order. Taps open RoomDetailActivity
 * filtered by device kind, and long presses open bubble menus that send one command to every
 * device in the matching list. A missing image file starts a room fetch whose success callback
 * runs setImage again.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import hk.com.quavonex.netzhome.Activity.RoomDetailActivity;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.PlaceGroupRoom;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.CustomCircleImageView;

import java.io.File;
import java.util.ArrayList;

import me.samthompson.bubbleactions.BubbleActions;
import me.samthompson.bubbleactions.Callback;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RoomPage#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RoomPage extends Tag_fragment_base implements QuavonexAPI.Callback,View.OnClickListener,View.OnLongClickListener {

    // the fragment argument keys
    private static final String ARG_ROOM_ID = "room_id";
    private static final String ARG_PLACE_GROUP_ID = "place_group_id";

    /**
     * Both ids come only from the arguments set by newInstance and stay null when the fragment has
     * no arguments.
     */
    private String room_id;
    private String placeGroup_id;

    /**
     * Filled in onCreateView; onViewCreated, setImage and getDeviceNum read it, so none of them
     * can run before the view exists.
     */
    ViewHolder viewHolder;

    QuavonexAPI quavonexAPI;
    /**
     * Looked up once in onCreate. setImage treats null as no room, while onViewCreated and
     * getDeviceNum require it to be non-null.
     */
    PlaceGroupRoom placeGroupRoom;

    /**
     * Filled by getDeviceNum and read by the bubble callbacks when an action is chosen, so a
     * command goes to whatever the list holds at that moment.
     */
    ArrayList<NexusDevice> sockets;
    ArrayList<NexusDevice> lights;
    ArrayList<NexusDevice> sensors;

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback successCode) {
        // Only the room fetch started in setImage is handled here; any other success code is
        // ignored.
        if (successCode.equals(QuavonexAPI.QuavonexAPICallback.onViewRoom)){
            setImage();
        }
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback successCode, JSONObject json) {
        // Handled the same way as onSuccess; the JSON itself is not read.
        if (successCode.equals(QuavonexAPI.QuavonexAPICallback.onViewRoom)){
            setImage();
        }
    }

    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback failCode) {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param room_id the room to show.
     * @param placeGroup_Id the place group the room belongs to.
     * @return A new instance of fragment RoomPage.
     */
    public static RoomPage newInstance(String room_id,String placeGroup_Id) {
        // Android restores arguments, unlike constructor parameters, when it recreates the
        // fragment, so the ids travel in the bundle.
        RoomPage fragment = new RoomPage();
        Bundle args = new Bundle();
        args.putString(ARG_ROOM_ID, room_id);
        args.putString(ARG_PLACE_GROUP_ID, placeGroup_Id);
        fragment.setArguments(args);
        return fragment;
    }

    public RoomPage() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            room_id = getArguments().getString(ARG_ROOM_ID);
            placeGroup_id = getArguments().getString(ARG_PLACE_GROUP_ID);
        }
        Log.v("room_id",room_id);
        // The room is resolved from its id alone; placeGroup_id is needed only later for the fetch
        // request.
        placeGroupRoom = QuavonexAPI.getRoomById(room_id);
        // The API object reports back through this fragment's Callback methods.
        quavonexAPI = new QuavonexAPI(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_room_page2, container, false);

        viewHolder = new ViewHolder();
        viewHolder.imageView = (ImageView) view.findViewById(R.id.room_page_image);
        viewHolder.title = (TextView) view.findViewById(R.id.room_page_title);
        viewHolder.socket = (CustomCircleImageView) view.findViewById(R.id.room_page_socket);
        viewHolder.light = (CustomCircleImageView) view.findViewById(R.id.room_page_light);
        viewHolder.sensor = (CustomCircleImageView) view.findViewById(R.id.room_page_sensor);

        Log.v("RoomPage","onCreateView" + room_id);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHolder.title.setText(placeGroupRoom.getName());
        viewHolder.socket.setBackgroundCircleColor(getResources().getColor(R.color.white));
        viewHolder.light.setBackgroundCircleColor(getResources().getColor(R.color.white));
        viewHolder.sensor.setBackgroundCircleColor(getResources().getColor(R.color.white));
        sockets = new ArrayList<>();
        lights = new ArrayList<>();
        sensors = new ArrayList<>();
        // Listeners, image and counts come last because they need both the ViewHolder from
        // onCreateView and the room from onCreate.
        setListeners();
        setImage();
        getDeviceNum();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("RoomPage","onResume" + room_id);
    }

    private void setListeners() {
        viewHolder.imageView.setOnClickListener(this);
        viewHolder.socket.setOnClickListener(this);
        viewHolder.light.setOnClickListener(this);
        viewHolder.sensor.setOnClickListener(this);
    }

    private void moveToRoomDetail(String type) {
        // type is empty for the room image and otherwise names the device kind tapped.
        // RoomDetailActivity receives it under "type", with the room id under "roomId".
        Intent intent = new Intent(getActivity(), RoomDetailActivity.class);
        intent.putExtra("roomId", room_id);
        intent.putExtra("type",type);
        startActivity(intent);
    }

    /**
     * Four outcomes. With no room, or once the page is detached, nothing happens. With no path the placeholder is shown. With a
     * path to a missing file the placeholder is shown and the room is fetched again. With an
     * existing file its bitmap is loaded.
     */
    private void setImage(){
        if (placeGroupRoom != null && getActivity() != null){
            final String path = placeGroupRoom.getImage();
            if (path != null){
                File imageFile = new File(path);
                if (viewHolder.imageView != null){
                    if (!imageFile.exists()) {
                        // show the placeholder and fetch the room again to get its image
                        Log.v("imageFile",""+path);
                        // An empty model cannot load, so the view keeps the placeholder. The fetch
                        // reply reaches onSuccess, which runs setImage again to recheck the file.
                        Glide.with(getActivity()).load("").centerCrop().placeholder(R.drawable.home_background).into(viewHolder.imageView);
                        quavonexAPI.viewPlaceGroupRoom(placeGroup_id,room_id);
                    }
                    else {
                        Log.v("imageFile_With_path",""+path);
                        // asBitmap with a SimpleTarget hands the decoded bitmap to the callback,
                        // which sets it on the view itself, so no centerCrop is applied on this
                        // path.
                        Glide.with(getActivity()).load(path).asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        viewHolder.imageView.setImageBitmap(resource);
                                    }
                                });
                    }
                }
            } else {
                // With no stored path the same placeholder is shown, but no fetch is started.
                Glide.with(getActivity()).load("").centerCrop().placeholder(R.drawable.home_background).into(viewHolder.imageView);
            }
        }
    }

    /**
     * Rebuilds the three lists from DeviceManager for this room and updates each circle. A count
     * of zero shows no text and no bubble; for example, three lights show "3" with the bubble
     * visible.
     */
    private void getDeviceNum(){
        sockets.clear();
        lights.clear();
        sensors.clear();
        sockets.addAll(DeviceManager.getSharedManager().wpRoomDefined(placeGroupRoom.getId()));
        lights.addAll(DeviceManager.getSharedManager().wlRoomDefined(placeGroupRoom.getId()));
        sensors.addAll(DeviceManager.getSharedManager().wtRoomDefined(placeGroupRoom.getId()));
        viewHolder.socket.setText(sockets.size() == 0 ? "" : Integer.toString(sockets.size()));
        viewHolder.light.setText(lights.size() == 0 ? "" : Integer.toString(lights.size()));
        viewHolder.sensor.setText(sensors.size() == 0 ? "" : Integer.toString(sensors.size()));
        viewHolder.socket.setShowBubble(sockets.size() == 0 ? false:true);
        viewHolder.light.setShowBubble(lights.size() == 0 ? false:true);
        viewHolder.sensor.setShowBubble(sensors.size() == 0 ? false:true);
        // Long presses are enabled only here, after the lists are filled, so a bubble action
        // cannot run before the first count.
        viewHolder.socket.setOnLongClickListener(this);
        viewHolder.light.setOnLongClickListener(this);
        viewHolder.sensor.setOnLongClickListener(this);
    }

    public int getIconRes(){
        // Returns 0 when there is no room. Otherwise the room type must be a decimal integer
        // string, or parseInt throws NumberFormatException.
        return placeGroupRoom == null ? 0 : PlaceGroupRoom.getRoomIcon(Integer.parseInt(placeGroupRoom.getType()));
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through with no action.
        switch (v.getId()){
            case R.id.room_page_image:
                moveToRoomDetail("");
                break;
            case R.id.room_page_socket:
                moveToRoomDetail("socket");
                break;
            case R.id.room_page_light:
                moveToRoomDetail("light");
                break;
            case R.id.room_page_sensor:
                moveToRoomDetail("sensor");
                break;
        }
    }

    /**
     * Returning true consumes the long press, so Android does not deliver onClick when the finger
     * lifts.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()){
            case R.id.room_page_light:
                // Light bubble: "on" sends "01" and "off" sends "00" to every device in lights
                // through a single multiPowerControl call.
                BubbleActions.on(v)
                        .addAction(
                                getString(R.string.bubble_on),
                                R.drawable.toggle_power_on ,
                                new Callback() {
                                    @Override
                                    public void doAction() {
                                        quavonexAPI.multiPowerControl(lights,"01");
                                    }
                                })
                        .addAction(
                                getString(R.string.bubble_off),
                                R.drawable.toggle_power_off,
                                new Callback() {
                                    @Override
                                    public void doAction() {
                                        quavonexAPI.multiPowerControl(lights,"00");
                                    }
                                })
                        .show();
                break;
            case R.id.room_page_socket:
                // Uses the same on/off codes as the light bubble, applied to the sockets list.
                BubbleActions.on(v)
                        .addAction(
                                getString(R.string.bubble_on),
                                R.drawable.toggle_power_on ,
                                new Callback() {
                                    @Override
                                    public void doAction() {
                                        quavonexAPI.multiPowerControl(sockets,"01");
                                    }
                                })
                        .addAction(
                                getString(R.string.bubble_off),
                                R.drawable.toggle_power_off,
                                new Callback() {
                                    @Override
                                    public void doAction() {
                                        quavonexAPI.multiPowerControl(sockets,"00");
                                    }
                                })
                        .show();
                break;
            case R.id.room_page_sensor:
                // Offers four mode actions for all sensors; the chime action sends the mode
                // "SAFE".
                BubbleActions.on(v)
                        .addAction(
                                getString(R.string.bubble_alert),
                                R.drawable.toggle_alert,
                                new Callback() {
                                    @Override
                                    public void doAction() {
                                        setGroupMode("ALERT");
                                    }
                                })
                        .addAction(
                                getString(R.string.bubble_chime),
                                R.drawable.toggle_chime,
                                new Callback() {
                                    @Override
                                    public void doAction() {
                                        setGroupMode("SAFE");
                                    }
                                })
                        .addAction(
                                getString(R.string.bubble_silent),
                                R.drawable.toggle_silent,
                                new Callback() {
                                    @Override
                                    public void doAction() {
                                        setGroupMode("SILENT");
                                    }
                                })
                        .addAction(
                                getString(R.string.bubble_off),
                                R.drawable.toggle_off,
                                new Callback() {
                                    @Override
                                    public void doAction() {
                                        setGroupMode("OFF");
                                    }
                                })
                        .show();
                break;
        }
        // True is returned for every view, including ids that have no bubble.
        return true;
    }

    private void setGroupMode(String mode){
        // Sends one mode to all sensors at once, passing their ids as the single string built by
        // getMultiDeviceIdString. Both callbacks are empty, so neither success nor failure changes
        // the page.
        RetrofitAPI.multiControl_Mode(quavonexAPI.getMultiDeviceIdString(sensors), mode, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFail(String code) {

            }
        });
    }

    /**
     * Caches the views found in onCreateView so later steps avoid repeated findViewById lookups.
     */
    class ViewHolder {
        ImageView imageView;
        TextView title;
        CustomCircleImageView socket;
        CustomCircleImageView light;
        CustomCircleImageView sensor;
    }

}
