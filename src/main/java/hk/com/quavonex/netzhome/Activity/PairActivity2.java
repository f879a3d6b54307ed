/*
 * Collects the Wi-Fi name and password to pair with, then hands them to
 * PairInstructionSoftAPActivity as the pairSSID and pairPW extras. The SSID field shows the
 * phone's current Wi-Fi network. The password is prefilled from SPUtils when that network matches
 * the last saved name. Each resume registers a Wi-Fi broadcast receiver once, which closes the
 * screen when Wi-Fi disconnects. It also requires the GPS provider, showing a dialog that leads to
 * location settings or closes the screen. The show/hide password choice is kept in SPUtils under
 * HIDE_PASSWORD, so it carries over between visits.
 */
package hk.com.quavonex.netzhome.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.util.Locale;

public class PairActivity2 extends LocalizationActivity {
    /**
     * Simple class name, used as the tag for this screen's info logs.
     */
    final String LogTag = this.getClass().getSimpleName();
    ImageView backBtn;
    TextView pair_ssid_text;
    EditText pair_pw_edit_text;
    AlertDialog mAlertGPS;
    private Context mContext;
    /**
     * Read from the IS_SWITCH extra and only forwarded: when true the next screen gets
     * IS_SWITCH=true, otherwise no extra is added and that screen falls back to false.
     */
    boolean is_swtich = false;

