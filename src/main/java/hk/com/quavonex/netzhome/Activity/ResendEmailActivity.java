/*
 * Shows a screen with a back button, which finishes the activity, and a resend button. Each tap of
 * the resend button builds and shows a new ResendEmailDialog that closes when the user touches
 * outside it. The dialog's onResend callback is empty, so this activity takes no action of its own
 * when the user resends.
 */
package hk.com.quavonex.netzhome.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.ResendEmailDialog;

public class ResendEmailActivity extends LocalizationActivity
{
    ImageView          backBtn;
    Button             resendBtn;

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resend_email);

        backBtn     = (ImageView)findViewById(R.id.trouble_shoot_back_btn);
        resendBtn   = (Button)findViewById(R.id.trouble_shoot_resend_btn);

        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        resendBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // A new dialog is made on each tap and stored in the resendEmailDialog field,
                // replacing any earlier one.
                resendEmailDialog = new ResendEmailDialog(ResendEmailActivity.this, new ResendEmailDialog.DialogInterface() {
                    @Override
                    public void onResend() {
                    }
                });
                resendEmailDialog.setCanceledOnTouchOutside(true);
                resendEmailDialog.show();
            }
        });
    }

    ResendEmailDialog resendEmailDialog;
}
