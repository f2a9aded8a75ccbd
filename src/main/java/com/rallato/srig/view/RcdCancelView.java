/*
 * Centered text label for the recording overlay that shows a built-in cancel prompt by default.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 录音浮层提示：松开手指，取消发送
 */
public class RcdCancelView extends TextView {

    public RcdCancelView(Context context) {
        this(context, null);
    }

    public RcdCancelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Text given in layout XML is kept; only an empty label gets the default.
        if (getText().length() == 0) {
            setText("松开手指，取消发送");
        }
    }
}
