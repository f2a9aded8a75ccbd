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
 * Chat input footer in text mode: text or hold-to-talk input, emoji panel, message type chooser
 * and a send button that appears once there is text.
 */
@EViewGroup(R.layout.footer_text)
public class FooterTextView extends LinearLayout {

    public interface OnSendListener {
        void onSend(String text);
    }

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

    private OnSendListener mOnSendListener;

    public FooterTextView(Context context) {
        super(context);
    }

    public FooterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSendListener(OnSendListener l) {
        mOnSendListener = l;
    }

    @AfterInject
    void afterInject() {
    }

    @AfterViews
    void afterViews() {
        btnVoice.setVisibility(View.GONE);
        viewBiaoQing.setVisibility(View.GONE);
        viewTypeSelect.setVisibility(View.GONE);
        btnSend.setVisibility(View.GONE);
    }

    @Click(R.id.btnSend)
    void onBtnSend(View v) {
        String text = editText.getText().toString();
        if (text.trim().length() > 0) {
            if (mOnSendListener != null) {
                mOnSendListener.onSend(text);
            }
            editText.setText("");
        }
    }

    @Click(R.id.btnTypeSelect)
    void onClickTypeSelect() {
        boolean show = viewTypeSelect.getVisibility() != View.VISIBLE;
        viewTypeSelect.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            btnChattingBiaoqing.setChecked(false);
        }
    }

    @Touch(R.id.btnVoice)
    void onTouchBtnVoice(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            btnVoice.setText("松开 结束");
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            btnVoice.setText("按住 说话");
        }
    }

    @CheckedChange(R.id.btnChattingBiaoqing)
    void onCheckedChangeBiaoQing(CompoundButton buttonView, boolean isChecked) {
        viewBiaoQing.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        if (isChecked) {
            viewTypeSelect.setVisibility(View.GONE);
        }
    }

    @CheckedChange(R.id.cbChattingSetmode)
    void onCheckedChangeChattingSetmode(CompoundButton buttonView, boolean isChecked) {
        // Checked means voice mode: hold-to-talk replaces the text box.
        btnVoice.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        editText.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    @TextChange(R.id.editText)
    void onTextChange(CharSequence s, int start, int before, int count) {
        boolean hasText = s.toString().trim().length() > 0;
        btnSend.setVisibility(hasText ? View.VISIBLE : View.GONE);
        btnTypeSelect.setVisibility(hasText ? View.GONE : View.VISIBLE);
    }
}
