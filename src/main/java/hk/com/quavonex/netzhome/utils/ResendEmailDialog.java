/*
 * Asks for an e-mail address and requests a new activation e-mail for it through
 * RetrofitAPI.resendActivationEmail. onCreate wires up the two buttons and the field, and onClick
 * starts the request and then closes the dialog whichever button was pressed. The response is
 * reported to the user with a long toast per resCode, shown through the stored Context because the
 * dialog has closed by then.
 */
package hk.com.quavonex.netzhome.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

public class ResendEmailDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Dialog d;
    public DialogInterface dialogInterface;
    public TextView resend, cancel;
    public TextView title;
    public EditText resend_email_edit;
    public Context mContext;

    public ResendEmailDialog(Context context, DialogInterface _dialogInterface) {
        super(context);
        mContext = context;
        dialogInterface = _dialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_resend_dialog);
        resend = (TextView) findViewById(R.id.custom_resend_dialog_btn_yes);
        cancel = (TextView) findViewById(R.id.custom_resend_dialog_btn_no);
        title = (TextView) findViewById(R.id.txt_dia);
        title.setText(R.string.trouble_shoot_resend);
        resend.setOnClickListener(this);
        cancel.setOnClickListener(this);
        resend_email_edit = (EditText) findViewById(R.id.custom_resend_dialog_editText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_resend_dialog_btn_yes:
                // The text is sent as typed; nothing here checks that it is non-empty or looks
                // like an address.
                String email = resend_email_edit.getText().toString();
                RetrofitAPI.resendActivationEmail(email, new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Maps resCode to a message: "200" reports success, "401" an invalid
                            // address, and any other value a general failure.
                            switch (jsonObject.getString("resCode")) {
                                case "200":
                                    Toast.makeText(mContext, R.string.trouble_shoot_resend_success, Toast.LENGTH_LONG).show();
                                    break;
                                case "401":
                                    Toast.makeText(mContext, R.string.trouble_shoot_resend_invalid, Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(mContext, R.string.trouble_shoot_resend_fail_msg, Toast.LENGTH_LONG).show();
                                    break;

                            }
                            // The caller is notified after every parsed response, whatever its
                            // resCode; only a parse error or a missing resCode, caught below,
                            // skips it.
                            dialogInterface.onResend();
                        } catch (Exception e) {
                            Toast.makeText(mContext, R.string.trouble_shoot_resend_fail_msg, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String code) {
                        // The codes other than "200" arrive here (a transport failure as "500"),
                        // with the same messages as above.
                        Toast.makeText(mContext, code.equals("401") ? R.string.trouble_shoot_resend_invalid : R.string.trouble_shoot_resend_fail_msg, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.custom_resend_dialog_btn_no:
                break;
            default:
                break;
        }
        // Shared by all three cases, so resend, cancel and any other view all close the dialog;
        // for resend this happens before the response arrives.
        dismiss();
    }

    /**
     * onResend carries no result, so the caller learns only that a response was parsed, not
     * whether it succeeded.
     */
    public interface DialogInterface {
        void onResend();
    }
}
