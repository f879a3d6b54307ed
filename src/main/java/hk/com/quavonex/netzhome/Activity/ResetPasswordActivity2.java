/*
 * Lets a signed-in user change the password or ask for a reset email. The change button checks
 * three fields locally and calls RetrofitAPI.changeUserPassword only when they pass. A "200"
 * resCode from that call shows a success toast and closes the screen through the back button's
 * listener. The forgot button calls RetrofitAPI.resetUserPassword for the username that SPUtils
 * holds under "USERNAME", then turns the reply code into a toast. mContext, set in onCreate, is
 * the Context that most of the callback toasts use.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.LocalizeHelper;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.SPUtils;

import org.json.JSONObject;

public class ResetPasswordActivity2 extends LocalizationActivity {

    private ImageView btnBack;
    private Button btnForgotPassword;
    private Button btnChangePassword;
    private EditText tfCurrentPassword, tfNewPassword, tfNewPassword2;

    /**
     * Holds the activity itself, because inside the anonymous listeners and callbacks "this" is
     * the inner object rather than a Context.
     */
    Context mContext;

    /**
     * Also run through btnBack.performClick() after a successful change or reset request.
     */
    private View.OnClickListener back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password2);

        mContext = this;

        // **************************** get View objects
        btnBack = (ImageView) findViewById(R.id.btnBack);
        tfCurrentPassword = (EditText) findViewById(R.id.tfCurrentPassword);
        tfNewPassword = (EditText) findViewById(R.id.tfNewPassword);
        tfNewPassword2 = (EditText) findViewById(R.id.tfNewPassword2);
        btnForgotPassword = (Button) findViewById(R.id.btnForgotPassword);
        btnChangePassword = (Button) findViewById(R.id.btnChangePassword);

        // **************************** Event listeners
        btnBack.setOnClickListener(back);
        // Both listener fields are created at construction, before onCreate runs, so they are
        // non-null when registered here.
        btnForgotPassword.setOnClickListener(forgotPassword);
        btnChangePassword.setOnClickListener(resetPassword);
    }

    private View.OnClickListener resetPassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard once for each field's window token before the inputs are
            // read.
            imm.hideSoftInputFromWindow(tfCurrentPassword.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(tfNewPassword.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(tfNewPassword2.getWindowToken(), 0);

            String currentPassword = tfCurrentPassword.getText().toString();
            String newPassword = tfNewPassword.getText().toString();
            String newPassword2 = tfNewPassword2.getText().toString();

            // Check that all passwords are 6 to 20 characters long
            if (currentPassword.length() > 20 || currentPassword.length() < 6 ||
                newPassword.length() > 20 || newPassword.length() < 6 ||
                newPassword2.length() > 20 || newPassword2.length() < 6) {
                // The length check comes first. If "abc" is typed in any of the three fields, this
                // toast shows even when the two new passwords also differ.
                Toast.makeText(getApplicationContext(), R.string.login_password_error, Toast.LENGTH_LONG).show();
            } else {
                // Reached only when all three fields are 6 to 20 characters long. For example,
                // "abc123" and "abc124" both pass the range check but differ, so the mismatch
                // toast shows and no request is sent.
                if (!newPassword.equals(newPassword2)) {
                    Toast.makeText(getApplicationContext(), R.string.change_password_newPw_notMatch_confirmPw, Toast.LENGTH_LONG).show();
                } else {
                    // The new password is sent once, since at this point both new fields hold the
                    // same text.
                    RetrofitAPI.changeUserPassword(currentPassword, newPassword, new RetrofitAPI.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            Log.v("Response", "" + data);
                            try {
                                //Extract data
                                JSONObject jsonRootObject = new JSONObject(data);
                                String resCode = jsonRootObject.getString("resCode");
                                // Only "200" produces feedback. Any other resCode, or a body that
                                // fails to parse (caught below), leaves the screen open without a
                                // toast.
                                switch (resCode) {
                                    case "200":
                                        Toast.makeText(mContext, R.string.change_password_success, Toast.LENGTH_LONG).show();
                                        // Triggers the back listener's finish(), so the screen
                                        // closes only after a confirmed change.
                                        btnBack.performClick();
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String data) {
                            Log.v("Response", "" + data);
                            // Every failure shows the same change_password_fail message, whatever
                            // data holds; data is only logged.
                            Toast.makeText(mContext, R.string.change_password_fail, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    };

    private View.OnClickListener forgotPassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tfCurrentPassword.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(tfNewPassword.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(tfNewPassword2.getWindowToken(), 0);

            // The username comes from stored preferences, not from a field on this screen, and is
            // sent as stored with no local empty or format check.
            String SP_username = SPUtils.getString(mContext, "USERNAME");
            RetrofitAPI.resetUserPassword(SP_username, LocalizeHelper.getDefaultLanguage(getCurrentLanguage()), new RetrofitAPI.RetrofitCallback<String>() {

                @Override
                public void onSuccess(String data) {
                    Log.v("Response", "" + data);
                    try {
                        //Extract data
                        JSONObject jsonRootObject = new JSONObject(data);
                        String resCode = jsonRootObject.getString("resCode");
                        switch (resCode) {
                            case "200":
                                if (Common.AppID.equals("200")) {
                                    // The stored username is read again here to fill in the
                                    // message format.
                                    Toast.makeText(getApplicationContext(), String.format(getApplicationContext().getResources().getString(R.string.resetPassword_body), SPUtils.getString(mContext, "USERNAME")), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(mContext, R.string.resetPassword_body, Toast.LENGTH_LONG).show();
                                }
                                // Closes the screen after the reset request succeeds; the other
                                // codes keep it open.
                                btnBack.performClick();
                                break;
                            case "429": // Duplicate reset request
                                Toast.makeText(mContext, R.string.reset_password_duplicate, Toast.LENGTH_LONG).show();
                                break;
                            case "403": // User not found
                                Toast.makeText(mContext, R.string.change_password_user_not_found, Toast.LENGTH_LONG).show();
                                break;
                            case "500": // Server error
                                Toast.makeText(mContext, R.string.login_fail_internal_server, Toast.LENGTH_LONG).show();
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String data) {
                    Log.v("Response", "" + data);
                    try {
                        // The failure string is matched as a bare code. A null value makes the
                        // String switch throw, the catch swallows it, and no toast appears.
                        switch (data) {
                            case "429":
                                Toast.makeText(mContext, R.string.reset_password_duplicate, Toast.LENGTH_LONG).show();
                                break;
                            case "403":
                                Toast.makeText(mContext, R.string.change_password_user_not_found, Toast.LENGTH_LONG).show();
                                break;
                            case "500":
                                Toast.makeText(mContext, R.string.login_fail_internal_server, Toast.LENGTH_LONG).show();
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so the accent background holds each time the screen comes
        // back to the front.
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.accent));
    }
}
