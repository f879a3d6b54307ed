/*
 * Shows a custom alert with one OK button. One constructor takes a string resource id and shows it
 * under an error title; the other takes literal text and hides the title. The views are bound in
 * onCreate, which runs when the dialog is first shown, so setTitle and addSpanDrawable take effect
 * only after that. Pressing OK dismisses the dialog.
 */
package hk.com.quavonex.netzhome.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import hk.com.quavonex.netzhome.R;

public class AlertDialog extends Dialog implements android.view.View.OnClickListener {
    public TextView ok;
    public TextView msg;
    public TextView title;
    /**
     * Read only when display_msg is null; the String constructor leaves it at 0.
     */
    private int resId;
    private String display_msg;

    public AlertDialog(Context context, int _resId) {
        super(context);
        resId = _resId;
    }

    public AlertDialog(Context context, String _display_msg) {
        super(context);
        display_msg = _display_msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_alert_dialog);
        ok = (TextView) findViewById(R.id.custom_alert_dialog_ok);
        title = (TextView) findViewById(R.id.custom_alert_dialog_title);
        msg = (TextView) findViewById(R.id.custom_alert_dialog_msg);
        // A null display_msg marks a dialog built with the resource-id constructor.
        if (display_msg == null) {
            if (title != null) {
                title.setText(R.string.error);
            }
            if (msg != null) {
                msg.setText(resId);
            }
        } else {
            if (title != null) {
                title.setVisibility(View.GONE);
            }
            if (msg != null) {
                msg.setText(display_msg);
            }
        }
        // ok is not null-checked, so the layout has to contain the OK view.
        ok.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_alert_dialog_ok:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setTitle(int titleId) {
        if (title != null) {
            title.setText(titleId);
        }
    }

    public void setTitle(String text) {
        if (title != null) {
            title.setText(text);
        }
    }

    /**
     * Rebuilds the message from resId and lays the image over its last character, so that
     * character works as a placeholder. It needs the resource-id constructor and a dialog that has
     * already been shown.
     */
    public void addSpanDrawable(int imageId) {
        ImageSpan mImageSpan = new ImageSpan(this.getContext(), imageId);
        SpannableString mSpannableString = new SpannableString(this.getContext().getResources().getString(resId));
        mSpannableString.setSpan(mImageSpan, mSpannableString.length() - 1, mSpannableString.length(), 0);
        msg.setText(mSpannableString);
    }
}
