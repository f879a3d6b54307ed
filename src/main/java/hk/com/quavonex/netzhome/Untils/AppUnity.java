package hk.com.quavonex.netzhome.Untils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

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

}
