/*
 * A logout confirmation that reuses the delete dialog layout and, when yes is tapped, sends the
 * user id and token stored in SPUtils to the logout call. Only a response whose resCode is "200"
 * cancels all of the app's notifications, closes the dialog and calls DialogInterface.onLogout.
 * Any other result shows an error toast and leaves the dialog open, so the user can try again or
 * cancel.
 */
package hk.com.quavonex.netzhome.utils;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

public class LogoutDialog extends Dialog implements
        View.OnClickListener {

    public Dialog d;
    public TextView yes, no, title;
    public Context mContext;
    public DialogInterface dialogInterface;

    public LogoutDialog(Context context, DialogInterface _dialogInterface) {
        super(context);
        mContext = context;
        dialogInterface = _dialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_delete_dialog);

        yes = findViewById(R.id.custom_delete_dialog_btn_yes);
        no = findViewById(R.id.custom_delete_dialog_btn_no);
        title = findViewById(R.id.custom_delete_dialog_title);

        // Sets the text by resource id; the null check covers a layout without a title view.
        if (title != null) title.setText(R.string.profile_Logout_title);

        if (yes != null) {
            yes.setOnClickListener(this);
            // When Common.AppID is "200", the yes button shows the Logout string; otherwise it
            // keeps the layout's own text. Common.AppID must be non-null here.
            if (Common.AppID.equals("200")){
                yes.setText(mContext.getString(R.string.Logout));
            }
        }
        if (no != null) {
            no.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_delete_dialog_btn_yes:
                // The stored USERID and TOKEN are read at tap time rather than when the dialog is
                // built, so they are the current values.
                RetrofitAPI.logout(SPUtils.getString(mContext, "USERID"),
                        SPUtils.getString(mContext, "TOKEN"),
                        new RetrofitAPI.RetrofitCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getString("resCode").equals("200")) {
                                        // Uses the application context to clear every notification
                                        // this app has posted before handing control on.
                                        NotificationManager notificationManager = (NotificationManager)
                                                mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                                        if (notificationManager != null) {
                                            notificationManager.cancelAll();
                                        }

                                        // The dialog is dismissed before onLogout runs, so the
                                        // listener starts with the dialog already closed.
                                        dismiss();
                                        dialogInterface.onLogout();
                                    } else {
                                        // Any resCode other than "200" keeps the dialog open with
                                        // a long toast.
                                        Toast.makeText(mContext, R.string.logout_error_msg, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(mContext, R.string.logout_error_msg, Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String code) {
                                // A failed call shows the same toast as a bad resCode and also
                                // leaves the dialog open.
                                Toast.makeText(mContext, R.string.logout_error_msg, Toast.LENGTH_LONG).show();
                            }
                        });

                break;
            case R.id.custom_delete_dialog_btn_no:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Called after a successful logout.
     */
    public interface DialogInterface {
        /**
         * Called at most once per successful response, after notifications are cleared and the
         * dialog is dismissed.
         */
        void onLogout();

    }

}
