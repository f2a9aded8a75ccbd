/*
 * Sectioned adapter for the contact list over an insertion-ordered map from header text to
 * members. notifyDataSetChanged copies the map's key order into keys, and every section lookup
 * goes through that copy by index, so a key added to the map shows only after the next notify.
 * Item rows get their select and lock state from the two member lists, checked by Uid. Header rows
 * are plain text cells built in code.
 */
package com.rallato.srig.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.rallato.srig.listener.OnMemberCheckedChangedListener;
import com.rallato.srig.listener.OnMembersCheckedChangedListener;
import com.rallato.srig.utils.Utils;
import com.rallato.srig.view.ContactItemView;
import com.rallato.srig.view.ContactItemView_;
import com.rallato.srig.view.PinnedHeaderPullToRefreshListView;
import com.zaldara.epic.yixin.data.dto.model.Member;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Contact list in sections: one header row per map key (a pinyin letter, "常用联系人" or
 * "搜索结果") followed by its members, in the map's order. In select mode each row shows whether
 * its member is in the selection list and whether it is locked.
 */
@EBean
public class ContactListAdapter extends PinnedHeaderPullToRefreshListView.SectionedAdapter {

    @RootContext
    Context context;

    /**
     * Held by reference, not copied, so the rows show whatever the map holds at the last notify.
     */
    private LinkedHashMap<String, List<Member>> data = new LinkedHashMap<String, List<Member>>();
    private List<String> keys = new ArrayList<String>();
    /**
     * Both may be null, which means nothing is selected or locked.
     */
    private List<Member> selectMembers;
    private List<Member> lockMembers;
    private boolean isSelectMode = false;
    private OnMemberCheckedChangedListener mOnMemberCheckedChangedListener;
    private OnMembersCheckedChangedListener mOnMembersCheckedChangedListener;

    public void changeData(LinkedHashMap<String, List<Member>> map) {
        data = map;
        notifyDataSetChanged();
    }

    /** The shown map may be refilled in place, so its keys are read again on every change. */
    @Override
    public void notifyDataSetChanged() {
        keys = new ArrayList<String>(data.keySet());
        super.notifyDataSetChanged();
    }

    public LinkedHashMap<String, List<Member>> getData() {
        return data;
    }

    public Member getItem(int section, int position) {
        // The section index goes through the key snapshot, so it must be below getSectionCount.
        return data.get(keys.get(section)).get(position);
    }

    /**
     * Flat row position of the first member of the section whose key starts with the given
     * character, so that the row before it is the section's header; -1 if there is none.
     */
    public int getPositionForSection(int c) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).length() > 0 && keys.get(i).charAt(0) == c) {
                // Only the first character of each key is compared, empty keys are skipped, and
                // the first match in map order wins.
                return getHeaderPositionForSection(i) + 1;
            }
        }
        return -1;
    }

    public boolean isSelected(Member member) {
        // The member's Uid is what is passed to Utils.listContains, and a null selection list
        // means not selected.
        return selectMembers != null && Utils.listContains(selectMembers, member.Uid);
    }

    private boolean isLocked(Member member) {
        return lockMembers != null && Utils.listContains(lockMembers, member.Uid);
    }

    public void setSelectMembers(List<Member> selectMembers) {
        // No refresh happens here; the change shows on the next notifyDataSetChanged or when rows
        // are next bound.
        this.selectMembers = selectMembers;
    }

    public void setLockMembers(List<Member> lockMembers) {
        this.lockMembers = lockMembers;
    }

    public void setIsSelectMode(boolean isSelectMode) {
        this.isSelectMode = isSelectMode;
    }

    public void setOnMemberCheckedChangedListener(OnMemberCheckedChangedListener l) {
        mOnMemberCheckedChangedListener = l;
    }

    public void setOnMembersCheckedChangedListener(OnMembersCheckedChangedListener l) {
        mOnMembersCheckedChangedListener = l;
    }

    @Override
    public int getSectionCount() {
        return keys.size();
    }

    @Override
    public int getCountForSection(int section) {
        List<Member> list = data.get(keys.get(section));
        // A key mapped to null counts as an empty section.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // When either index comes back negative, the key text is returned instead of a member, and
        // a negative section falls back to the first key.
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        return section < 0 || inSection < 0 ? keys.get(Math.max(section, 0)) : getItem(section, inSection);
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ContactItemView view = (ContactItemView) convertView;
        if (view == null) {
            view = ContactItemView_.build(context);
        }
        Member member = getItem(section, position);
        // The flag before the listener is true only for the section's last row, e.g. position 4 of
        // a 5-member section.
        view.bind(member, isSelectMode, isSelected(member), isLocked(member),
                position == getCountForSection(section) - 1, mOnMemberCheckedChangedListener);
        return view;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            // Header cells are built once and then reused, with only their text changing.
            view = new TextView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // 4dp is converted to pixels for this screen; the horizontal padding is three times
            // that, 12dp.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    context.getResources().getDisplayMetrics());
            view.setPadding(padding * 3, padding, padding * 3, padding);
            view.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
            view.setTextColor(Color.DKGRAY);
        }
        view.setText(keys.get(section));
        return view;
    }
}
