/*
 * Row of the discovery list, inflated from list_item_find with its views injected. Its only
 * behaviour mirrors the check box state onto the row's selected state. There is no bind method
 * here, so the caller fills the views directly.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallato.srig.R;

import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 发现列表行：图标、名称，分组上下分隔线
 */
@EViewGroup(R.layout.list_item_find)
public class FindItemView extends RelativeLayout {

    @ViewById(R.id.cb)
    CheckBox mCheckBox;
    @ViewById
    View viewDivider;
    @ViewById
    View viewGroupLineUp;
    @ViewById(R.id.iv_icon)
    ImageView mIconIV;
    @ViewById
    View viewGroupLineDown;
    @ViewById
    View ivRight;
    @ViewById(R.id.tv_name)
    TextView mNameTV;

    public FindItemView(Context context) {
        super(context);
    }

    public FindItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @CheckedChange(R.id.cb)
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A ViewGroup passes its selected state down to its children, so selected-state drawables
        // across the row follow the box.
        setSelected(isChecked);
    }
}
