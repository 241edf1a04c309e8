package com.jht.engine.platsign;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

/**
 * Stand-in for the device's licence check (the maker's platform signature service), which cannot
 * be had here. start always answers false: this device is never registered. Nothing here passes
 * the check; tests reach the screens behind it by calling the screen's own OnVerify themselves.
 */
public class PlatSignatureWrapper {
    /** The setting (Settings.System) that holds the device's custom ISBN; empty when unset. */
    public static final String CUSTOM_ISBN_SETTING = "custom_isbn";

    public interface OnVerify {
        void onError(boolean isSuccess);
    }

    private final Context mContext;
    private OnVerify mOnVerify;

    public PlatSignatureWrapper(Context context) {
        mContext = context;
    }

    public void start(OnVerify onVerify) {
        mOnVerify = onVerify;
        onVerify.onError(false);
    }

    public String getCustomIsbn() {
        String isbn = Settings.System.getString(mContext.getContentResolver(), CUSTOM_ISBN_SETTING);
        return isbn == null ? "" : isbn;
    }

    public static void showDialog(Context context, String title, String message, String button, final Runnable onButton) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onButton.run();
                    }
                })
                .show();
    }
}
