/*
 * Signs a user in: a device with a stored user id goes straight to MenuActivity; otherwise the
 * login form is shown, with the saved username filled in when remember-me was ticked. A push token
 * is fetched from Google Play services on a background AsyncTask into the token field. login()
 * later sends that token with the trimmed credentials through RetrofitAPI.login. A successful
 * reply's resData is written to SPUtils preferences and Common.Mode before MenuActivity replaces
 * this screen, while other response codes show a toast. The sign-up link opens WebViewActivity for
 * a result, and onActivityResult puts the registered username back into the form.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.LocalizeHelper;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.Untils.AppUnity;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * getCurrentLanguage and setLanguage, used below but not defined here, come from the
 * LocalizationActivity superclass.
 */
public class LoginActivity extends LocalizationActivity {
    /**
     * Request code for the sign-up WebViewActivity; onActivityResult only reacts to this code when
     * it comes back with RESULT_OK.
     */
    public static final int REQUEST_CODE_REG = 99;
    private Context mContext;
    private EditText et_username, et_password;
    private boolean rememberMe = false;
    private boolean keyboardShown = false;
    private boolean FocusAlready = false;
    /**
     * Push token written by getTokenInBackground on a worker thread. It stays null until a fetch
     * succeeds, and login() replaces null with an empty string.
     */
    private String token;

    private AppCompatRadioButton rememberButton;
    /**
     * Progress dialog shown while the login request runs; every branch of the reply handling
     * cancels it.
     */
    private ProgressDialog dialog;
    /**
     * Filled by initSP from preferences. SP_userId decides in onCreate whether the form is shown
     * at all, and SP_username prefills the username field.
     */
    String SP_userId, SP_username, SP_pwd, SP_token;

    boolean isTokenTimeOut = false;
    float density;
    DisplayMetrics displaymetrics;
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field check matters because the views stay null when onCreate went straight to
        // MenuActivity without calling initView.
        if (requestCode == REQUEST_CODE_REG && resultCode == RESULT_OK) {
            if(et_username != null && et_password != null){
                final String username = data.getStringExtra("USERNAME");
                et_username.setText(username);
                // The form ends up holding the newly registered name with an empty password.
                et_password.setText("");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the token again on every resume, without the Play services check that onCreate
        // makes, so returning to this screen retries a fetch that failed before.
        getTokenInBackground();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        density = getResources().getDisplayMetrics().density;

        mContext = this;

        // Preferences must be read before the signed-in check below, which depends on SP_userId.
        initSP();
        Log.v("locale", getCurrentLanguage().toString());


        // Any stored user id other than empty or the literal "USERID" counts as a signed-in
        // session, so the form is skipped and this activity finishes.
        if (!SP_userId.equals("") && !SP_userId.equals("USERID")) {
            Intent intent = new Intent(mContext, MenuActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Check play service
            if (checkPlayServices()) {
                // Get token in background
                getTokenInBackground();
            }
            // On first open the app language follows the system locale. API 24 (N) and later read
            // the first entry of the locale list, older versions the single locale field. The flag
            // is then cleared so this runs only once.
            if (SPUtils.getBoolean(mContext, "FIRSTOPEN")) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    setLanguage(Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage());
                    Log.v("locale", Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage());
                }
                else{
                    setLanguage(Resources.getSystem().getConfiguration().locale.getLanguage());
                    Log.v("locale",  Resources.getSystem().getConfiguration().locale.getLanguage());
                }
                SPUtils.putBoolean(mContext, "FIRSTOPEN", false);
            }
            // Views and listeners are set up only in the not-signed-in branch.
            initView();
        }
    }

    void initSP() {
        SP_userId = SPUtils.getString(mContext, "USERID");
        SP_username = SPUtils.getString(mContext, "USERNAME");
        SP_pwd = SPUtils.getString(mContext, "PASSWORD");
        SP_token = SPUtils.getString(mContext, "TOKEN");
    }

