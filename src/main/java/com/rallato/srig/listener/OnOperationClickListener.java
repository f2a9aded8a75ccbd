/*
 * Two entry points: onOperationClick for one ObjectContentApp102.Operation and onOperationsClick
 * for a whole list of them.
 */
package com.rallato.srig.listener;

import com.zaldara.epic.yixin.data.dto.model.ObjectContentApp102;

import java.util.List;

/**
 * Description:工作流中待办、已办列表中的单个行为点击的监听器
 */
public interface OnOperationClickListener {
    void onOperationClick(ObjectContentApp102.Operation operation);
    void onOperationsClick(List<ObjectContentApp102.Operation> operations);
}
