/*
 * Collects the Wi-Fi name and password and a device ID, which the user types or scans from a QR
 * code. It checks the ID's shape and sends the user on to the next pairing screen. The Next button
 * and the scan result both set deviceID and call checkUDID, which saves the Wi-Fi details and then
 * branches on the ID's length. A 15-character ID goes to PairInstructionActivity, either directly
 * or after a server pairing check; a 31- or 16-character code goes through a server camera check
 * to CameraPairActivity. Rejections restore the tap-to-scan image in place of the live camera
 * view, and a receiver registered between onResume and onPause closes the page once Wi-Fi is no
 * longer connected.
 */
package hk.com.quavonex.netzhome.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.Untils.AppUnity;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PairActivity extends LocalizationActivity {
    final String LogTag = getClass().getSimpleName();
    /**
     * Set from the trimmed text field by the Next button or from a scan result, then read by
     * checkUDID and by the server callbacks when they arrive; it stays null until one of those
     * runs.
     */
    String deviceID = null;
    private Context mContext;
    ImageView backBtn;
    ImageView nextBtn;
    ImageView barcodeImageView;
    EditText deviceIDEditText;
    TextView pair_ssid_text;
    EditText pair_pw_edit_text;
    ImageView show_pw;
    DecoratedBarcodeView barcodeView;
    LinearLayout linearLayout;
    /**
     * Records whether mWifiStateChangedReceiver is registered, so onResume registers it only once
     * and onPause only unregisters after a registration.
     */
    boolean isRegisterWifiStateChange;

    private View.OnClickListener next_page = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUnity.hideKeyboard(PairActivity.this, v);
            // Trimming means surrounding spaces don't count toward the length checks in checkUDID;
            // for example, a 15-character ID typed with one leading space (16 characters) is still
            // handled as a 15-character ID.
            deviceID = deviceIDEditText.getText().toString().trim();
            checkUDID();
        }
    };

    private View.OnClickListener barcodePress= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without camera permission a tap only requests it, with request code 50; scanning
            // starts on a later tap once the permission is held.
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(PairActivity.this, new String[]{Manifest.permission.CAMERA}, 50);
            }else {
                barcodeImageView.setVisibility(View.GONE);
                barcodeView.setVisibility(View.VISIBLE);
                // decodeSingle delivers only the first decoded code to callback, and resume starts
                // the camera preview; the blank status text then replaces the view's prompt under
                // the preview.
                barcodeView.decodeSingle(callback);
                barcodeView.resume();
                barcodeView.setStatusText(" ");
                AppUnity.hideKeyboard(PairActivity.this, getWindow().getDecorView());
            }
        }
    };

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            try {
                // The preview is paused before the ID is checked. If result is null, deviceID
                // keeps its earlier value and checkUDID checks that value instead.
                barcodeView.pause();
                if(result != null){
                    deviceID = result.getText();
                }

                checkUDID();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Runs for each Wi-Fi state or network state broadcast it is registered for. It closes the
     * page and shows a toast when the Wi-Fi network reports that it is not connected.
     */
    private BroadcastReceiver mWifiStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Get connectivity manager and network object
            ConnectivityManager myConnManager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo myNetworkInfo = myConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Get Wi-Fi manager and Wi-Fi connection info
            WifiManager myWifiManager =
                    (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();

            // Leave the page when Wi-Fi is no longer connected
            if (!myNetworkInfo.isConnected() ) {
                finish();
                Toast.makeText(mContext, R.string.network_not_connected, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.pair_page2);
        mContext = this;
        try {
            backBtn = (ImageView) findViewById(R.id.pair_page2_backBtn);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // initViews binds the views that the listeners, the scan callback and checkUDID all
            // use, so it runs before initQRScan. Any exception during setup is printed, and the
            // remaining setup steps are skipped.
            initViews();
            initQRScan();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies the language chosen through LocalizationActivity into the default locale and into
        // the base context's resources, so strings loaded through either one follow it.
        Locale myLocale = getCurrentLanguage();
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.accent));

        // Subscribes to both Wi-Fi state changes and network state changes, so that losing the
        // connection in either form reaches the receiver.
        if(!isRegisterWifiStateChange) {
            IntentFilter filters = new IntentFilter();
            filters.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filters.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

            registerReceiver(mWifiStateChangedReceiver, filters);
            isRegisterWifiStateChange = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera and shows the tap-to-scan image again, so a page that comes back into
        // view starts from the image and not from a paused preview.
        barcodeView.pause();
        barcodeImageView.setVisibility(View.VISIBLE);
        barcodeView.setVisibility(View.GONE);
        if (isRegisterWifiStateChange) {
            // unregisterReceiver throws for a receiver that isn't registered. The catch keeps
            // onPause from failing, and in that case the flag stays true.
            try {
                unregisterReceiver(mWifiStateChangedReceiver);
                isRegisterWifiStateChange = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores both values under WIFINAME and WIFIPASS only when neither is null. An empty string is
     * still stored, so a blank password replaces a saved one.
     */
    private void saveWifiInfoToSP(String SSID, String PW) {
        if (SSID != null && PW != null) {
            SPUtils.putString(mContext, "WIFINAME", SSID);
            SPUtils.putString(mContext, "WIFIPASS", PW);
        } else {
            Log.i(LogTag, "Save Wifi info to SP failed. SSID or Password is null");
        }
    }

    private void initViews() {
        Log.d("flow", getLocalClassName() + "  initView");
        // The shown SSID always comes from the current connection; storage only supplies the
        // password, and only when the connected SSID equals the saved WIFINAME.
        String gettedSSID = getSSID();
        String saved_wifiInfo_name = SPUtils.getString(mContext, "WIFINAME");
        String saved_wifiInfo_pass = SPUtils.getString(mContext, "WIFIPASS");

        Log.i(LogTag, "AP info : " + saved_wifiInfo_name);
        Log.i(LogTag, "GET SSID : " + gettedSSID);

        linearLayout = (LinearLayout) findViewById(R.id.pair_Layout);
        barcodeView = findViewById(R.id.compoundBarcodeView);
        barcodeImageView = (ImageView) findViewById(R.id.barcode_imageView);
        deviceIDEditText = (EditText)findViewById(R.id.PAIR_ID);
        nextBtn = (ImageView) findViewById(R.id.pair_page_nextBtn);
        show_pw = (ImageView) findViewById(R.id.pair_page2_show_password);
        pair_ssid_text = (TextView) findViewById(R.id.PAIR_SSID);
        pair_pw_edit_text = (EditText) findViewById(R.id.PAIR_PW);


        pair_ssid_text.setText(gettedSSID);


        //Fill in password if retrieved wifi is the same wifi that user input before
        if (gettedSSID.equals(saved_wifiInfo_name))
            pair_pw_edit_text.setText(SPUtils.getString(mContext, "WIFIPASS"));

        final DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);


        if(barcodeView != null) {
            barcodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUnity.hideKeyboard(mContext,v);
                }
            });
        }

        if (nextBtn != null) {
            nextBtn.setOnClickListener(next_page);
        }
        if (show_pw != null) {
            show_pw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // HIDE_PASSWORD in shared preferences holds the visibility state. Each tap
                    // flips it and sets the input type and the icon tint to match, with a grey
                    // tint meaning hidden, so the choice carries over to later visits.
                    if (SPUtils.getBoolean(mContext, "HIDE_PASSWORD")) {
                        /* Show PASSWORD */
                        pair_pw_edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
                        SPUtils.putBoolean(mContext, "HIDE_PASSWORD", false);

                        // Change ImageView
                        show_pw.setColorFilter(null);
                    } else {
                        /* Hide the PASSWORD */
                        pair_pw_edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        SPUtils.putBoolean(mContext, "HIDE_PASSWORD", true);

                        // Change ImageView - hide_pw:on
                        show_pw.setColorFilter(ContextCompat.getColor(PairActivity.this,R.color.Grey));
                    }
                }
            });
        }

        // Applies the stored HIDE_PASSWORD state when the page opens, so the field and the icon
        // agree with the last toggle.
        if (SPUtils.getBoolean(mContext, "HIDE_PASSWORD")) {
            pair_pw_edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            // Change ImageView - hide_pw:on
            show_pw.setColorFilter(ContextCompat.getColor(this,R.color.Grey));
        } else {
            pair_pw_edit_text.setInputType(InputType.TYPE_CLASS_TEXT);

            // Change ImageView
            show_pw.setColorFilter(null);
        }

    }

    /**
     * Android reports a UTF-8 SSID wrapped in double quotes, so stripping quotes turns
     * "\"HomeNet\"" into HomeNet, the same form that is saved under WIFINAME.
     */
    public String getSSID() {
        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

        return wifiInfo.getSSID().replace("\"", "");
    }

    /**
     * Reads the access point's BSSID from the current connection, stripping double quotes in the
     * same way as getSSID.
     */
    public String getBSSID() {
        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

        return wifiInfo.getBSSID().replace("\"", "");
    }

    @Override
    protected void onStop() {
        // Pauses the camera preview before the activity stops.
        barcodeView.pause();
        super.onStop();
    }

    /**
     * Looks up the barcode view and the scan image again and connects the image to barcodePress.
     * setStatusText(null) removes the view's default prompt text until a scan starts.
     */
    private void initQRScan() {
        barcodeView = findViewById(R.id.compoundBarcodeView);
        barcodeView.setStatusText(null);
        barcodeImageView = findViewById(R.id.barcode_imageView);
        barcodeImageView.setOnClickListener(barcodePress);

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    /**
     * Asks the server whether the device can be paired. The callback reads the deviceID field and
     * the current Wi-Fi fields at the moment the reply arrives, not the _deviceId argument.
     */
    private void checkDeviceUDIDIsPaired(String _deviceId) {

        RetrofitAPI.checkDeviceUDIDIsPaired(_deviceId, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A decision needs resCode "200", a resData object and a non-null can_pair. A
                    // body of any other shape falls through to the server-error toast after the
                    // try block.
                    if (object.get("resCode").equals("200")) {
                        if(!object.isNull("resData")){
                            JSONObject index_data = object.getJSONObject("resData");
                            if (!index_data.isNull("can_pair")){
                                boolean can_pair = index_data.getBoolean("can_pair");
                                if(can_pair) {
                                    // The switch has only a default branch, so any pairable
                                    // device, whatever characters 5–6 hold, goes to the
                                    // instruction page with its ID and the current SSID and
                                    // password.
                                    String product_code = deviceID.substring(5, 7);
                                    switch (product_code) {

                                        default: {
                                            Intent intent = new Intent(mContext, PairInstructionActivity.class);
                                            intent.putExtra("deviceID", deviceID);
                                            intent.putExtra("pairSSID", pair_ssid_text.getText().toString());
                                            intent.putExtra("pairPW", pair_pw_edit_text.getText().toString());
                                            startActivity(intent);
                                            // The zero arguments turn off the transition
                                            // animation, and finish removes this page from the
                                            // back stack.
                                            overridePendingTransition(0, 0);
                                            finish();
                                            return;
                                        }
                                    }
                                }else{
                                    Toast.makeText(mContext, R.string.device_isPaired, Toast.LENGTH_SHORT).show();
                                    barcodeImageView.setVisibility(View.VISIBLE);
                                    barcodeView.setVisibility(View.GONE);
                                    return;
                                }

                            }
                        }
                    }
                }catch (Exception e){
                    // Malformed JSON or a missing key shows the wrong-QR toast and restores the
                    // scan image; execution then continues to the statements after the try block.
                    e.printStackTrace();
                    Toast.makeText(mContext, R.string.wrong_qr_code, Toast.LENGTH_SHORT).show();
                    barcodeImageView.setVisibility(View.VISIBLE);
                    barcodeView.setVisibility(View.GONE);
                }
                // Reached whenever neither inner branch returns: when resCode isn't "200", when
                // resData or can_pair is null, or after the catch block.
                Toast.makeText(mContext, R.string.login_fail_internal_server, Toast.LENGTH_SHORT).show();
                barcodeImageView.setVisibility(View.VISIBLE);
                barcodeView.setVisibility(View.GONE);

            }


            @Override
            public void onFail(String code) {
                // A failure code of "403" is shown as a wrong QR code and any other code as a
                // server error; both cases restore the scan image.
                if(code.equals("403")){
                    Toast.makeText(mContext, R.string.wrong_qr_code, Toast.LENGTH_SHORT).show();
                    barcodeImageView.setVisibility(View.VISIBLE);
                    barcodeView.setVisibility(View.GONE);
                }else {
                    Toast.makeText(mContext, R.string.login_fail_internal_server, Toast.LENGTH_SHORT).show();
                    barcodeImageView.setVisibility(View.VISIBLE);
                    barcodeView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Validates a camera code with the server. _deviceId is null for a 16-character scan or the
     * first 15 characters of a 31-character scan, and checkUDID always passes a non-null sid.
     */
    private void checkCameraId(String _deviceId, String sid) {
        Log.v("sid",sid);
        RetrofitAPI.checkCameraUDIDValid(_deviceId,sid, new RetrofitAPI.RetrofitCallback<String>(){
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.get("resCode").equals("200")) {
                        if(!object.isNull("resData")){
                            JSONObject index_data = object.getJSONObject("resData");
                            if (!index_data.isNull("customer_code")){
                                String id = index_data.getString("customer_code");
                                // Applies the same prefix rule as checkUDID to the server's
                                // customer_code. Its character 0 must equal CustomerID's character
                                // 0, and characters 2–4 must equal CustomerID's characters 2–4 or
                                // be "888". For example, if CustomerID were "A1XYZ", then "A9XYZ…"
                                // and "A9888…" pass and "B1XYZ…" fails. A customer_code shorter
                                // than 5 characters throws and ends in the catch block.
                                if(id.charAt(0) != Common.CustomerID.charAt(0) || (!id.substring(2,5).equals(Common.CustomerID.substring(2,5)) && !id.substring(2,5).equals("888")))
                                {
                                    Toast.makeText(mContext, R.string.wrong_qr_code, Toast.LENGTH_SHORT).show();
                                    barcodeImageView.setVisibility(View.VISIBLE);
                                    barcodeView.setVisibility(View.GONE);
                                    return;
                                }
                                if (!index_data.isNull("product_code")){
                                    String product_code = index_data.getString("product_code");

                                    // The camera pairing screen receives the server's product_code
                                    // and the Wi-Fi details.
                                    Intent intent = new Intent(mContext, CameraPairActivity.class);
                                    intent.putExtra("product_code", product_code);
                                    intent.putExtra("pairSSID", pair_ssid_text.getText().toString());
                                    String pairPW = pair_pw_edit_text.getText().toString();
                                    // Both branches store the field's text, so a blank password
                                    // still travels as an empty-string extra.
                                    if(!pairPW.isEmpty()){
                                        intent.putExtra("pairPW", pairPW);
                                    }else{
                                        intent.putExtra("pairPW", "");
                                    }
                                    startActivity(intent);
                                    finish();
                                    return;

                                }
                            }
                            // Reached when resData lacks customer_code or product_code.
                            Toast.makeText(mContext, R.string.wrong_qr_code, Toast.LENGTH_SHORT).show();
                            barcodeImageView.setVisibility(View.VISIBLE);
                            barcodeView.setVisibility(View.GONE);
                        }
                    }else if(object.get("resCode").equals("403")){
                        // A resCode of "403" in the body is treated like a "403" failure code and
                        // shown as a wrong QR code.
                        Toast.makeText(mContext, R.string.wrong_qr_code, Toast.LENGTH_SHORT).show();
                        barcodeImageView.setVisibility(View.VISIBLE);
                        barcodeView.setVisibility(View.GONE);
                    }else{
                        // Any other resCode only restores the scan image and shows no toast.
                        barcodeImageView.setVisibility(View.VISIBLE);
                        barcodeView.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(mContext, R.string.wrong_qr_code, Toast.LENGTH_SHORT).show();
                    barcodeImageView.setVisibility(View.VISIBLE);
                    barcodeView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(String code) {
                // "403" (unknown camera code) is shown as a wrong QR code, as in the device check.
                Toast.makeText(mContext, code.equals("403") ? R.string.wrong_qr_code : R.string.login_fail_internal_server, Toast.LENGTH_SHORT).show();
                barcodeImageView.setVisibility(View.VISIBLE);
                barcodeView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Shared check for typed and scanned IDs. It saves the Wi-Fi details first, so they persist
     * even when the ID is rejected, and it copies deviceID into the text field so a scanned ID is
     * visible and can be edited. deviceID must be non-null here.
     */
    private void checkUDID(){
        saveWifiInfoToSP(pair_ssid_text.getText().toString(), pair_pw_edit_text.getText().toString());
        deviceIDEditText.setText(deviceID);

        // An empty ID shows the scan image again without a toast.
        if(deviceID.isEmpty()){
            barcodeImageView.setVisibility(View.VISIBLE);
            barcodeView.setVisibility(View.GONE);
            return;
        }else if(deviceID.length()==15 && deviceID.charAt(0) == Common.CustomerID.charAt(0) && (deviceID.substring(2,5).equals(Common.CustomerID.substring(2,5)) || deviceID.substring(2,5).equals("888")))
        {
            // Reached only by a 15-character ID whose character 0 matches CustomerID's character 0
            // and whose characters 2–4 match CustomerID's characters 2–4 or are "888".
            AppUnity.hideKeyboard(mContext, getWindow().getDecorView());
            // When AppID is "200", the server must confirm the device is pairable before the
            // instruction page opens; otherwise the locally checked ID goes straight there.
            if (Common.AppID.equals("200")){
                checkDeviceUDIDIsPaired(deviceID);
                return;
            }
            // Characters 5–6 select the branch, but only the default branch exists, so every
            // product code opens the instruction page.
            String product_code = deviceID.substring(5, 7);
            switch (product_code) {
                default: {
                    Intent pairInstructionIntent = new Intent(
                            mContext, PairInstructionActivity.class);
                    pairInstructionIntent.putExtra("deviceID", deviceID);
                    pairInstructionIntent.putExtra("pairSSID", pair_ssid_text.getText().toString());
                    pairInstructionIntent.putExtra("pairPW", pair_pw_edit_text.getText().toString());
                    startActivity(pairInstructionIntent);
                    overridePendingTransition(0,0);
                    finish();
                }
            }
        }else if(deviceID.length()==31){
            // A 31-character code splits into a 15-character device ID (indexes 0–14) and a
            // 16-character sid (indexes 15–30).
            checkCameraId(deviceID.substring(0,15),deviceID.substring(15,31));
            return;
        }else if(deviceID.length()==16){
            // A 16-character code is sent as the sid alone, without a device ID.
            checkCameraId(null,deviceID);
            return;
        }else {
            // Rejects any other length, and any 15-character ID that fails the prefix rule, as a
            // wrong QR code.
            Toast.makeText(mContext, R.string.wrong_qr_code, Toast.LENGTH_SHORT).show();
            barcodeImageView.setVisibility(View.VISIBLE);
            barcodeView.setVisibility(View.GONE);
        }
    }

}
