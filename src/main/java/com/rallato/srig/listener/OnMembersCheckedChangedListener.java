/*
 * Bulk form of the single-member listener: one shared checked flag applies to every Member in the
 * list.
 */
package com.rallato.srig.listener;

import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.List;

/**
 * 多个用户选择状态修改监听器
 */
public interface OnMembersCheckedChangedListener {
    void onMembersCheckedChanged(List<Member> members, boolean bChecked);
}
