/*
 * Dialog built entirely in code. The constructor removes the title bar, stacks a spinner above a
 * hidden white TextView in a centred vertical LinearLayout, and makes the window background
 * transparent. The two public methods toggle those views directly. Both views are final and
 * created in the constructor, so the methods can be called at any time after construction.
 */
package hk.com.quavonex.netzhome.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Borderless busy indicator: a spinner with an optional title underneath, on a transparent
 * window. The views exist from construction, so the setters work before or after show().
 */
public class MyProgressDialog extends Dialog {

    private final ProgressBar progressBar;
    private final TextView titleView;

    public MyProgressDialog(Context context) {
        super(context);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 16dp is converted to pixels and truncated to an int; it is used as the outer padding
        // and, halved, as the gap above the title.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, padding / 2, 0, 0);
        // Starts hidden, so a dialog without a title shows only the spinner.
        titleView.setVisibility(View.GONE);
        layout.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
        if (getWindow() != null) {
            // With the transparent background, the default dialog frame disappears and only the
            // layout's own views are seen.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Sets the spinner's visibility (View.VISIBLE, View.INVISIBLE or View.GONE).
     */
    public void setProgressBarVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    /**
     * Shows the text under the spinner; null or "" hides the title line.
     */
    public void changeDialogTitle(String title) {
        if (title == null || title.isEmpty()) {
            // The text is cleared as well as hidden, so a later visibility change alone cannot
            // reveal stale text.
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }
}
