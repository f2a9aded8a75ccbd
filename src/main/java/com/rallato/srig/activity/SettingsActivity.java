/*
 * Builds the settings screen: once views are injected it reads the local member, sets the title
 * and fills lsvSettings with Setting rows through SettingsAdapter. Taps are dispatched by each
 * row's index constant, not its list position. The logout button hands control to the
 * application's re-login routine.
 */
package com.rallato.srig.activity;

import android.widget.ListView;

import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.adapter.SettingsAdapter;
import com.rallato.srig.custom.model.CommonMethod;
import com.rallato.srig.custom.utils.DataCleanManager;
import com.rallato.srig.model.Setting;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {
	Member member;
	List<Setting> settingList = null;
	SettingsAdapter settingAdapter = null;

	/**
	 * Row identifiers stored in Setting.index and matched in onInfosClick, so a row keeps its
	 * action wherever it sits in the list.
	 */
	private static final int INDEX_ACCOUNT_SECURITY = 101;
	private static final int INDEX_NOTICE = 201;
	private static final int INDEX_FONT_SIZE = 202;
	private static final int INDEX_WIPE_CACHE = 301;

	@ViewById
	ListView lsvSettings;

	@AfterViews
	void afterViews() {
		member = MyApplication.getInstance().getLocalMember();

		initTitle("设置");

		initSettings();
	}

	private void initSettings() {
		settingList = new ArrayList<>();

		Setting activeAccount = new Setting(Setting.Type.TEXT);
		activeAccount.icon = R.drawable.ic_account_security;
		activeAccount.name = "账号安全";
		activeAccount.index = INDEX_ACCOUNT_SECURITY;
		activeAccount.value = "";
		activeAccount.canSet = true;

		settingList.add(activeAccount);

		settingAdapter = new SettingsAdapter(this, settingList);
		lsvSettings.setAdapter(settingAdapter);
		CommonMethod.setTotalHeightOfListView(lsvSettings);
	}

	@ItemClick(R.id.lsvSettings)
	void onInfosClick(int position) {
		// Reads the tapped row's index, so the order of rows built in initSettings does not affect
		// which action runs.
		switch (settingList.get(position).index) {
		case INDEX_ACCOUNT_SECURITY:
			AccountSecurityActivity_.intent(this).start();
			break;
		case INDEX_NOTICE:
			showToast("消息通知");
			break;
		case INDEX_FONT_SIZE:
			showToast("字体大小");
			break;
		case INDEX_WIPE_CACHE:
			DataCleanManager.clearAllCache(this);
			try {
				// The cache size is measured again after clearing. If measuring throws, the row
				// shows a fixed fallback text instead. notifyDataSetChanged then redraws the row
				// in both cases.
				settingList.get(position).value = DataCleanManager
						.getTotalCacheSize(this);
			} catch (Exception e) {
				settingList.get(position).value = "未知";
			}
			settingAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Click(R.id.btnLogout)
	void onLogoutClick(){
		MyApplication.getInstance().onReLogin();
	}
}
