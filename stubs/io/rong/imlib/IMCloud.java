/*
 * Stand-in for the RongCloud service behind the IM SDK (not served by any registry). It runs in the
 * app's process: the app server (its replacement calls getToken, like the real server calls RongCloud's
 * user/getToken API) registers users, clients open a session with the token, and messages are routed
 * between sessions; messages for a user without a session wait until that user connects.
 */
package io.rong.imlib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public final class IMCloud {

    /** What a connected client is told. */
    public interface Receiver {
        void onMessage(Delivery delivery);

        /** Another session of the same user was opened: this one is closed. */
        void onKicked();
    }

    /** One routed message as the cloud keeps it. */
    public static final class Delivery {
        public final Conversation.ConversationType type;
        /** Group id, or for a private chat the receiver's user id. */
        public final String toId;
        public final String senderUserId;
        public final MessageContent content;
        public final long sentTime;

        Delivery(Conversation.ConversationType type, String toId, String senderUserId,
                 MessageContent content, long sentTime) {
            this.type = type;
            this.toId = toId;
            this.senderUserId = senderUserId;
            this.content = content;
            this.sentTime = sentTime;
        }
    }

    /** A connection of one user (one device). */
    public static final class Session {
        private final String userId;
        private final Receiver receiver;
        private boolean open = true;

        Session(String userId, Receiver receiver) {
            this.userId = userId;
            this.receiver = receiver;
        }

        public String getUserId() {
            return userId;
        }

        public boolean isOpen() {
            synchronized (IMCloud.class) {
                return open;
            }
        }

        /** Sends content to a user (PRIVATE) or a group/discussion; returns the cloud's send time. */
        public long send(Conversation.ConversationType type, String targetId, MessageContent content) {
            return route(this, type, targetId, content);
        }

        /** Messages that arrived while this user had no session, oldest first (each handed over once). */
        public List<Delivery> takeWaiting() {
            synchronized (IMCloud.class) {
                List<Delivery> pending = open ? offline.remove(userId) : null;
                return pending == null ? new ArrayList<Delivery>() : pending;
            }
        }

        public void close() {
            synchronized (IMCloud.class) {
                open = false;
                sessions.remove(userId, this);
            }
        }
    }

    private static final Map<String, String> tokens = new HashMap<String, String>();
    private static final Map<String, Session> sessions = new HashMap<String, Session>();
    private static final Map<String, List<Delivery>> offline = new HashMap<String, List<Delivery>>();
    private static GroupDirectory groupDirectory;
    private static long lastTime = 0;

    private IMCloud() {
    }

    /** Registers (or refreshes) a user and returns a new token for it; an earlier token stays valid. */
    public static synchronized String getToken(String userId, String name, String portraitUri) {
        if (userId == null || userId.length() == 0) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "") + "@" + Integer.toHexString(userId.hashCode());
        tokens.put(token, userId);
        return token;
    }

    /**
     * Opens a session for the token's user, closing (kicking) that user's other session. Returns null
     * for an unknown token. Messages kept while the user had no session are fetched with takeWaiting().
     */
    public static Session openSession(String token, Receiver receiver) {
        Session kicked;
        Session session;
        synchronized (IMCloud.class) {
            String userId = token == null ? null : tokens.get(token);
            if (userId == null) {
                return null;
            }
            session = new Session(userId, receiver);
            kicked = sessions.put(userId, session);
            if (kicked != null) {
                kicked.open = false;
            }
        }
        if (kicked != null && kicked.receiver != null) {
            kicked.receiver.onKicked();
        }
        return session;
    }

    /** Tells which users belong to a group; the app server answers from its own group data. */
    public interface GroupDirectory {
        /** Current member ids of the group, or null for a group that does not exist. */
        Collection<String> members(String groupId);
    }

    /** Sets where group members are looked up; without one a group message goes to every connected user. */
    public static synchronized void setGroupDirectory(GroupDirectory directory) {
        groupDirectory = directory;
    }

    /** Forgets every user, session, group and waiting message. */
    public static synchronized void reset() {
        tokens.clear();
        for (Session session : sessions.values()) {
            session.open = false;
        }
        sessions.clear();
        offline.clear();
        groupDirectory = null;
    }

    private static long route(Session from, Conversation.ConversationType type, String targetId,
                              MessageContent content) {
        boolean toUser = type == Conversation.ConversationType.PRIVATE || type == Conversation.ConversationType.SYSTEM;
        GroupDirectory directory;
        synchronized (IMCloud.class) {
            directory = groupDirectory;
        }
        // Asked outside the lock: the directory takes the app server's own lock.
        Collection<String> groupMembers = toUser || directory == null ? null : directory.members(targetId);
        List<Session> live = new ArrayList<Session>();
        Delivery delivery;
        synchronized (IMCloud.class) {
            if (!from.open) {
                return -1;
            }
            long now = System.currentTimeMillis();
            lastTime = now > lastTime ? now : lastTime + 1;
            delivery = new Delivery(type, targetId, from.userId, content, lastTime);
            Set<String> receivers = new HashSet<String>();
            if (toUser) {
                receivers.add(targetId);
            } else if (groupMembers != null) {
                receivers.addAll(groupMembers);
            } else if (directory == null) {
                // No app server to ask: every connected user gets it.
                receivers.addAll(sessions.keySet());
            }
            receivers.remove(from.userId);
            for (Iterator<String> it = receivers.iterator(); it.hasNext(); ) {
                String userId = it.next();
                Session session = sessions.get(userId);
                if (session != null) {
                    live.add(session);
                } else {
                    List<Delivery> queue = offline.get(userId);
                    if (queue == null) {
                        queue = new ArrayList<Delivery>();
                        offline.put(userId, queue);
                    }
                    queue.add(delivery);
                }
            }
        }
        for (Session session : live) {
            if (session.receiver != null) {
                session.receiver.onMessage(delivery);
            }
        }
        return delivery.sentTime;
    }
}
