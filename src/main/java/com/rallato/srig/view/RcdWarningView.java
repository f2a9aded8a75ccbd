/*
 * Centered text label for the recording overlay that warns the recording was too short, with a
 * built-in default text.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 录音浮层提示：录音时间太短
 */
public class RcdWarningView extends TextView {

    public RcdWarningView(Context context) {
        this(context, null);
    }

    public RcdWarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Text given in layout XML is kept; only an empty label gets the default.
        if (getText().length() == 0) {
            setText("录音时间太短");
        }
    }
}
