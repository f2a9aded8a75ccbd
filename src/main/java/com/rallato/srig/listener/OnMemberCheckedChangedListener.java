/*
 * Reports one Member together with the boolean checked state it now has.
 */
package com.rallato.srig.listener;

import com.zaldara.epic.yixin.data.dto.model.Member;

/**
 * 单个用户选择状态修改监听器
 */
public interface OnMemberCheckedChangedListener {
    void onMemberCheckedChanged(Member member, boolean bChecked);
}
