/*
 * A plain TextView with only the attribute constructor, so it is built from layouts rather than
 * from code.
 */
package com.garsavel.handwrite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's text view, used from layouts. */
public class UITextView extends TextView {
    public UITextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
