/*
 * A plain ImageView with only the attribute constructor, so it is built from layouts rather than
 * from code.
 */
package com.garsavel.handwrite.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The app's image view, used from layouts. */
public class UIImageView extends ImageView {
    public UIImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
