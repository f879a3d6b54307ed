/*
 * Lets a WT21 slot be bound to a scene. onCreate reads the device and slot from the intent and
 * builds ChooseSceneAdapter over a local scenes list. onResume reloads the account's scenes
 * through QuavonexAPI, whose callback copies them in. Binding happens either in the adapter or,
 * for a newly created scene, in onActivityResult through RetrofitAPI, and both paths finish the
 * screen from their success callbacks.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Adapter.ChooseSceneAdapter;
import hk.com.quavonex.netzhome.Api.QuavonexAPI;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Picks the scene that a smart button (WT21) runs on a single click ("number" 1) or a double click
 * ("number" 2) of the device in "deviceId". Tapping a scene links it through ChooseSceneAdapter and
 * closes this screen; the add row creates a new scene with CreateSceneActivity (isCreateAtWT21),
 * which returns its id, and links that one.
 */
public class ChooseSceneActivity extends LocalizationActivity implements QuavonexAPI.Callback {
    /** CreateSceneActivity answers a create made with isCreateAtWT21 with this result code. */
    static final int RESULT_SCENE_CREATED = 77;
    /**
     * Tells onActivityResult that an answer comes from the create screen started by the add row.
     */
    private static final int REQUEST_CREATE_SCENE = 1;

    Context mContext;
    QuavonexAPI quavonexAPI;
    String deviceId;
    int number;
    RecyclerView recyclerView;
    ChooseSceneAdapter adapter;
    final ArrayList<Scene> scenes = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_scene);
        mContext = this;

        deviceId = getIntent().getStringExtra("deviceId");
        // A missing slot counts as the single click, 1.
        number = getIntent().getIntExtra("number", 1);
        // Without a device there is nothing to bind; quavonexAPI stays null, and onResume checks
        // for that before listing.
        if (deviceId == null) {
            finish();
            return;
        }
        quavonexAPI = new QuavonexAPI(this);

        findViewById(R.id.choose_scene_backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.choose_scene_subtitle))
                .setText(number == 2 ? R.string.wt21_double_click : R.string.wt21_one_click);

        recyclerView = (RecyclerView) findViewById(R.id.choose_scene_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        adapter = new ChooseSceneAdapter(mContext, deviceId, number, scenes,
                new ChooseSceneAdapter.APICallback() {
                    @Override
                    public void onSuccess() {
                        finish();
                    }
                },
                new ChooseSceneAdapter.ChooseSceneAdapterInterface() {
                    @Override
                    public void onItemClick() {
                        // isCreateAtWT21 is what makes CreateSceneActivity reply with
                        // RESULT_SCENE_CREATED and the sceneId extra read in onActivityResult.
                        Intent intent = new Intent(mContext, CreateSceneActivity.class);
                        intent.putExtra("isCreateAtWT21", true);
                        startActivityForResult(intent, REQUEST_CREATE_SCENE);
                    }
                });
        adapter.setIsClickable(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (quavonexAPI != null) {
            // Runs on every resume, so the list is fetched again each time the screen comes back,
            // including after CreateSceneActivity.
            quavonexAPI.listScene();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled create, leaves the screen open with nothing
        // linked.
        if (requestCode == REQUEST_CREATE_SCENE && resultCode == RESULT_SCENE_CREATED && data != null) {
            String sceneId = data.getStringExtra("sceneId");
            if (sceneId == null) {
                return;
            }
            // The new scene goes into the same slot that a tap on a listed scene would fill.
            RetrofitAPI.addSceneToDevice(deviceId, number == 1 ? sceneId : null, number == 2 ? sceneId : null,
                    new RetrofitAPI.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // The new scene is linked, so the picker closes without returning a
                            // result.
                            finish();
                        }

                        @Override
                        public void onFail(String code) {
                            // On failure the screen stays open, so another scene can be picked or
                            // the create tried again.
                            Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    public void onSuccess(QuavonexAPI.QuavonexAPICallback successCode) {
        // Other success codes of the shared callback are ignored; only the scene list answer
        // matters here.
        if (successCode == QuavonexAPI.QuavonexAPICallback.onListScene) {
            // Copies, so the selection ticks of this list do not leak into the shared scene list.
            scenes.clear();
            for (Scene scene : QuavonexAPI.getSceneList()) {
                // Only id, name and icon are carried over into the new Scene.
                scenes.add(new Scene(scene.getId(), scene.getName(), scene.getIcon()));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccessWithJson(QuavonexAPI.QuavonexAPICallback successCode, JSONObject jsonObject) {
    }

    @Override
    public void onFail(QuavonexAPI.QuavonexAPICallback failCode) {
        // Only a failed scene list is reported; other failure codes reaching this shared callback
        // pass silently.
        if (failCode == QuavonexAPI.QuavonexAPICallback.onListScene) {
            Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_SHORT).show();
        }
    }
}
