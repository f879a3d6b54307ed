/*
 * Shows the sensor user guide as a fixed layout, with no behaviour beyond inflating
 * activity_user_guide_sensor.
 */
package hk.com.quavonex.netzhome.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import hk.com.quavonex.netzhome.R;

public class UserGuideSensorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide_sensor);
    }
}
