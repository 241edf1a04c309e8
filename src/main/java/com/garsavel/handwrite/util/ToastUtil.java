/*
 * Keeps one static toast, so a new message cancels the one still showing instead of queueing
 * behind it.
 */
package com.garsavel.handwrite.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast sToast;

    /** Shows text, replacing the toast still on screen. */
    public static void showTextToast(Context context, String text) {
        if (sToast != null) {
            sToast.cancel();
        }
        // Using the application context keeps the static field from holding on to an activity.
        sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
