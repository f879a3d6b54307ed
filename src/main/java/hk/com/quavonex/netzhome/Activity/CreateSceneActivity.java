/*
 * onCreate reads the mode flags from the intent, builds the QuavonexAPI client with this activity
 * as its callback, and shows icon 0. setIcon is the public entry for changing the chosen icon, and
 * iconNum is the state shared with the requests, which send it as a decimal string. The next
 * button validates the name and sends updateScene or createScene. Results arrive asynchronously in
 * onSuccessWithJson, which adds a created scene to QuavonexAPI.scenes and routes onward, or simply
 * closes after an update.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bumptech.glide.Glide;

import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Fragment.BubbleSelectSceneIconFragment;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

/**
 * Collects a name and an icon for a new scene and creates it through QuavonexAPI, or with isEdit
 * updates the scene of scene_id. With isCreateAtWT21 the new id is returned to the caller instead
 * of opening the scene.
 */
public class CreateSceneActivity extends LocalizationActivity implements View.OnClickListener,QuavonexAPI.Callback{

    Context mContext;
    ViewHolder viewHolder;
    QuavonexAPI quavonexAPI;
    /**
     * Icon index sent with create and update; it starts at 0, the icon shown when the screen
     * opens.
     */
    int iconNum=0;
    /**
     * Both flags default to false when extras are missing, and scene_id is read only when isEdit
     * is set, so it stays null otherwise.
     */
    boolean isEdit,isCreateAtWT21;
    String scene_id;

    private class ViewHolder{
        ImageView backBtn;
        TextView nextBtn;
        TextView title;
        ImageView icon;
        EditText name_edit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_scene);
        mContext = this;
        getExtras();
        quavonexAPI = new QuavonexAPI(this);
        initView();
        setIcon(iconNum);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getExtras(){
        Intent intent = getIntent();
        if(intent!=null){
            Bundle extras = intent.getExtras();
            if(extras!=null){
                isCreateAtWT21 = extras.getBoolean("isCreateAtWT21",false);
                isEdit = extras.getBoolean("isEdit",false);
                if(isEdit){
                    scene_id = extras.getString("scene_id");
                }
            }
        }
    }

    /**
     * The button and title texts depend on isEdit, so getExtras must run before this.
     */
    private void initView(){
        if(viewHolder==null){
            viewHolder = new ViewHolder();
        }
        viewHolder.backBtn = (ImageView)findViewById(R.id.activity_create_scene_backBtn);
        viewHolder.nextBtn = (TextView)findViewById(R.id.activity_create_scene_nextBtn);
        viewHolder.icon = (ImageView) findViewById(R.id.activity_create_scene_icon);
        viewHolder.name_edit = (EditText) findViewById(R.id.activity_create_scene_editText_name);
        viewHolder.title = (TextView)findViewById(R.id.activity_create_scene_title);
        if(viewHolder.backBtn != null){
            viewHolder.backBtn.setOnClickListener(this);
        }
        if(viewHolder.nextBtn != null){
            viewHolder.nextBtn.setOnClickListener(this);
            viewHolder.nextBtn.setText(isEdit?R.string.scene_setting_edit:R.string.Next);
        }
        if(viewHolder.icon != null){
            viewHolder.icon.setOnClickListener(this);
        }
        if(viewHolder.title != null){
            viewHolder.title.setText(isEdit?R.string.scene_setting_title:R.string.create_scene_title);
        }
    }

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback successCode) {
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback successCode, JSONObject object) {
        switch (successCode){
            case onCreateScene:
                try{
                    // The scene is stored and the caller routed only when id, name, icon and seq
                    // are all present, and seq is not kept in the Scene. Any other response, or a
                    // JSON error, still reaches the finish below.
                    if(!object.isNull("id") && !object.isNull("name") && !object.isNull("icon") && !object.isNull("seq")){
                        Scene createdScene = new Scene(object.getString("id"),object.getString("name"),object.getString("icon"));
                        QuavonexAPI.scenes.add(createdScene);
                        if(isCreateAtWT21) {
                            Intent intent = new Intent();
                            intent.putExtra("sceneId", object.getString("id"));
                            // Result code ChooseSceneActivity.RESULT_SCENE_CREATED with extra "sceneId" is
                            // what the caller receives. A create at WT21 returns here instead of opening
                            // SceneDetailActivity.
                            setResult(ChooseSceneActivity.RESULT_SCENE_CREATED, intent);
                            finish();
                        }else {
                            // Otherwise the new scene is opened in SceneDetailActivity by its id.
                            Intent intent = new Intent(mContext, SceneDetailActivity.class);
                            intent.putExtra("sceneId", object.getString("id"));
                            startActivity(intent);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                finish();
                break;
            case onUpdateScene:
                finish();
                break;
        }
    }

    /**
     * Failures are ignored here, so a failed request leaves the screen open with no message.
     */
    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback failCode) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_create_scene_backBtn:
                finish();
                break;
            case R.id.activity_create_scene_icon:{
                BubbleSelectSceneIconFragment bubbleSelectSceneIconFragment = new BubbleSelectSceneIconFragment();
                // The icon picker is added over the whole content view and put on the back stack,
                // so back removes it before this screen closes.
                getFragmentManager().beginTransaction().add(android.R.id.content,bubbleSelectSceneIconFragment,BubbleSelectSceneIconFragment.class.toString()).addToBackStack(BubbleSelectSceneIconFragment.class.toString()).commit();
                break;
            }
            case R.id.activity_create_scene_nextBtn:{
                if(validateSceneName()) {
                    // The name is trimmed before sending, while validation checks the untrimmed
                    // length. In edit mode the scene of scene_id is updated instead of a new one
                    // being created.
                    String name = viewHolder.name_edit.getText().toString().trim();
                    if(isEdit){
                        quavonexAPI.updateScene(scene_id,name,Integer.toString(iconNum));
                    }else {
                        quavonexAPI.createScene(name,Integer.toString(iconNum));
                    }
                }
                break;
            }
        }
    }

    /**
     * Stores position as iconNum and puts Scene.getSceneIcon(position) as the placeholder at 80 by
     * 80 in the icon view; viewHolder.icon must already be set, so this runs after initView.
     */
    public void setIcon(int position){
        iconNum = position;
        Glide.with(this).load("").override(80,80).fitCenter().placeholder(Scene.getSceneIcon(position)).into(viewHolder.icon);
    }

    /**
     * Passes a name of 1 to 20 characters as typed, so 20 characters pass and 21 fail. An empty or
     * longer name puts the error message on the field and returns false, and no request is sent.
     */
    private boolean validateSceneName() {
        boolean valid = true;
        if (viewHolder.name_edit.getText().length() < 1 || viewHolder.name_edit.getText().length() > 20) {
            viewHolder.name_edit.setError(getResources().getString(R.string.room_addRoom_name_error_message));
            valid = false;
        }
        return valid;
    }

}
