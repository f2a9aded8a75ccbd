/*
 * Entry for a member already picked. bind keeps the member and listener, shows the nickname and
 * forces the icon to the small icon size. Tapping the delete mark hands that same member back to
 * the listener, which decides what removal means. A view reused for another member reports
 * whichever member was bound last.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallato.srig.R;
import com.rallato.srig.listener.OnMemberDeleteListener;
import com.zaldara.epic.yixin.data.dto.model.Member;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelOffsetRes;

/**
 * One picked member in the picker's strip: icon, name and a delete mark that drops the member.
 */
@EViewGroup(R.layout.list_item_contact_select)
public class ContactItemSelectView extends LinearLayout {

    @ViewById(R.id.iv_icon)
    ImageView mIconView;
    @ViewById(R.id.tv_name)
    TextView mNameView;
    @ViewById
    ImageView ivDel;
    @DimensionPixelOffsetRes(R.dimen.icon_size_small)
    int size;

    private Member mMember;
    private OnMemberDeleteListener mOnMemberDeleteListener;

    public ContactItemSelectView(Context context) {
        super(context);
    }

    public ContactItemSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactItemSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bind(Member member, OnMemberDeleteListener l) {
        // The member and listener are kept so the delete click can report them later, not at bind
        // time.
        mMember = member;
        mOnMemberDeleteListener = l;
        mNameView.setText(member.NickName);
        // The icon is sized on every bind, not once, so the size applies whatever the inflated
        // layout set.
        ViewGroup.LayoutParams lp = mIconView.getLayoutParams();
        lp.width = size;
        lp.height = size;
        mIconView.setLayoutParams(lp);
    }

    @Click(R.id.ivDel)
    void onClickDel() {
        // Before the first bind, or when bound with a null listener, a tap on the delete mark does
        // nothing.
        if (mOnMemberDeleteListener != null && mMember != null) {
            mOnMemberDeleteListener.onMemberDelete(mMember);
        }
    }
}
