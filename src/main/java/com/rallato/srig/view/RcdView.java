/*
 * Frame layout for the recording overlay that inflates view_rcd and holds its four state views,
 * found there by id. The shown code only binds these children and never switches which one is
 * visible.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.rallato.srig.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 录音浮层：录音中、上滑取消、时间太短、准备中四种状态
 */
@EViewGroup(R.layout.view_rcd)
public class RcdView extends FrameLayout {

    /**
     * AndroidAnnotations fills these fields after inflation, so they are still null inside the
     * constructors.
     */
    @ViewById
    RcdWarningView viewRcdWarning;

    @ViewById
    RcdProgressView viewRcdProgress;

    @ViewById
    RcdVoiceView viewRcdVoice;

    @ViewById
    RcdCancelView viewRcdCancel;

    public RcdView(Context context) {
        super(context);
    }

    public RcdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RcdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
