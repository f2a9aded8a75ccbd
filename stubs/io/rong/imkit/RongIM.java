/*
 * Stand-in for the RongCloud IM kit (io.rong.imkit.RongIM, 2.x API), which is not served by any
 * registry. It wraps the RongIMClient stand-in, asks the app's providers for user and group names
 * (cached when asked to), and opens a conversation through its rong:// link.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    private static RongIM sInstance;
    private static UserInfoProvider sUserInfoProvider;
    private static GroupInfoProvider sGroupInfoProvider;
    private static boolean sCacheUserInfo;
    private static boolean sCacheGroupInfo;
    private static final Map<String, UserInfo> sUserCache = new HashMap<String, UserInfo>();
    private static final Map<String, Group> sGroupCache = new HashMap<String, Group>();

    private RongIM() {
    }

    public static void init(Context context, String appKey) {
        RongIMClient.init(context, appKey);
        synchronized (RongIM.class) {
            sUserInfoProvider = null;
            sGroupInfoProvider = null;
            sUserCache.clear();
            sGroupCache.clear();
            sInstance = new RongIM();
        }
    }

    /** Null until init(). */
    public static RongIM getInstance() {
        return sInstance;
    }

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        return RongIMClient.connect(token, callback);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static synchronized void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
        sCacheUserInfo = isCacheUserInfo;
        sUserCache.clear();
        RongIMClient.refreshStoreObservers();
    }

    public static synchronized void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        sGroupInfoProvider = provider;
        sCacheGroupInfo = isCacheGroupInfo;
        sGroupCache.clear();
        RongIMClient.refreshStoreObservers();
    }

    /** The user as the app's provider describes it (cached when the provider was set with caching). */
    public UserInfo getUserInfo(String userId) {
        UserInfoProvider provider;
        synchronized (RongIM.class) {
            UserInfo cached = sUserCache.get(userId);
            if (cached != null) {
                return cached;
            }
            provider = sUserInfoProvider;
        }
        UserInfo info = provider == null || userId == null ? null : provider.getUserInfo(userId);
        synchronized (RongIM.class) {
            if (info != null && sCacheUserInfo && provider == sUserInfoProvider) {
                sUserCache.put(userId, info);
            }
        }
        return info;
    }

    public Group getGroupInfo(String groupId) {
        GroupInfoProvider provider;
        synchronized (RongIM.class) {
            Group cached = sGroupCache.get(groupId);
            if (cached != null) {
                return cached;
            }
            provider = sGroupInfoProvider;
        }
        Group group = provider == null || groupId == null ? null : provider.getGroupInfo(groupId);
        synchronized (RongIM.class) {
            if (group != null && sCacheGroupInfo && provider == sGroupInfoProvider) {
                sGroupCache.put(groupId, group);
            }
        }
        return group;
    }

    public void refreshGroupInfoCache(Group group) {
        synchronized (RongIM.class) {
            sGroupCache.put(group.getId(), group);
        }
        RongIMClient.refreshStoreObservers();
    }

    /** Name shown for a conversation: the user's or group's name, else its id. */
    public String getConversationTitle(Conversation.ConversationType type, String targetId) {
        String name = null;
        if (type == Conversation.ConversationType.PRIVATE || type == Conversation.ConversationType.SYSTEM) {
            UserInfo info = getUserInfo(targetId);
            name = info == null ? null : info.getName();
        } else {
            Group group = getGroupInfo(targetId);
            name = group == null ? null : group.getName();
        }
        return name == null || name.length() == 0 ? targetId : name;
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
    }

    /** Opens rong://<package>/conversation/<type>?targetId=..&title=.. (the app's conversation screen). */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        if (context == null || type == null || targetId == null || targetId.length() == 0) {
            throw new IllegalArgumentException("context, conversation type and targetId are required");
        }
        String pkg = context.getApplicationInfo().packageName;
        Uri.Builder builder = Uri.parse("rong://" + pkg).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            builder.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.setPackage(pkg);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, callback);
    }

    public void getTotalUnreadCount(RongIMClient.ResultCallback<Integer> callback) {
        RongIMClient.getInstance().getTotalUnreadCount(callback);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId,
                               RongIMClient.ResultCallback<Integer> callback) {
        RongIMClient.getInstance().getUnreadCount(type, targetId, callback);
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }
}
