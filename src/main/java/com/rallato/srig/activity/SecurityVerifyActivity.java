/*
 * Hosts the security verification fragment in the forget-password layout and passes the phoneCode
 * extra to it as the "phoneCode" argument.
 */
package com.rallato.srig.activity;

import android.os.Bundle;

import com.rallato.srig.R;
import com.rallato.srig.fragment.SecurityVerifyFragment;
import com.rallato.srig.fragment.SecurityVerifyFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_forget_pwd)
public class SecurityVerifyActivity extends BaseActivity {

	@Extra
	String phoneCode;
	
	@AfterViews
	void afterViews() {
		initTitle();
		SecurityVerifyFragment frg = SecurityVerifyFragment_.builder().build();
		Bundle bundle = new Bundle();
		bundle.putString("phoneCode", phoneCode);
		// Arguments are set before addFragment, so they are already in place when the fragment is
		// attached.
		frg.setArguments(bundle);
		addFragment(frg);
	}

	
}
