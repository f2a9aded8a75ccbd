/*
 * Adapter owning the list of picked members. Adding and removing go through indexOf, which matches
 * by Uid, so the list never gains a second entry with the same Uid. Removal also works with any
 * Member object carrying that Uid. Every change ends with notifyDataSetChanged, and each row is
 * bound with the current delete listener.
 */
package com.rallato.srig.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rallato.srig.listener.OnMemberDeleteListener;
import com.rallato.srig.view.ContactItemSelectView;
import com.rallato.srig.view.ContactItemSelectView_;
import com.zaldara.epic.yixin.data.dto.model.Member;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's selection: one live list of picked members (no Uid twice), shown as a row of
 * ContactItemSelectView whose delete mark goes to the OnMemberDeleteListener.
 */
@EBean
public class ContactSelectAdapter extends BaseAdapter {

    @RootContext
    Context context;

    /**
     * The list is returned live by getMembers, so changes made there skip the Uid check and the
     * refresh.
     */
    private final ArrayList<Member> members = new ArrayList<Member>();
    private OnMemberDeleteListener mOnMemberDeleteListener;

    public List<Member> getMembers() {
        return members;
    }

    public void setOnMemberDeleteListener(OnMemberDeleteListener l) {
        mOnMemberDeleteListener = l;
    }

    public void addMember(Member member) {
        if (indexOf(member) == -1) {
            members.add(member);
        }
        // The refresh runs even when nothing changed, e.g. on a duplicate add.
        notifyDataSetChanged();
    }

    public void removeMember(Member member) {
        int index = indexOf(member);
        if (index != -1) {
            members.remove(index);
        }
        notifyDataSetChanged();
    }

    public void addMembers(List<Member> list) {
        for (Member member : list) {
            // Checking against the growing list also drops duplicates within the argument itself.
            if (indexOf(member) == -1) {
                members.add(member);
            }
        }
        notifyDataSetChanged();
    }

    public void removeMembers(List<Member> list) {
        for (Member member : list) {
            int index = indexOf(member);
            if (index != -1) {
                // Removes the first match, which the Uid rule keeps the only one.
                members.remove(index);
            }
        }
        notifyDataSetChanged();
    }

    private int indexOf(Member member) {
        for (int i = 0; i < members.size(); i++) {
            String uid = members.get(i).Uid;
            // Two null Uids count as equal, so at most one member without a Uid fits.
            if (uid == null ? member.Uid == null : uid.equals(member.Uid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Member getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactItemSelectView view = (ContactItemSelectView) convertView;
        if (view == null) {
            view = ContactItemSelectView_.build(context);
        }
        // A recycled row is rebound to the new member and to the current listener.
        view.bind(getItem(position), mOnMemberDeleteListener);
        return view;
    }
}
