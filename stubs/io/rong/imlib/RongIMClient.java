/*
 * Stand-in for the RongCloud IM SDK client (io.rong.imlib.RongIMClient, 2.x API), which is not served
 * by any registry. It connects with a token to IMCloud (the in-process stand-in of the RongCloud
 * service), keeps each user's conversations, messages and unread counts in memory, sends messages and
 * hands received ones to the registered listener. Callbacks run on the main thread, like the SDK's.
 */
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    public interface OnReceiveMessageListener {
        /** @return true when the app handled the message itself */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus connectionStatus);
    }

    /**
     * Only two codes exist in this stub, far fewer than in the SDK's ErrorCode, and only toString
     * exposes the number and text.
     */
    public enum ErrorCode {
        IPC_DISCONNECT(-2, "not connected"),
        PARAMETER_ERROR(33003, "parameter error");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public String toString() {
            return name() + "(" + code + ", " + msg + ")";
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    /** Told about every change of the local store (used by the kit's screens). */
    public interface StoreObserver {
        void onStoreChanged(Message message);
    }

    /** Time the connection handshake with the IM service takes. */
    private static final long CONNECT_LATENCY_MS = 200;

    private static RongIMClient sInstance;
    private static OnReceiveMessageListener sReceiveListener;
    private static ConnectionStatusListener sStatusListener;
    private static final List<StoreObserver> sObservers = new CopyOnWriteArrayList<StoreObserver>();
    /** userId -> (conversation key -> conversation), kept across connections like the SDK's local db. */
    private static final Map<String, LinkedHashMap<String, Conversation>> sConversations = new HashMap<String, LinkedHashMap<String, Conversation>>();
    private static final Map<String, List<Message>> sMessages = new HashMap<String, List<Message>>();
    private static int sMessageId = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private IMCloud.Session session;
    private String currentUserId;

    private RongIMClient() {
    }

    public static synchronized RongIMClient getInstance() {
        if (sInstance == null) {
            sInstance = new RongIMClient();
        }
        return sInstance;
    }

    /** Starts the client of a (new) app process: nothing connected, no listeners, an empty local store. */
    public static synchronized void init(Context context, String appKey) {
        // Both arguments are ignored here, unlike the SDK, which uses the app key to pick the app;
        // this also empties the local store, which the SDK keeps in its database across process
        // restarts.
        if (sInstance != null) {
            sInstance.closeSession();
        }
        sInstance = new RongIMClient();
        sReceiveListener = null;
        sStatusListener = null;
        sObservers.clear();
        synchronized (RongIMClient.class) {
            sConversations.clear();
            sMessages.clear();
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sStatusListener = listener;
    }

    public static void addStoreObserver(StoreObserver observer) {
        sObservers.add(observer);
    }

    public static void removeStoreObserver(StoreObserver observer) {
        sObservers.remove(observer);
    }

    /** Lets the kit's screens redraw (e.g. after a name changed), on the main thread. */
    public static void refreshStoreObservers() {
        getInstance().post(new Runnable() {
            @Override
            public void run() {
                notifyObservers(null);
            }
        });
    }

    /** Connects with a token issued by the app server; the callback gets the user id. */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = getInstance();
        client.closeSession();
        client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        final IMCloud.Session[] holder = new IMCloud.Session[1];
        final IMCloud.Session opened;
        synchronized (client) {
            opened = IMCloud.openSession(token, new IMCloud.Receiver() {
                @Override
                public void onMessage(IMCloud.Delivery delivery) {
                    client.receive(holder[0], delivery);
                }

                @Override
                public void onKicked() {
                    client.kicked(holder[0]);
                }
            });
            holder[0] = opened;
            client.session = opened;
            client.currentUserId = opened == null ? null : opened.getUserId();
        }
        if (opened == null) {
            client.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            client.postConnectResult(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                }
            });
        } else {
            client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            final String userId = opened.getUserId();
            client.postConnectResult(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(userId);
                    }
                    // then the messages that arrived while this user was offline
                    for (IMCloud.Delivery delivery : opened.takeWaiting()) {
                        client.receive(opened, delivery);
                    }
                }
            });
        }
        return client;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    /** Disconnects and stops receiving for this user. */
    public void logout() {
        // Same as disconnect in this stub, while the SDK's logout also stops push delivery, which
        // its disconnect keeps.
        disconnect();
    }

    public void disconnect() {
        boolean wasOpen = closeSession();
        synchronized (this) {
            currentUserId = null;
        }
        if (wasOpen || status != ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
            setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
    }

    /** Sends content to a user or group; the callback gets the local message id. */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                               String pushContent, String pushData, final ResultCallback<Integer> callback) {
        IMCloud.Session s;
        String me;
        synchronized (this) {
            s = session;
            me = currentUserId;
        }
        if (s == null || !s.isOpen() || targetId == null || content == null) {
            final ErrorCode code = (s == null || !s.isOpen()) ? ErrorCode.IPC_DISCONNECT : ErrorCode.PARAMETER_ERROR;
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(code);
                    }
                }
            });
            return null;
        }
        // pushContent and pushData are ignored here, so no push text reaches an offline recipient,
        // unlike the SDK, which uses them for that notification.
        long time = s.send(type, targetId, content);
        final Message message;
        synchronized (RongIMClient.class) {
            message = new Message(++sMessageId, type, targetId, me, content, Message.MessageDirection.SEND, time, time);
            store(me, message, false);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(message.getMessageId());
                }
                notifyObservers(message);
            }
        });
        return message;
    }

    /** Conversations of the connected user of the given types (all when none given), newest first. */
    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<Conversation>();
        String me = getCurrentUserId();
        if (me == null) {
            return list;
        }
        synchronized (RongIMClient.class) {
            LinkedHashMap<String, Conversation> map = sConversations.get(me);
            if (map != null) {
                for (Conversation conversation : map.values()) {
                    if (types == null || types.length == 0 || contains(types, conversation.getConversationType())) {
                        list.add(conversation);
                    }
                }
            }
        }
        // Only the latest message's sent time orders the list here; this stub has no pinned (top)
        // conversations, which the SDK lists first.
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation lhs, Conversation rhs) {
                return Long.compare(rhs.getSentTime(), lhs.getSentTime());
            }
        });
        return list;
    }

    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        String me = getCurrentUserId();
        synchronized (RongIMClient.class) {
            LinkedHashMap<String, Conversation> map = me == null ? null : sConversations.get(me);
            return map == null ? null : map.get(key(type, targetId));
        }
    }

    /** Messages of one conversation, oldest first. */
    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        List<Message> list = new ArrayList<Message>();
        String me = getCurrentUserId();
        synchronized (RongIMClient.class) {
            List<Message> all = me == null ? null : sMessages.get(me + "/" + key(type, targetId));
            if (all != null) {
                list.addAll(all.subList(Math.max(0, all.size() - count), all.size()));
            }
        }
        return list;
    }

    public void removeConversation(final Conversation.ConversationType type, final String targetId,
                                   final ResultCallback<Boolean> callback) {
        final String me = getCurrentUserId();
        boolean removed = false;
        if (me != null) {
            synchronized (RongIMClient.class) {
                LinkedHashMap<String, Conversation> map = sConversations.get(me);
                removed = map != null && map.remove(key(type, targetId)) != null;
            }
        }
        final boolean result = removed;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (me == null) {
                        callback.onError(ErrorCode.IPC_DISCONNECT);
                    } else {
                        callback.onSuccess(result);
                    }
                }
                if (result) {
                    notifyObservers(null);
                }
            }
        });
    }

    public void getTotalUnreadCount(final ResultCallback<Integer> callback) {
        final String me = getCurrentUserId();
        int total = 0;
        if (me != null) {
            for (Conversation conversation : getConversationList()) {
                total += conversation.getUnreadMessageCount();
            }
        }
        deliverCount(me, total, callback);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId,
                               final ResultCallback<Integer> callback) {
        final String me = getCurrentUserId();
        Conversation conversation = getConversation(type, targetId);
        deliverCount(me, conversation == null ? 0 : conversation.getUnreadMessageCount(), callback);
    }

    /** Marks one conversation as read. */
    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation conversation = getConversation(type, targetId);
        if (conversation == null || conversation.getUnreadMessageCount() == 0) {
            return false;
        }
        synchronized (RongIMClient.class) {
            conversation.setUnreadMessageCount(0);
        }
        post(new Runnable() {
            @Override
            public void run() {
                notifyObservers(null);
            }
        });
        return true;
    }

    // ------------------------------------------------------------------------------------------

    private void deliverCount(final String me, final int count, final ResultCallback<Integer> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (me == null) {
                    callback.onError(ErrorCode.IPC_DISCONNECT);
                } else {
                    callback.onSuccess(count);
                }
            }
        });
    }

    private void receive(IMCloud.Session from, IMCloud.Delivery delivery) {
        final String me;
        synchronized (this) {
            if (from == null || from != session) {
                return;
            }
            me = currentUserId;
        }
        // For a private chat the conversation is the sender; for a group it is the group.
        String targetId = delivery.type == Conversation.ConversationType.PRIVATE
                || delivery.type == Conversation.ConversationType.SYSTEM ? delivery.senderUserId : delivery.toId;
        final Message message;
        synchronized (RongIMClient.class) {
            message = new Message(++sMessageId, delivery.type, targetId, delivery.senderUserId, delivery.content,
                    Message.MessageDirection.RECEIVE, delivery.sentTime, System.currentTimeMillis());
            store(me, message, true);
        }
        post(new Runnable() {
            @Override
            public void run() {
                OnReceiveMessageListener listener = sReceiveListener;
                if (listener != null) {
                    // left is always 0 here, even while offline messages are drained after
                    // connect, whereas the SDK passes how many messages of the batch are still to
                    // come.
                    listener.onReceived(message, 0);
                }
                notifyObservers(message);
            }
        });
    }

    private void kicked(IMCloud.Session from) {
        synchronized (this) {
            if (from == null || from != session) {
                return;
            }
            session = null;
            currentUserId = null;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    private boolean closeSession() {
        IMCloud.Session s;
        synchronized (this) {
            s = session;
            session = null;
        }
        if (s != null && s.isOpen()) {
            s.close();
            return true;
        }
        return false;
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        post(new Runnable() {
            @Override
            public void run() {
                ConnectionStatusListener listener = sStatusListener;
                if (listener != null) {
                    listener.onChanged(newStatus);
                }
            }
        });
    }

    private static void store(String me, Message message, boolean unread) {
        LinkedHashMap<String, Conversation> map = sConversations.get(me);
        if (map == null) {
            map = new LinkedHashMap<String, Conversation>();
            sConversations.put(me, map);
        }
        String key = key(message.getConversationType(), message.getTargetId());
        Conversation conversation = map.get(key);
        if (conversation == null) {
            conversation = new Conversation(message.getConversationType(), message.getTargetId());
            map.put(key, conversation);
        }
        conversation.setLatestMessage(message);
        if (unread) {
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
        List<Message> messages = sMessages.get(me + "/" + key);
        if (messages == null) {
            messages = new ArrayList<Message>();
            sMessages.put(me + "/" + key, messages);
        }
        messages.add(message);
    }

    private static void notifyObservers(Message message) {
        for (StoreObserver observer : sObservers) {
            observer.onStoreChanged(message);
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** The connect answer comes back after a network round trip, as the SDK's does. */
    private void postConnectResult(Runnable runnable) {
        mainHandler.postDelayed(runnable, CONNECT_LATENCY_MS);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + ":" + targetId;
    }

    private static boolean contains(Conversation.ConversationType[] types, Conversation.ConversationType type) {
        for (Conversation.ConversationType t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }
}
