/*
 * Chat input footer in text mode. AndroidAnnotations injects its views and wires handlers: clicks
 * on the send and type buttons, touches on the voice button, check changes on the emoji and mode
 * boxes, and text changes on the input. It also calls the after-inject and after-views hooks. Each
 * handler body here does nothing, so these events have no effect in this class.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rallato.srig.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;

/**
 * Chat input footer in text mode (text or hold-to-talk input, emoji panel, message type chooser,
 * send button): the views and handlers that FooterTextView_ binds. Nothing in the app shows it.
 */
@EViewGroup(R.layout.footer_text)
public class FooterTextView extends LinearLayout {

    @ViewById
    Button btnVoice;
    @ViewById
    CheckBox cbChattingSetmode;
    @ViewById
    EditText editText;
    @ViewById
    Button btnSend;
    @ViewById
    ImageButton btnTypeSelect;
    @ViewById
    View viewDivider;
    @ViewById
    CheckBox btnChattingBiaoqing;
    @ViewById
    BiaoQingView viewBiaoQing;
    @ViewById(R.id.btn_mmfooter_texttolist)
    ImageButton ibTextToList;
    @ViewById
    TypeSelectView viewTypeSelect;

    public FooterTextView(Context context) {
        super(context);
    }

    public FooterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterInject
    void afterInject() {
    }

    @AfterViews
    void afterViews() {
    }

    @Click(R.id.btnSend)
    void onBtnSend(View v) {
    }

    @Click(R.id.btnTypeSelect)
    void onClickTypeSelect() {
    }

    @Touch(R.id.btnVoice)
    void onTouchBtnVoice(View v, MotionEvent event) {
    }

    @CheckedChange(R.id.btnChattingBiaoqing)
    void onCheckedChangeBiaoQing(CompoundButton buttonView, boolean isChecked) {
    }

    @CheckedChange(R.id.cbChattingSetmode)
    void onCheckedChangeChattingSetmode(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Receives TextWatcher.onTextChanged arguments: count characters starting at start replaced
     * before old characters.
     */
    @TextChange(R.id.editText)
    void onTextChange(CharSequence s, int start, int before, int count) {
    }
}
