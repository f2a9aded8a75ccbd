/*
 * Wraps the server's group-chat endpoints. Each public request method puts its arguments into a
 * map, serializes it with Utils.writeValueAsString and posts it through getResp, which returns the
 * raw response text or null. getRongIMGroupList does the group query on its own thread and turns
 * the code/result JSON into GroupModel objects. It pushes those objects into the running
 * YopRongIMService so RongIM can resolve group names, then reports the outcome to an optional
 * Handler through message codes. The singleton holds no state between requests, so the methods can
 * be called in any order.
 */
package com.rallato.srig.rongim;

import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.custom.comm.okhttp.HttpPost;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.preference.LoginPrefs_;
import com.rallato.srig.rongim.im.GroupModel;
import com.rallato.srig.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: YopRongIMGroup
 * @Description: 容云组IG相关类
 * 
 */
public class YopRongIMGroup {

    /** 单例对象 */
    private static YopRongIMGroup mInstance = null;
    /**
     * 获取实例：单例
     * 
     * @return
     */
    public static YopRongIMGroup getInstance() {
        // Lazily created on the first call and the same object is returned afterwards.
        if (mInstance == null) {
            mInstance = new YopRongIMGroup();
        }
        return mInstance;
    }

    /**
     * 查询一个人的所有群
     * 
     * @param uid
     * @param tenantId
     * @return 服务器返回的json，失败时为null
     */
    public String getGroups(String uid, String tenantId) {
        // Only the path is given here; getResp prefixes host and port, so every path must begin
        // with a slash.
        String url = "/yop/phone/sealTalkAndroid/user/groups";
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("uid", uid);
        paramMap.put("tenantId", tenantId);
        // Returns null when getResp caught a failure, so callers must check before parsing.
        return getResp(url, Utils.writeValueAsString(paramMap));
    }

    /**
     * 创建IG群
     * 
     * @param ids
     * @param name
     * @param uid
     * @param tenantId
     * @return
     */
    public String createGroup(List<String> ids, String name, String uid, String tenantId) {
        String url = "/yop/phone/sealTalkAndroid/group/create";
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("ids", ids);
        paramMap.put("name", name);
        paramMap.put("uid", uid);
        paramMap.put("tenantId", tenantId);
        // ids is serialized as a JSON array inside the same object as name, uid and tenantId.
        return getResp(url, Utils.writeValueAsString(paramMap));
    }

    /**
     * 查询IG群详情
     * 
     * @param groupId
     * @return
     */
    public String getGroupInfo(String groupId) {
        String url = "/yop/phone/sealTalkAndroid/group";
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("groupId", groupId);
        return getResp(url, Utils.writeValueAsString(paramMap));
    }

    /**
     * 查询IG群成员
     * 
     * @param groupId
     * @return
     */
    public String getMembers(String groupId) {
        String url = "/yop/phone/sealTalkAndroid/group/members";
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("groupId", groupId);
        return getResp(url, Utils.writeValueAsString(paramMap));
    }

    /**
     * 邀请成员加入IG群
     * 
     * @param ids
     * @param groupId
     * @return
     */
    public String addMember(List<String> ids, String groupId) {
        String url = "/yop/phone/sealTalkAndroid/group/add";
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("ids", ids);
        paramMap.put("groupId", groupId);
        return getResp(url, Utils.writeValueAsString(paramMap));
    }

    /**
     * 踢人出群
     * 
     * @param ids
     * @param groupId
     * @return
     */
    public String delMember(List<String> ids, String groupId) {
        String url = "/yop/phone/sealTalkAndroid/group/kick";
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("ids", ids);
        paramMap.put("groupId", groupId);
        return getResp(url, Utils.writeValueAsString(paramMap));
    }

    /**
     * 解散群
     * 
     * @param groupId
     * @param uid
     * @return
     */
    public String dismissGroup(String groupId, String uid) {
        String url = "/yop/phone/sealTalkAndroid/group/dismiss";
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("groupId", groupId);
        paramMap.put("uid", uid);
        return getResp(url, Utils.writeValueAsString(paramMap));
    }

    /**
     * 退出群
     * 
     * @param groupId
     * @param uid
     * @return
     */
    public String quitGroup(String groupId, String uid) {
        String url = "/yop/phone/sealTalkAndroid/group/quit";
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("groupId", groupId);
        paramMap.put("uid", uid);
        return getResp(url, Utils.writeValueAsString(paramMap));
    }

