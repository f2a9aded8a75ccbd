/*
 * Shows the unit category tree as an indented, collapsible list, and opens the member list of a
 * category when its row is tapped. It draws a tree given as an argument, or else fetches one in
 * the background and turns the JSON into nested maps with readTreeData. The open flag of each node
 * is kept in its map, and every open or close rebuilds all visible rows from the root.
 */
package com.rallato.srig.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.srig.R;
import com.rallato.srig.activity.ContactSelectActivityV2;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.custom.comm.okhttp.HttpPost;
import com.rallato.srig.custom.model.CommonMethod;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.utils.CacheUtils;
import com.rallato.srig.utils.Utils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Reuses the department tree layout; only lltRoot is bound from it.
 */
@EFragment(R.layout.fragment_contact_list_by_department_v2)
public class ContactListByUnitFragmentV2 extends BaseFragment {

    @ViewById
    LinearLayout lltRoot;

    /**
     * When non-empty, it is drawn without a request; otherwise a new map is created and the
     * fetched tree is written into it.
     */
    @FragmentArg
    HashMap<String, Object> unitMap;
    @FragmentArg
    boolean isSelectMode;

    public ContactListByUnitFragmentV2() {
        fragmentTag = "ContactListByUnitFragmentV2";
    }

    @AfterViews
    void afterViews() {
        // A null or empty map means nothing was supplied, so the map is created first for
        // afterGetJson to fill later.
        if (unitMap != null && unitMap.size() > 0) {
            refreshTree();
        } else {
            unitMap = new HashMap<String, Object>();
            getUnitTree();
        }
    }

    /**
     * The reply itself is read as the tree root, with no return-code check; text that is not JSON
     * draws nothing and shows no message.
     */
    private void afterGetJson(String text) {
        JsonNode jsonNode = Utils.readTree(text);
        if (jsonNode != null) {
            readTreeData(jsonNode, unitMap, 0);
            refreshTree();
        }
    }

    private void refreshTree() {
        lltRoot.removeAllViews();
        // Forcing the root open on every rebuild keeps its first level listed, even after the
        // root's icon is tapped.
        unitMap.put("open", true);
        buildTreeView(unitMap);
    }

    /**
     * Nodes are drawn in pre-order and a closed node's subtree is skipped. An exception from a
     * node lacking name, id, open or deep drops only that node and its subtree.
     */
    private void buildTreeView(final HashMap<String, Object> map) {
        try {
            final String name = map.get("name").toString();
            final String id = map.get("id").toString();
            final boolean open = (boolean) map.get("open");
            final int deep = (int) map.get("deep");

            View view = inflateView(R.layout.list_item_contact_department);
            if (view != null) {
                // 设置设置widget view样式
                View placeView = view.findViewById(R.id.placeView);
                ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
                TextView txtName = (TextView) view.findViewById(R.id.txtName);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) placeView
                        .getLayoutParams();
                // Indent is deep × 18 before dp2px; for example depth 3 gives 54.
                int width = CommonMethod.dp2px(getActivity(), deep * 18);
                params.width = width;
                placeView.setLayoutParams(params);
                imgIcon.setImageDrawable(getResources().getDrawable(
                        open ? R.drawable.ic_close : R.drawable.ic_open));
                txtName.setText(name);

                // 设置widget view展开收起事件
                imgIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag in the node map captured when this row was drawn, then
                        // redraws the whole list from the root.
                        map.put("open", !open);
                        refreshTree();
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The unit id is passed as categoryId. Inside the selection activity the
                        // list shares the locked and selected members and reports checks back;
                        // elsewhere it is titled with the unit name.
                        ContactListFragmentV2IV fragment = ContactListFragmentV2IV_.builder().categoryId(id)
                                .isSelectMode(isSelectMode).build();
                        if (getActivity() instanceof ContactSelectActivityV2) {
                            fragment.setLockMembers(((ContactSelectActivityV2) getActivity())
                                    .getLockMembers());
                            fragment.setSelectMembers(((ContactSelectActivityV2) getActivity())
                                    .getAdapter().getMembers());
                            fragment.setOnMemberCheckedChangedListener((ContactSelectActivityV2) getActivity());
                        } else {
                            fragment.setFragmentTitle(name);
                        }
                        addFragment(fragment);
                    }
                });
                lltRoot.addView(view);

                // A leaf has no children key, so null and empty both hide the expand icon.
                List<HashMap> list = (ArrayList<HashMap>) map.get("children");
                imgIcon.setVisibility(list != null && list.size() > 0 ? View.VISIBLE
                        : View.GONE);
                if (open) {
                    if (list != null && list.size() > 0) {
                        imgIcon.setVisibility(View.VISIBLE);
                        for (HashMap<String, Object> hashMap : list) {
                            buildTreeView(hashMap);
                        }
                    } else {
                        imgIcon.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 递归获取后台数据
    private void readTreeData(JsonNode jsonNode, HashMap<String, Object> map, int deep) {
        // The root gets deep 0 and each level adds one. A missing name, id or type stops filling
        // this node, so open and deep stay unset and buildTreeView later skips it.
        try {
            map.put("name", jsonNode.get("name").asText());
            map.put("id", jsonNode.get("id").asText());
            map.put("type", jsonNode.get("type").asText());
            map.put("open", false);
            map.put("deep", deep);
            JsonNode childNodes = jsonNode.get("children");
            if (childNodes != null && childNodes.size() > 0) {
                List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                map.put("children", list);
                for (JsonNode childNode : childNodes) {
                    HashMap<String, Object> childMap = new HashMap<String, Object>();
                    ((ArrayList<HashMap<String, Object>>) map.get("children")).add(childMap);
                    readTreeData(childNode, childMap, deep + 1);
                }
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs off the UI thread and posts token and uid from the cached session request as a map to
     * the category-tree path on the Yop host. On any exception text stays null and is handed on
     * unchanged.
     */
    @Background
    void getUnitTree() {
        beforeGetUnitTree();
        String text = null;
        try {
            String urlString = new StringBuilder().append(HostPath.getYopHost())
                    .append("/contactList/getCategoryTree").toString();
            BaseRequest request = CacheUtils.getBaseRequest(getActivity());
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", request.Token);
            params.put("uid", request.Uid);
            text = HttpPost.getInstance().getResponseString(urlString, params);
            LogUtils.showI(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetUnitTree(text);
    }

    @UiThread
    void beforeGetUnitTree() {

    }

    @UiThread
    void afterGetUnitTree(String text) {
        // Any text accepted here goes straight to tree parsing, with no return-code check as in
        // the department list.
        if (isNotNil(text)) {
            LogUtils.showI(text);
            afterGetJson(text);
        } else {
            showToast("获取单位信息失败");
        }
    }
}