    /**
     * True while the receiver is registered; it pairs the one registration in onResume with the
     * one unregistration in onDestroy.
     */
    boolean isRegisterWifiStateChange;
    /**
     * Runs on each Wi-Fi enabled/disabled or network state broadcast; a missing service or network
     * info ends the check without action.
     */
    private BroadcastReceiver mWifiStateChangedReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (conMan == null) return;
                    NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (netInfo == null) return;
                    WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wm == null) return;
                    wm.getConnectionInfo();
                    // For example, Wi-Fi switched off or dropped: the screen closes, since pairing
                    // needs a connected network.
                    if (!netInfo.isConnected()){
                        finish();
                        Toast.makeText(mContext,R.string.network_not_connected,Toast.LENGTH_LONG).show();
                    }
                }
            };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.pair_page2_1);
        mContext = this;
        is_swtich = getIntent().getBooleanExtra("IS_SWITCH",false);
        // Any exception from finding the views or from initViews is printed, and the screen stays
        // open with whatever was set up before it.
        try {
            backBtn = findViewById(R.id.pair_page2_backBtn);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // initViews runs here and again on each resume where GPS is on, so the SSID and
            // listeners are set again after the user returns from settings.
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushes the language chosen through LocalizationActivity into the default locale and the
        // base context's resources, so strings loaded after this use it.
        Locale cur = getCurrentLanguage();
        Locale.setDefault(cur);
        Configuration config = new Configuration();
        config.locale = cur;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.accent));

        // Guarded by a flag so repeated onResume calls register the receiver once; onDestroy
        // unregisters it.
        if (!isRegisterWifiStateChange) {
            IntentFilter intentFilter = new IntentFilter();
            // Wi-Fi on/off changes and network connection changes both reach the receiver,
            // covering Wi-Fi being disabled and a dropped connection.
            intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            intentFilter.addAction("android.net.wifi.STATE_CHANGE");
            registerReceiver(mWifiStateChangedReceiver, intentFilter);
            isRegisterWifiStateChange = true;
        }

        // With GPS on, a GPS dialog left from before is dismissed and the views are refreshed;
        // with GPS off, statusCheck has already shown the dialog and the views keep their earlier
        // values.
        if (statusCheck()) {
            if (mAlertGPS != null && mAlertGPS.isShowing())
                mAlertGPS.dismiss();
            initViews();
        }
    }

    /**
     * Returns false and shows the GPS dialog when the GPS provider is disabled; returns true when
     * it is enabled or when no LocationManager is available.
     */
    public boolean statusCheck() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
            return false;
        }

        return true;
    }

    private void buildAlertMessageNoGps() {
        // A dialog built earlier and now hidden is shown again; when none exists yet or one is
        // showing, a new dialog is built and replaces mAlertGPS.
        if (mAlertGPS != null && !mAlertGPS.isShowing())
            mAlertGPS.show();
        else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.enable_gps_request)
                    .setCancelable(false)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Opens the system location settings; when the user comes back,
                            // onResume checks GPS again.
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Cancelling fires the cancel listener below, which closes this
                            // screen.
                            dialog.cancel();
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PairActivity2.this.finish();
                }
            });
            // Overrides the setCancelable(false) above, so the back key also cancels the dialog
            // and, through the cancel listener, finishes the activity.
            builder.setCancelable(true);
            mAlertGPS = builder.create();
            mAlertGPS.show();
        }
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only unregisters when onResume registered it, then clears the flag.
        if (isRegisterWifiStateChange) {
            unregisterReceiver(mWifiStateChangedReceiver);
            isRegisterWifiStateChange = false;
        }
        super.onDestroy();
    }

    /**
     * A null SSID or password skips both writes and only logs; empty strings are still saved.
     */
    private void saveWifiInfoToSP(String ssid, String pw) {
        if (ssid == null || pw == null) {
            Log.i(LogTag, "Save Wifi info to SP failed. SSID or Password is null");
            return;
        }

        // initViews reads these keys back to decide whether to prefill the password.
        SPUtils.putString(mContext, "WIFINAME", ssid);
        SPUtils.putString(mContext, "WIFIPASS", pw);
    }

    private void initViews() {
        Log.d("flow", getLocalClassName() + "  initView");
        String current_SSID = getSSID();
        String AP_ssid = SPUtils.getString(mContext, "WIFINAME");
        Log.i(LogTag, "AP info : " + AP_ssid);
        Log.i(LogTag, "GET SSID : " + current_SSID);
        pair_ssid_text = findViewById(R.id.PAIR_SSID);
        pair_pw_edit_text = findViewById(R.id.PAIR_PW);
        show_pw = findViewById(R.id.pair_page2_show_password);
        // The click reads both fields when it happens, not when the listener is set, so edits made
        // by the user are saved and forwarded.
        findViewById(R.id.pair_page_2_1_Pair_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWifiInfoToSP(pair_ssid_text.getText().toString(),
                        pair_pw_edit_text.getText().toString());
                Intent i = new Intent(mContext, PairInstructionSoftAPActivity.class);
                if (is_swtich)
                    i.putExtra("IS_SWITCH",true);
                i.putExtra("pairSSID", pair_ssid_text.getText().toString());
                i.putExtra("pairPW", pair_pw_edit_text.getText().toString());
                startActivity(i);
            }
        });
        pair_ssid_text.setText(current_SSID);
        // Example: saved WIFINAME "HomeNet" and current SSID "HomeNet" fill in the saved WIFIPASS;
        // on any other network the field is left as it is.
        if (current_SSID.equals(AP_ssid)) {
            pair_pw_edit_text.setText(SPUtils.getString(mContext, "WIFIPASS"));
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Each tap flips HIDE_PASSWORD and the field: hidden becomes plain text with no tint,
        // shown becomes the password variation with a grey tint.
        if (show_pw != null)
            show_pw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SPUtils.getBoolean(mContext, "HIDE_PASSWORD")) {
                        pair_pw_edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
                        SPUtils.putBoolean(mContext, "HIDE_PASSWORD", false);
                        show_pw.setColorFilter(null);
                    } else {
                        pair_pw_edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        SPUtils.putBoolean(mContext, "HIDE_PASSWORD", true);
                        show_pw.setColorFilter(ContextCompat.getColor(PairActivity2.this, R.color.Grey));
                    }
                }
            });
        // Applies the stored flag when the views load, so the field and icon match what the toggle
        // last saved.
        if (SPUtils.getBoolean(mContext, "HIDE_PASSWORD")) {
            pair_pw_edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            show_pw.setColorFilter(ContextCompat.getColor(PairActivity2.this, R.color.Grey));
        } else {
            pair_pw_edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
            show_pw.setColorFilter(null);
        }
    }

    /**
     * Eye icon that toggles password visibility; assigned in initViews.
     */
    ImageView show_pw;

    /**
     * Android wraps UTF-8 SSIDs in double quotes, so "\"HomeNet\"" becomes HomeNet, which lets it
     * match the name saved as WIFINAME.
     */
    public String getSSID() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
