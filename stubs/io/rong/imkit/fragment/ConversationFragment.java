/*
 * Stand-in for the RongCloud IM kit's chat screen (io.rong.imkit.fragment.ConversationFragment, 2.x API),
 * placed in the app's conversation layout. It reads rong://<pkg>/conversation/<type>?targetId=.. from the
 * activity's intent, shows that conversation's messages, sends text, and marks it read while shown.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Only text can be typed and sent here, and each message is drawn as one plain text line prefixed
 * by the sender's name. The RongCloud kit's chat screen also offers voice, pictures and emoji, and
 * shows messages as bubbles with portraits.
 */
public class ConversationFragment extends Fragment implements RongIMClient.StoreObserver {

    private static final int PAGE = 100;

    private Conversation.ConversationType type;
    private String targetId;
    private ListView listView;
    private EditText input;
    private Button send;
    private final List<Message> messages = new ArrayList<Message>();
    private final MessageAdapter adapter = new MessageAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity() == null ? null : getActivity().getIntent().getData();
        if (uri != null) {
            type = Conversation.ConversationType.fromName(uri.getLastPathSegment());
            targetId = uri.getQueryParameter("targetId");
        }

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(inflater.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(inflater.getContext());
        input.setId(android.R.id.edit);
        input.setHint("请输入消息");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        send = new Button(inflater.getContext());
        send.setId(android.R.id.button1);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        bar.addView(send);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RongIMClient.addStoreObserver(this);
        refresh();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        markRead();
        refresh();
    }

    @Override
    public void onDestroyView() {
        RongIMClient.removeStoreObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onStoreChanged(Message message) {
        if (message == null || (message.getConversationType() == type && message.getTargetId().equals(targetId))) {
            if (isResumed()) {
                markRead();
            }
            refresh();
        }
    }

    private void markRead() {
        if (type != null && targetId != null) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId);
        }
    }

    private void sendText() {
        final String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim()) || type == null || targetId == null) {
            return;
        }
        RongIMClient.getInstance().sendMessage(type, targetId, TextMessage.obtain(text), null, null,
                new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer messageId) {
                        input.setText("");
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void refresh() {
        if (listView == null || type == null || targetId == null) {
            return;
        }
        messages.clear();
        // Each refresh reloads only the latest PAGE messages and never fetches older ones, whereas
        // the RongCloud kit's chat screen lets the user pull down to load earlier history.
        messages.addAll(RongIMClient.getInstance().getLatestMessages(type, targetId, PAGE));
        adapter.notifyDataSetChanged();
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
            view.setPadding(24, 12, 24, 12);
            Message message = messages.get(position);
            boolean mine = message.getMessageDirection() == Message.MessageDirection.SEND;
            String sender = RongIM.getInstance() == null ? message.getSenderUserId()
                    : RongIM.getInstance().getConversationTitle(Conversation.ConversationType.PRIVATE, message.getSenderUserId());
            String digest = message.getContent() == null ? "" : message.getContent().getDigest();
            view.setText(mine ? digest : sender + "：" + digest);
            view.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            return view;
        }
    }
}
