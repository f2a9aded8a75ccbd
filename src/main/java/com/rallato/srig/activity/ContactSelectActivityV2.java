/*
 * Lets the user pick contacts from a name list or a department tree and shows the picks in a
 * horizontal strip above the list. On confirm, the picks are returned to the caller, a private
 * chat opens with the single person picked, or a new group is created and its chat opens. The list
 * fragments report check changes through the three listener callbacks. Each callback updates the
 * shared ContactSelectAdapter, then calls updateBtnSubmit to relabel the confirm button and resize
 * the strip, and updateFragment to redraw the name list. Group creation runs in this order:
 * inputGroupName dialog, onTopicChange showing progress, createGroup on a background thread, then
 * startGroupChat on the UI thread.
 */
package com.rallato.srig.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.adapter.ContactSelectAdapter;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.custom.utils.SoftKeyboardStateHelper;
import com.rallato.srig.fragment.ContactListByDepartmentFragmentV2;
import com.rallato.srig.fragment.ContactListByDepartmentFragmentV2_;
import com.rallato.srig.fragment.ContactListFragmentV2IV;
import com.rallato.srig.fragment.ContactListFragmentV2IV_;
import com.rallato.srig.fragment.ReTopicQunDialogFragment;
import com.rallato.srig.fragment.ReTopicQunDialogFragment_;
import com.rallato.srig.listener.OnMemberCheckedChangedListener;
import com.rallato.srig.listener.OnMemberDeleteListener;
import com.rallato.srig.listener.OnMembersCheckedChangedListener;
import com.rallato.srig.preference.LoginPrefs_;
import com.rallato.srig.rongim.YopRongIMGroup;
import com.rallato.srig.rongim.YopRongIMService;
import com.rallato.srig.rongim.im.GroupModel;
import com.rallato.srig.utils.Utils;
import com.zaldara.epic.yixin.data.dto.model.Member;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 选择联系人Activity
 */
