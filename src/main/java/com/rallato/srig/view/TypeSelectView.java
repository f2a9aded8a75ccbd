package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Message type chooser of the chat input bar.
 */
public class TypeSelectView extends LinearLayout {

    public TypeSelectView(Context context) {
        super(context);
    }

    public TypeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
