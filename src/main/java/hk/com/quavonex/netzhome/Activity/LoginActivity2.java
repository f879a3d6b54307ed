/*
 * Runs the app's login screen: after a fade-in, it either forwards straight to MenuActivity when a
 * user id is already stored, or sets up the login form. onCreate requests camera, audio and
 * storage permissions, sizes the logo and reads stored values through initSP before loadFadeIn
 * starts the fade. A Handler callback timed to the fade's length then picks the path. A push token
 * is fetched on a background thread on each resume and kept in the token field, which login()
 * sends with the typed credentials through RetrofitAPI.login. A successful reply is saved with
 * SPUtils and leads to MenuActivity, other replies show a toast, and the sign-up web page is
 * opened for a result whose username is filled into the form.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * getCurrentLanguage and setLanguage are inherited from LocalizationActivity. They supply the
 * sign-up page's lang parameter and the first-open language switch.
 */
public class LoginActivity2 extends LocalizationActivity {

    private EditText et_username;
    private EditText et_password;
    /**
     * Mirrors the remember radio button's checked state; the button's click listener flips it, and
     * login saves the button's state as "RememberMe".
     */
    private boolean rememberMe = false;
    private AppCompatRadioButton rememberButton;
    private Context mContext;
    /**
     * Progress dialog shown while a login request is pending. It is not cancelable by the user, so
     * every branch of the login callback must cancel it.
     */
    private ProgressDialog dialog;
    /**
     * Starts empty, is written by the background task in getTokenInBackground and is read by login
     * on the UI thread. If the user logs in before a fetch finishes, whatever value is held at
     * that moment, usually "", is sent.
     */
    private String token = "";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private RelativeLayout full_screen;
    Animation animationFadeIn;
    ImageView logo;
    float screenHeight;
    LinearLayout bottom_layout;
    /**
     * Read once by initSP in onCreate. SP_userId decides the automatic forward in loadFadeIn, and
     * SP_username prefills the form in initView.
     */
    String SP_userId, SP_username, SP_pwd, SP_token;
    /**
     * Ties the sign-up WebView launch in initView to the result handling in onActivityResult.
     */
    public static final int REQUEST_CODE_REG = 99;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_REG){
            if(resultCode == RESULT_OK){
                // The edit fields are assigned only in initView, which runs after the fade and
                // only when no user id is stored, so they can still be null here.
                if(et_username != null && et_password != null){
                    String username = data.getStringExtra("USERNAME");
                    et_username.setText(username);
                    // The password is cleared so the old text is not sent with the newly
                    // registered username.
                    et_password.setText("");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so a token fetch starts on first launch and
        // again on every return to the screen.
        getTokenInBackground();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        mContext = this;

        logo = (ImageView) findViewById(R.id.login_logo);

        // Runtime permissions exist from API 23. Request code 1 is matched in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkHasPermissions()) {
                ActivityCompat.requestPermissions(this,
                        new String[]{READ_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO},
                        1);
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenHeight = dm.heightPixels;

        if (logo != null) {
            // The logo is 18% of the screen height; on a 1920-pixel screen that is 345.6, cast
            // down to 345 pixels.
            float logoHeight = screenHeight * 0.18f;
            logo.getLayoutParams().height = (int) logoHeight;
            // A zero duration places the logo at 30% of the height at once; loadIconAnimation
            // later slides it up to 12%.
            logo.animate()
                    .x(0)
                    .y(screenHeight * 0.3f)
                    .setDuration(0);
        }

        // initSP must run before loadFadeIn, because the delayed callback there reads SP_userId
        // and the initView it calls reads SP_username.
        initSP();
        loadFadeIn();
    }

    void initSP(){
        SP_userId= SPUtils.getString(mContext, "USERID");
        SP_username = SPUtils.getString(mContext, "USERNAME");
        SP_pwd = SPUtils.getString(mContext, "PASSWORD");
        SP_token = SPUtils.getString(mContext, "TOKEN");
    }

    private void initView() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        et_username.setNextFocusDownId(R.id.et_password);
        // Moving focus down from the password field keeps it on the password field.
        et_password.setNextFocusDownId(R.id.et_password);

        Button btn_login = (Button) findViewById(R.id.btn_login);
        TextView signUp = (TextView) findViewById(R.id.textview_signUp);
        TextView restPw = (TextView) findViewById(R.id.forget_pass);
        TextView resend_email = (TextView) findViewById(R.id.login_resend_email);

        // One state, enabled, is mapped to the radioBtn_tint colour and used as the button tint.
        ColorStateList colorStateList = new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_enabled } },
                new int[] { getResources().getColor(R.color.radioBtn_tint) }
        );

        rememberButton = (AppCompatRadioButton) findViewById(R.id.radioButton_remember);
        if(rememberButton != null){
            rememberButton.setSupportButtonTintList(colorStateList);
            rememberButton.setChecked(SPUtils.getBoolean(mContext, "RememberMe"));
            rememberMe = rememberButton.isChecked();
            // A RadioButton click only ever checks it. This listener flips rememberMe and sets the
            // checked state from it, so a second tap unchecks the button and it acts as a toggle.
            rememberButton.setOnClickListener(new View.OnClickListener() {
                @Override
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

        if(restPw != null){
            restPw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetPass();
                }
            });
        }

        if(signUp != null){
            signUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The base comes from the "cloud.url" system property or its default. The path
                    // is appended directly, so the base must end with a slash; lang comes from
                    // LocalizeHelper for the current language.
                    String regPageUrl = String.format("%ssite/register?appId=%s&lang=%s",
                            System.getProperty("cloud.url", "https://app.example/"),
                            Common.AppID,
                            LocalizeHelper.getDefaultLanguage(getCurrentLanguage()));

                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", regPageUrl);
                    intent.putExtra("isSignUp", true);
                    // Started for a result so that the USERNAME the page returns reaches
                    // onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE_REG);
                }
            });
        }

        if(resend_email != null){
            resend_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity2.this,  ResendEmailActivity.class);
                    startActivity(intent);
                }
            });

        }

        // Only the username is prefilled. A successful login stores null for the password, so
        // there is none to restore.
        if(rememberButton.isChecked()){
            et_username.setText(SP_username);
        }
    }

    public void resetPass() {
        Intent intent = new Intent(mContext, ResetPasswordActivity.class);
        startActivity(intent);
    }

    private boolean checkPlayServices() {
        // Returns true only for a SUCCESS status. User-recoverable statuses also show the Play
        // services error dialog with request code 9000; every other status only logs, and all of
        // them return false.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            Log.i("token", "Get token error.");
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                Log.i("token", "This device is NOT supported.");
                GooglePlayServicesUtil.getErrorDialog(status, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }


    /**
     * The fetch runs off the main thread and writes the token field only when Play services are
     * available. An IOException is printed and the field keeps its previous value.
     */
    private void getTokenInBackground() {
        Log.i("token", "getTokenInBackground");
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    if (checkPlayServices()) {
                        Log.i("token", "getTokenInBackground AsyncTask");
                        InstanceID instanceID = InstanceID.getInstance(mContext);
                        token = instanceID.getToken(Common.SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                        Log.i("token", "Token received");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        // doInBackground ignores its arguments, so the Object passed here only satisfies execute.
        asyncTask.execute(new Object());
    }

    private void login() {
        // token is null only if getToken returned null. The dialog informs the user but does not
        // stop the login: the token is reset to "" and the request still goes out.
        if (token == null) {
            new AlertDialog.Builder(mContext)
                    .setTitle(getResources().getString(R.string.login_msg_noToken))
                    .setCancelable(false)
                    .setNegativeButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
            token = "";
        }

        Log.i("token", token.isEmpty() ? "No token" : "Token present");

        // The keyboard is hidden before any toast or the progress dialog appears.
        AppUnity.hideKeyboard(mContext, getCurrentFocus());

        if ((et_username.getText() != null) && (et_password.getText() != null)) {
            final String username = et_username.getText().toString();
            final String password = et_password.getText().toString();

            // The checks run in order, so when both fields are empty only the username toast is
            // shown.
            if (username.isEmpty()) {
                Toast.makeText(mContext, getResources().getString(R.string.login_email_error), Toast.LENGTH_SHORT).show();
            } else if (password.isEmpty()) {
                Toast.makeText(mContext, getResources().getString(R.string.login_password_error), Toast.LENGTH_SHORT).show();
            } else {
                // Indeterminate dialog with a transparent window and a custom layout. It stays up
                // until one of the callback branches cancels it.
                dialog = ProgressDialog.show(this, null, null, true);
                dialog.setCancelable(false);
                dialog.setMessage(null);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressdialog_trans);

                RetrofitAPI.login(username, password, token, new RetrofitAPI.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        final String SUCCESS = "0";
                        final String VERIFICATION = "1";
                        final String FAIL = "2";
                        final String SERVER_ERROR = "3";

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String resultType = "";
                            // Maps the server's resCode to an internal result, for example "401"
                            // to VERIFICATION. An unlisted code leaves resultType as "" and falls
                            // to default, while a missing resCode throws and is handled by the
                            // catch below.
                            switch (jsonObject.getString("resCode")) {
                                case "200":
                                    resultType = SUCCESS;
                                    break;

                                case "401":
                                    resultType = VERIFICATION;
                                    break;

                                case "403":
                                    resultType = FAIL;
                                    break;

                                case "500":
                                    resultType = SERVER_ERROR;
                                    break;
                            }

                            switch (resultType) {
                                case SUCCESS:
                                    // resData must be present and non-empty; otherwise nothing is
                                    // saved, the dialog closes without a message and the user
                                    // stays on this screen.
                                    if ((jsonObject.getString("resData") != null) && !jsonObject.getString("resData").isEmpty()) {
                                        Map<String, Object> spMap = new HashMap<>();

                                        spMap.put("USERNAME", username);
                                        // The password is not kept on the device; null drops one an earlier login stored.
                                        spMap.put("PASSWORD", null);
                                        spMap.put("USERID", jsonObject.getJSONObject("resData").getString("userId"));
                                        spMap.put("PW_SESSION", jsonObject.getJSONObject("resData").getString("pw_session"));
                                        spMap.put("TOKEN", token);
                                        // Three zeros are appended to the string, so "30" is
                                        // stored as "30000", a thousand times the value, still as
                                        // a string.
                                        spMap.put("APPINTERVAL", jsonObject.getJSONObject("resData").getString("appinterval")+"000");
                                        spMap.put("FIRSTOPEN", false);
                                        // Saving the toggle lets the next opening restore it and
                                        // prefill the username.
                                        spMap.put("RememberMe", rememberButton.isChecked());
                                        spMap.put("NICKNAME", jsonObject.getJSONObject("resData").getString("nickname"));

                                        SPUtils.saveSpInfo(mContext, spMap);

                                        // Common.Mode is a static value set from the reply just
                                        // before redirectToMenu runs.
                                        Common.Mode = jsonObject.getJSONObject("resData").getString("mode");
                                        redirectToMenu();
                                    }
                                    // The dialog is cancelled even after a redirect, since
                                    // redirectToMenu only finishes the activity and does not
                                    // dismiss it.
                                    dialog.cancel();
                                    break;

                                case VERIFICATION:
                                    Toast.makeText(mContext,
                                            getResources().getString(R.string.login_account_not_activated),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    dialog.cancel();
                                    break;

                                case FAIL:
                                    Toast.makeText(mContext,
                                            getResources().getString(R.string.login_fail),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    dialog.cancel();
                                    break;

                                case SERVER_ERROR:
                                    Toast.makeText(mContext,
                                            getResources().getString(R.string.login_fail_internal_server),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    dialog.cancel();
                                    break;

                                // Any result not mapped above is shown as an internal server
                                // error.
                                default:
                                    Toast.makeText(mContext,
                                            getResources().getString(R.string.login_fail_internal_server),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    dialog.cancel();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext,
                                    getResources().getString(R.string.login_fail_internal_server),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            dialog.cancel();
                        }
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        // The codes other than "200" arrive here: the same messages as above.
                        Toast.makeText(mContext,
                                getResources().getString(errorMessage.equals("401") ? R.string.login_account_not_activated
                                        : errorMessage.equals("403") ? R.string.login_fail : R.string.login_fail_internal_server),
                                Toast.LENGTH_SHORT)
                                .show();
                        dialog.cancel();
                    }
                });
            }
        }
    }

    private void redirectToMenu() {
        Intent intent = new Intent(mContext, MenuActivity.class);
        // finish() removes the login screen, so pressing back from the menu does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Multidex support is installed once the base context is attached.
        MultiDex.install(getApplication());
    }

    private boolean checkHasPermissions() {
        // Returns true only above API 23 with all three permissions granted. On API 23 itself and
        // below it returns false, so onCreate's request runs on every start on API 23.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(CAMERA) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void loadFadeIn() {
        animationFadeIn = AnimationUtils.loadAnimation(this,
                R.anim.fade_in);
        full_screen = (RelativeLayout) findViewById(R.id.activity_login_full_screen);

        // The callback is posted with a delay equal to the animation's duration, so it runs once
        // the fade, started just below, has played.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(full_screen != null)
                    full_screen.clearAnimation();

                // A stored user id means a session from an earlier login. The menu opens with
                // CLEAR_TOP and NEW_TASK, this activity finishes, and the form is never built.
                if(!SP_userId.isEmpty()) {
                    Intent intent = new Intent(LoginActivity2.this, MenuActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }else {
                    // Checked here on the UI thread, so a recoverable Play services error can show
                    // its dialog before the token fetch starts.
                    if (checkPlayServices()) {
                        getTokenInBackground();
                    }

                    // On first open, the app language is switched to the device's system locale.
                    // API 24 and up reads the first entry of the locale list, older versions the
                    // single locale field, and the flag is then cleared so later openings keep the
                    // chosen language.
                    if (SPUtils.getBoolean(mContext, "FIRSTOPEN")) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            setLanguage(Resources.getSystem().getConfiguration().getLocales().get(0));
                        }else {
                            setLanguage(Resources.getSystem().getConfiguration().locale);
                        }
                        SPUtils.putBoolean(mContext, "FIRSTOPEN", false);
                    }

                    // The form is wired only at this point, which is why the edit fields and
                    // rememberButton stay null until the fade ends.
                    initView();
                    loadIconAnimation();
                }
            }
        }, animationFadeIn.getDuration());


        if(full_screen!=null) {
            full_screen.setVisibility(View.VISIBLE);
            full_screen.startAnimation(animationFadeIn);
        }

    }

    private void loadIconAnimation() {

        // The logo slides from 30% to 12% of the screen height over 1500 ms; on a 1920-pixel
        // screen that is from 576 to 230.4 pixels.
        logo.animate()
                .x(0)
                .y(screenHeight * 0.12f)
                .setDuration(1500);

        // The 1500 ms delay matches the slide, so the bottom layout appears as the logo arrives
        // and fades from 0.2 to full opacity over 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bottom_layout = (LinearLayout) findViewById(R.id.login_bottom_layout);
                bottom_layout.setVisibility(View.VISIBLE);
                AlphaAnimation alpha = new AlphaAnimation(0.2F, 1.0F);
                alpha.setDuration(1000);
                bottom_layout.setAnimation(alpha);
            }
        }, 1500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 matches the request made in onCreate. The three result indexes follow
            // the order requested there: READ_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }


}
