/*
 * Adds nothing to HandleWriteView except its attribute constructor, so it can only be created from
 * a layout or with an AttributeSet.
 */
package com.garsavel.handwrite.view;

import android.content.Context;
import android.util.AttributeSet;

import jxw.ime.handlewrite.HandleWriteView;

/** The dictation screen's handwriting pad. */
public class ExamStrokeViewRoot extends HandleWriteView {
    public ExamStrokeViewRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
