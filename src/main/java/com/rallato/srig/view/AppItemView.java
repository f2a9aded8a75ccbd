/*
 * App list row. bind shows an App's name and icon and switches between the check box (select mode)
 * and the right arrow. Afterwards, the user's check box changes are written back into the bound
 * App's checked field through onCheckedChanged. bind must run before any user toggle matters,
 * because the handler ignores changes while no App is attached.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallato.srig.R;
import com.rallato.srig.model.App;

import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelOffsetRes;

/**
 * 应用列表行：图标、名称、所属机构，选择模式下带勾选框
 */
@EViewGroup(R.layout.list_item_app)
public class AppItemView extends RelativeLayout {

    @DimensionPixelOffsetRes(R.dimen.icon_size_small)
    int size;
    @ViewById
    View viewDivider;
    @ViewById
    View ivRight;
    @ViewById(R.id.tv_name)
    TextView mNameTV;
    @ViewById
    TextView tvOrgName;
    @ViewById(R.id.cb)
    CheckBox mCheckBox;
    @ViewById(R.id.iv_icon)
    ImageView mIconIV;

    private App app;

    public AppItemView(Context context) {
        super(context);
    }

    public AppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param selectMode true时显示勾选框，勾选状态写回app.checked
     */
    public void bind(App app, boolean selectMode) {
        // The App is detached first. setChecked below fires onCheckedChanged when the state
        // changes, and while app is null that call writes nothing, so neither a previously bound
        // App nor the new one is changed by binding.
        this.app = null;
        mNameTV.setText(app.name);
        mCheckBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        ivRight.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        mCheckBox.setChecked(app.checked);
        // The placeholder is set first, so a recycled row never keeps the previous App's image. It
        // stays when icon is null or the loader is not initialised.
        mIconIV.setImageResource(R.drawable.pictures_no);
        if (app.icon != null && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(app.icon, mIconIV);
        }
        // The App is attached only now, so from here on each user toggle updates app.checked.
        this.app = app;
    }

    @CheckedChange(R.id.cb)
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (app != null) {
            app.checked = isChecked;
        }
    }
}
