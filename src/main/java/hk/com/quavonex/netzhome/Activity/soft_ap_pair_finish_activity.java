package hk.com.quavonex.netzhome.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.R;

/**
 * Shown by PairInstructionSoftAPActivity once the device has taken the home Wi-Fi settings over
 * its soft AP. It names the device by the AP's MAC ("pair_mac_address") and goes back to the menu,
 * the same way SmartConfigActivity2 ends a pairing.
 */
public class soft_ap_pair_finish_activity extends LocalizationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_ap_pair_finish);

        String mac = getIntent().getStringExtra("pair_mac_address");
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
    }

    @Override
    public void onBackPressed() {
        backToMenu();
    }

    private void backToMenu() {
        Intent intent = new Intent(this, MenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
        finish();
    }
}
