/*
 * Chat input bar inflated from footer_view, exposing the operations footer as viewFooterList once
 * injected. The constructors only pass through, and no other behaviour is added.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.rallato.srig.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Chat input bar holding the operations list footer.
 */
@EViewGroup(R.layout.footer_view)
public class FooterView extends LinearLayout {

    @ViewById
    FooterListView viewFooterList;

    public FooterView(Context context) {
        super(context);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
