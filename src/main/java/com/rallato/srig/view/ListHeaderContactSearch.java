/*
 * Search hint header shown above a contact list, inflated from list_header_contact_search. The
 * constructors only pass through to LinearLayout, and no fields or handlers are added.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.rallato.srig.R;

import org.androidannotations.annotations.EViewGroup;

/**
 * Search hint header for a contact list.
 */
@EViewGroup(R.layout.list_header_contact_search)
public class ListHeaderContactSearch extends LinearLayout {

    public ListHeaderContactSearch(Context context) {
        super(context);
    }

    public ListHeaderContactSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListHeaderContactSearch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
