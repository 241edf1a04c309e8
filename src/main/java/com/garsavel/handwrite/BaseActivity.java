/*
 * Builds a PlatSignatureWrapper on the activity in onCreate and caches the custom ISBN it reports,
 * so subclasses must call super.onCreate before reading either field.
 */
package com.garsavel.handwrite;

import android.app.Activity;
import android.os.Bundle;

import com.jht.engine.platsign.PlatSignatureWrapper;

/**
 * The base of every screen: holds the platform signature wrapper and the device's custom ISBN,
 * which the shelf reads to pick its covers.
 */
public class BaseActivity extends Activity {
    protected PlatSignatureWrapper mPlatSignatureWrapper;
    protected String CustomIsbn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlatSignatureWrapper = new PlatSignatureWrapper(this);
        CustomIsbn = mPlatSignatureWrapper.getCustomIsbn();
    }
}
