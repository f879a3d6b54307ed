/*
 * Lists user guide topics. Tapping one of the four rows opens YoutubeActivity with that topic's
 * key in the "url" extra, and the back image closes the screen. On every resume it sets the
 * process default locale and the base context's resource configuration to English.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.R;

import java.util.Locale;

public class UserGuideActivity extends LocalizationActivity implements View.OnClickListener{
    Context mContext;
    LinearLayout sensor, socket, light, camera;
    ImageView back_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        mContext = this;
        sensor = (LinearLayout) findViewById(R.id.userGuide_sensor);
        socket = (LinearLayout) findViewById(R.id.userGuide_socket);
        light = (LinearLayout) findViewById(R.id.userGuide_light);
        camera = (LinearLayout) findViewById(R.id.userGuide_camera);
        // Rows missing from the layout are skipped and get no listener; each row found routes its
        // taps to onClick below.
        if (sensor!= null){
            sensor.setOnClickListener(UserGuideActivity.this);
        }
        if (socket!=null){
            socket.setOnClickListener(UserGuideActivity.this);
        }
        if (light!=null){
            light.setOnClickListener(UserGuideActivity.this);
        }
        if(camera!=null) {
            camera.setOnClickListener(UserGuideActivity.this);
        }

        back_btn = (ImageView) findViewById(R.id.userGuide_back);
        // The back image has no null check, so the layout must contain userGuide_back.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void goWebView(String type){
        Intent i = new Intent(UserGuideActivity.this, YoutubeActivity.class);
        // The extra carries a short topic key such as "socket", which YoutubeActivity receives
        // under the name "url".
        i.putExtra("url",type);
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locale.setDefault changes the default for the whole process, and updateConfiguration
        // makes resources read later from the base context use English.
        final Locale locale = Locale.ENGLISH;
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each row's view ID maps to one topic key; clicks from any other view are ignored.
        switch (v.getId()){
            case R.id.userGuide_sensor:
                goWebView("sensor");
                break;
            case R.id.userGuide_socket:
                goWebView("socket");
                break;
            case R.id.userGuide_light:
                goWebView("light");
                break;
            case R.id.userGuide_camera:
                goWebView("camera");
                break;
             default:
                 break;
        }
    }

}
