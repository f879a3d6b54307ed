/*
 * Lets a user ask for a password-reset email. onCreate wires the back arrow, the reset button and
 * a trouble link that opens ResendEmailActivity. When the launching intent's "Activity" extra
 * equals "Menu", ignoring case, it relabels the button and heading for change-password use. The
 * reset listener checks the typed address locally, then calls RetrofitAPI.resetUserPassword with
 * the address and a language code. Its callbacks turn the server's code into a toast, and on "200"
 * they close the screen through the back button's listener.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.LocalizeHelper;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.StringUtils;
import hk.com.quavonex.netzhome.utils.ValidateUtils;

import org.json.JSONObject;

public class ResetPasswordActivity extends LocalizationActivity {
    private EditText tfEmail;
    private ImageView backBtn;
    private TextView textView;
    private TextView troubleText;
    private Button resetBtn;
    /**
     * Also triggered in code through backBtn.performClick() after a successful reset, so closing
     * the screen always goes through this one finish() call.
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
        setContentView(R.layout.activity_reset_password);
        tfEmail = (EditText) findViewById(R.id.tfResetEmail);

        backBtn = (ImageView) findViewById(R.id.resetBackBtn);
        resetBtn = (Button) findViewById(R.id.forgot_password_resetBtn);
        textView = (TextView) findViewById(R.id.forgot_password_text);
        troubleText = (TextView) findViewById(R.id.reset_password_troubleText);
        troubleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResetPasswordActivity.this, ResendEmailActivity.class);
                startActivity(intent);
            }
        });
        resetBtn.setOnClickListener(reset);
        backBtn.setOnClickListener(back);
        try {
            // getStringExtra returns null when the extra is absent, so equalsIgnoreCase then
            // throws a NullPointerException. The empty catch swallows it and the layout's default
            // texts stay.
            String activity = getIntent().getStringExtra("Activity");
            if (activity.equalsIgnoreCase("Menu")) {
                resetBtn.setText(R.string.changePassword);
                textView.setText(R.string.changePassword);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so this listener
     * already exists when onCreate passes it to setOnClickListener, even though it is declared
     * further down.
     */
    private View.OnClickListener reset = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard so the toasts below are not covered by it.
            imm.hideSoftInputFromWindow(tfEmail.getWindowToken(), 0);

            String SP_username = tfEmail.getText().toString();
            // An empty or badly formed address shows login_email_error, and no request is sent.
            if (!StringUtils.isEmpty(SP_username) && ValidateUtils.isEmailValid(SP_username)) {
                Log.v("SP_username", SP_username);
                // The current UI language is mapped through LocalizeHelper.getDefaultLanguage and
                // sent with the address.
                RetrofitAPI.resetUserPassword(SP_username, LocalizeHelper.getDefaultLanguage(getCurrentLanguage()), new RetrofitAPI.RetrofitCallback<String>() {

                    @Override
                    public void onSuccess(String data) {
                        try {
                            //Extract data
                            JSONObject jsonRootObject = new JSONObject(data);
                            // getString throws a JSONException if the body is not JSON or lacks
                            // "resCode". The catch below then only prints the trace, and no toast
                            // appears.
                            String resCode = jsonRootObject.getString("resCode");
                            switch(resCode) {
                                case "200":
                                    // Only when Common.AppID is "200" is the message formatted with
                                    // the entered address; resetPassword_body names no address, so
                                    // both branches read the same.
                                    if (Common.AppID.equals("200")) {
                                        Toast.makeText(getApplicationContext(), String.format(getApplicationContext().getResources().getString(R.string.resetPassword_body), tfEmail.getText().toString()), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.resetPassword_body, Toast.LENGTH_LONG).show();
                                    }
                                    // Runs the back listener, which calls finish(). Only the "200"
                                    // case closes the screen; every other code leaves it open for
                                    // another try.
                                    backBtn.performClick();
                                    break;
                                case "429": // Duplicate reset request
                                    Toast.makeText(getApplicationContext(), R.string.reset_password_duplicate, Toast.LENGTH_LONG).show();
                                    break;
                                case "403": // User not found
                                    Toast.makeText(getApplicationContext(), R.string.change_password_user_not_found, Toast.LENGTH_LONG).show();
                                    break;
                                case "500": // Server error
                                    Toast.makeText(getApplicationContext(), R.string.login_fail_internal_server, Toast.LENGTH_LONG).show();
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String data) {
                        // Prefixing "" keeps the log call working when data is null.
                        Log.v("Response", "" + data);
                        try {
                            // Here data is matched directly as a code string rather than parsed as
                            // JSON. A null data makes the String switch throw a
                            // NullPointerException, which the catch absorbs, and any code not
                            // listed shows nothing.
                            switch (data) {
                                case "429":
                                    Toast.makeText(getApplicationContext(), R.string.reset_password_duplicate, Toast.LENGTH_LONG).show();
                                    break;
                                case "403":
                                    Toast.makeText(getApplicationContext(), R.string.change_password_user_not_found, Toast.LENGTH_LONG).show();
                                    break;
                                case "500":
                                    Toast.makeText(getApplicationContext(), R.string.login_fail_internal_server, Toast.LENGTH_LONG).show();
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), R.string.login_email_error, Toast.LENGTH_SHORT).show();
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume rather than onCreate, so the accent background is reapplied every time
        // the screen returns to the foreground.
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.accent));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
