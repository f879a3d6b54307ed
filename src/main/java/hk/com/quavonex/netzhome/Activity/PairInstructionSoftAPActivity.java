/*
 * Tells the user how to put a device into pairing mode and join its own Wi-Fi network, then
 * delivers the SSID and password received from PairActivity2 to it. Five seconds after creation,
 * send_wifi_info starts polling the current connection once a second. It waits for a readable
 * SSID, a BSSID and an address in 192.168.4.x. It then sends the credentials through SoftAP_Helper
 * on a worker thread. A successful send opens soft_ap_pair_finish_activity with the device's BSSID
 * as pair_mac_address; a failed one restarts the polling. onDestroy removes any pending poll.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.Untils.SoftAP_Helper;

public class PairInstructionSoftAPActivity extends LocalizationActivity {
    ImageView backBtn;
    LinearLayout linearLayout;
    Button startPair;
    Context mContext;
    Bundle bundle;
    private WifiManager wifiMan;
    private WifiInfo wifiInfo;
    /**
     * Created while the activity is constructed on the main thread, so the polling runnable and
     * the send result both run on the main thread.
     */
    Handler mHandler = new Handler();
    String SSID, PW;
    SoftAP_Helper softApHelper = new SoftAP_Helper();
    /**
     * The connected network's BSSID, without colons and in upper case; set on the successful check
     * and passed to the finish screen.
     */
    private String pair_mac_address;
    boolean is_switch = false;
    /**
     * From the factoryReset extra; only forwarded to the finish screen.
     */
    boolean factoryReset;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pair_page3_1);
        // permitAll lets this thread do network I/O, though the send below runs on its own thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        mContext = this;
        is_switch = getIntent().getBooleanExtra("IS_SWITCH", false);
        factoryReset = getIntent().getBooleanExtra("factoryReset", false);
        StrictMode.setThreadPolicy(policy);
        wifiMan = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Switch mode replaces the instruction texts and hides the instruction image.
        if (is_switch){
            //Reset to switch
            ((TextView) findViewById(R.id.pair_instruction_text_1)).setText("1. Long Press the key 5 seconds to enter pair mode. ");
            findViewById(R.id.pair_instruction_image).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.instruction_text_wifi_name)).setText("WS-XXXX-XXXX");
            ((TextView) findViewById(R.id.pair_instruction_text_2)).setText("2.When the LED light flash continuously , press \\'WiFi Setting\\' below.  \n3. connect WiFi network named \\'WP-XXXX-XXXX\\' or 'WP-XXXX-XXXX\\'.");

        }
        try {
            linearLayout = findViewById(R.id.pair_Layout);
            startPair = findViewById(R.id.pairing_Btn);
            backBtn = findViewById(R.id.pair_page2_backBtn2);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // SSID and PW are the pairSSID and pairPW extras from PairActivity2, defaulting to
            // empty strings when absent.
            bundle = getIntent().getExtras();
            SSID = bundle.getString("pairSSID", "");
            PW = bundle.getString("pairPW", "");
            findViewById(R.id.pair_page3_wifi_setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system Wi-Fi picker so the user can join the device's network
                    // while this screen keeps polling.
                    Intent i = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                    startActivity(i);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        // First check runs 5 s after creation; after that, the runnable schedules its own retries.
        mHandler.postDelayed(send_wifi_info, 5000);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending check or retry so none runs after the screen is gone.
        mHandler.removeCallbacks(send_wifi_info);
        super.onDestroy();
    }

    Runnable send_wifi_info = new Runnable() {
        @Override
        public void run() {
            try {
                wifiInfo = wifiMan.getConnectionInfo();
                // Re-reads the connection through the activity's own WifiManager; every failed
                // check below throws, and the catch turns that into a retry.
                wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                wifiInfo = wifiMan.getConnectionInfo();
                // Android reports "<unknown ssid>" when no network is connected or the name cannot
                // be read, so the check waits.
                if (wifiInfo.getSSID().contains(("unknown ssid"))) {
                    throw new Exception();
                }
                if (wifiInfo.getBSSID() == null) {
                    Log.e(getClass().getSimpleName(), "BSSID is null");
                    throw new Exception();
                }

                // Keep retrying until the phone holds an address in the device's soft AP network (192.168.4.x)
                int ip = wifiInfo.getIpAddress();
                // For example, "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
                pair_mac_address = wifiInfo.getBSSID().replaceAll(":", "").toUpperCase();
                boolean correctIP = ((ip & 0xFF) == 192) && (((ip >> 8) & 0xFF) == 168) && (((ip >> 16) & 0xFF) == 4);
                if (!correctIP)
                    throw new Exception();
            } catch (Exception e) {
                // Any failed step retries in 1 s by reposting this same runnable, so only one
                // polling chain runs at a time.
                mHandler.postDelayed(this, 1000);
                return;
            }
            Log.i("Pair thread", "run!");
            // start() runs the send on a background thread so the main thread stays responsive.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("Pair thread", "sending!");
                    // Blocking send of the home network credentials to the device; its boolean
                    // result decides between the finish screen and a retry.
                    final boolean sent = softApHelper.send_AP_info(SSID, PW);
                    // The result is handled on the main thread, where a screen the user has left
                    // during the send is seen finishing and does nothing more.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing())
                                return;
                            if (sent) {
                                // Opens the finish screen without an animation and closes this
                                // one, so back navigation skips the instructions.
                                Intent i = new Intent(PairInstructionSoftAPActivity.this, soft_ap_pair_finish_activity.class);
                                i.putExtra("pair_mac_address", pair_mac_address);
                                i.putExtra("factoryReset", factoryReset);
                                startActivity(i);
                                overridePendingTransition(0, 0);
                                finish();

                            } else {
                                // a failed send reschedules the whole check after 1 s, which
                                // onDestroy can cancel.
                                mHandler.postDelayed(send_wifi_info, 1000);
                            }
                        }
                    });
                }
            }).start();
            }
        };

}