    /**
     * 更新IG群名字
     * 
     * @param groupId
     * @param name
     * @return
     */
    public String updateGroup(String groupId, String name) {
        String url = "/yop/phone/sealTalkAndroid/group/update";
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("groupId", groupId);
        paramMap.put("name", name);
        return getResp(url, Utils.writeValueAsString(paramMap));
    }

    /**
     * 获取IG组用户信息
     * 
     * @param uid
     * @return
     */
    public String getMemberInfo(String uid) {
        String url = "/yop/phone/sealTalkAndroid/user";
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // The server expects the key userId here, unlike the uid key sent by getGroups,
        // dismissGroup and quitGroup.
        paramMap.put("userId", uid);
        return getResp(url, Utils.writeValueAsString(paramMap));
    }

    /**
     * Builds the full address as host, a colon, the port, then the path, and posts the JSON body
     * to it in a single blocking call, so it must not run on the main thread.
     */
    private String getResp(String url, String param) {
        String json = null;
        try {
            // The host is read on every request, so a later launch-mode or debug-server change applies;
            // each path starts with a slash.
            String hostPath = new StringBuilder().append(HostPath.getHost()).append(":")
                    .append(HostPath.getYopPort()).append(url).toString();
            json = HttpPost.getInstance().getResponseString(hostPath, param);
        } catch (Exception e) {
            // Any exception, network or otherwise, is only printed, and json stays null for the
            // caller.
            e.printStackTrace();
        }
        return json;
    }

    /** 获取IG组列表，结果通过handler返回 */
    public void getRongIMGroupList(Handler handler) {
        getGroupList(handler);
    }

    /** 查询所有IG组 */
    private void getGroupList(final Handler handler) {
        // A fresh thread per call keeps the blocking HTTP request off the caller's thread; results
        // reach the UI only through the Handler, which delivers them on its own looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Member localMember = MyApplication.getInstance().getLocalMember();
                LoginPrefs_ loginPrefs = new LoginPrefs_(MyApplication.getInstance());
                // The tenant id comes from the stored current company id of the logged-in user.
                String json = getGroups(localMember.Uid, loginPrefs.currentCompanyId().get());
                List<GroupModel> groupList = new ArrayList<GroupModel>();
                try {
                    // A missing code, result, group, id or name field makes JsonNode.get return
                    // null, and the dereference that follows throws into the catch below.
                    JsonNode rootNode = Utils.readTree(json);
                    // The code is compared as text, so both a numeric 200 and the string "200"
                    // count as success.
                    if ("200".equals(rootNode.get("code").asText())) {
                        JsonNode resultNode = rootNode.get("result");
                        // result is iterated element by element, and each element wraps the actual
                        // group object under the key group.
                        for (JsonNode node : resultNode) {
                            JsonNode group = node.get("group");
                            // 保存群组信息
                            GroupModel groupModel = new GroupModel();
                            groupModel.setId(group.get("id").asText());
                            groupModel.setName(group.get("name").asText());
                            // Every group gets the same default portrait; the server's group data
                            // is not used for the icon.
                            groupModel.setIcon(R.drawable.rc_default_group_portrait);
                            groupList.add(groupModel);
                        }

                        // An empty result leaves the service's previous group map in place while
                        // still sending a success message with an empty list. If the service has
                        // not been started, its getInstance returns null, and the resulting
                        // exception is reported as 4883.
                        if (groupList.size() > 0) {
                            // 刷新融云群组信息提供者数据
                            YopRongIMService.getInstance().setRongIMGroupInfoProvider(groupList);
                            LogUtils.showI("刷新融云群组信息提供者数据成功===" + groupList.size() + "个群组");
                        }

                        // A null handler is allowed: the groups are still pushed to the provider
                        // and nothing is reported.
                        if (handler != null) {
                            Message msg = new Message();
                            // 2341 carries the group list in obj, 1065 is sent when code is not
                            // 200, and 4883 when parsing or the provider update threw.
                            msg.what = 2341;
                            msg.obj = groupList;
                            handler.sendMessage(msg);
                        }

                    } else {
                        if (handler != null) {
                            handler.sendEmptyMessage(1065);
                        }
                    }

                } catch (Exception e) {
                    if (handler != null) {
                        handler.sendEmptyMessage(4883);
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
