/*
 * Emoji panel of the chat input. Both constructors only pass through to LinearLayout, and no
 * behaviour is added.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Emoji panel of the chat input bar.
 */
public class BiaoQingView extends LinearLayout {

    public BiaoQingView(Context context) {
        super(context);
    }

    public BiaoQingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
