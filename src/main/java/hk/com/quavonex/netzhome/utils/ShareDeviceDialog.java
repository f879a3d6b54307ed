/*
 * Collects an e-mail address and shares the devices in deviceList with that user through
 * RetrofitAPI.shareDevice. The constructor stores the device list, the device count and the
 * callback. onCreate uses the count to pick a singular or plural title, and onClick sends the
 * request and closes the dialog without waiting. The response shows a toast through the stored
 * Context and, on success only, calls DialogInterface.onShared.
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

import org.json.JSONObject;

public class ShareDeviceDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Dialog d;
    public DialogInterface dialogInterface;
    public TextView share, cancel, title;
    public EditText shareEmail_editText;
    /**
     * Passed to shareDevice unchanged as the devices to share.
     */
    public String deviceList;
    public Context mContext;
    /**
     * Number of devices being shared; used only to choose the title.
     */
    int count;

    public ShareDeviceDialog(int _count, Context context, String _deviceList, DialogInterface _dialogInterface) {
        super(context);
        deviceList=_deviceList;
        mContext = context;
        dialogInterface = _dialogInterface;
        count = _count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_share_dialog);
        share = (TextView) findViewById(R.id.custom_share_dialog_btn_yes);
        cancel = (TextView) findViewById(R.id.custom_share_dialog_btn_no);
        title = (TextView) findViewById(R.id.txt_dia);
        // A count of 2 or more gets the plural title; 1, 0 or a negative count all get the
        // singular one.
        if(count>1){
            title.setText(R.string.deviceList_share_title_2);
        }else{
            title.setText(R.string.deviceList_share_title);
        }
        share.setOnClickListener(this);
        cancel.setOnClickListener(this);
        shareEmail_editText = (EditText) findViewById(R.id.custom_share_dialog_editText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_share_dialog_btn_yes:
                if(!shareEmail_editText.getText().toString().isEmpty()){
                final String shareEmail = shareEmail_editText.getText().toString().toLowerCase();
                Log.v("shareToEmail", shareEmail);
                RetrofitAPI.shareDevice(deviceList, shareEmail, new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            int outcome;
                            JSONObject jsonObject = new JSONObject(result);
                            String statusCode = jsonObject.getString("resCode");
                            // Maps resCode to outcome: "200" becomes 0, "500" becomes 1, and anything
                            // else becomes -1.
                            switch (statusCode){
                                case "200":
                                    outcome = 0;
                                    break;
                                case "500":
                                    outcome = 1;
                                    break;
                                default: outcome=-1;
                            }
                            // Outcome 0 shows the success message with the e-mail inserted and
                            // notifies the caller, 1 shows nothing, and -1 shows the
                            // change_password_user_not_found message.
                            switch (outcome){
                                case 0:
                                    Toast.makeText(mContext, String.format(mContext.getResources().getString(R.string.deviceList_share_success), shareEmail), Toast.LENGTH_LONG).show();
                                    dialogInterface.onShared();
                                    break;
                                case 1:
                                    break;
                                default:
                                    Toast.makeText(mContext, R.string.change_password_user_not_found, Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {
                            // A malformed response or a missing resCode is only printed; the user
                            // sees no message and the caller is not notified.
                            e.printStackTrace();


                        }
                    }

                    // The codes other than "200" arrive here (a transport failure as "500", which
                    // shows nothing, as above); the dialog has already closed.
                    @Override
                    public void onFail(String code) {
                        if (!code.equals("500")) Toast.makeText(mContext, R.string.change_password_user_not_found, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            }
                // Empty e-mail: keep the dialog open
                return;
            case R.id.custom_share_dialog_btn_no:
                break;
            default:
                break;
        }
        // Reached by the share case after the request starts and by cancel or any other view; the
        // empty-e-mail path returns before it.
        dismiss();
    }

    /**
     * onShared is called only after resCode "200", never on cancel or failure.
     */
    public interface DialogInterface {
        void onShared();
    }

}
