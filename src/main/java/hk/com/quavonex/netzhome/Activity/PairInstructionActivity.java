/*
 * Shows pairing instructions for the device ID, SSID and password that PairActivity passes as
 * extras. The instruction image is picked from the ID's characters 5–6 through
 * NexusDevice.getInstructionRes. A radio button toggles a factory-reset flag, and the start button
 * forwards the ID, the Wi-Fi details and that flag to SmartConfigActivity, then closes this page
 * so Back skips it.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;

import java.util.Locale;

public class PairInstructionActivity extends LocalizationActivity {

    Context mContext;
    Bundle bundle;
    String deviceID;
    LinearLayout linearLayout;
    Button startPair;
    ImageView instruction;
    ImageView wps;
    ImageView backBtn;
    AppCompatRadioButton factoryResetButton;
    /**
     * Starts false on each visit and is changed only by the radio button's click listener; the
     * start button sends its current value.
     */
    boolean factoryReset = false;
    String SSID;
    String PW;

    private View.OnClickListener start_to_pair = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The extras are copied from the fields at the moment of the click, so the value of
            // factoryReset at that moment is what SmartConfigActivity receives.
            Intent intent = new Intent(PairInstructionActivity.this, SmartConfigActivity.class);
            intent.putExtra("deviceID", deviceID);
            intent.putExtra("pairSSID", SSID);
            intent.putExtra("pairPW", PW);
            intent.putExtra("factoryReset", factoryReset);
            startActivity(intent);
            overridePendingTransition(0, 0);
            PairInstructionActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pair_page3);
        mContext = this;
        try {
            linearLayout = (LinearLayout) findViewById(R.id.pair_Layout);
            startPair = (Button) findViewById(R.id.pairing_Btn);
            instruction = (ImageView) findViewById(R.id.pairing_instruction_image);
            wps = (ImageView) findViewById(R.id.pair_wps);
            backBtn = (ImageView) findViewById(R.id.pair_page2_backBtn2);
            // Expects deviceID, pairSSID and pairPW extras. If the extras bundle is missing, the
            // exception stops the remaining setup, including the start button's listener.
            if(getIntent() != null) {
                bundle = getIntent().getExtras();
                deviceID = bundle.getString("deviceID");
                SSID = bundle.getString("pairSSID");
                PW = bundle.getString("pairPW");
            }

            if(backBtn != null) {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }

            startPair.setOnClickListener(start_to_pair);
            if(wps != null) {
                wps.setImageResource(R.drawable.wps_eng);
            }
            if(instruction != null) {
                 // Needs a deviceID of at least 7 characters. A null or shorter ID throws here,
                 // and the catch then skips initRadioBtn.
                 instruction.setImageResource(NexusDevice.getInstructionRes(deviceID.substring(5,7)));
            }
            initRadioBtn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies the language chosen through LocalizationActivity into the default locale and the
        // base context's resources, as PairActivity does.
        Locale myLocale = getCurrentLanguage();
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void initRadioBtn(){
        factoryResetButton = (AppCompatRadioButton) findViewById(R.id.pair_factory_reset_button);
        if(factoryResetButton != null ){
            Log.v("factoryReset","init");
            factoryResetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("factoryreset",factoryReset+"");
                    // The field is the source of truth: each click flips it and then forces the
                    // button's checked state to match. A lone radio button that is clicked again
                    // would otherwise stay checked.
                    factoryReset = !factoryReset;
                    factoryResetButton.setChecked(factoryReset);
                }
            });
        }
    }


}
