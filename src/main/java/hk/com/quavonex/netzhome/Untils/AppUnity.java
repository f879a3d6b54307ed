package hk.com.quavonex.netzhome.Untils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import UI.Layout_Tools.SeekArcWhite;
import hk.com.quavonex.netzhome.Model.Common;

public class AppUnity {

    /**
     * Does nothing when no view has focus; that view's window token selects the keyboard to hide.
     */
    public static void hideKeyboard(Context activity, View currentFocusView) {
        if (currentFocusView != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard the user forced open still showing.
            imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hue wheel progress (0..1535, six 256-step segments as in LightColorSetting.progressToRGB) to
     * an opaque ARGB colour. For example, 300 gives 0xFFD3FF00.
     */
    public static long progressColorToRGB(int progress) {
        int red = 0, green = 0, blue = 0;
        if (progress < 256) {
            red = 255;
            green = progress % 256;
        } else if (progress < 256 * 2) {
            green = 255;
            red = 255 - progress % 256;
        } else if (progress < 256 * 3) {
            green = 255;
            blue = progress % 256;
        } else if (progress < 256 * 4) {
            blue = 255;
            green = 255 - progress % 256;
        } else if (progress < 256 * 5) {
            red = progress % 256;
            blue = 255;
        } else {
            red = 255;
            blue = 255 - Math.min(progress - 256 * 5, 255);
        }
        return 0xFF000000L | (red << 16) | (green << 8) | blue;
    }

    /**
     * White arc progress to {kelvin, ARGB display colour}: the arc's range is split evenly over
     * Common.COLOR_TEMP_AVAILABLE_VALUES, so progress 0 is the warmest and getMax() the coolest.
     */
    public static int[] progressWhiteToRGB(int progress, SeekArcWhite seekArc) {
        int[] values = Common.COLOR_TEMP_AVAILABLE_VALUES;
        int index = Math.round(progress * (values.length - 1) / (float) Math.max(1, seekArc.getMax()));
        int kelvin = values[Math.max(0, Math.min(values.length - 1, index))];
        return new int[]{kelvin, Common.getKelvinDisplayColor(kelvin)};
    }

}
