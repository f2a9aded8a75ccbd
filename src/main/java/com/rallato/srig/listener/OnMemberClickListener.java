/*
 * Delivers the clicked Member to the listener through one callback with no return value.
 */
package com.rallato.srig.listener;

import com.zaldara.epic.yixin.data.dto.model.Member;

/**
 * Description:单个用户点击监听器
 */
public interface OnMemberClickListener {
    void onMemberClick(Member member);
}
