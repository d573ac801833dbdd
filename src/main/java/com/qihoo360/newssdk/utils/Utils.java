/*
 * Hides the soft keyboard for an activity's window. Any exception is printed and not rethrown.
 */
package com.qihoo360.newssdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class Utils {
    public static void closeSoftInput(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));
            if (inputMethodManager != null) {
                // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
                inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
