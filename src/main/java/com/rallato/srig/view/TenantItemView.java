/*
 * Declares a list row for one tenant whose layout and child views are named by the EViewGroup and
 * ViewById annotations. The TenantItemView_ subclass inflates list_item_tenant and fills both
 * fields.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallato.srig.R;
import com.zaldara.epic.yixin.data.dto.model.Tenant;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_item_tenant)
public class TenantItemView extends RelativeLayout {

    @ViewById(R.id.iv)
    ImageView mIvIcon;
    @ViewById(android.R.id.title)
    TextView mTxtCompanyName;

    public TenantItemView(Context context) {
        super(context);
    }

    public TenantItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TenantItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Works only on an inflated instance, because mTxtCompanyName stays null until binding. A null
     * data throws NullPointerException.
     */
    public void bind(Tenant data) {
        mTxtCompanyName.setText(data.name);
    }
}
