/*
 * Extends FooterTextView so that its footer layout is inflated once, its child views are looked up
 * into inherited fields, and their click, touch, check and text events are routed to the parent's
 * handler methods. Each constructor runs init_, which makes this instance's notifier the current
 * one, registers this object as a listener and calls afterInject before restoring the previous
 * notifier. onFinishInflate then inflates R.layout.footer_text into this view and notifies the
 * listener, which leads to onViewChanged binding the views and finally calling afterViews.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rallato.srig.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FooterTextView_
    extends FooterTextView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice, since onFinishInflate is reached from build and
     * can also be reached from the framework after XML inflation.
     */
    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier: listeners registered while it is the current notifier in init_ are
     * the ones told when this view's layout is inflated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FooterTextView_(Context context) {
        super(context);
        init_();
    }

    public FooterTextView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Calls onFinishInflate itself because a view created in code does not get that framework
     * callback, so without it the child fields would stay null.
     */
    public static FooterTextView build(Context context) {
        FooterTextView_ instance = new FooterTextView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Only the first call inflates and notifies; super.onFinishInflate still runs on every
        // call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.footer_text, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier swap is scoped: this one is current only while registering and running
        // afterInject, then the previous one is put back so an enclosing view keeps its own
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        afterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Same as the single-argument build, passing attrs through to the two-argument constructor.
     */
    public static FooterTextView build(Context context, AttributeSet attrs) {
        FooterTextView_ instance = new FooterTextView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to its expected widget type; an id absent from the layout leaves the
        // field null, and a view of another type throws ClassCastException.
        btnVoice = ((Button) hasViews.findViewById(R.id.btnVoice));
        cbChattingSetmode = ((CheckBox) hasViews.findViewById(R.id.cbChattingSetmode));
        editText = ((EditText) hasViews.findViewById(R.id.editText));
        btnSend = ((Button) hasViews.findViewById(R.id.btnSend));
        btnTypeSelect = ((ImageButton) hasViews.findViewById(R.id.btnTypeSelect));
        viewDivider = hasViews.findViewById(R.id.viewDivider);
        btnChattingBiaoqing = ((CheckBox) hasViews.findViewById(R.id.btnChattingBiaoqing));
        viewBiaoQing = ((BiaoQingView) hasViews.findViewById(R.id.viewBiaoQing));
        ibTextToList = ((ImageButton) hasViews.findViewById(R.id.btn_mmfooter_texttolist));
        viewTypeSelect = ((TypeSelectView) hasViews.findViewById(R.id.viewTypeSelect));
        {
            View view = hasViews.findViewById(R.id.btnSend);
            // The null check lets a layout omit this view, in which case its handler is simply not
            // attached.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FooterTextView_.this.onBtnSend(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnTypeSelect);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FooterTextView_.this.onClickTypeSelect();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnVoice);
            if (view!= null) {
                view.setOnTouchListener(new View.OnTouchListener() {


                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        FooterTextView_.this.onTouchBtnVoice(view, event);
                        // Returning true consumes every touch event on btnVoice, so the button's
                        // own default touch and click handling never sees them.
                        return true;
                    }

                }
                );
            }
        }
        {
            CompoundButton view = ((CompoundButton) hasViews.findViewById(R.id.btnChattingBiaoqing));
            if (view!= null) {
                view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        FooterTextView_.this.onCheckedChangeBiaoQing(compoundButton, isChecked);
                    }

                }
                );
            }
        }
        {
            CompoundButton view = ((CompoundButton) hasViews.findViewById(R.id.cbChattingSetmode));
            if (view!= null) {
                view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        FooterTextView_.this.onCheckedChangeChattingSetmode(compoundButton, isChecked);
                    }

                }
                );
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.editText));
            if (view!= null) {
                // Only onTextChanged is forwarded to the parent; the before and after callbacks
                // are left empty.
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        FooterTextView_.this.onTextChange(charSequence, start, before, count);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                }
                );
            }
        }
        // Runs last, after every field and listener above is set, so afterViews can rely on them.
        afterViews();
    }

}
