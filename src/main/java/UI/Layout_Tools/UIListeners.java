/*
 * Gives image buttons a pressed-state tint. One listener is built per call and shared by every
 * non-null button passed in, so all buttons from one call show the same colour and keep no state
 * of their own.
 */
package UI.Layout_Tools;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Shared touch feedback for image buttons.
 */
public class UIListeners {

    /**
     * While a button is held, its opaque pixels are tinted with the colour resource colorRes
     * (SRC_ATOP); the tint is removed on release or cancel. The touch is not consumed, so click
     * listeners still fire. Null buttons are skipped.
     */
    public static void setBtnOnTouch(Context context, int colorRes, ImageView... buttons) {
        // The colour resource is resolved once, here, so each touch reuses the same int instead of
        // looking it up again.
        final int color = ContextCompat.getColor(context, colorRes);
        View.OnTouchListener tint = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked strips the pointer index, so a second finger going down or up
                // (ACTION_POINTER_*) matches no case and leaves the tint unchanged.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).clearColorFilter();
                        break;
                }
                return false;
            }
        };
        for (ImageView button : buttons) {
            if (button != null) button.setOnTouchListener(tint);
        }
    }
}
