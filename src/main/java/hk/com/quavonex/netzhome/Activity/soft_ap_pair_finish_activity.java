/*
 * Polls the cloud to confirm a soft AP pairing. onCreate shows the MAC and runs checkPairing at
 * once; each run spends one chance and sends confirmPairing. A failed or unsuccessful answer
 * reposts the runnable on the main-thread handler until the chances run out. The text shows
 * success or failure, and the OK button and back both return to MenuActivity.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import org.json.JSONObject;

/**
 * Shown by PairInstructionSoftAPActivity once the device has taken the home Wi-Fi settings over
 * its soft AP. It asks the cloud whether the device, named by the AP's MAC ("pair_mac_address"),
 * has come online and binds it (smart/user/isPairing, "factoryReset" clears other users), asking
 * again every pairingDelay ms while chances remain, shows the result and goes back to the menu,
 * the same way SmartConfigActivity2 ends a pairing.
 */
public class soft_ap_pair_finish_activity extends LocalizationActivity {
    String mac;
    boolean factoryReset;
    TextView message;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Six checks in all: the first runs at once and five more follow, each about 10 seconds after
     * the previous answer, so a device has roughly 50 seconds plus request time to appear.
     */
    int pairingChance = 6;
    int pairingDelay = 10000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_ap_pair_finish);

        mac = getIntent().getStringExtra("pair_mac_address");
        factoryReset = getIntent().getBooleanExtra("factoryReset", false);
        message = (TextView) findViewById(R.id.soft_ap_pair_finish_message);
        TextView device = (TextView) findViewById(R.id.soft_ap_pair_finish_device);
        if (mac == null || mac.isEmpty()) {
            device.setVisibility(View.GONE);
        } else {
            device.setText(getString(R.string.soft_ap_pair_finish_device, mac));
        }

        findViewById(R.id.soft_ap_pair_finish_okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMenu();
            }
        });
        checkPairing.run();
    }

    Runnable checkPairing = new Runnable() {
        @Override
        public void run() {
            // Decremented before the request, so the run that leaves 0 is the last; when it fails,
            // onFail shows the failure text instead of reposting.
            pairingChance--;
            RetrofitAPI.confirmPairing(mac, factoryReset, new RetrofitAPI.RetrofitCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if (API_Resources.checkSuccess(new JSONObject(result))) {
                            message.setText(R.string.smartPair_sccess);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An answer that parses but is not a success, or does not parse, is handled as
                    // a failed attempt.
                    onFail("");
                }

                @Override
                public void onFail(String code) {
                    if (pairingChance > 0) {
                        handler.postDelayed(checkPairing, pairingDelay);
                    } else {
                        message.setText(R.string.soft_ap_pair_finish_fail);
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // Drops a pending retry so no check runs after the screen is gone.
        handler.removeCallbacks(checkPairing);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        backToMenu();
    }

    private void backToMenu() {
        Intent intent = new Intent(this, MenuActivity.class);
        // CLEAR_TOP removes the pairing screens above an existing MenuActivity instead of stacking
        // a new menu on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
        finish();
    }
}
