/*
 * Screen hosting a RongIM conversation. It reads the chat type, target id and title from the
 * intent URI, cancels that target's pending notification through YopRongIMService, and wires the
 * action-bar button to group details or a contact card. The static instance lets other code push
 * group title changes through refreshChatTitle. isFront, toggled in onResume and onPause, decides
 * whether such a title is applied at once or deferred until the screen is resumed.
 */
package com.rallato.srig.rongim.im;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.custom.model.CommonMethod;
import com.rallato.srig.rongim.YopRongIMService;
import com.zaldara.epic.yixin.data.dto.model.Member;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.rongim_conversation)
public class ConversationActivity extends BaseActivity {

	private static final int REQUEST_CODE_CHAT_DETAIL = 0x100;
	private static ConversationActivity mInstance = null;
	public String targetId;
	private boolean isGroup;
	private boolean refreshTitleWhenBack = false;
	private String title = null;
	public boolean isFront = false;

	public static ConversationActivity getInstance() {
		return mInstance;
	}
	
	/**
	 * 刷新会话聊天Title：群聊且在前台时立即刷新，否则保存到返回前台时再刷新
	 * @param title
	 */
	public void refreshChatTitle(String title) {
	    // For a one-to-one chat the title is stored but never applied, because onResume also
	    // checks isGroup.
	    if (isGroup && isFront) {
	        changeTitle(title);
        } else {
            this.title = title;
            refreshTitleWhenBack = true;
        }
	}

	@AfterViews
	void afterViews() {
		// Published before the URI is read, so refreshChatTitle can reach this screen from here
		// on.
		mInstance = ConversationActivity.this;
		Uri uri = getIntent().getData();
		//判断是否群聊
		isGroup = uri.toString().contains("group");
		targetId = uri.getQueryParameter("targetId");
		String mTitle = uri.getQueryParameter("title");
		if (isNotNil(mTitle)) {
			initTitle(mTitle);
		} else {
			initTitle("聊天");
		}
		//处理通知栏
		dealNotification();

		if (isGroup) {
			imgMore.setImageDrawable(getStateBg(getResources().getDrawable(R.drawable.actionbar_facefriend_icon)));
			imgMore.setVisibility(View.VISIBLE);
			btnMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Member loginMember = MyApplication.getInstance().getLocalMember();
					// The generated builder opens the detail screen for a result; isGroup is
					// passed as the isDiscussion flag.
					ConversationDetailActivity_.intent(ConversationActivity.this)
					.localUserName(loginMember.UserName)
					.isDiscussion(isGroup)
					.groupId(targetId)
					.startForResult(REQUEST_CODE_CHAT_DETAIL);
				}
			});
		} else {
			imgMore.setImageDrawable(getStateBg(getResources().getDrawable(R.drawable.actionbar_particular_icon)));
			imgMore.setVisibility(View.VISIBLE);
			btnMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Member targetMember = null;
					for (Member fm : YopRongIMService.getInstance().getMembers()) {
						// targetMember stays null when the target is not in the service's member
						// list, and showContact receives null.
						if (targetId.equalsIgnoreCase(fm.Uid)) {
							targetMember = fm;
							break;
						}
					}
					CommonMethod.showContact(ConversationActivity.this, targetMember);
				}
			});
		}
	}

	/**
	 * 处理通知栏
	 */
	private void dealNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		//取消该会话对应的融云通知栏
		Long nId = YopRongIMService.getInstance().getNId(targetId);
		if (nId != null) {
			// The stored long id is narrowed to int, the type the notification manager uses.
			mNotificationManager.cancel(nId.intValue());
			YopRongIMService.getInstance().removeNId(targetId);
		}
	}
	
	@UiThread
	void changeTitle(String mTitle) {
	    // The UiThread annotation runs this on the main thread, so refreshChatTitle may be called
	    // from background threads.
	    setTitle(mTitle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFront = true;
		// 群聊在后台时收到的标题更新，返回前台时刷新
		if (isGroup && refreshTitleWhenBack) {
		    changeTitle(title);
		    refreshTitleWhenBack = false;
		}
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    isFront = false;
	}

	@OnActivityResult(REQUEST_CODE_CHAT_DETAIL)
	void onActivityResultChatDetail(int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			// A successful return from the detail screen also closes this conversation.
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after every finish, including the one triggered by the detail-screen result.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
