/*
 * Login screen with username and password fields, a forgotten-password link and a try-now entry
 * into experience mode. The fields are filled in from saved preferences. The login button is
 * enabled only while both fields hold text, and a valid tap passes the pair to the inherited
 * doLogin. Try-now chooses between two experience screens by the time since the last trial. A
 * nested activity shows a titled image with an up button.
 */
package com.rallato.srig.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallato.srig.MyApplication;
import com.rallato.srig.R;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.custom.utils.StatusBarUtils;
import com.rallato.srig.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

/**
 * 用户登陆
 */
@EActivity(R.layout.activity_login)
public class LoginActivityV2 extends BaseLoginActivity {

	@ViewById
	EditText edtUserName, edtPassword;
	@ViewById
	Button btnLogin;
	@ViewById
	ImageView imgLoginIcon;
	@ViewById
	TextView txtForgetPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A positive result is taken to mean light status-bar mode was set, and only then is the
		// bar colour applied.
		int type = StatusBarUtils.StatusBarLightMode(this);
		if (type > 0) {
			StatusBarUtils.setStatusBarColor(this, R.color.blue_3274c2);
		}
		// Added to the application's activity list here and removed in onDestroy, so the entry
		// does not outlive the screen.
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Leaves experience mode each time this screen comes back to the front, e.g. after backing
		// out of the member picker.
		LaunchConf.exitExperience();
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@AfterViews
	void afterViews() {
		// Marks logins from this screen as manual, unlike the guide screen.
		isAutoLogin = false;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgLoginIcon.getLayoutParams();
		// The logo is three fifths of the screen width; the division runs first in integers, so
		// 1080 gives 216 * 3 = 648 px.
		lp.width = getScreenWidth() / 5 * 3;
		imgLoginIcon.setLayoutParams(lp);
		String userName = loginPrefs.userName().get();
		String password = loginPrefs.password().get();
		boolean isRememberPwd = loginPrefs.isRemenberPwd().get();
		edtUserName.setText(userName);
		// The user name is always restored; the password only when remember is set.
		if (isRememberPwd) {
			edtPassword.setText(password);
		}
	}

	@Click(R.id.btnLogin)
	public void onClickLogin(View v) {
		String username = getText(edtUserName);
		String password = getText(edtPassword);
		// Checked again here, using getText's reading of the fields, even though the button is
		// disabled while either field is empty.
		if (TextUtils.isEmpty(username)) {
			Utils.showToastShort(this, "请输入用户名！");
		} else if (TextUtils.isEmpty(password)) {
			Utils.showToastShort(this, "请输入密码！");
		} else {
			doLogin(username, password);
		}
	}

	@Click(R.id.txtForgetPwd)
	void onForgetPwdClicked() {
		ForgetPwdActivity_.intent(this).start();
	}

	@Click(R.id.btn_tryNow)
	void onTryNowClicked()
	{
		// 上次体验时间
		long lastTryTime = expPrefs.startTime().get();
		long currentTime = System.currentTimeMillis();
		// 超过7个小时
		if (currentTime - lastTryTime > 7 * 60 * 60 * 1000){
			ExperienceNowActivity_.intent(this).start();
		} else{
			ExperienceSelectMemberActivity_.intent(this).start();
		}

	}

	@TextChange({ R.id.edtUserName, R.id.edtPassword })
	void onTextChange() {
		// Runs on every edit of either field, so the button state always follows both.
		if (TextUtils.isEmpty(edtUserName.getText().toString())
				|| TextUtils.isEmpty(edtPassword.getText().toString())) {
			btnLogin.setEnabled(false);
		} else {
			btnLogin.setEnabled(true);
		}
	}

	public static class LoginDetailActivity extends ActionBarActivity {

		public static final String EXTRA_TITLE = "title";
		public static final String EXTRA_IMAGE = "image";

		/**
		 * Starts the detail screen with the title and a drawable resource id as extras.
		 */
		public static void actionLoginDetail(Context context, String title,
				int image) {
			Intent intent = new Intent(context, LoginDetailActivity.class);
			intent.putExtra(EXTRA_TITLE, title);
			intent.putExtra(EXTRA_IMAGE, image);
			context.startActivity(intent);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout view = new FrameLayout(this);
			view.setBackgroundColor(Color.parseColor("#f5f5f5"));
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_START);
			// A missing image extra reads as 0.
			iv.setImageResource(getIntent().getIntExtra(EXTRA_IMAGE, 0));
			view.addView(iv);
			setContentView(view);
			setupBar(getIntent().getStringExtra(EXTRA_TITLE));
		}

		void setupBar(String title) {
			ActionBar bar = getSupportActionBar();
			bar.setTitle(title);
			// XOR flips the home-as-up bit of the current options, and the mask limits the change
			// to that bit, so a bar without it gains the up arrow.
			bar.setDisplayOptions(bar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
					ActionBar.DISPLAY_HOME_AS_UP);
		}

		@Override
		public boolean onSupportNavigateUp() {
			// Up closes the screen and reports the event as handled.
			finish();
			return true;
		}
	}

}
