/*
 * Handles each incoming RongIM message and turns it into notifications and red-dot updates. Text
 * messages with an extra field are treated as push notices routed to a main-screen tab. Other
 * supported chat messages notify unless the sender's conversation is open in front, and they are
 * counted per target so that repeats collapse into a summary. Group notices first fetch the group
 * list when the group is not cached, and discussion rename notices refresh the open screens.
 * pushTime and nId are fields overwritten by each message and read by the helpers during that
 * call.
 */
package com.rallato.srig.rongim;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.rallato.srig.activity.MainActivityV2;
import com.rallato.srig.activity.MainActivityV2_;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.custom.utils.NotificationUtils;
import com.rallato.srig.rongim.im.ConversationActivity;
import com.rallato.srig.rongim.im.ConversationEnterActivity_;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.androidannotations.annotations.EBean;

/**
 * 融云消息监听处理
 * 
 */
@EBean
public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

	private Context mContext;
	/**
	 * Set by every constructor, so getInstance returns the most recently created listener, or null
	 * before any exists.
	 */
	private static MyReceiveMessageListener mInstance = null;

	/**
	 * Received time of the message being handled; dealPushRedPoint reads it, so it is set before
	 * any helper runs.
	 */
	private long pushTime;
	private Long nId;

	public MyReceiveMessageListener(Context context) {
		mContext = context;
		mInstance = this;
	}

	/** 获取单例 */
	public static MyReceiveMessageListener getInstance() {
		return mInstance;
	}

	@Override
	public boolean onReceived(Message message, int left) {
		// Runs for every received message and deletes the private conversation with target sys;
		// the callbacks ignore the outcome.
		RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE,
				"sys", new RongIMClient.ResultCallback<Boolean>() {
					@Override
					public void onError(
							RongIMClient.ErrorCode errorCode) {
					}

					@Override
					public void onSuccess(Boolean removed) {
					}
				});
		
		boolean receiveSuccess = false;
		pushTime = message.getReceivedTime();
		// Null for message types that getMsgContent does not map, which sends such messages to the
		// discussion branch below.
		String content = getMsgContent(message.getContent());
		String fromUserId = message.getTargetId();
		String senderUserId = message.getSenderUserId();
		
		if (isNotNil(content)) {
			if (message.getContent() instanceof TextMessage
					&& isNotNil(((TextMessage) message.getContent())
					.getExtra())) {
				TextMessage txtMsg = (TextMessage) message.getContent();
				String json = txtMsg.getExtra();
				if (!TextUtils.isEmpty(json)) {
					LogUtils.showI("[===YopRongIMClient===]接收到融云红点推送消息，extra："
							+ json);
					com.rallato.srig.db.Message noticeMsg = new com.rallato.srig.db.Message();
					noticeMsg.setContent(txtMsg.getContent());
					Intent nextIntent = null;
					// The keyword checks are not exclusive, so the last match wins: text
					// containing both the first and third keyword opens message index 2. With no
					// match, a plain notification is shown.
					if (txtMsg.getContent().contains("动态")) {
						nextIntent = MainActivityV2_.intent(mContext)
								.isEnterFromNotification(true).currentTabIndex(
										1).currentMsgIndex(
												0).get();
					}
					if (txtMsg.getContent().contains("提醒")) {
						nextIntent = MainActivityV2_.intent(mContext)
								.isEnterFromNotification(true).currentTabIndex(
										1).currentMsgIndex(
												1).get();
					}
					if (txtMsg.getContent().contains("系统")) {
						nextIntent = MainActivityV2_.intent(mContext)
								.isEnterFromNotification(true).currentTabIndex(
										1).currentMsgIndex(
												2).get();
					}
					if (nextIntent == null) {
						NotificationUtils.getInstance(mContext).showNotification(
								noticeMsg);
					} else {
						NotificationUtils.getInstance(mContext).showNotification(
								noticeMsg, nextIntent);
					}
					// The raw extra JSON is forwarded only while the main screen is in front;
					// otherwise only the notification remains.
					if (MainActivityV2.getInstance() != null
							&& MainActivityV2.getInstance().isFront) {
						MainActivityV2.getInstance().dealPushRedPoint(json);
					}
					receiveSuccess = true;
				}
			} else if (ConversationActivity.getInstance() == null
					|| !ConversationActivity.getInstance().isFront
					|| !fromUserId.equals(ConversationActivity.getInstance().targetId)) {
				// Reached when the conversation screen is absent, not in front, or showing another
				// target. The first message from a target stores its received time as the
				// notification id, later messages reuse it, and the count is bumped for every
				// message.
				nId = YopRongIMService.getInstance().getNId(fromUserId);
				if (nId == null) {
					nId = pushTime;
					YopRongIMService.getInstance().addNId(fromUserId, nId);
				}
				YopRongIMService.getInstance().nIdNumAdd_1(fromUserId);
				final UserInfo userInfo = YopRongIMService.getInstance()
						.getUserInfo(senderUserId);

				// A target equal to the sender means a private chat; otherwise the target is a
				// group.
				if (fromUserId.equals(senderUserId)) {// 单聊通知

					if (userInfo != null) {
						LogUtils.showI("[===YopRongIMClient===]接收到融云单聊消息，fromUser ："
								+ userInfo.getName() + "，content：" + content);
						String msgContent = content;
						long nIdNum = YopRongIMService.getInstance().getNIdNum(
								fromUserId);
						// For example, a third unseen message from one user has count 3, so the
						// summary form is shown instead of the text.
						if (nIdNum > 1) {
							msgContent = userInfo.getName() + " 发来" + nIdNum
									+ "条新消息";
						} else {
							msgContent = userInfo.getName() + "：" + content;
						}
						sendNotification(fromUserId, senderUserId,
								userInfo.getName(), msgContent, nId.intValue());
					}
					// Runs even when the user info is missing, although no notification is shown
					// in that case.
					dealPushRedPoint();
				} else {// 群聊通知
					if (userInfo != null) {
						final int finalNId = nId.intValue();
						Group group = YopRongIMService.getInstance().getGroupInfo(
								fromUserId);
						if (group != null) {
							sendNoti(group, content, fromUserId, userInfo,
									senderUserId, finalNId);
						} else {
							// 群组信息未缓存时，先拉取群组列表再发通知
							Handler handler = new Handler() {
								@Override
								public void handleMessage(
										android.os.Message msg) {
									// Only the reply tagged 2341 is acted on; if the group is
									// still unknown after the fetch, no notification is shown.
									if (msg.what == 2341) {
										Group group = YopRongIMService
												.getInstance().getGroupInfo(
														fromUserId);
										if (group != null) {
											sendNoti(group,
													content,
													fromUserId,
													userInfo,
													senderUserId, finalNId);
										}
									}
								}
							};
							YopRongIMGroup.getInstance().getRongIMGroupList(
									handler);
						}
					}
					dealPushRedPoint();
				}
				receiveSuccess = true;
			} else {
				// The user is viewing this conversation, so nothing is shown and false is
				// returned.
				receiveSuccess = false;
			}
		} else if (message.getContent() instanceof DiscussionNotificationMessage) {
			DiscussionNotificationMessage disMsg = (DiscussionNotificationMessage) message
					.getContent();
			// Only type 3 is acted on, with the extension taken as the new name; every discussion
			// notice still returns true.
			if (disMsg.getType() == 3) {
				String name = disMsg.getExtension();
				if (ConversationActivity.getInstance() != null) {
					ConversationActivity.getInstance().refreshChatTitle(name);
				}
				if (MainActivityV2.getInstance() != null) {
					MainActivityV2.getInstance().refreshChatList();
				}
			}
			receiveSuccess = true;
		}
		return receiveSuccess;
	}

	
	private void sendNotification(String targetId, String senderId, String name,
			String msgContent, int nId) {
		com.rallato.srig.db.Message noticeMsg = new com.rallato.srig.db.Message();
		// Caps the text at 15 characters: a 20-character message shows its first 15 characters
		// followed by an ellipsis.
		noticeMsg.setContent(msgContent.length() > 15 ? msgContent.substring(0,
				15) + "···" : msgContent);
		Intent nextIntent = ConversationEnterActivity_.intent(mContext)
				.targetId(targetId).senderUserId(senderId).title(name).get();
		// Passes the per-target nId, so all messages from one target share the same notification
		// id.
		NotificationUtils.getInstance(mContext).showNotification(noticeMsg,
				nextIntent, nId);
	}

	private void dealPushRedPoint() {
		// Messages received before the main screen's launch time are skipped. Later ones build a
		// chat red-dot payload stamped with pushTime, which is delivered only while the main
		// screen is in front.
		if (pushTime < MainActivityV2.LAUNCH_TIME) {
			LogUtils.showI("MyReceiveMessageListener===小红点推送时间小于应用启动时间，不作处理");
		} else if (MainActivityV2.getInstance() != null
				&& MainActivityV2.getInstance().isFront) {
			String json = "{\"type\":\"redDot\",\"newsType\":\"chat\",\"pubTime\":\""
					+ pushTime + "\",\"tabName\":[\"message\"],\"newsType\":\"chat\"}";
			MainActivityV2.getInstance().dealPushRedPoint(json);
		}
	}

	/** 获取消息 */
	private String getMsgContent(MessageContent msgContent) {
		// Text messages yield their own text, image, file, voice and location messages yield fixed
		// bracketed labels, and any other type yields null.
		String content = null;
		if (msgContent instanceof TextMessage) {// 文本消息
			content = ((TextMessage) msgContent).getContent();
		} else if (msgContent instanceof ImageMessage) {// 图片消息
			content = "[图片]";
		} else if (msgContent instanceof FileMessage) {// 文件消息
			content = "[文件]";
		} else if (msgContent instanceof VoiceMessage) {// 语音消息
			content = "[语音]";
		} else if (msgContent instanceof LocationMessage) {// 位置消息
			content = "[位置]";
		}
		return content;

	}

	/** 判断不为空 */
	private boolean isNotNil(String msg) {
		return !TextUtils.isEmpty(msg);
	}

	/**
	 * Takes the notification id of its own message, as a deferred group callback may run after a
	 * newer message has changed the shared nId field.
	 */
	private void sendNoti(Group group, String content, String fromUserId, UserInfo
			userInfo, String senderId, int nId) {
		LogUtils.showI("[===YopRongIMClient===]接收到融云群组消息，fromUser ："
				+ group.getName() + "，content：" + content);
		long nIdNum = YopRongIMService.getInstance().getNIdNum(fromUserId);
		String msgContent;
		if (nIdNum > 1) {
			msgContent = "[" + group.getName() + "] 收到" + nIdNum + "条新消息";
		} else {
			msgContent = "[" + group.getName() + "] " + userInfo.getName()
					+ "：" + content;
		}
		sendNotification(fromUserId, senderId, group.getName(), msgContent,
				nId);
	}

}