    private void initView() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);

        et_username.setNextFocusDownId(R.id.et_password);
        et_password.setNextFocusDownId(R.id.et_password);
        Button btn_login = (Button) findViewById(R.id.btn_login);
        TextView signUp = (TextView) findViewById(R.id.textview_signUp);
        TextView restPw = (TextView) findViewById(R.id.forget_pass);
        TextView resend_email = (TextView) findViewById(R.id.login_resend_email);

        displaymetrics  = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int displayWidthInPixel = displaymetrics.widthPixels;
        int  displayHeightInPixel = displaymetrics.heightPixels;

        // The login button is 7% of the screen height, truncated to an int: a 1920-pixel-high
        // display gives 134 pixels.
        btn_login.getLayoutParams().height = (int)((displayHeightInPixel * 0.07f));
        // Single-state list: the tint colour applies while the radio button is enabled.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_enabled}
                },
                new int[]{getResources().getColor(R.color.radioBtn_tint)}
        );
        rememberButton = (AppCompatRadioButton) findViewById(R.id.radioButton_remember);
        if (rememberButton != null) {
            rememberButton.setSupportButtonTintList(colorStateList);
            rememberButton.setChecked(SPUtils.getBoolean(mContext, "RememberMe"));
            rememberMe = rememberButton.isChecked();
            // A radio button does not uncheck itself on a second tap, so the handler flips
            // rememberMe and sets the checked state by hand. The state is only persisted when a
            // login succeeds.
            rememberButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    rememberMe = !rememberMe;
                    rememberButton.setChecked(rememberMe);
                }
            });
        }

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        if (restPw != null) {
            restPw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    resetPass();
                }
            });
        }
        if (signUp != null) {
            signUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the registration page address from the cloud.url system property (or
                    // its default), Common.AppID and the current language mapped by
                    // LocalizeHelper. It is started for a result so that onActivityResult can
                    // prefill the new username.
                    String url = String.format("%ssite/register?appId=%s&lang=%s", System.getProperty("cloud.url", "https://app.service.example/"), Common.AppID,  LocalizeHelper.getDefaultLanguage(getCurrentLanguage() ));
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("isSignUp", true);
                    startActivityForResult(intent, REQUEST_CODE_REG);
                }
            });
        }
        if (resend_email != null) {
            resend_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(LoginActivity.this, ResendEmailActivity.class);
                    startActivity(intent);
                }
            });
        }
        // Only the username is restored; the password field stays empty.
        if (rememberButton.isChecked()) {
            et_username.setText(SP_username);
        }
    }

    public void resetPass() {
        Intent intent = new Intent(mContext, ResetPasswordActivity.class);
        startActivity(intent);
    }

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns true only when Google Play services reports SUCCESS. A user-recoverable error also
     * shows the library's resolution dialog with request code 9000, and any exception yields
     * false.
     */
    private boolean checkPlayServices() {
        boolean result = false;
        try {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (resultCode != ConnectionResult.SUCCESS) {
                Log.i("token", "Get token error.");
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    Log.i("token", "This device is NOT supported.");
                    GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
            }
            result = (resultCode == ConnectionResult.SUCCESS);

        } catch (Exception ex) {
            Log.i("token", "Check play service failed.");
        }
        return result;

    }

    /**
     * Calls InstanceID.getToken for Common.SENDER_ID off the main thread and stores the result in
     * the token field. An IOException is only printed, which leaves token at its previous value.
     * Nothing waits for this task, so login() may run before it finishes.
     */
    private void getTokenInBackground() {
        Log.i("token", "getTokenInBackground");
        AsyncTask<Object, Object, Object> tokenTask = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                Log.i("token", "getTokenInBackground AsyncTask");
                InstanceID instanceID = InstanceID.getInstance(mContext);
                try {
                    token = instanceID.getToken(Common.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                    Log.i("token", "Token received");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        tokenTask.execute(new Object());
    }

    private void login() {
        // With no token yet, an alert tells the user, and token becomes an empty string so the
        // request below still goes out.
        if (token == null) {
            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                    .setTitle(getResources().getString(R.string.login_msg_noToken))
                    .setCancelable(false)
                    .setNegativeButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
            token = "";
        }

        Log.i("token", token.isEmpty() ? "No token" : "Token present");

        // The keyboard is hidden before any toast or progress dialog appears.
        AppUnity.hideKeyboard(mContext, getCurrentFocus());

        if (et_username.getText() != null && et_password.getText() != null) {
            final String username = et_username.getText().toString().trim();
            final String password = et_password.getText().toString().trim();
            // Both fields are trimmed first, so input made only of spaces counts as empty. The
            // username is checked before the password, so at most one toast is shown.
            if (username.isEmpty()) {
                Toast.makeText(mContext, getResources().getString(R.string.login_email_error), Toast.LENGTH_SHORT).show();
            } else if (password.isEmpty()) {
                Toast.makeText(mContext, getResources().getString(R.string.login_password_error), Toast.LENGTH_SHORT).show();
            } else {

                // Indeterminate, non-cancelable dialog with a transparent window and a custom
                // layout; it blocks input until a reply branch cancels it.
                dialog = ProgressDialog.show(this, null, null, true);
                dialog.setCancelable(false);
                dialog.setMessage(null);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressdialog_trans);

                RetrofitAPI.login(username, password, token, new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // resCode is mapped to a status: "200" to 0, "401" to 1, "403" to 2, "500"
                        // to 3, and anything else to -1. For example, "403" gives 2 and the
                        // login_fail toast.
                        int status = 0;
                        try {
                            // A body that is not JSON, or one that lacks resCode, throws into the
                            // catch below, which only cancels the dialog.
                            JSONObject jsonObject = new JSONObject(result);
                            String resCode = jsonObject.getString("resCode");
                            switch (resCode) {
                                case "200":
                                    status = 0;
                                    break;
                                case "401":
                                    status = 1;
                                    break;
                                case "403":
                                    status = 2;
                                    break;
                                case "500":
                                    status = 3;
                                    break;
                                default:
                                    status = -1;
                                    break;
                            }
                            switch (status) {
                                case 0:
                                    // An empty resData leaves the user on this screen with only
                                    // the dialog closed. A missing key inside resData throws into
                                    // the catch before anything is saved.
                                    if (jsonObject.getString("resData") != null && !jsonObject.getString("resData").isEmpty()) {

                                        Map<String, Object> spMap = new HashMap<String, Object>();
                                        spMap.put("USERNAME", username);
                                        // The password is not kept on the device; null drops one an earlier login stored.
                                        spMap.put("PASSWORD", null);
                                        spMap.put("USERID", jsonObject.getJSONObject("resData").getString("userId"));
                                        spMap.put("PW_SESSION", jsonObject.getJSONObject("resData").getString("pw_session"));
                                        Log.v("pw_session", "Session received");
                                        spMap.put("TOKEN", token);
                                        // Three zeros are appended to the server's appinterval
                                        // text, so "30" is stored as "30000", a thousand times the
                                        // value.
                                        spMap.put("APPINTERVAL", jsonObject.getJSONObject("resData").getString("appinterval") + "000");
                                        spMap.put("FIRSTOPEN", false);
                                        // The remember-me state is saved only here, on a
                                        // successful login.
                                        spMap.put("RememberMe", rememberButton.isChecked());
                                        spMap.put("NICKNAME", jsonObject.getJSONObject("resData").getString("nickname"));

                                        // All values go out in one saveSpInfo call after every
                                        // field has been read, and Common.Mode is set before
                                        // MenuActivity starts.
                                        SPUtils.saveSpInfo(mContext, spMap);
                                        Common.Mode = jsonObject.getJSONObject("resData").getString("mode");
                                        redirectToMenu();
                                    }
                                    dialog.cancel();
                                    break;
                                case 1:
                                    Toast.makeText(mContext, getResources().getString(R.string.login_account_not_activated), Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                    break;
                                case 2:
                                    Toast.makeText(mContext, getResources().getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                    break;
                                case 3:
                                    Toast.makeText(mContext, getResources().getString(R.string.login_fail_internal_server), Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                    break;
                                default:
                                    Toast.makeText(mContext, getResources().getString(R.string.login_fail_internal_server), Toast.LENGTH_SHORT).show();
                                    dialog.cancel();
                                    break;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.cancel();
                        }
                    }

                    @Override
                    public void onFail(String code) {
                        // The codes other than "200" arrive here: the same messages as above.
                        Toast.makeText(mContext, getResources().getString(code.equals("401") ? R.string.login_account_not_activated
                                : code.equals("403") ? R.string.login_fail : R.string.login_fail_internal_server), Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });
            }


        }
    }


    /**
     * finish() removes the login screen after MenuActivity starts, so Back from the menu does not
     * return to it.
     */
    private void redirectToMenu() {
        Intent intent = new Intent(mContext, MenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
