/*
 * A single callback with no arguments, raised when the main fragment is hidden.
 */
package com.rallato.srig.listener;

/**
 * 主页面隐藏
 */
public interface OnMainFragmentHideListener {
    void onFragmentHide();
}
