/*
 * Shows one scene's name, icon and ordered action list, and keeps them current by polling the
 * server every seven seconds while the screen is in the foreground. onCreate reads the scene id
 * from the intent and looks up the scene through QuavonexAPI. It then wires the views, the adapter
 * and the drag helper, and fills the name and icon from that scene. onResume starts
 * refreshRunnable, which asks the API for the scene and re-posts itself; onPause removes it.
 * Replies arrive through onSuccessWithJson and are parsed by getData into the sceneActions list
 * shared with the adapter, while clicks open a rename dialog or an icon-picker fragment.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Adapter.SceneActionListAdapter;
import hk.com.quavonex.netzhome.Adapter.SimpleItemTouchHelperCallback;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Fragment.BubbleSelectSceneIconFragment;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.Model.NexusWPDevice;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.Model.SceneAction;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.RenameDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneDetailActivity extends LocalizationActivity implements QuavonexAPI.Callback, View.OnClickListener, SceneActionListAdapter.OnStartDragListener{
    QuavonexAPI quavonexAPI;

    Context mContext;
    ArrayList<SceneAction> sceneActions;
    ViewHolder viewHolder;

    Handler handler;

    SceneActionListAdapter sceneActionListAdapter;
    LinearLayoutManager layoutManager;
    SimpleItemTouchHelperCallback mItemTouchHelper;
    ItemTouchHelper itemTouchHelper;

    int iconNum;

    /**
     * Static, so these hold the scene of the most recently created instance and keep their values
     * after the activity ends; a new instance that fails to read its id carries on with the old
     * ones.
     */
    static Scene currentScene;
    static String sceneId;

    /**
     * Removing before re-posting keeps at most one pending run, so repeated posts from onResume
     * and from here never stack into parallel polling chains; the chain repeats every 7000 ms
     * until onPause removes it.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
            if(handler!=null){
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable,7000);
            }
        }
    };

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback successCode) {

        switch (successCode){

        }

    }

    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback failCode) {
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback successCode, JSONObject indexData) {
        // Both replies carry the scene's JSON, so both are parsed the same way; any other success
        // code is ignored here.
        switch (successCode) {
            case onUpdateScene: {
                getData(indexData);
                break;
            }
            case onViewScene: {
                getData(indexData);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_detail);

        mContext = this;

        // Bound to the main looper, so refreshRunnable always runs on the UI thread.
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }
        quavonexAPI = new QuavonexAPI(this);
        sceneActions = new ArrayList<>();
        try {
            /**
             * Retrieve the selected scene id; finish() if there is none.
             * Otherwise look up the scene object for it.
             * **/
            sceneId =  getIntent().getExtras().getString("sceneId");
            // A missing extras bundle throws before this check and is caught below, so the
            // activity then keeps running with whatever the static fields already held.
            if(sceneId!=null){
                currentScene = quavonexAPI.getSceneById(sceneId);
            }
            else{
                // finish() does not end onCreate; the setup below still runs, with currentScene
                // left at its previous value or null.
                finish();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        /** Initialize the Widgets **/
        if(viewHolder==null)
            viewHolder = new ViewHolder();
        // The order matters: the adapter must exist before initRecyclerView hands it to the touch
        // helper and the list, and initData runs last because it calls setSceneId on the adapter.
        initView();
        /** Initialize adapter **/
        initAdapter();
        initRecyclerView();
        initListeners();
        initData();
    }

    private void initData(){
        try{
            if (viewHolder.editText_name != null) {
                viewHolder.editText_name.setText(currentScene.getName());
            }

            if (viewHolder.icon != null) {
                // The icon is stored as a numeric string; a null scene or a non-numeric value
                // throws and is caught below, leaving the default image.
                setIconRes(Integer.parseInt(currentScene.getIcon()));
            }

            sceneActionListAdapter.setSceneId(this.sceneId);
        }
        catch(Exception e){
            /**
             * May catch a null pointer exception if the current scene has not been loaded.
             * **/
            e.printStackTrace();
        }
    }
    /**
     * Initializing the placeholder for the widgets to be presented to the user.
     */

    private void initView() {
        viewHolder.editText_name = (EditText) findViewById(R.id.scene_detail_editText_name);

        viewHolder.icon = (ImageView) findViewById(R.id.scene_detail_icon);

        viewHolder.recyclerView = (RecyclerView) findViewById(R.id.scene_detail_recyclerView);

        viewHolder.backBtn = (ImageView) findViewById(R.id.scene_detail_backBtn);

        viewHolder.name_ll = (LinearLayout) findViewById(R.id.scene_setting_name_ll);
    }
    /**
     * Initial all the listeners to perform certain tasks for the button it attaches to.
     * **/
    private void initListeners() {
        if (viewHolder.backBtn != null) {
            viewHolder.backBtn.setOnClickListener(this);
        }
        if (viewHolder.icon != null) {
            viewHolder.icon.setOnClickListener(this);
        }
        if (viewHolder.name_ll != null) {
            viewHolder.name_ll.setOnClickListener(this);
        }
    }

    /** Initial the recycler view with the adapter and layout manager. **/
    private void initRecyclerView(){
        if (viewHolder.recyclerView != null) {

            viewHolder.recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

            viewHolder.recyclerView.setLayoutManager(layoutManager);

            /**Touch helper for dragging items in the recycler view*/
            mItemTouchHelper = new SimpleItemTouchHelperCallback(sceneActionListAdapter);

            // ItemTouchHelper turns drag gestures on the list into calls on the callback built
            // from the adapter.
            itemTouchHelper = new ItemTouchHelper(mItemTouchHelper);

            itemTouchHelper.attachToRecyclerView(viewHolder.recyclerView);

            // With scrolling and nested scrolling off, the list does not scroll on its own, so an
            // enclosing layout handles scrolling.
            viewHolder.recyclerView.setScrollContainer(false);

            viewHolder.recyclerView.setNestedScrollingEnabled(false);

            viewHolder.recyclerView.setAdapter(sceneActionListAdapter);

            DividerItemDecoration itemDecorator = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

            itemDecorator.setDrawable(ContextCompat.getDrawable(mContext,R.drawable.divider));

            viewHolder.recyclerView.addItemDecoration(itemDecorator);

        }
    }

    private void initAdapter(){
        // The adapter gets the sceneActions instance itself, which is why getData clears and
        // refills that list instead of assigning a new one.
        sceneActionListAdapter = new SceneActionListAdapter(mContext,sceneActions, this);
    }


    /**
    Called periodically by refreshRunnable to reload the scene data.*/
    private void refresh(){
        viewScene();
    }

    private void viewScene() {
        // With a scene, only it is requested and the reply comes back as onViewScene; the switch
        // in onSuccessWithJson handles only onUpdateScene and onViewScene.
        if (currentScene != null) {
            quavonexAPI.viewScene(currentScene.getId());
        }
        else {
            quavonexAPI.listScene();
        }
    }


    /**
     * Rebuilds sceneActions in place, because the adapter and quavonexAPI hold this same list;
     * notifyDataSetChanged then redraws it. If "sceneActions" is absent, the list is left as it
     * was. A failure partway through leaves the list cleared and partly filled, and the icon is
     * not updated.
     */
    private void getData(JSONObject indexData) {
        try {

            if (!indexData.isNull("sceneActions")) {
                sceneActions.clear();
                String sceneActionsString = indexData.getString("sceneActions");
                JSONArray jsonArray = new JSONArray(sceneActionsString);
                currentScene.setActionsJson(jsonArray);
                for(int i = 0; i<jsonArray.length();i++){
                    SceneAction tempAction = new SceneAction();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    tempAction.setActionId(jsonObject.getString("id"));
                    tempAction.setActions(jsonObject.getString("actions"));
                    tempAction.setSceneId(this.sceneId);
                    NexusDevice nexusDevice;
                    // The product code is the two characters at index 5 and 6 of the device id, so
                    // an id like "ABCDE12XYZ" yields "12"; ids shorter than seven characters throw
                    // and are caught below. Sockets and lights become NexusWPDevice, sensors and
                    // every other type plain NexusDevice.
                    switch (DeviceManager.checkDeviceTypeByProductCode((jsonObject.getJSONObject("userdevice").getString("id")).substring(5,7))) {
                        case DeviceSocket: {
                            nexusDevice = new NexusWPDevice(jsonObject.getJSONObject("userdevice"));
                            break;
                        }
                        case DeviceLight: {
                            nexusDevice = new NexusWPDevice(jsonObject.getJSONObject("userdevice"));
                            break;
                        }
                        case DeviceSensor: {
                            nexusDevice = new NexusDevice(jsonObject.getJSONObject("userdevice"));
                            break;
                        }
                        default: {
                            nexusDevice = new NexusDevice(jsonObject.getJSONObject("userdevice"));
                        }
                    }
                    tempAction.setNexusDevice(nexusDevice);
                    sceneActions.add(tempAction);

                }

                quavonexAPI.setSceneActions(sceneActions);
                if (sceneActionListAdapter != null) {
                    for(SceneAction action:sceneActions){
                        Log.v("sceneActionsId",action.getNexusDevice().user_device_id);
                    }
                    sceneActionListAdapter.notifyDataSetChanged();
                }
            }

            // Checked separately, so an icon in the reply is applied even when "sceneActions" is
            // absent.
            if (!indexData.isNull("icon")) {
                setIconRes(Integer.parseInt(indexData.getString("icon")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scene_detail_backBtn: {
                finish();
                break;
            }
            case R.id.scene_detail_editText_name: {

                RenameDialog renameDialog = new RenameDialog(mContext, currentScene.getName(), currentScene.getId(), null, RenameDialog.RenameAPIType.SceneName, new RenameDialog.DialogInterface() {
                    @Override
                    public void onRename(String name) {
                        viewHolder.editText_name.setText(name);
                    }
                });
                renameDialog.show();
                break;
            }
            //Show the fragment to pick an icon

            case R.id.scene_detail_icon: {
                BubbleSelectSceneIconFragment bubbleSelectSceneIconFragment = new BubbleSelectSceneIconFragment();
                // The picker is added over the activity's content root and pushed onto the back
                // stack, so the Back key removes it.
                getFragmentManager().beginTransaction().add(android.R.id.content, bubbleSelectSceneIconFragment, BubbleSelectSceneIconFragment.class.toString()).addToBackStack(BubbleSelectSceneIconFragment.class.toString()).commit();
                break;
            }
            case R.id.scene_setting_name_ll:{
                if (currentScene == null) break;
                // onRename only updates the text field; currentScene keeps its old name, and later
                // scene replies do not refresh the name either.
                RenameDialog renameDialog = new RenameDialog(mContext, currentScene.getName(), currentScene.getId(), null, RenameDialog.RenameAPIType.SceneName, new RenameDialog.DialogInterface() {
                    @Override
                    public void onRename(String name) {
                        viewHolder.editText_name.setText(name);
                    }
                });
                renameDialog.show();
                break;
            }

        }
    }


    /**
     * Caches the views found in initView; any field is null if the layout lacks that id, which is
     * why the init methods check each one.
     */
    private class ViewHolder {

        EditText editText_name;

        ImageView icon;

        RecyclerView recyclerView;

        ImageView backBtn;

        LinearLayout name_ll;

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting at once gives an immediate refresh on return to the screen, after which the
        // runnable schedules itself.
        if(handler!=null){
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is not in the foreground; onResume starts it again.
        if(handler!=null){
                handler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * Sends the selected icon number to the server as the scene's icon
     * @param position icon number
     */
    public void setIcon(int position) {
        if (currentScene == null) return;
        // The icon number is sent as a string; if the reply arrives as onUpdateScene, getData
        // redraws the icon from its "icon" field.
        quavonexAPI.updateScene(currentScene.getId(), null, Integer.toString(position));
    }

    /**
     * Shows the scene icon for the given icon number
     * @param position icon number
     */
    public void setIconRes(int position) {
        iconNum=position;
        // The drawable comes from Scene.getSceneIcon(position), passed as the placeholder, and
        // override asks for an 80 by 80 pixel size.
        Glide.with(this).load("").override(80, 80).fitCenter().placeholder(Scene.getSceneIcon(position)).into(viewHolder.icon);

    }


}