@EActivity(R.layout.activity_contact_select_v2)
public class ContactSelectActivityV2 extends BaseActivity implements
		OnMemberCheckedChangedListener, OnMembersCheckedChangedListener,
		OnMemberDeleteListener {

	/**
	 * Log tag used by Log.d in afterViews.
	 */
	private static final String TAG = "ContactSelectActivityV2";

	/* 是否为联系人选择的返回结果，即为联系人选择系统调用 */
	@Extra
	boolean isPickMode;

	@ViewById
	EditText edtSearch;

	/**
	 * Strip of selected members, backed by mContactSelectAdapter; its width is recomputed on every
	 * selection change rather than left to wrap content.
	 */
	@ViewById(R.id.listContactSelect)
	HorizontalListView mHorizontalListView;

	/**
	 * Measured once in afterViews so the strip never grows into the space this search box needs.
	 */
	@ViewById
	LinearLayout lltSearch;

	/**
	 * Search bar, visible only on the by-name tab and hidden on the by-department tab.
	 */
	@ViewById(R.id.layout_top)
	RelativeLayout rltSearch;

	@SystemService
	LayoutInflater mLayoutInflater;

	/**
	 * Members passed through to the name-list fragment and exposed by getLockMembers.
	 */
	@Extra
	List<Member> lockMembers;
	private ContactListFragmentV2IV contactListFragment;
	/**
	 * Upper bound in pixels for the strip width: screen width minus the natural width of lltSearch
	 * minus 30. For example, a 1080 screen with a 300 search box gives 750. It stays 0 until
	 * afterViews runs.
	 */
	private int maxHorizontalListViewWidth = 0;

	@Extra
	String localUserName;

	/**
	 * Holds the current selection. Its getMembers list drives the confirm count, the result extra
	 * and the chat target.
	 */
	@Bean
	ContactSelectAdapter mContactSelectAdapter;

	@ViewById
	TextView txtByName;

	@ViewById
	TextView txtByDepartment;

	/**
	 * Handed to every newly built department fragment. Replacing it through setDepartmentMap only
	 * affects fragments built after the call.
	 */
	private HashMap<String, Object> departmentMap = new HashMap<String, Object>();

	public void setDepartmentMap(HashMap<String, Object> departmentMap) {
		this.departmentMap = departmentMap;
	}

	@AfterInject
	void afterInject() {
	}

	@AfterViews
	void afterViews() {
		initTitle();
		txtMore.setVisibility(View.VISIBLE);
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Pick mode returns the selection under the "members" extra with RESULT_OK. The
				// cast requires the list from getMembers to be Serializable at runtime.
				if (isPickMode) {
					Intent data = new Intent();
					data
							.putExtra(
									"members",
									(Serializable) 
									mContactSelectAdapter.getMembers());
					setResult(RESULT_OK, data);
					finish();
				} else {
					// Any count other than one takes the group path. updateBtnSubmit hides and
					// disables the button while the member list is empty.
					if (mContactSelectAdapter.getCount() != 1) {
						List<String> userIds = new ArrayList<String>();
						for (Member member : mContactSelectAdapter.getMembers()) {
							// Uids are lowercased with the default locale. The creator's uid,
							// appended later in createGroup, is not lowercased.
							userIds.add(member.Uid.toLowerCase(Locale
									.getDefault()));
						}
						inputGroupName(userIds);
					} else {
						// Exactly one pick: the chat is opened with the id and name from the IM
						// service's UserInfo, not from the Member.
						UserInfo user = YopRongIMService
								.getInstance().getUserInfo(
										mContactSelectAdapter.getMembers()
												.get(0).Uid);
						RongIM.getInstance().startPrivateChat(
								ContactSelectActivityV2.this, user.getUserId(),
								user.getName());
						finish();
					}
				}
			}
		});
		// Sets the initial state of the button and the strip: hidden and "确定(0)" when nothing is
		// selected yet.
		updateBtnSubmit();

		btnRight.setVisibility(View.GONE);

		mContactSelectAdapter.setOnMemberDeleteListener(this);
		
		// The adapter must be attached before any width computation, because
		// getTotalWidthOfHorizontalListView returns early when the list has no adapter.
		mHorizontalListView.setAdapter(mContactSelectAdapter);
		
		Log.d(TAG, "afterViews()");

		// UNSPECIFIED specs give the natural width of lltSearch even though no layout pass has
		// happened yet.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		lltSearch.measure(w, h);
		maxHorizontalListViewWidth = getScreenWidth() - lltSearch.getMeasuredWidth() - 30;
		
		// The name list is the first fragment added, so backToFragment(0) on the name tab returns
		// to it.
		contactListFragment = ContactListFragmentV2IV_.builder().isSelectMode(true).build();
		
		// The fragment gets the adapter's own member list, so both sides read the same selection.
		contactListFragment.setSelectMembers(mContactSelectAdapter.getMembers());
		contactListFragment.setLockMembers(lockMembers);
		
		contactListFragment.setOnMemberCheckedChangedListener(this);
		contactListFragment.setOnMembersCheckedChangedListener(this);
		contactListFragment.setFragmentTitle("发起聊天");
		addFragment(contactListFragment);

		// Every edit searches contactListFragment, even while the department tab is shown.
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = s.toString();
				LogUtils.showI("搜索联系人:"+keyword);
				contactListFragment.searchContact(keyword);
			}
		});

		// The cursor in edtSearch is visible only while the soft keyboard is open.
		SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(
				findViewById(R.id.rltMain));
		softKeyboardStateHelper
				.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
					@Override
					public void onSoftKeyboardOpened(int keyboardHeightInPx) {
						showEditCursor(true);
					}

					@Override
					public void onSoftKeyboardClosed() {
						showEditCursor(false);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showEditCursor(false);
	}

	/**
	 * Shows the progress dialog that every outcome of createGroup dismisses.
	 */
	void onPreExecute() {
		showProgressDialog(null, "加载数据");
	}

	/**
	 * show system soft input or not
	 * 
	 * @param isShow
	 */
	public void showSoftInput(boolean isShow) {
			// SHOW_FORCED opens the keyboard for edtSearch. Hiding uses the window token of
			// edtSearch.
			if (isShow) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(edtSearch,InputMethodManager.SHOW_FORCED);
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);

			}
	}
	
	/**
	 * 显示或者隐藏编辑框的焦点
	 * @param isShow true ：显示；false：隐藏
	 */
	private void showEditCursor(boolean isShow){
		edtSearch.setCursorVisible(isShow);
	}

	/**
	 * By-name tab: swaps the highlight colours, pops back to the first fragment, shows search, and
	 * clears the selection so picks never carry over between tabs.
	 */
	@Click(R.id.txtByName)
	void onTxtByNameClicked(View view) {
		txtByName.setBackgroundColor(getResources().getColor(
				R.color.common_blue_normal));
		txtByName.setTextColor(getResources().getColor(R.color.white));
		txtByDepartment.setBackgroundColor(getResources().getColor(
				R.color.white));
		txtByDepartment.setTextColor(getResources().getColor(
				R.color.common_blue_normal));
		backToFragment(0);
		rltSearch.setVisibility(View.VISIBLE);
		mContactSelectAdapter.getMembers().clear();
		updateBtnSubmit();
	}

	/**
	 * By-department tab: same colour swap in reverse, then a fresh department fragment is pushed.
	 * The search bar and keyboard are hidden, and the selection is cleared.
	 */
	@Click(R.id.txtByDepartment)
	void onTxtByDepartment(View view) {

		txtByDepartment.setBackgroundColor(getResources().getColor(
				R.color.common_blue_normal));
		txtByDepartment.setTextColor(getResources().getColor(R.color.white));
		txtByName.setBackgroundColor(getResources().getColor(R.color.white));
		txtByName.setTextColor(getResources().getColor(
				R.color.common_blue_normal));

		// 每次选择部门要新建fragment，否者会重用之前选择过的状态
		ContactListByDepartmentFragmentV2 fragment = ContactListByDepartmentFragmentV2_
				.builder().departmentMap(departmentMap).isSelectMode(true).build();
		fragment.setFragmentTitle("发起聊天");

		// Pushed onto the fragment stack; back() pops it.
		addFragment(fragment);
		rltSearch.setVisibility(View.GONE);
		showSoftInput(false);
		mContactSelectAdapter.getMembers().clear();
		updateBtnSubmit();
	}

	/**
	 * Single check from a list fragment. It hides the keyboard first, then applies the change and
	 * refreshes the button, strip and list.
	 */
	@Override
	public void onMemberCheckedChanged(Member member, boolean isChecked) {
		showSoftInput(false);
		if (isChecked) {
			mContactSelectAdapter.addMember(member);
		} else {
			mContactSelectAdapter.removeMember(member);
		}

		updateBtnSubmit();
		updateFragment();
	}

	@Override
	public void onMembersCheckedChanged(List<Member> members, boolean isChecked) {
		if (isChecked) {
			mContactSelectAdapter.addMembers(members);
		} else {
			mContactSelectAdapter.removeMembers(members);
		}

		updateBtnSubmit();
		updateFragment();
	}

	@Override
	public void onMemberDelete(Member member) {
		mContactSelectAdapter.removeMember(member);
		updateBtnSubmit();
		updateFragment();
	}

	/**
	 * Redraws only when the fragment in layout_content is the name list; a department fragment is
	 * not notified.
	 */
	private void updateFragment() {
		Fragment f = getSupportFragmentManager().findFragmentById(
				R.id.layout_content);
		if (f instanceof ContactListFragmentV2IV) {
			((ContactListFragmentV2IV) f).notifyDataSetChanged();
		}
	}
	
	/**
	 * For example, 3 members make the button visible and enabled with the label "确定(3)". The strip
	 * width is then recomputed.
	 */
	public void updateBtnSubmit(){
		int size = mContactSelectAdapter.getMembers().size();
		btnMore.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
		btnMore.setEnabled(size == 0 ? false : true);
		txtMore.setText("确定" + "(" + size + ")");
		getTotalWidthOfHorizontalListView(mHorizontalListView);
	}
	
	/**
	 * Sums the natural widths of all strip items, capping the running total at
	 * maxHorizontalListViewWidth after each item. With 100-pixel items and a 750 cap, eight items
	 * give 750, not 800. An empty adapter gives width 0.
	 */
	private void getTotalWidthOfHorizontalListView(HorizontalListView hztListview) {
		int totalWidth = 0;
		ListAdapter mAdapter = hztListview.getAdapter();
		if (mAdapter != null) {

		} else {
			return;
		}

		for (int i = 0; i < mAdapter.getCount(); i++) {
			// A new item view is inflated per position (null convertView) just to measure it.
			View mView = mAdapter.getView(i, null, hztListview);
			mView.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalWidth += mView.getMeasuredWidth();
			if(totalWidth > maxHorizontalListViewWidth){
				totalWidth = maxHorizontalListViewWidth;
			}
			
			LogUtils.showI("maxHorizontalListViewWidth:"+maxHorizontalListViewWidth+",totalWidth:"+totalWidth);
		}

		ViewGroup.LayoutParams params = hztListview.getLayoutParams();
		params.width = totalWidth;
		hztListview.setLayoutParams(params);
		hztListview.requestLayout();
	}

	@ItemClick(android.R.id.list)
	void onItemClickListener(Member member) {
	}

	/**
	 * Every exit path plays the left/right slide animation because the override covers all finish
	 * calls.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * With two or fewer stack entries the activity closes. Otherwise only the top fragment is
	 * removed.
	 */
	@Override
	protected void back() {
		LogUtils.showI("fragmentStack.size() = "+fragmentStack.size());
		if (fragmentStack == null || fragmentStack.size() <= 2) {
			finish();
		} else {
			super.removeFragment(currentFragment);
		}
	}

	public ContactSelectAdapter getAdapter() {
		return mContactSelectAdapter;
	}

	public List<Member> getLockMembers() {
		return lockMembers;
	}
	
	/**
	 * Runs on the UI thread. It asks for a group name in a dialog that starts empty, and only the
	 * dialog's confirm starts creation.
	 */
	@UiThread
	void inputGroupName(final List<String> userIds) {
		ReTopicQunDialogFragment reTopicQunDialogFragment = ReTopicQunDialogFragment_
				.builder().topic("").build();
		reTopicQunDialogFragment
				.setOnTopicChangeListener(new ReTopicQunDialogFragment.OnTopicChangeListener() {

					@Override
					public void onTopicChange(final String topic) {
						onPreExecute();
						createGroup(userIds, topic);
					}
				});
		reTopicQunDialogFragment.show(getSupportFragmentManager(),
				ReTopicQunDialogFragment.class.getName());
	}
	
	/**
	 * Runs off the UI thread. A "200" code with result.id opens the group chat. Any other code, a
	 * missing field or a parse exception dismisses progress and shows the failure toast.
	 */
	@Background
	void createGroup(List<String> userIds, final String name) {
		Member localMember = MyApplication.getInstance().getLocalMember();
		LoginPrefs_ loginPrefs = new LoginPrefs_(this);
		// Appends the creator so they are a member; this mutates the list built in the confirm
		// handler.
		userIds.add(localMember.Uid);
		String json = YopRongIMGroup.getInstance().createGroup(userIds, name,
				localMember.Uid, loginPrefs.currentCompanyId().get());
		try {
			JsonNode rootNode = Utils.readTree(json);
			String code = rootNode.get("code").asText();
			if ("200".equals(code)) {
				dismissProgressDialog();
				String groupId = rootNode.get("result").get("id").asText();
				LogUtils.showI("创建融云群组成功，groupId===" + groupId);
				startGroupChat(groupId, name);
			} else {
				dismissProgressDialog();
				showCreateGroupFailed();
			}
		} catch (Exception e) {
			dismissProgressDialog();
			showCreateGroupFailed();
		}
	}
	
	/**
	 * createGroup runs off the UI thread, so its failure toast is posted here.
	 */
	@UiThread
	void showCreateGroupFailed() {
		showToast("创建融云群组失败，请稍后再试");
	}

	/**
	 * Registers the group's id and name with the IM service before opening the chat, then closes
	 * the picker.
	 */
	@UiThread
	void startGroupChat(String groupId, String name){
		GroupModel group = new GroupModel();
		group.setId(groupId);
		group.setName(name);
		YopRongIMService.getInstance().addGroupInfo(group);
		RongIM.getInstance().startGroupChat(ContactSelectActivityV2.this,
				groupId, name);
		finish();
	}
}
