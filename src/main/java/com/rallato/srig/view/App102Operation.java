/*
 * Operation button view inflated from list_item_app_102_operation. AndroidAnnotations fills in the
 * two color state lists, the content text view and the root view after inflation. The class adds
 * no behaviour of its own beyond these injected fields and the three pass-through constructors.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallato.srig.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorStateListRes;

/**
 * 应用102的一个操作按钮
 */
@EViewGroup(R.layout.list_item_app_102_operation)
public class App102Operation extends RelativeLayout {

    /**
     * With no resource id given, each color state list is loaded from the resource named like the
     * field.
     */
    @ColorStateListRes
    ColorStateList list_item_app_102_operation_more_text;
    @ColorStateListRes
    ColorStateList list_item_app_102_operation_text;
    @ViewById
    TextView tvContent;
    @ViewById
    View layoutRoot;

    public App102Operation(Context context) {
        super(context);
    }

    public App102Operation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public App102Operation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
