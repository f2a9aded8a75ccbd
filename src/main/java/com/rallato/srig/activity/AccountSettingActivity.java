/*
 * Hosts one account-editing fragment, chosen by an integer flag passed as an intent extra. The
 * title bar's confirm button is turned into a message for whichever fragment has supplied the
 * handler.
 */
package com.rallato.srig.activity;

import android.os.Message;
import android.view.View;

import com.rallato.srig.R;
import com.rallato.srig.fragment.BaseFragment;
import com.rallato.srig.fragment.BindingEmailFragment_;
import com.rallato.srig.fragment.BindingPhoneFragment_;
import com.rallato.srig.fragment.ChangePwdFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_account_binding)
public class AccountSettingActivity extends BaseActivity {

	/**
	 * Flag values are passed as the accountFragmentFlag extra. A value outside these three adds no
	 * fragment.
	 */
	public class AccountFragmentFlag {
		public final static int BINDING_PHONE = 1;
		public final static int BINDING_EMAIL = 2;
		public final static int CHANGE_PWD = 3;
	}

	@Extra
	int accountFragmentFlag;
	/**
	 * The title is passed on only to the phone-binding and change-password fragments, not to the
	 * email one.
	 */
	@Extra
	String title;

	@AfterViews
	void afterViews() {

		initTitle();

		txtMore.setVisibility(View.VISIBLE);
		txtMore.setText("确定");
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The confirm button sends BTN_RIGHT_CLICKED to mHandler, which the hosted fragment is
				// expected to have set; until then, clicks are ignored.
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = BaseFragment.FragmentCallback.BTN_RIGHT_CLICKED;
					mHandler.sendMessage(msg);
				}
			}
		});

		// A flag of 0, which is the default when the extra is absent, matches no case and leaves
		// the screen empty.
		switch (accountFragmentFlag) {

		case AccountFragmentFlag.BINDING_PHONE:
			addFragment(BindingPhoneFragment_.builder().title(title).build());
			break;
		case AccountFragmentFlag.BINDING_EMAIL:
			addFragment(BindingEmailFragment_.builder().build());
			break;
		case AccountFragmentFlag.CHANGE_PWD:
			addFragment(ChangePwdFragment_.builder().title(title).build());
			break;
		}

	}
	
	@Override
	public void finish() {
		
		super.finish();
		// Called after super.finish() so that the exit uses these slide animations instead of the
		// default ones.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
