/*
 * Shows one dialog that, depending on its DialogMode, renames a camera, changes its remark, shares
 * it with or removes a sub-account, formats its SD card, or deletes it. onCreate adapts the shared
 * rename layout to the mode. The OK click shows a progress dialog, then calls the server through
 * RetrofitAPI, the camera through ITHKDeviceManager, or both, with the camera call made only after
 * the server answers resCode "200". Results go back to the caller through
 * DialogInterface.onFinish, and the overridden dismiss closes the progress dialog together with
 * this one. Callers set deviceName, and for some modes deleteUserId or deviceId, before the dialog
 * is shown or clicked.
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

import com.solrinor.camera.control.ITHKDeviceManager;
import com.solrinor.camera.control.ITHKStatusListener;
import com.solrinor.camera.control.ITHKUserAccountManager;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

public class ChangeCameraDetailsDialog extends Dialog
        implements
        View.OnClickListener {

    /**
     * Each constant selects both how onCreate arranges the layout and which branch of onClick runs
     * when OK is pressed.
     */
    public enum DialogMode {
        changeDeviceName,
        changeDeviceRemarks,
        addDeviceSubAccount,
        deleteSubAccount,
        formatSDCard,
        deleteCamera
    }

    /**
     * Callback to the owner; onFinish receives the trimmed text from the input field, except in
     * deleteCamera mode where it receives deviceId.
     */
    public interface DialogInterface {
        void onFinish(String value);
    }

    /**
     * Used for building toasts, reading string resources and creating each ITHKDeviceManager and
     * progress dialog.
     */
    public Context mContext;
    public Dialog d;
    public TextView ok, cancel, title;
    public EditText rename_editText;
    /**
     * sid identifies the camera for the ITHK calls and for the DeviceManager id lookups;
     * deviceName has no setter, so callers assign it directly before show() for onCreate to
     * prefill the field.
     */
    public String deviceName, sid;
    public DialogInterface dialogInterface;
    public DialogMode dialogMode;
    public TextView text;
    /**
     * Created anew by every OK click and closed by the overridden dismiss; it stays null until the
     * first OK click.
     */
    MyProgressDialog progressDialog;

    /**
     * Replaced on each OK click and again inside several branches; the listener registered on it
     * must belong to the same instance that issues the request.
     */
    ITHKDeviceManager ithkDeviceManager;
    ITHKUserAccountManager ithkUserAccountManager;
    /**
     * Only read by deleteSubAccount mode, for both the server and the camera removal, so it must
     * be set before OK is pressed.
     */
    String deleteUserId;
    /**
     * Used by deleteCamera mode as the server-side id and as the value passed to onFinish on
     * success.
     */
    String deviceId;

    /**
     * Touching outside does not close the progress dialog, but the back key can, because it stays
     * cancelable.
     */
    private void showProgressDialog() {
        // Show a ProgressDialog to process the ongoing data request
        progressDialog = new MyProgressDialog(mContext);
        progressDialog.show();
        progressDialog.setProgressBarVisibility(View.VISIBLE);
        progressDialog.changeDialogTitle("");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
    }

    /**
     * The constructor only stores its arguments; views are looked up later in onCreate, so they
     * are null until the dialog is first shown.
     */
    public ChangeCameraDetailsDialog(
            Context _context,
            String _sid,
            DialogMode _dialogMode,
            DialogInterface _dialogInterface) {
        super(_context);

        this.mContext = _context;
        this.dialogInterface = _dialogInterface;
        this.dialogMode = _dialogMode;
        this.sid = _sid;
    }

    public void setDeleteUserId(String _userId) {
        deleteUserId = _userId;
    }

    public void setDeviceId(String _deviceId) {
        deviceId = _deviceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_rename_dialog);

        ok = (TextView) findViewById(R.id.custom_rename_dialog_btn_yes);
        cancel = (TextView) findViewById(R.id.custom_rename_dialog_btn_no);
        rename_editText = (EditText) findViewById(R.id.custom_rename_dialog_editText);
        title = (TextView) findViewById(R.id.txt_dia);
        text = (TextView) findViewById(R.id.custom_rename_dialog_txt);

        // Modes that need no typed input hide the EditText; onClick still reads its text, which
        // then holds only the prefilled deviceName or nothing.
        switch (dialogMode) {
            case changeDeviceName:
                title.setText(R.string.rename_device);
                break;
            case changeDeviceRemarks:
                title.setText(R.string.camera_details_change_remark);
                break;
            case addDeviceSubAccount:
                title.setText(R.string.camera_sub_account_add_account_title);
                break;
            case deleteSubAccount:
                title.setText(R.string.camera_sub_account_delete_account_title);
                // Deleting a sub-account takes the user id from setDeleteUserId, not from typing.
                rename_editText.setVisibility(View.GONE);
                break;
            case formatSDCard:
                text.setVisibility(View.VISIBLE);
                ok.setText(R.string.format);
                title.setText(R.string.format_sd_card);
                text.setText(R.string.format_sd_card_hint);
                rename_editText.setVisibility(View.GONE);
                break;
            case deleteCamera:
                text.setVisibility(View.VISIBLE);
                // The title resource is a format string; a single space fills its placeholder
                // because no camera name is shown here.
                title.setText(String.format(mContext.getResources().getString(R.string.delete_dialog_title), " "));
                rename_editText.setVisibility(View.GONE);
                break;
            default:
                title.setText(R.string.rename_device);
                break;
        }

        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // Runs in every mode, so even hidden fields hold deviceName and that text reaches onFinish
        // in modes that call it with inputText.
        rename_editText.setText(deviceName);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_rename_dialog_btn_yes: {
                // The progress dialog appears before any validation, so each early-exit path below
                // must close it again.
                showProgressDialog();

                // Created for every mode; deleteSubAccount does not create its own and relies on
                // this instance.
                ithkDeviceManager = new ITHKDeviceManager(mContext);
                // Trimmed once and captured as final so every asynchronous callback below reports
                // the same value.
                final String inputText = rename_editText.getText().toString().trim();

                switch (dialogMode) {
                    case changeDeviceName:
                        // Accepts 1 to 20 characters after trimming: "  Kitchen  " becomes
                        // "Kitchen", length 7, and is sent; a blank field or a 21-character name
                        // falls to the else branch.
                        if (!inputText.isEmpty() && inputText.length() <= 20) {
                            Log.v("USERID", SPUtils.getString(mContext, "USERID"));
                            // The server is addressed by the device id that DeviceManager maps
                            // from the camera sid, not by the sid itself.
                            Log.v("DeviceId", DeviceManager.getSharedManager().getDeviceIdByCameraSid(sid));
                            RetrofitAPI.updateDeviceTitle(DeviceManager.getSharedManager().getDeviceIdByCameraSid(sid), inputText, new RetrofitAPI.RetrofitCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        Log.v("changeName", object.toString());

                                        // resCode is read as a string, so a JSON parse failure or
                                        // missing key lands in the catch and leaves both dialogs
                                        // open.
                                        switch (object.getString("resCode")) {
                                            case "200":
                                                // The owner is told the new name before the dialog
                                                // closes, so it can update its own display first.
                                                dialogInterface.onFinish(inputText);
                                                dismiss();
                                                break;
                                            case "422":
                                                dismiss();
                                                Toast.makeText(mContext, R.string.camera_sub_account_timeout, Toast.LENGTH_LONG).show();
                                                break;
                                            case "403":
                                                dismiss();
                                                Toast.makeText(mContext, R.string.camera_device_not_found, Toast.LENGTH_LONG).show();
                                                break;
                                            case "500":
                                                dismiss();
                                                Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_LONG).show();
                                                break;
                                            default:
                                                // Any unlisted resCode shows the generic failure
                                                // message before closing.
                                                Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_LONG).show();
                                                dismiss();
                                                break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(String code) {
                                    // The codes other than "200" arrive here: the same messages as above.
                                    dismiss();
                                    Toast.makeText(mContext, code.equals("422") ? R.string.camera_sub_account_timeout : code.equals("403") ? R.string.camera_device_not_found
                                            : code.equals("500") ? R.string.camera_server_error : R.string.setFail, Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            // Only the progress dialog closes here, keeping this dialog open so
                            // the user can correct the name.
                            rename_editText.setError(mContext.getResources().getText(R.string.device_name_invalid));
                            progressDialog.dismiss();
                        }
                        break;
                    case changeDeviceRemarks: {
                        // A fresh manager replaces the one made on click; the remark listener is
                        // attached to this instance.
                        ithkDeviceManager = new ITHKDeviceManager(mContext);
                        ithkDeviceManager.changeDeviceRemarkForSid(sid, inputText);

                        ithkDeviceManager.setChangeDevRemarkListener(new ITHKStatusListener() {
                            @Override
                            public void ithkStatus(int status) {
                                // Status 0 reports the new remark to the owner; every other status
                                // shows the generic failure message and closes.
                                switch (status) {
                                    case 0:
                                        dialogInterface.onFinish(inputText);
                                        dismiss();
                                        break;
                                    default:
                                        Toast.makeText(mContext, R.string.setFail, Toast.LENGTH_SHORT).show();
                                        dismiss();
                                        break;
                                }
                            }
                        });
                        break;
                    }
                    case addDeviceSubAccount: {
                        // An empty address keeps the dialog open with no message, only hiding the
                        // progress dialog.
                        if (inputText.isEmpty()) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            return;
                        }

                        // Without a user-device id for this sid the share cannot be addressed, so
                        // the device list is refreshed and the dialog closes with no message.
                        if (DeviceManager.getSharedManager().getUserDeviceIdByCameraSid(sid) == null) {
                            DeviceManager.getSharedManager().updateDeviceList();
                            dismiss();
                            return;
                        }

                        // The target is lowercased here and again for the camera call, so both
                        // sides see the same account name regardless of typed case.
                        RetrofitAPI.shareCameraWithTarget(inputText.toLowerCase(),
                                DeviceManager.getSharedManager().getUserDeviceIdByCameraSid(sid),
                                new RetrofitAPI.RetrofitCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            JSONObject object = new JSONObject(result);
                                            Log.v("shareSubAccount", object.toString());
                                            switch (object.getString("resCode")) {
                                                case "200":
                                                    // The camera is told about the sub-account only
                                                    // after the server accepted the share, using a new
                                                    // manager whose listener handles the result.
                                                    ithkDeviceManager = new ITHKDeviceManager(mContext);
                                                    ithkDeviceManager.addSubAccountForSid(inputText.toLowerCase(), sid);

                                                    ithkDeviceManager.setAddSubAccountListListener(new ITHKStatusListener() {
                                                        @Override
                                                        public void ithkStatus(int status) {
                                                            // Statuses 0 and 8 finish quietly, -1, 9 and 6
                                                            // finish with a timeout, duplicate-user or
                                                            // user-not-found message, and any other status
                                                            // closes without calling onFinish, so onFinish here
                                                            // does not by itself mean success.
                                                            switch (status) {
                                                                case 0:
                                                                    dialogInterface.onFinish(inputText);
                                                                    dismiss();
                                                                    break;
                                                                case -1:
                                                                    dialogInterface.onFinish(inputText);
                                                                    Toast.makeText(mContext, R.string.camera_timeout, Toast.LENGTH_SHORT).show();
                                                                    dismiss();
                                                                    break;
                                                                case 9:
                                                                    dialogInterface.onFinish(inputText);
                                                                    Toast.makeText(mContext, R.string.camera_sub_account_user_duplicate, Toast.LENGTH_SHORT).show();
                                                                    dismiss();
                                                                    break;
                                                                case 6:
                                                                    dialogInterface.onFinish(inputText);
                                                                    Toast.makeText(mContext, R.string.camera_sub_account_user_not_found, Toast.LENGTH_SHORT).show();
                                                                    dismiss();
                                                                    break;
                                                                case 8:
                                                                    dialogInterface.onFinish(inputText);
                                                                    dismiss();
                                                                    break;
                                                                default:
                                                                    dismiss();
                                                                    break;
                                                            }
                                                        }
                                                    });
                                                    break;
                                                // Server errors 403 and 500 still call onFinish,
                                                // then show the matching message and close.
                                                case "403":
                                                    dialogInterface.onFinish(inputText);
                                                    Toast.makeText(mContext, R.string.change_password_user_not_found, Toast.LENGTH_SHORT).show();
                                                    dismiss();
                                                    break;
                                                case "500":
                                                    dialogInterface.onFinish(inputText);
                                                    Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_SHORT).show();
                                                    dismiss();
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFail(String code) {
                                        // Any failure code calls onFinish, then shows the
                                        // user-not-found message for "403" and the server-error
                                        // message for every other code.
                                        dialogInterface.onFinish(inputText);
                                        Toast.makeText(mContext, code.equals("403") ? R.string.change_password_user_not_found : R.string.camera_server_error, Toast.LENGTH_SHORT).show();
                                        dismiss();
                                    }
                                });
                    }
                    break;
                    case deleteSubAccount: {
                        // Unlike the add branch, a missing user-device id here shows a
                        // server-error message before refreshing the device list and closing.
                        if (DeviceManager.getSharedManager().getUserDeviceIdByCameraSid(sid) == null) {
                            Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_LONG).show();
                            DeviceManager.getSharedManager().updateDeviceList();
                            dismiss();
                            return;
                        }

                        // The server removal uses deleteUserId and the user-device id; the camera
                        // removal below runs only after the server returns "200".
                        RetrofitAPI.deleteCameraWithTarget(
                                deleteUserId,
                                DeviceManager.getSharedManager().getUserDeviceIdByCameraSid(sid),
                                new RetrofitAPI.RetrofitCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            JSONObject object = new JSONObject(result);
                                            Log.v("deleteSubAccount", object.toString());
                                            switch (object.getString("resCode")) {
                                                case "200":
                                                    // This reuses the manager created when OK was
                                                    // clicked, because this mode does not create its
                                                    // own. deleteUserId must have been set through
                                                    // setDeleteUserId beforehand; the server call above
                                                    // names the same user.
                                                    ithkDeviceManager.deleteSubAccountForSid(deleteUserId, sid);

                                                    ithkDeviceManager.setdeleteSubAccountListListener(new ITHKStatusListener() {
                                                        @Override
                                                        public void ithkStatus(int status) {
                                                            // Status 0 calls onFinish with the field text, 1 and
                                                            // 2 close silently, and -1 shows the timeout
                                                            // message; other statuses leave both dialogs open.
                                                            switch (status) {
                                                                case 0:
                                                                    dialogInterface.onFinish(inputText);
                                                                    dismiss();
                                                                    break;
                                                                case 1:
                                                                    dismiss();
                                                                    break;
                                                                case 2:
                                                                    dismiss();
                                                                    break;
                                                                case -1:
                                                                    Toast.makeText(mContext, R.string.camera_timeout, Toast.LENGTH_SHORT).show();
                                                                    dismiss();
                                                                    break;
                                                            }
                                                        }
                                                    });
                                                    break;
                                                case "403":
                                                    // Both 403 and 500 show the same server-error
                                                    // message in this mode.
                                                    Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_SHORT).show();
                                                    dismiss();
                                                    break;
                                                case "500":
                                                    Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_SHORT).show();
                                                    dismiss();
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFail(String code) {
                                        // Every failure code gets the same server-error message,
                                        // and onFinish is not called.
                                        Toast.makeText(mContext, R.string.camera_server_error, Toast.LENGTH_SHORT).show();
                                        dismiss();
                                    }
                                });
                    }
                    break;
                    // Formatting is a camera-only operation; no server call is made.
                    case formatSDCard: {
                        ithkDeviceManager = new ITHKDeviceManager(mContext);

                        // The listener is attached before setSdCardFormat is called, so it is in
                        // place when the request starts.
                        ithkDeviceManager.setSetSdCardFormatListener(new ITHKStatusListener() {
                            @Override
                            public void ithkStatus(int status) {
                                switch (status) {
                                    case 0:
                                        // Success calls onFinish with the field text, which in
                                        // this mode is only the prefilled name or empty.
                                        dialogInterface.onFinish(inputText);
                                        Toast.makeText(mContext, R.string.format_sd_card_success, Toast.LENGTH_SHORT).show();
                                        dismiss();
                                        break;
                                    default:
                                        dismiss();
                                        Toast.makeText(mContext, R.string.format_sd_card_fail, Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        });

                        // sid selects which camera's card is formatted.
                        ithkDeviceManager.setSdCardFormat(sid);
                        break;
                    }
                    case deleteCamera: {
                        ithkDeviceManager = new ITHKDeviceManager(mContext);

                        // This listener hides only the progress dialog; the camera-delete dialog
                        // itself stays open in every status, and only status 0 calls onFinish.
                        ithkDeviceManager.setDeleteDeviceListener(new ITHKStatusListener() {
                            @Override
                            public void ithkStatus(int status) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                if (status == 0) {
                                    // The owner gets deviceId rather than the field text so it can
                                    // drop the removed device from its list.
                                    dialogInterface.onFinish(deviceId);
                                } else if (status == 2 || status == 1) {
                                } else if (status == 5) {
                                    Toast.makeText(mContext, R.string.camera_device_not_found, Toast.LENGTH_SHORT).show();
                                } else if (status == -1) {
                                    Toast.makeText(mContext, R.string.camera_timeout, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // A null target with deviceId asks the server to delete the device itself;
                        // the camera is told to delete only after resCode "200".
                        RetrofitAPI.deleteCameraWithTarget(null,
                                deviceId, new RetrofitAPI.RetrofitCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            JSONObject object = new JSONObject(result);

                                            switch (object.getString("resCode")) {
                                                case "200":
                                                    // Reuses the manager whose delete listener was
                                                    // registered above, so the camera's status reaches
                                                    // that listener.
                                                    ithkDeviceManager.deleteDeviceForSid(sid);
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFail(String code) {
                                    }
                                });
                        break;
                    }
                }

                break;
            }
            // Cancel closes through the overridden dismiss, which also closes any progress dialog.
            case R.id.custom_rename_dialog_btn_no: {
                dismiss();
                break;
            }
            // Clicks from any other view also close the dialog.
            default:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The progress dialog is closed first, then the base class closes this dialog.
        super.dismiss();
    }
}
