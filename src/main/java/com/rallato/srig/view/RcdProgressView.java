/*
 * Plain progress bar used for the recording overlay's preparing state; both constructors pass
 * straight to ProgressBar with no extra setup.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 录音浮层：准备录音中
 */
public class RcdProgressView extends ProgressBar {

    public RcdProgressView(Context context) {
        super(context);
    }

    public RcdProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
