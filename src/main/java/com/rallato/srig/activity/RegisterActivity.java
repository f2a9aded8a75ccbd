/*
 * Hosts the registration flow, starting it from afterViews once the layout exists.
 */
package com.rallato.srig.activity;

import com.rallato.srig.R;
import com.rallato.srig.fragment.RegisterFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 新用户注册：承载 RegisterFragment，之后依次切换到 JoinCompanyFragment、RegisterSuccessFragment
 */
@EActivity(R.layout.activity_forget_pwd)
public class RegisterActivity extends BaseActivity {

	@AfterViews
	void afterViews() {
		initTitle();
		// A new fragment instance is built on every afterViews call.
		addFragment(RegisterFragment_.builder().build());
	}

}
