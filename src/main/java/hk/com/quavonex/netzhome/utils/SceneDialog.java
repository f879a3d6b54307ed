/*
 * Shows two choices for a scene: run it now through RetrofitAPI.executeScene, or open its
 * settings. The constructor stores the scene and the callback, onCreate attaches the click
 * listener to whichever of the two rows exists, and onClick routes the tap. Running a scene keeps
 * the dialog open until the response arrives. The result is then passed to one of the
 * DialogInterface methods before the dialog closes.
 */
package hk.com.quavonex.netzhome.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Scene;
import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

public class SceneDialog extends Dialog implements
        View.OnClickListener {

    private Context mContext;
    private DialogInterface dialogInterface;
    LinearLayout activate, setting;
    private Scene scene;
    public SceneDialog(Context context, Scene _scene, DialogInterface _dialogInterface) {
        super(context);
        mContext = context;
        dialogInterface = _dialogInterface;
        scene = _scene;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_scene_dialog);
        activate = (LinearLayout) findViewById(R.id.custom_scene_dialog_activate);
        setting = (LinearLayout) findViewById(R.id.custom_scene_dialog_setting);
        // A row that findViewById cannot find is simply left without a listener instead of
        // throwing.
        if (activate != null) {
            activate.setOnClickListener(this);
        }
        if (setting != null) {
            setting.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_scene_dialog_activate:
                // Unlike the settings row, this case does not dismiss straight away; the callbacks
                // close the dialog only for the handled codes.
                RetrofitAPI.executeScene(scene.getId(), new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Log.v("object", jsonObject.toString());
                            // Only 200, 403 and 500 notify the caller and close the dialog (403 and
                            // 500 reach onFail below). Other codes and parse errors leave it open
                            // with no feedback.
                            switch (jsonObject.getString("resCode")) {
                                case "200":
                                    dialogInterface.onActivate();
                                    dismiss();
                                    break;
                                case "403":
                                    dialogInterface.onError403();

                                    dismiss();
                                    break;
                                case "500":
                                    dialogInterface.onServerError();
                                    dismiss();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onFail(String code) {
                        switch (code) {
                            case "403": dialogInterface.onError403(); break;
                            case "500": dialogInterface.onServerError(); break;
                            // Returning skips the dismiss() below, so an unhandled failure code
                            // leaves the dialog open.
                            default: return;
                        }
                        dismiss();
                    }
                });
                break;
            case R.id.custom_scene_dialog_setting:
                // Settings is handed straight to the caller with no request, and the dialog closes
                // at once.
                dialogInterface.onClickSetting();
                dismiss();
                break;
        }
    }

    /**
     * The caller supplies one method per outcome: onActivate and onClickSetting are the two user
     * paths, and onError403 and onServerError report the handled failure codes.
     */
    public interface DialogInterface {
        void onActivate();

        void onClickSetting();

        void onError403();

        void onServerError();
    }

}
