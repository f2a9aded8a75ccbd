/*
 * Tab 2 of the message centre. It sets tabIndex 2, wires a MyWebViewClientForRefreshBadge and
 * loads the systemMsg msgSystem page. reload rebuilds the URL from the cached uid and token each
 * time, so ChatListFragmentV3 can call it to refresh.
 */
package com.rallato.srig.fragment;

import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_webview)
public class ChatMsgSystemFragment extends ChatMsgBaseFragment {

    @AfterViews
    void afterViews() {
        tabIndex = 2;
        initWebview(new MyWebViewClientForRefreshBadge(), null);
        reload();
    }

    public void reload() {
        BaseRequest baseRequest = CacheUtils.getBaseRequest(MyApplication.getInstance());
        // The uid and token travel as plain query parameters on the page URL.
        url = HostPath.getYopHost() + "/systemMsg/msgSystem?uid=" + baseRequest.Uid + "&token=" + baseRequest.Token;
        webView.loadUrl(url);
    }

}
