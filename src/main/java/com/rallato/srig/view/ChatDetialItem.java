/*
 * Grid cell on the work group info screen. bind shows a member with a fixed member icon, the
 * nickname, and a delete mark in delete mode. bindOpt shows the given icon with no name and no
 * mark, for the "+" and "-" cells. Both resize the icon to the normal icon size through setIcon,
 * so a cell reused for either kind is fully reset.
 */
package com.rallato.srig.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallato.srig.R;
import com.zaldara.epic.yixin.data.dto.model.Member;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DimensionPixelOffsetRes;

/**
 * 工作组信息成员格：头像、名字，删除模式下显示删除角标；也用作 "+"、"-" 格
 */
@EViewGroup(R.layout.grid_item_chat_detail)
public class ChatDetialItem extends LinearLayout {

    @ViewById
    ImageView ivDel;

    @ViewById(R.id.iv_icon)
    ImageView mIconView;

    @ViewById(R.id.tv_name)
    TextView mTextView;

    @DimensionPixelOffsetRes(R.dimen.icon_size_normal)
    int size;

    public ChatDetialItem(Context context) {
        super(context);
    }

    public ChatDetialItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatDetialItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 成员格 */
    public void bind(Member member, boolean delMode) {
        // Every member cell shows the same drawable; no per-member picture is loaded.
        setIcon(R.drawable.ic_chat_detail_member);
        mTextView.setText(member.NickName);
        ivDel.setVisibility(delMode ? View.VISIBLE : View.GONE);
    }

    /** "+"、"-" 格 */
    public void bindOpt(int iconRes) {
        setIcon(iconRes);
        // The name is cleared so a cell that showed a member no longer shows that name.
        mTextView.setText("");
        ivDel.setVisibility(View.GONE);
    }

    private void setIcon(int iconRes) {
        // The icon's existing layout params are changed in place and set back so the view lays out
        // again at the new size. This relies on the icon having params from the inflated layout.
        ViewGroup.LayoutParams lp = mIconView.getLayoutParams();
        lp.width = size;
        lp.height = size;
        mIconView.setLayoutParams(lp);
        mIconView.setImageResource(iconRes);
    }
}
