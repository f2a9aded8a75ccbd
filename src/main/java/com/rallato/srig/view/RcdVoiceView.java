/*
 * Vertical, centered linear layout for the recording state, holding a prompt text view and a
 * volume image bound from view_rcd_voice.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallato.srig.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 录音中：提示文字与音量
 */
@EViewGroup(R.layout.view_rcd_voice)
public class RcdVoiceView extends LinearLayout {

    @ViewById
    TextView tvRcd;

    @ViewById
    ImageView ivAmp;

    public RcdVoiceView(Context context) {
        super(context);
    }

    public RcdVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 在布局加载之前调用，不能访问子视图 */
    @AfterInject
    void afterInject() {
        // Orientation and gravity belong to this layout itself, so they can be set before any
        // child exists.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
    }
}
