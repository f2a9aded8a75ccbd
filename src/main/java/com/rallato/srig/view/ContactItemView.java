/*
 * bind fills a contact row: name, mobile number (hidden when there is none), small icon, check box
 * or right arrow depending on select mode, and a divider. All of this happens with isBinding set.
 * The check box handler forwards a change to the listener, with the bound member, only when
 * isBinding is false. Programmatic state set by bind is therefore never reported as a user choice.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallato.srig.R;
import com.rallato.srig.listener.OnMemberCheckedChangedListener;
import com.zaldara.epic.yixin.data.dto.model.Member;

import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelOffsetRes;

/**
 * One contact row: icon, name, mobile number and, in select mode, a check box. Locked members
 * show a checked, disabled box. A change made by the user on the box itself is reported to the
 * listener; changes made while binding are not.
 */
@EViewGroup(R.layout.list_item_contact)
public class ContactItemView extends LinearLayout {

    @ViewById(R.id.cb)
    CheckBox mCheckBox;
    @ViewById
    View viewDivider;
    @ViewById(R.id.tv_name)
    TextView mNameTV;
    @ViewById
    TextView tvMobile;
    @ViewById(R.id.iv_icon)
    ImageView mIconIV;
    @ViewById
    View ivRight;
    @ViewById
    TextView tvOrgName;
    @DimensionPixelOffsetRes(R.dimen.icon_size_small)
    int size;

    private Member mMember;
    /**
     * True only while bind is running; onCheckedChanged reads it to tell binding from user taps.
     */
    private boolean isBinding = false;
    private OnMemberCheckedChangedListener mOnMemberCheckedChangedListener;

    public ContactItemView(Context context) {
        super(context);
    }

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bind(Member member, boolean isSelectMode, boolean isSelected, boolean isLocked,
            boolean isLastInSection, OnMemberCheckedChangedListener l) {
        // Must be set before setChecked below. That call fires onCheckedChanged at once, and
        // without the flag a recycled row would report its new bound state to the listener as a
        // user change.
        isBinding = true;
        mMember = member;
        mOnMemberCheckedChangedListener = l;
        mNameTV.setText(member.NickName);
        // Both null and empty numbers hide the field, so the row shows no blank line.
        if (member.Mobile != null && member.Mobile.length() > 0) {
            tvMobile.setText(member.Mobile);
            tvMobile.setVisibility(View.VISIBLE);
        } else {
            tvMobile.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams lp = mIconIV.getLayoutParams();
        lp.width = size;
        lp.height = size;
        mIconIV.setLayoutParams(lp);
        mCheckBox.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        // Locked wins over isSelected. For example, isSelected false and isLocked true gives a
        // checked, disabled box. When not locked, the box mirrors isSelected and stays enabled, so
        // the user can toggle it.
        mCheckBox.setChecked(isSelected || isLocked);
        mCheckBox.setEnabled(!isLocked);
        ivRight.setVisibility(isSelectMode ? View.GONE : View.VISIBLE);
        // The last row of a section has no divider, so sections do not end with a line.
        viewDivider.setVisibility(isLastInSection ? View.GONE : View.VISIBLE);
        isBinding = false;
    }

    @CheckedChange(R.id.cb)
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A change is forwarded only outside bind, and only when both a member and a listener were
        // bound.
        if (!isBinding && mMember != null && mOnMemberCheckedChangedListener != null) {
            mOnMemberCheckedChangedListener.onMemberCheckedChanged(mMember, isChecked);
        }
    }
}
