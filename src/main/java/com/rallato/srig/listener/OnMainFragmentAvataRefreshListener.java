/*
 * A single callback with no arguments, so no avatar data comes with the notification.
 */
package com.rallato.srig.listener;

/**
 * 主页面头像更新
 */
public interface OnMainFragmentAvataRefreshListener {
    void onMainFragmentAvataRefresh();
}
