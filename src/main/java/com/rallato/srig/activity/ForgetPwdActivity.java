/*
 * Hosts password recovery: once views exist, it sets up the title bar and adds a freshly built
 * FindPwdFragment as the first step.
 */
package com.rallato.srig.activity;

import com.rallato.srig.R;
import com.rallato.srig.fragment.FindPwdFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 找回密码：承载 FindPwdFragment，校验通过后由其切换到 ResetPwdFragment
 */
@EActivity(R.layout.activity_forget_pwd)
public class ForgetPwdActivity extends BaseActivity {

	@AfterViews
	void afterViews() {
		initTitle();
		addFragment(FindPwdFragment_.builder().build());
	}

}
