/*
 * Shows the pairing-failed layout, whose single OK button closes this screen.
 */
package hk.com.quavonex.netzhome.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.R;

public class PairFailActivity extends LocalizationActivity {
    Button button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_fail);

        // The button must exist in activity_pair_fail, because it is used without a null check.
        button = (Button)findViewById(R.id.pair_fail_ok_btn);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Just finish itself.
                PairFailActivity.this.finish();
            }
        });
    }
}
