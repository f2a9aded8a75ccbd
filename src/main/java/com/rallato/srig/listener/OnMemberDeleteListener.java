/*
 * Passes the Member being deleted to the listener through one callback.
 */
package com.rallato.srig.listener;

import com.zaldara.epic.yixin.data.dto.model.Member;

/**
 * 单个用户删除监听器
 */
public interface OnMemberDeleteListener {
    void onMemberDelete(Member member);
}
