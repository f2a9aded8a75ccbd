/*
 * Row placed after the last contact of a list, inflated from list_item_contact_footer. The
 * constructors only pass through to LinearLayout, and no fields, bindings or handlers are added.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.rallato.srig.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * Row shown after the last contact of a list.
 */
@EViewGroup(R.layout.list_item_contact_footer)
public class ContactItemFooterView extends LinearLayout {

    public ContactItemFooterView(Context context) {
        super(context);
    }

    public ContactItemFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactItemFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
