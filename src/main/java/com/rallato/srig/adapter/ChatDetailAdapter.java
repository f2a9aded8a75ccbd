/*
 * Grid adapter whose positions run through the members first, then an optional add cell, then an
 * optional minus cell. The member list and the showAdd and showMinus flags together decide
 * getCount and which cell a position is. For that reason, changeData and each flag setter call
 * notifyDataSetChanged. In delete mode, every member other than the local user shows a delete mark
 * that reports the member to the listener.
 */
package com.rallato.srig.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallato.srig.R;
import com.rallato.srig.view.ChatDetialItem;
import com.rallato.srig.view.ChatDetialItem_;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * 工作组成员网格：成员格之后依次是 "+"（加人）和 "-"（删除模式）格；删除模式下点成员的删除角标回调 onDelMember
 */
@EBean
public class ChatDetailAdapter extends BaseAdapter {

    public interface OnDelMemberListenr {
        void onDelMember(Member member);
    }

    @RootContext
    Context context;

    /**
     * changeData replaces this with a copy, so later edits to the caller's list do not show.
     */
    private ArrayList<Member> members = new ArrayList<Member>();
    private boolean showAdd = false;
    private boolean showMinus = false;
    private boolean delMode = false;
    private String localUserName;
    private OnDelMemberListenr onDelMemberListenr;

    public List<Member> getMembers() {
        return members;
    }

    public void changeData(List<Member> members) {
        this.members = new ArrayList<Member>(members);
        notifyDataSetChanged();
    }

    public void setLocalUserName(String localUserName) {
        this.localUserName = localUserName;
    }

    public void setOnDelMemberListenr(OnDelMemberListenr listener) {
        this.onDelMemberListenr = listener;
    }

    public void setShowAdd(boolean showAdd) {
        this.showAdd = showAdd;
        notifyDataSetChanged();
    }

    public void setShowMinus(boolean showMinus) {
        this.showMinus = showMinus;
        notifyDataSetChanged();
    }

    public boolean isDelMode() {
        return delMode;
    }

    public void setDelMode(boolean delMode) {
        this.delMode = delMode;
        notifyDataSetChanged();
    }

    /**
     * With 3 members and showAdd set, position 3 is the add cell.
     */
    public boolean isPositionAdd(int position) {
        return showAdd && position == members.size();
    }

    public boolean isPositionMinus(int position) {
        // The minus cell follows the add cell when both show: with 3 members and both flags it is
        // at position 4, and with only showMinus it is at position 3.
        return showMinus && position == members.size() + (showAdd ? 1 : 0);
    }

    @Override
    public int getCount() {
        return members.size() + (showAdd ? 1 : 0) + (showMinus ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The add and minus cells have no data item and yield null.
        return position < members.size() ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a ChatDetialItem; otherwise a new one is built.
        ChatDetialItem item = convertView instanceof ChatDetialItem ? (ChatDetialItem) convertView
                : ChatDetialItem_.build(context);
        if (isPositionAdd(position)) {
            item.bindOpt(R.drawable.ic_chat_detail_add);
        } else if (isPositionMinus(position)) {
            item.bindOpt(R.drawable.ic_chat_detail_minus);
        } else {
            // Only positions below members.size() reach here, because the two option cells are
            // handled above.
            final Member member = members.get(position);
            // 删除模式下自己的格子不显示删除角标
            item.bind(member, delMode && !member.UserName.equals(localUserName));
            // The listener is replaced on every bind, so a recycled cell never reports the member
            // it showed before; the delete listener is read at click time, so one set later still
            // applies.
            item.findViewById(R.id.ivDel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDelMemberListenr != null) {
                        onDelMemberListenr.onDelMember(member);
                    }
                }
            });
        }
        return item;
    }
}
