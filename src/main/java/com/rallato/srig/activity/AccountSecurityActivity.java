/*
 * Builds the account settings rows from the locally cached member. Tapping a row opens the
 * account-setting screen with the matching fragment flag, and the rows are refreshed from the
 * cache on every resume.
 */
package com.rallato.srig.activity;

import android.widget.ListView;

import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.adapter.SettingsAdapter;
import com.rallato.srig.custom.model.CommonMethod;
import com.rallato.srig.model.Setting;
import com.zaldara.epic.yixin.data.dto.model.Member;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * Lists the mobile, email and password entries.
 */
@EActivity(R.layout.activity_account_security)
public class AccountSecurityActivity extends BaseActivity {
	
	/**
	 * Rows are matched by these indices rather than by list position, because an empty header row
	 * sits between the email row and the password row.
	 */
	private static final int INDEX_MOBILE = 101;
	private static final int INDEX_EMAIL = 102;
	private static final int INDEX_PASSWORD = 201;

	Member member;
	
	List<Setting> settingList = null;
	SettingsAdapter settingAdapter = null;

	@ViewById
	ListView lsvSettings;

	@AfterViews
	void afterViews() {

		// The member must be loaded before initSettings, which reads its mobile and email fields
		// to fill the first two rows.
		member = MyApplication.getInstance().getLocalMember();

		initTitle("账号与安全");

		initSettings();

	}

	@Override
	protected void onResume() {
		
		super.onResume();

		// The member is re-read on each resume, so the rows show whatever the cache holds when the
		// user comes back from a binding screen.
		member = MyApplication.getInstance().getLocalMember();
		
		// member is assumed to be non-null.
		settingList.get(0).value =  isNotNil(member.Mobile) ? member.Mobile : "(未绑定)";
		settingList.get(1).value =  isNotNil(member.Email) ? member.Email : "(未绑定)";

		settingAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化列表项目
	 */
	private void initSettings() {
		settingList = new ArrayList<>();

		// 手机账号
		Setting setting1 = new Setting(Setting.Type.TEXT);
		setting1.icon = R.drawable.ic_mobile;
		setting1.name = "手机账号";
		setting1.index = INDEX_MOBILE;
		setting1.value =  isNotNil(member.Mobile) ? member.Mobile : "(未绑定)";
		setting1.canSet = true;
		settingList.add(setting1);

		// 邮箱账号
		Setting setting2 = new Setting(Setting.Type.TEXT);
		setting2.icon = R.drawable.ic_email;
		setting2.name = "邮箱账号";
		setting2.index = INDEX_EMAIL;
		setting2.value =  isNotNil(member.Email) ? member.Email : "(未绑定)";
		setting2.canSet = true;
		settingList.add(setting2);

		// header
		settingList.add(new Setting(Setting.Type.EMPTY));

		// 更改密码
		Setting setting3 = new Setting(Setting.Type.TEXT);
		setting3.icon = R.drawable.ic_password;
		setting3.name = "更改密码";
		setting3.index = INDEX_PASSWORD;
		setting3.canSet = true;
		settingList.add(setting3);

		// ListView
		settingAdapter = new SettingsAdapter(this, settingList);
		lsvSettings.setAdapter(settingAdapter);

		CommonMethod.setTotalHeightOfListView(lsvSettings);

	}

	@ItemClick(R.id.lsvSettings)
	void onInfosClick(int position) {

		// Only the three listed indices open a screen. Any other row does nothing.
		int index = settingList.get(position).index;
		switch (index) {
		case INDEX_PASSWORD: // 更改密码
			AccountSettingActivity_.intent(this).accountFragmentFlag(AccountSettingActivity.AccountFragmentFlag.CHANGE_PWD).start();
			break;

		case INDEX_MOBILE: // 手机账号
			AccountSettingActivity_.intent(this).accountFragmentFlag(AccountSettingActivity.AccountFragmentFlag.BINDING_PHONE).start();
			break;

		case INDEX_EMAIL: // 邮箱账号
			AccountSettingActivity_.intent(this).accountFragmentFlag(AccountSettingActivity.AccountFragmentFlag.BINDING_EMAIL).start();
			break;
		}
	}

	
}
