/*
 * Shows one group's name and members and lets the user add or remove members, rename the group, or
 * leave or dissolve it, each through a YopRongIMGroup call. Every remote call runs in a
 * @Background method that passes the raw response string to a matching @UiThread method. That
 * method parses the JSON, treats code "200" as success and shows a toast otherwise. Loading is
 * chained: afterViews derives uid and wires the grid, then group info is fetched, and the member
 * list is fetched only after that handler returns, so creatorId is settled before the minus tile
 * is shown or hidden. Server member ids are turned into Member objects by matching them against
 * YopRongIMService's member list.
 */
package com.rallato.srig.rongim.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.rallato.srig.R;
import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.activity.ContactSelectActivityV2_;
import com.rallato.srig.activity.MainActivityV2;
import com.rallato.srig.adapter.ChatDetailAdapter;
import com.rallato.srig.custom.model.CommonMethod;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.fragment.ReTopicQunDialogFragment;
import com.rallato.srig.fragment.ReTopicQunDialogFragment_;
import com.rallato.srig.rongim.YopRongIMGroup;
import com.rallato.srig.rongim.YopRongIMService;
import com.rallato.srig.utils.Utils;
import com.rallato.srig.view.WrapContentHeightGridView;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 工作组信息
 */
@EActivity(R.layout.activity_chat_detail)
public class ConversationDetailActivity extends BaseActivity implements
		ChatDetailAdapter.OnDelMemberListenr {
	@Bean
	ChatDetailAdapter mAdapter;

	@ViewById
	View trQun;

	@ViewById
	TextView tvQun;

	@ViewById
	Button btnQuitQun;

	@ViewById(R.id.grid)
	WrapContentHeightGridView mGridView;

	@Extra
	String localUserName;

	@Extra
	String groupId;

	@Extra
	boolean isDiscussion;

	private static final String TAG = "ChatDetailActivity";

	private String uid;

	/**
	 * Lower-cased creator id from the group-info response. It stays null if that request fails,
	 * which hides the minus tile and makes the quit button leave the group instead of dissolving
	 * it.
	 */
	private String creatorId;

	private String groupName;
	/**
	 * Grid taps: the add tile opens the contact picker in pick mode with the current members
	 * locked and waits for REQUESTCODE_PICK. The minus tile toggles delete mode. Any other tile is
	 * a Member, and only user-type members open a contact page.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
			if (mAdapter.isPositionAdd(position) || mAdapter.isPositionMinus(position)) {
				if (mAdapter.isPositionAdd(position)) {
					ContactSelectActivityV2_.intent(ConversationDetailActivity.this).isPickMode(true).lockMembers(mAdapter.getMembers()).startForResult(REQUESTCODE_PICK);
				} else if (mAdapter.isPositionMinus(position)) {
					mAdapter.setDelMode(!mAdapter.isDelMode());
				}
			} else {
				Member member = (Member) parent.getItemAtPosition(position);
				if (member.isTypeUser()) {
					CommonMethod.showContact(ConversationDetailActivity.this,
							member);
				}
			}
		}
	};

	/**
	 * Request code that routes the picker's result to onActivityResult below.
	 */
	public static final int REQUESTCODE_PICK = 1;

	@AfterInject
	void afterInject() {
	}

	@AfterViews
	void afterViews() {
		initTitle("工作组信息");

		// Names without the suffix are used whole. The cut is made at the first "@user" found by
		// indexOf.
		if (localUserName.endsWith("@user")) {
			// name@user
			uid = localUserName.substring(0, localUserName.indexOf("@user"));
		} else
			uid = localUserName;

		mGridView.setOnItemClickListener(mOnItemClickListener);
		mGridView.setAdapter(mAdapter);

		mAdapter.setLocalUserName(localUserName);
		mAdapter.setOnDelMemberListenr(this);

		// Starts the chained load; the member fetch is triggered from afterGetGroupInfo, not from
		// here.
		getGroupInfo();
	}

	/**
	 * Shows the loading dialog. It is called before rename, leave/dissolve and member removal, and
	 * their result handlers dismiss it.
	 */
	void onPreExecute() {
		showProgressDialog(null, "加载数据");
	}

	@Background
	void getGroupInfo() {
		// Blocking network call made off the UI thread; its response string is handed to the
		// UI-thread handler.
		String result = YopRongIMGroup.getInstance().getGroupInfo(groupId);
		afterGetGroupInfo(result);
	}

	@UiThread
	void afterGetGroupInfo(String result) {
		try {
			// A parse error or a missing field (JsonNode.get returns null) throws into the catch,
			// which shows a toast and then still falls through to getMemberList.
			JsonNode rootNode = Utils.readTree(result);
			String rcode = rootNode.get("code").asText();
			if ("200".equals(rcode)) {
				JsonNode resultNode = rootNode.get("result");
				groupName = resultNode.get("name").asText();
				tvQun.setText(groupName);
				// Lower-cased with the default locale before later contains checks against
				// localUserName.
				creatorId = resultNode.get("creatorId").asText()
						.toLowerCase(Locale.getDefault());
			} else {
				dismissProgressDialog();
				showToast("获取群组详情失败，请稍后再试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("获取群组详情出错，请稍后再试");
		}

		// Runs whether the group info succeeded, failed or threw, so the member list is always
		// requested.
		getMemberList();
	}

	@Background
	void getMemberList() {
		String result = YopRongIMGroup.getInstance().getMembers(groupId);
		afterGetMemberList(result);
	}

	@UiThread
	void afterGetMemberList(String result) {
		try {
			List<Member> members = new ArrayList<Member>();

			JsonNode rootNode = Utils.readTree(result);
			String rcode = rootNode.get("code").asText();
			if ("200".equals(rcode)) {
				JsonNode resultNode = rootNode.get("result");
				// Each entry's user.id is matched case-insensitively to the first cached member
				// with that Uid. Ids with no cached match are dropped, so the grid can list fewer
				// members than the server returns.
				for (JsonNode jsonNode : resultNode) {
					String id = jsonNode.get("user").get("id").asText();
					for (Member member : YopRongIMService.getInstance().getMembers()) {
						if (id.equalsIgnoreCase(member.Uid)) {
							members.add(member);
							break;
						}
					}
				}

				changeData(members);

				// The add tile is always shown. The minus tile needs a non-null creatorId
				// contained in localUserName, e.g. creatorId "li" with localUserName "li@user".
				mAdapter.setShowAdd(true);
				// 创建者才显示 "-"
				mAdapter.setShowMinus(creatorId != null && localUserName.contains(creatorId));

				// The rename row and the quit button appear only for discussion groups.
				if (isDiscussion) {
					trQun.setVisibility(View.VISIBLE);
					btnQuitQun.setVisibility(View.VISIBLE);
				} else {
					trQun.setVisibility(View.GONE);
					btnQuitQun.setVisibility(View.GONE);
				}

			} else {
				dismissProgressDialog();
				showToast("获取群成员信息失败，请稍后再试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("获取群成员信息出错，请稍后再试");
		}
	}

	@UiThread
	void changeData(List<Member> members) {
		// Puts the entry whose UserName equals localUserName first and treats all other pairs as
		// equal. Collections.sort is stable, so the remaining members keep the order they came in.
		Collections.sort(members, new Comparator<Member>() {

			@Override
			public int compare(Member lhs, Member rhs) {
				if (lhs.UserName.equals(localUserName)) {
					return -1;
				} else if (rhs.UserName.equals(localUserName)) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		mAdapter.changeData(members);
	}

	@OnActivityResult(REQUESTCODE_PICK)
	void onActivityResult(int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// The picker returns its selection as a serializable List<Member> under the "members"
			// extra.
			List<Member> members = (List<Member>) data.getSerializableExtra("members");

			Log.d(TAG, "members:" + members);

			// 添加
			addMember(members);
			break;
		default:
			break;
		}
	}

	@Background
	void addMember(List<Member> members) {
		List<String> uids = new ArrayList<String>();
		// Uids are lower-cased with the default locale before being sent.
		for (Member member : members) {
			uids.add(member.Uid.toLowerCase(Locale.getDefault()));
		}
		String result = YopRongIMGroup.getInstance().addMember(uids, groupId);
		afterAddMember(result, members);
	}

	@UiThread
	void afterAddMember(String result, List<Member> members) {
		try {
			JsonNode rootNode = Utils.readTree(result);
			String rcode = rootNode.get("code").asText();
			if ("200".equals(rcode)) {
				dismissProgressDialog();
				// On success the picked members are appended to the adapter's list instead of
				// reloading from the server, so they appear in the picker's order after the
				// existing members.
				mAdapter.getMembers().addAll(members);
				mAdapter.notifyDataSetChanged();
			} else {
				dismissProgressDialog();
				showToast("添加工作组成员失败，请稍后再试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressDialog();
			showToast("添加工作组成员出错，请稍后再试");
		}
	}

	/****************************************************************************************************************************/
	/*********************************************************** 设置讨论组名 **********************************************************/
	/****************************************************************************************************************************/
	@Click(R.id.trQun)
	void onClickTrQun(View view) {
		// The dialog opens with the current name filled in. Its callback shows the progress dialog
		// and then sends the rename.
		ReTopicQunDialogFragment rqdf = ReTopicQunDialogFragment_.builder().topic(groupName).build();
		rqdf.setOnTopicChangeListener(new ReTopicQunDialogFragment.OnTopicChangeListener() {

			@Override
			public void onTopicChange(String newTopic) {
				onPreExecute();
				updateGroup(newTopic);
			}
		});
		rqdf.show(getSupportFragmentManager(), ReTopicQunDialogFragment.class.getName());
	}

	@Background
	void updateGroup(String newTopic) {
		String result = YopRongIMGroup.getInstance().updateGroup(groupId,
				newTopic);
		afterUpdateGroup(result, newTopic);
	}

	@UiThread
	void afterUpdateGroup(String result, String newTopic) {
		try {
			JsonNode rootNode = Utils.readTree(result);
			String rcode = rootNode.get("code").asText();
			if ("200".equals(rcode)) {
				dismissProgressDialog();
				LogUtils.showI("修改群组名称===" + newTopic);
				// After a successful rename the name is stored here and passed to the service
				// cache, to the conversation screen if one exists, and to the main chat list.
				groupName = newTopic;
				tvQun.setText(newTopic);
				YopRongIMService.getInstance().updateGroupName(groupId, newTopic);
				if (ConversationActivity.getInstance() != null) {
					ConversationActivity.getInstance().refreshChatTitle(newTopic);
				}
				MainActivityV2.getInstance().refreshChatList();

			} else {
				dismissProgressDialog();
				showToast("修改工作组名称失败，请稍后再试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressDialog();
			showToast("修改工作组名称出错，请稍后再试");
		}
	}

	@Click(R.id.btnQuitQun)
	void onClickBtnQuitQun() {
		// The creator dissolves the group and anyone else leaves it; only the dialog text differs
		// at this point.
		if (creatorId != null && localUserName.contains(creatorId)) {
			quitQunAlert("解散该工作组？");
		} else {
			quitQunAlert("退出该工作组？");
		}
	}

	private void quitQunAlert(String msgStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(msgStr);
		builder.setCancelable(true);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {

				onPreExecute();
				// The same creator test is made again when the user confirms, choosing the request
				// to send. Both requests send uid.
				if (creatorId != null && localUserName.contains(creatorId)) {
					dismissGroup();
				} else {
					quitGroup();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				return;
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Background
	void quitGroup() {
		String result = YopRongIMGroup.getInstance().quitGroup(groupId, uid);
		afterQuitGroup(result);
	}

	@UiThread
	void afterQuitGroup(String result) {
		try {
			JsonNode rootNode = Utils.readTree(result);
			String rcode = rootNode.get("code").asText();
			if ("200".equals(rcode)) {
				dismissProgressDialog();
				// Sends RESULT_OK back to the activity that started this one, then closes.
				setResult(RESULT_OK);
				finish();
			} else {
				dismissProgressDialog();
				showToast("退出工作组失败，请稍后再试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressDialog();
			showToast("退出工作组出错，请稍后再试");
		}
	}

	@Background
	void dismissGroup() {
		String result = YopRongIMGroup.getInstance().dismissGroup(groupId, uid);
		afterDismissGroup(result);
	}

	@UiThread
	void afterDismissGroup(String result) {
		try {
			JsonNode rootNode = Utils.readTree(result);
			String rcode = rootNode.get("code").asText();
			if ("200".equals(rcode)) {
				dismissProgressDialog();
				setResult(RESULT_OK);
				finish();
			} else {
				dismissProgressDialog();
				showToast("解散工作组失败，请稍后再试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressDialog();
			showToast("解散工作组出错，请稍后再试");
		}
	}

	@Override
	public void onDelMember(Member member) {
		// Removing yourself is refused by comparing UserName with localUserName. Anyone else is
		// removed with a single-uid delete request.
		if (localUserName.equals(member.UserName)) {
			showToast("不能移除自己");
		} else {
			onPreExecute();
			delMember(member);
		}
	}

	@Background
	void delMember(Member member) {
		List<String> uids = new ArrayList<String>();
		uids.add(member.Uid.toLowerCase(Locale.getDefault()));
		String result = YopRongIMGroup.getInstance().delMember(uids, groupId);
		afterDelMember(result, member);
	}

	@UiThread
	void afterDelMember(String result, Member member) {
		try {
			JsonNode rootNode = Utils.readTree(result);
			String rcode = rootNode.get("code").asText();
			if ("200".equals(rcode)) {
				dismissProgressDialog();
				// List.remove(Object) removes the first element equal to member.
				mAdapter.getMembers().remove(member);
				mAdapter.notifyDataSetChanged();
			} else {
				dismissProgressDialog();
				showToast("移除工作组成员失败，请稍后再试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressDialog();
			showToast("移除工作组成员出错，请稍后再试");
		}
	}

	/**
	 * 返回
	 */
	@Override
	public void finish() {
		super.finish();
		// The slide animation plays on every call to finish, including after leaving or dissolving
		// a group.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);// 界面进出场动画
	}
}
