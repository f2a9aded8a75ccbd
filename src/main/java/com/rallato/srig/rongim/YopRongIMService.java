/*
 * An Android service that also acts as RongIM's user and group info provider. It keeps an
 * in-memory member list and a group map keyed by lowercased id, which RongIM queries through
 * getUserInfo and getGroupInfo once the set methods have registered this object. It also tracks,
 * per conversation target, a notification id and a counter, which ConversationActivity uses to
 * cancel notifications. The static instance is assigned only in onStartCommand, so getInstance
 * returns null until the service has been started.
 */
package com.rallato.srig.rongim;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.rongim.im.GroupModel;
import com.zaldara.epic.yixin.data.dto.model.Member;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YopRongIMService extends Service implements RongIM.UserInfoProvider, RongIM.GroupInfoProvider {

	private static YopRongIMService mInstance = null;
	/** 融云IG个人信息提供者数据源 */
	private List<Member> members = new ArrayList<Member>();
	/** 融云IG群组信息提供者数据源 */
	private Map<String, GroupModel> groupMap = Collections.synchronizedMap(new HashMap<String, GroupModel>());

	/** 融云IG融云推送NotificationId管理 */
	private HashMap<String, Long> nIdMap = new HashMap<String, Long>();
	/** 融云IG融云推送nIdNum管理 */
	private HashMap<String, Long> nIdNumMap = new HashMap<String, Long>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		LogUtils.showI("YopRongIMService======onCreate()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.showI("YopRongIMService======onDestroy()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.showI("YopRongIMService======onStartCommand()");
		// Starting the service publishes this object and initializes YopRongIM.
		mInstance = YopRongIMService.this;
		YopRongIM.getInstace(YopRongIMService.this).init();
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	/**
	 * 获取服务实例
	 * 
	 * @return
	 */
	public static YopRongIMService getInstance() {
		return mInstance;
	}

	/**
	 * 返回IG上所有的员工数据
	 * 
	 * @return
	 */
	public List<Member> getMembers() {
		return members;
	}

	/**
	 * 通过uid获取其用户信息
	 * 
	 * @param uid
	 * @return
	 */
	@Override
	public UserInfo getUserInfo(String uid) {
		// Matches uids case-insensitively and returns the first hit with a lowercased id; an empty
		// uid or unknown member yields null.
		if (members.size() > 0) {
			for (Member member : members) {
				if (!TextUtils.isEmpty(uid) && uid.equalsIgnoreCase(member.Uid)) {
					return new UserInfo(member.Uid.toLowerCase(Locale.getDefault()), member.NickName, Uri.parse(member.Avatar));
				}
			}
		}
		return null;
	}

	/**
	 * 通过groupID获取其群组信息
	 * 
	 * @param groupId
	 * @return
	 */
	@Override
	public Group getGroupInfo(String groupId) {
		if (groupMap.size() > 0) {
			// Keys are the lowercased ids, so the raw and the lowercased id that RongIM was given both
			// find the group.
			final GroupModel group = groupMap.get(groupId.toLowerCase(Locale.getDefault()));
			if (group != null) {
				// The returned group has no portrait, and its id is lowercased to match the keys.
				return new Group(group.getId().toLowerCase(Locale.getDefault()), group.getName(), null);
			}
		}
		return null;
	}

	/**
	 * 设置/更新融云IG个人信息提供者数据
	 * 
	 * @param members
	 */
	public void setRongIMUserInfoProvider(List<Member> members) {
		// Contents are replaced in place, so the list returned by getMembers keeps pointing at
		// current data.
		this.members.clear();
		this.members.addAll(members);
		RongIM.setUserInfoProvider(YopRongIMService.this, true);
	}

	/**
	 * 设置/更新融云IG群组信息提供者数据
	 * 
	 * @param groups
	 */
	public void setRongIMGroupInfoProvider(List<GroupModel> groups) {
		// Clearing first means groups missing from the new list disappear. Two ids that differ
		// only in case share a key, and the later one wins.
		groupMap.clear();
		for (GroupModel group : groups) {
			groupMap.put(group.getId().toLowerCase(Locale.getDefault()), group);
		}
		RongIM.setGroupInfoProvider(YopRongIMService.this, true);
	}

	/**
	 * 添加一个群到内存管理中
	 * 
	 * @param group
	 */
	public void addGroupInfo(GroupModel group) {
		groupMap.put(group.getId().toLowerCase(Locale.getDefault()), group);
	}

	/**
	 * 更新群聊天信息，包括标题等
	 * 
	 * @param groupId
	 * @param name
	 */
	public void updateGroupName(String groupId, String name) {
		// A group not yet in groupMap (list not fetched) only gets the kit's cache refreshed.
		final GroupModel group = groupMap.get(groupId.toLowerCase(Locale.getDefault()));
		if (group != null) {
			group.setName(name);
		}
		RongIM.getInstance().refreshGroupInfoCache(new Group(groupId.toLowerCase(Locale.getDefault()), name, null));
	}

	/**
	 * 根据targetId获取相应NId
	 * 
	 * @param targetId
	 * @return
	 */
	public Long getNId(String targetId) {
		return nIdMap.get(targetId);
	}

	/**
	 * 新增targetId和NId对应
	 * 
	 * @param targetId
	 * @param nId
	 */
	public void addNId(String targetId, long nId) {
		// Registering a target again replaces its notification id and resets its counter to 0.
		nIdMap.put(targetId, nId);
		nIdNumMap.put(targetId, 0L);
	}

	/**
	 * 根据targetId获取相应有效NIdNum
	 * 
	 * @param targetId
	 * @return
	 */
	public Long getNIdNum(String targetId) {
		return nIdNumMap.get(targetId);
	}

	/**
	 * 用户对应有效NIdNum+1
	 * 
	 * @param targetId
	 */
	public void nIdNumAdd_1(String targetId) {
		// addNId must have been called for this target first; otherwise the get returns null and
		// unboxing throws.
		nIdNumMap.put(targetId, nIdNumMap.get(targetId) + 1);
	}

	/**
	 * 根据targetId移除相应NId
	 * 
	 * @param targetId
	 */
	public void removeNId(String targetId) {
		nIdMap.remove(targetId);
		nIdNumMap.remove(targetId);
	}

	/**
	 * 移除所有NId
	 */
	public void removeAllNId() {
		nIdMap.clear();
		nIdNumMap.clear();
	}

	/**
	 * 获取NId总数
	 * 
	 * @return
	 */
	public int getNIdTotal() {
		return nIdMap.size();
	}

	/**
	 * 获取NId消息总数(不同于NId总数)
	 * 
	 * @return
	 */
	public long getNIdNumTotal() {
		// Sums the per-target counters, for example counters 2 and 3 give 5; with no targets it
		// returns 0.
		long total = 0;
		Iterator<Map.Entry<String, Long>> it = nIdNumMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Long> entry = it.next();
			total += entry.getValue();
		}
		return total;
	}
}
