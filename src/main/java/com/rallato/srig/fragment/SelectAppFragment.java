/*
 * Final registration step: loads the list of apps from the server, shows them, and on the finish
 * tap writes the chosen app ids into the PostInfo received as an argument before submitting the
 * whole registration. The load reply and the click handler share the fetched appList, so the
 * selection depends on the load having completed. A successful registration moves on to
 * RegisterSuccessFragment with the same PostInfo.
 */
package com.rallato.srig.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.rallato.srig.R;
import com.rallato.srig.adapter.SelectAppsAdapter;
import com.rallato.srig.custom.comm.model.PostInfo;
import com.rallato.srig.custom.comm.okhttp.Request;
import com.rallato.srig.custom.comm.okhttp.Response;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.model.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_select_app)
public class SelectAppFragment extends BaseFragment {
    @ViewById
    ListView lsvApps;

    private PostInfo postInfo;

    /**
     * Null until the first successful getApplist reply; each such reply rebuilds it from scratch,
     * and the finish handler reads it.
     */
    private List<App> appList = null;

    public SelectAppFragment() {
        fragmentTag = "SelectAppFragment";
        fragmentTitle = "应用选择";
    }

    @AfterViews
    void afterViews() {
        postInfo = (PostInfo) getArguments().get("postInfo");
        getApplist();
    }

    private void showAppList() {
        // An empty or missing list installs no adapter, so the ListView keeps whatever it showed
        // before.
        if (appList != null && appList.size() > 0){
            SelectAppsAdapter adapter = new SelectAppsAdapter(getActivity().getApplicationContext(), appList, SelectAppsAdapter.MODE_SELECT);
            lsvApps.setAdapter(adapter);
        }
    }

    @Click(R.id.btnFRegisterFinish)
    void onFRegisterFinishClick() {
        StringBuilder sb = new StringBuilder("");
        // appList is null until getApplist succeeds; a tap before that does nothing.
        if (appList == null) {
            return;
        }
        // Only apps whose checked flag is set at tap time are sent. With ids 3 and 7 checked, the
        // builder holds "3,7," and becomes "3,7"; with no selection it stays an empty string.
        for (App app : appList) {
            if (app.checked) {
                sb.append(app.id).append(",");
            }
        }
        // drop the trailing separator, if any app was selected
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        postInfo.appIds = sb.toString();

        doRegister();
    }

    private void getApplist() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg){
                HashMap<String, Object> dataMap = Response.getInstance().getResponse(msg, SelectAppFragment.this);
                if (dataMap != null){
                    appList = new ArrayList<App>();
                    // The data field must be a list of string-keyed maps, one per app; each map is
                    // logged and converted by buildApp.
                    List<LinkedHashMap<String, Object>> appMapList = (List<LinkedHashMap<String, Object>>) dataMap.get("data");
                    for (LinkedHashMap<String, Object> appMap : appMapList) {
                        LogUtils.showMap(appMap);
                        appList.add(buildApp(appMap));
                    }
                    showAppList();
                }
            }
        };
        Request.getInstance().getOnShopApps(handler);
    }

    private App buildApp(Map<String, Object> appMap) {
        App app = new App();
        // Each map needs non-null id, iconUrl and name entries, since toString is called on each
        // of them.
        app.id = appMap.get("id").toString();
        app.icon = appMap.get("iconUrl").toString();
        app.name = appMap.get("name").toString();
        app.checked = true; //默认全部选择
        return app;
    }

    private void doRegister() {
        showProgressDialog("请稍侯", "正在提交注册信息…");
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg){
                dismissProgressDialog();
                // Dismissing the dialog first closes it on both success and failure; only a
                // non-null map leads on.
                HashMap<String, Object> dataMap = Response.getInstance().getResponse(msg, SelectAppFragment.this) ;
                if (dataMap != null){
                    next();
                }
            }
        };
        Request.getInstance().doRegister(postInfo, handler);
    }

    private void next() {
        // The generated RegisterSuccessFragment_ builder creates the fragment, which receives the
        // full PostInfo, app ids included, under "postInfo".
        RegisterSuccessFragment fragment = RegisterSuccessFragment_.builder().build();
        Bundle bundle = new Bundle();
        bundle.putSerializable("postInfo", postInfo);
        fragment.setArguments(bundle);
        addFragment(fragment);
    }
}
