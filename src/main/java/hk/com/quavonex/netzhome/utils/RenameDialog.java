/*
 * Shows a one-field rename prompt and sends the new name to the backend through one of three
 * RetrofitAPI calls, chosen by the RenameAPIType given to the constructor. The constructor only
 * stores the ids, the starting name, the type and the callback. onCreate builds the views and
 * fills in the field and title, and onClick checks the text, starts the request and closes the
 * dialog. Results arrive later in anonymous callbacks. These either pass the new name to
 * DialogInterface.onRename or show a failure toast through the stored Context, since the dialog
 * has already been dismissed by then.
 */
package hk.com.quavonex.netzhome.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import org.json.JSONObject;

public class RenameDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Dialog d;
    public DialogInterface dialogInterface;
    public TextView rename, cancel, title;
    public EditText rename_editText;
    /**
     * targetId is the id sent to every API call; placeGroupId is used only by the room rename, and
     * originalName pre-fills the field.
     */
    public String targetId, placeGroupId, originalName;
    /**
     * Picks both the title set in onCreate and which API call onClick makes.
     */
    public enum RenameAPIType {NexusDeviceName, RoomName, HomeName, SceneName}
    RenameAPIType renameAPIType;
    public Context mContext;
    int count;

    public RenameDialog(Context context, String _originalName, String _targetId, String _placeGroupId, RenameAPIType _renameAPIType, DialogInterface _dialogInterface) {
        super(context);
        mContext = context;
        dialogInterface = _dialogInterface;
        targetId = _targetId;
        placeGroupId = _placeGroupId;
        originalName = _originalName;
        renameAPIType = _renameAPIType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_rename_dialog);
        rename = (TextView) findViewById(R.id.custom_rename_dialog_btn_yes);
        cancel = (TextView) findViewById(R.id.custom_rename_dialog_btn_no);
        title = (TextView) findViewById(R.id.txt_dia);
        rename.setOnClickListener(this);
        cancel.setOnClickListener(this);
        rename_editText = (EditText) findViewById(R.id.custom_rename_dialog_editText);
        // Pre-filling with the current name lets the user edit it rather than retype it.
        rename_editText.setText(originalName);
        switch (renameAPIType){
            case NexusDeviceName:
                title.setText(R.string.rename_device);
                break;
            case RoomName:
                title.setText(R.string.room_detail_change_name);
                break;
            case SceneName:
                title.setText(R.string.scene_setting_change_name);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_rename_dialog_btn_yes:
                final String targetName = rename_editText.getText().toString();
                // Accepts 1 to 20 characters as counted by String.length(): for example "Living
                // Room" (11) passes, while an empty field or a 21-character name falls to the else
                // branch.
                if (!targetName.isEmpty() && targetName.length() <= 20) {
                    Log.v("deviceName", targetName);
                    switch (renameAPIType){
                        case NexusDeviceName:
                            // Device rename succeeds only when the response JSON has resCode
                            // exactly "200". Any other code shows the failure toast, and
                            // unparseable JSON or a missing resCode throws into the catch and
                            // shows the same toast.
                            RetrofitAPI.updateDeviceTitle(targetId, targetName, new RetrofitAPI.RetrofitCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        if (jsonObject.getString("resCode").equals("200"))
                                            dialogInterface.onRename(targetName);
                                        else
                                            Toast.makeText(mContext, R.string.rename_device_fail, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        Toast.makeText(mContext, R.string.rename_device_fail, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFail(String code) {
                                    Toast.makeText(mContext, R.string.rename_device_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case RoomName:
                            // Room rename sends targetId and placeGroupId with the new name and
                            // nulls for the other three fields, and judges the response by
                            // API_Resources.checkSuccess instead of comparing resCode directly.
                            RetrofitAPI.updatePlaceGroupRoom(targetId, placeGroupId, targetName, null, null, null, new RetrofitAPI.RetrofitCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        if (API_Resources.checkSuccess(jsonObject))
                                            dialogInterface.onRename(targetName);
                                        else
                                            Toast.makeText(mContext, R.string.rename_device_fail, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        Toast.makeText(mContext, R.string.rename_device_fail, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFail(String code) {
                                    Toast.makeText(mContext, R.string.rename_device_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case SceneName:
                            // Scene rename passes null as its third argument and uses the same
                            // resCode "200" test as the device case.
                            RetrofitAPI.updateScene(targetId, targetName, null, new RetrofitAPI.RetrofitCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        if (jsonObject.getString("resCode").equals("200"))
                                            dialogInterface.onRename(targetName);
                                        else
                                            Toast.makeText(mContext, R.string.rename_device_fail, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        Toast.makeText(mContext, R.string.rename_device_fail, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFail(String code) {
                                    Toast.makeText(mContext, R.string.rename_device_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                    }

                } else {
                    // Invalid input marks the field with an error and breaks out of the outer
                    // switch before dismiss(), so the dialog stays open for another try.
                    rename_editText.setError(mContext.getResources().getText(R.string.device_name_invalid));
                    break;
                }
                // Runs right after the request is started, not when it finishes, so the callbacks
                // above fire after the dialog is gone and rely on mContext for their toasts.
                dismiss();
                break;
            case R.id.custom_rename_dialog_btn_no:
                dismiss();
                break;
            // Any other clicked view just closes the dialog.
            default:
                dismiss();
                break;
        }
    }

    /**
     * Implemented by the caller to receive the accepted name; it is called only after the server
     * reports success, never for cancel or invalid input.
     */
    public interface DialogInterface {
        void onRename(String newName);
    }
}
