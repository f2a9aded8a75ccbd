package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.rallato.srig.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Chat input footer in operations mode: a horizontal list of operations and a button back to the
 * text input.
 */
@EViewGroup(R.layout.footer_list)
public class FooterListView extends LinearLayout {

    @ViewById(R.id.btn_mmfooter_listtotext)
    ImageButton ibListToText;

    @ViewById
    HorizontalListView listOperations;

    public FooterListView(Context context) {
        super(context);
    }

    public FooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void afterViews() {
        // The list shows only once an operations adapter has been set.
        listOperations.setVisibility(listOperations.getAdapter() == null ? View.GONE : View.VISIBLE);
    }
}
