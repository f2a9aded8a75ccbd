/*
 * Shows the department hierarchy as an indented, collapsible list of rows, and opens the member
 * list for a department when its row is tapped. On first display it either draws a tree passed in
 * as an argument or fetches one in the background. A fetched reply has its return code checked on
 * the UI thread and is then turned into nested maps by readTreeData. Each node map holds name, id,
 * type, open, deep and, only when non-empty, children. The open flags live in those maps, so every
 * expand or collapse clears the container and rebuilds all visible rows from the root.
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
import com.rallato.srig.custom.comm.okhttp.request.MyBaseRequest;
import com.rallato.srig.custom.comm.okhttp.response.MyBaseResponse;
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

@EFragment(R.layout.fragment_contact_list_by_department_v2)
public class ContactListByDepartmentFragmentV2 extends BaseFragment {

    /**
     * Receives one row per visible node in pre-order, each parent before its shown children, and
     * is emptied at the start of every rebuild.
     */
    @ViewById
    LinearLayout lltRoot;

    /**
     * When non-empty, this tree is drawn as is and no request is sent; otherwise it becomes the
     * map the fetched tree is written into.
     */
    @FragmentArg
    HashMap<String, Object> departmentMap;
    @FragmentArg
    boolean isSelectMode;

    public ContactListByDepartmentFragmentV2() {
        fragmentTag = "ContactListByDepartmentFragmentV2";
    }

    @AfterViews
    void afterViews() {
        // A null or empty map means no tree was supplied, so a fresh map must exist before the
        // background fetch, because afterGetJson fills it.
        if (departmentMap != null && departmentMap.size() > 0) {
            refreshTree();
        } else {
            departmentMap = new HashMap<String, Object>();
            getDepartmentTree();
        }
    }

    /**
     * If the text cannot be read as JSON, nothing is drawn and no message is shown.
     */
    private void afterGetJson(String text) {
        JsonNode jsonNode = Utils.readTree(text);
        if (jsonNode != null) {
            readTreeData(jsonNode, departmentMap, 0);
            // The host receives the same map object, so open and close changes made here later
            // also show through its reference.
            if (getActivity() instanceof ContactSelectActivityV2) {
                ((ContactSelectActivityV2) getActivity()).setDepartmentMap(departmentMap);
            }
            refreshTree();
        }
    }

    private void refreshTree() {
        lltRoot.removeAllViews();
        // The root is forced open before every rebuild, so its first level is always listed and
        // tapping the root's icon has no lasting effect.
        departmentMap.put("open", true);
        buildTreeView(departmentMap);
    }

    /**
     * Any exception is caught per call, for example from a node missing name, id, open or deep.
     * That node and its subtree are skipped, but its siblings are still drawn, since each child
     * has its own call.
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
                // The indent grows with depth; for example deep 2 gives 36 px, passed through
                // dp2px before being used as the width.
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
                        // Flips the flag captured when this row was drawn in the shared node map,
                        // then redraws everything so the subtree appears or disappears.
                        map.put("open", !open);
                        refreshTree();
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The department id is passed as orgid. Inside the selection activity, the
                        // new list shares the locked and selected members and reports check
                        // changes back; elsewhere the name becomes its title.
                        ContactListFragmentV2IV fragment = ContactListFragmentV2IV_.builder()
                                .orgid(id).isSelectMode(isSelectMode).build();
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

                // A leaf has no children key, so null and empty both hide the icon; for a closed
                // node this line alone decides the icon's visibility.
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
        // The root gets deep 0, its children 1 and its grandchildren 2. If name, id or type is
        // missing, get returns null and the exception stops filling this node, leaving open and
        // deep unset.
        try {
            map.put("name", jsonNode.get("name").asText());
            map.put("id", jsonNode.get("id").asText());
            map.put("type", jsonNode.get("type").asText());
            map.put("open", false);
            map.put("deep", deep);
            JsonNode childNodes = jsonNode.get("children");
            // Each child map is added to the list before it is filled, so a child whose fill fails
            // still stays in the list, only partly filled.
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
     * Runs off the UI thread and posts the cached session request, wrapped in MyBaseRequest, as
     * JSON to the app host. On any exception text stays null and is handed on unchanged.
     */
    @Background
    void getDepartmentTree() {
        beforeGetDepartmentTree();
        String text = null;
        try {
            String urlString = new StringBuilder().append(HostPath.getAppHost())
                    .append("/getDeptTree").toString();
            BaseRequest request = CacheUtils.getBaseRequest(getActivity());
            MyBaseRequest params = new MyBaseRequest();
            params.BaseRequest = request;
            text = HttpPost.getInstance()
                    .getResponseString(urlString, Utils.writeValueAsString(params));
            LogUtils.showI(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        afterGetDepartmentTree(text);
    }

    @UiThread
    void beforeGetDepartmentTree() {

    }

    @UiThread
    void afterGetDepartmentTree(String text) {
        if (isNotNil(text)) {
            LogUtils.showI(text);
            MyBaseResponse baseResponse = Utils.readValue(text, MyBaseResponse.class);
            // Only Ret 0 counts as success; the same text is then parsed again as a tree whose
            // root is the top department. A reply that is not such JSON counts as a failure.
            if (baseResponse != null && baseResponse.BaseResponse != null
                    && baseResponse.BaseResponse.Ret.intValue() == 0) {
                afterGetJson(text);
            } else {
                showToast("获取部门信息失败");
            }
        } else {
            showToast("获取部门信息失败");
        }
    }
}
