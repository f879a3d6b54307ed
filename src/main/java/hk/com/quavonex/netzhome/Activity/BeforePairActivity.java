/*
 * Shows the first pairing screen: the back button closes it, and the pair button opens
 * PairActivity only while API_Resources reports a Wi-Fi connection. The running instance is kept
 * in a static field so that later pairing screens can close it through getInstance(). onCreate
 * sets that field and finish clears it.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

public class BeforePairActivity extends LocalizationActivity {
    /**
     * Set in onCreate and cleared in finish, so it holds at most the most recently created
     * instance.
     */
    static BeforePairActivity beforePairActivity;
    /**
     * Returns the live instance, or a new object that the system never started when none is set,
     * so callers can call finish() on the result without a null check.
     */
    static public BeforePairActivity getInstance(){
        return beforePairActivity!=null?beforePairActivity:new BeforePairActivity();
    }
    ImageView imageView;
    LinearLayout linearLayout;
    Button pairButton;
    Context mContext;
    @Override
    public void finish() {
        super.finish();
        try{
            beforePairActivity = null;
        }catch (Exception e){
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pair_page1);
        beforePairActivity = this;
        mContext = this;
        initView();
    }

    private void initView(){
        imageView = (ImageView) findViewById(R.id.pair_page1_backBtn);
        if(imageView!=null){
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BeforePairActivity.this.finish();
                }
            });
        }

        linearLayout = (LinearLayout)findViewById(R.id.pair_page1_bg);

        pairButton = (Button) findViewById(R.id.Pair_button);
        if(pairButton!=null){
            pairButton.setOnClickListener(wifiListener);
        }

    }

    View.OnClickListener wifiListener = new View.OnClickListener() {
        // With no Wi-Fi connection a tap does nothing and shows no message.
        @Override
        public void onClick(View v) {
            if(API_Resources.isWifiConnected(BeforePairActivity.this)){
                Intent pairIntent = new Intent(BeforePairActivity.this,PairActivity.class);
                BeforePairActivity.this.startActivity(pairIntent);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // mContext is set in onCreate, which runs before onResume, so the background is painted
        // with the accent colour on every resume.
        if(mContext != null){
            getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent));
        }
    }
}
