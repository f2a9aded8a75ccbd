/*
 * Adds a web-view client whose page-finished hook clears the chat list's badge for this fragment's
 * tabIndex.
 */
package com.rallato.srig.fragment;

import android.webkit.WebView;

import org.androidannotations.annotations.EFragment;

/**
 * 消息页签下动态、提醒、系统三个子页面的基类
 * 子页面加载完成即视为已读，清除该子页签的角标
 */
@EFragment
public class ChatMsgBaseFragment extends BaseWebviewFragment {

    protected class MyWebViewClientForRefreshBadge extends MyWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ChatListFragmentV3 chatListFragment = ChatListFragmentV3.getInstance();
            // getInstance can yield null, and then the badge is left as it is.
            if (chatListFragment != null) {
                chatListFragment.clearTabBadge(tabIndex);
            }
        }
    }
}
