/*
 * Stand-in for the RongCloud IM kit's conversation list (io.rong.imkit.fragment.ConversationListFragment,
 * 2.x API). Lists the connected user's conversations of the types named in the rong://.../conversationlist
 * link (all types when none), with name, latest message and unread count; a tap opens the conversation.
 */
package io.rong.imkit.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class ConversationListFragment extends Fragment implements RongIMClient.StoreObserver {

    private Uri uri;
    private ListView listView;
    private TextView emptyView;
    private final List<Conversation> conversations = new ArrayList<Conversation>();
    private final ConversationAdapter adapter = new ConversationAdapter();

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);
        emptyView = new TextView(inflater.getContext());
        emptyView.setText("暂无会话");
        emptyView.setGravity(Gravity.CENTER);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        // Only a tap is handled here; the RongCloud kit's list also has a long-press menu for
        // pinning or deleting a conversation, which this stub lacks.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = conversations.get(position);
                RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                        conversation.getTargetId(), RongIM.getInstance().getConversationTitle(
                                conversation.getConversationType(), conversation.getTargetId()));
            }
        });
        RongIMClient.addStoreObserver(this);
        refresh();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        RongIMClient.removeStoreObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onStoreChanged(Message message) {
        refresh();
    }

    /** Conversation types named as query parameters of the link (e.g. ?private=false&group=false). */
    private Conversation.ConversationType[] shownTypes() {
        // Only the presence of a type's parameter counts here, and its value is ignored. So "true"
        // still lists that type's conversations one by one, whereas the RongCloud kit folds all
        // conversations of a type set to "true" into one aggregated entry.
        List<Conversation.ConversationType> types = new ArrayList<Conversation.ConversationType>();
        if (uri != null) {
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                if (uri.getQueryParameter(type.getName()) != null) {
                    types.add(type);
                }
            }
        }
        return types.toArray(new Conversation.ConversationType[types.size()]);
    }

    private void refresh() {
        if (listView == null) {
            return;
        }
        conversations.clear();
        conversations.addAll(RongIMClient.getInstance().getConversationList(shownTypes()));
        adapter.notifyDataSetChanged();
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Conversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView == null ? new Row(parent) : (Row) convertView.getTag();
            Conversation conversation = conversations.get(position);
            RongIM kit = RongIM.getInstance();
            row.title.setText(kit == null ? conversation.getTargetId()
                    : kit.getConversationTitle(conversation.getConversationType(), conversation.getTargetId()));
            Message latest = conversation.getLatestMessage();
            String digest = latest == null || latest.getContent() == null ? "" : latest.getContent().getDigest();
            if (latest != null && latest.getConversationType() != Conversation.ConversationType.PRIVATE
                    && latest.getMessageDirection() == Message.MessageDirection.RECEIVE && kit != null) {
                String sender = kit.getConversationTitle(Conversation.ConversationType.PRIVATE, latest.getSenderUserId());
                digest = sender + "：" + digest;
            }
            row.content.setText(digest);
            row.time.setText(latest == null ? "" : DateFormat.format("MM-dd HH:mm", latest.getSentTime()));
            int unread = conversation.getUnreadMessageCount();
            row.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            row.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return row.view;
        }
    }

    private static class Row {
        final LinearLayout view;
        final TextView title;
        final TextView content;
        final TextView time;
        final TextView unread;

        Row(ViewGroup parent) {
            view = new LinearLayout(parent.getContext());
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setPadding(24, 16, 24, 16);
            LinearLayout texts = new LinearLayout(parent.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(parent.getContext());
            title.setTypeface(Typeface.DEFAULT_BOLD);
            content = new TextView(parent.getContext());
            content.setSingleLine(true);
            texts.addView(title);
            texts.addView(content);
            view.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            time = new TextView(parent.getContext());
            view.addView(time);
            unread = new TextView(parent.getContext());
            unread.setTextColor(Color.WHITE);
            unread.setBackgroundColor(Color.RED);
            unread.setPadding(8, 0, 8, 0);
            view.addView(unread);
            view.setTag(this);
        }
    }
}
