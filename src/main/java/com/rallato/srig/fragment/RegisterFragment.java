/*
 * First registration step: it gathers phone, verification code, real name and password into a new
 * PostInfo and passes it to JoinCompanyFragment. The code button checks the phone format and asks
 * the server whether the number is registered. Only for an unregistered number does it request a
 * code, keeping the returned uuid and starting a countdown on the button. The next button
 * validates every field, then sends code, phone and that uuid for checking, and moves on only on a
 * non-null result.
 */
package com.rallato.srig.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.rallato.srig.R;
import com.rallato.srig.custom.comm.model.PostInfo;
import com.rallato.srig.custom.comm.okhttp.Request;
import com.rallato.srig.custom.comm.okhttp.Response;
import com.rallato.srig.custom.model.CommonMethod;
import com.rallato.srig.custom.model.MyRegExWather;
import com.rallato.srig.custom.utils.ViewTimeCount;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 功能：注册(获取验证码)
 */
@EFragment(R.layout.fragment_register)
public class RegisterFragment extends BaseFragment {

	/**
	 * Countdown created afresh for each successful code request.
	 */
	private ViewTimeCount timeCount;
	private PostInfo postInfo;

	@ViewById
	EditText edtPhone;
	@ViewById
	EditText edtVerifyCode;
	@ViewById
	EditText edtRealName;
	@ViewById
	EditText edtPwd;
	@ViewById
	EditText edtPwdTwice;
	@ViewById
	Button btnGetVerifyCode;

	public RegisterFragment() {

		this.fragmentTag = "RegisterFragment";
		this.fragmentTitle = "新用户注册";
	}

	@AfterViews
	void afterViews() {

		postInfo = new PostInfo();
		// Sent along with the phone whenever a code is requested.
		postInfo.codeType = "mobile";
		
		edtPhone.addTextChangedListener(new MyRegExWather(edtPhone,
				"[^0-9]"));

		edtVerifyCode.addTextChangedListener(new MyRegExWather(
				edtVerifyCode, "[^0-9]"));
		
		edtRealName.addTextChangedListener(new MyRegExWather(edtRealName,
				"[^\u4e00-\u9fa5A-Za-z0-9]"));
		
		edtPwd.addTextChangedListener(new MyRegExWather(edtPwd, "[^A-Za-z0-9]"));
		
		edtPwdTwice.addTextChangedListener(new MyRegExWather(edtPwdTwice,
				"[^A-Za-z0-9]"));
	}
	
	private void initTest(){
		
		edtPhone.setText("13800000000");
		edtVerifyCode.setText("278134");
		edtRealName.setText("张三");
		edtPwd.setText("123456");
		edtPwdTwice.setText("123456");
		
		postInfo.uuid = "validate_801e4d0f-5f99-48b1-a1c7-355805a2b4ab";
	}

	@Click(R.id.btnGetVerifyCode)
	void onGetVerifyCodeClick() {

		String phone = getText(edtPhone);

		if (!isNotNil(phone)) {

			showToast("请输入手机号码");
		} else if (!CommonMethod.checkPhone(phone)) {

			showToast("手机号码格式有误");
		} else {

			// Stored before the checks because checkPhoneExist and getVerifyCode read the number
			// from postInfo, not from the field.
			postInfo.phoneCode = phone;
			
			checkPhoneExist();

		}
	}

	@Click(R.id.btnForgetPwdNext)
	void onForgetPwdNextClick() {

		String phone = getText(edtPhone);
		String verifyCode = getText(edtVerifyCode);
		String realName = getText(edtRealName);
		String pwd = getText(edtPwd);
		String pwdTwice = getText(edtPwdTwice);

		if (!isNotNil(phone)) {

			showToast("请输入手机号码");
		} else if (!CommonMethod.checkPhone(phone)) {

			showToast("手机号码格式有误");
		} else if (!isNotNil(verifyCode)) {

			showToast("请输入验证码");
		} else if (!isNotNil(realName)) {

			showToast("请输入真实姓名");
		} else if (!isNotNil(pwd)) {

			showToast("请输入密码");
		} else if (pwd.length() < 6) {

			showToast("密码不得少于6位");
		} else if (isNumber(pwd) || isLetter(pwd)) {

			showToast("密码必须包含数字和字母组合");
		} else if (!isNotNil(pwdTwice)) {

			showToast("请确认密码");
		} else if (!pwd.equals(pwdTwice)) {

			showToast("两次密码输入不一致");
		} else {

			// postInfo is written only after every check has passed, so a failed attempt leaves
			// earlier values in place.
			postInfo.phoneCode = phone;

			postInfo.code = verifyCode;
			postInfo.name = realName;
			postInfo.pass = pwd;
			postInfo.passConfirm = pwdTwice;
			
			checkVerifyCode();
		}
	}

	private void checkPhoneExist() {

		// Disabled while the check runs to stop repeat requests; re-enabled when the number
		// already exists or a request fails.
		btnGetVerifyCode.setEnabled(false);
		
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {

				HashMap<String, Object> map = (HashMap<String, Object>) Response
						.getInstance().getResponse(msg, RegisterFragment.this);

				if (map != null) {

					if (!(Boolean) map.get("data")) { // 手机号码不存在

						getVerifyCode();
					} else { // 手机号码存在

						showToast(map.get("msg").toString());
						
						// The button is re-enabled on every path that does not reach
						// getVerifyCode.
						btnGetVerifyCode.setEnabled(true);
					}
				} else {

					btnGetVerifyCode.setEnabled(true);
				}
			}
		};

		Request.getInstance().ifPhoneCodeExist(postInfo.phoneCode, handler);
	}

	private void getVerifyCode() {

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {

				HashMap<String, Object> map = (HashMap<String, Object>) Response
						.getInstance().getResponse(msg, RegisterFragment.this);

				if (map != null) {

					showToast("已发送验证码，请注意查收");

					// This uuid is sent back by checkVerifyCode; if no code was requested on this
					// screen, it is still unset at that point.
					postInfo.uuid = map.get("data").toString();
					
					// Ticks every 1000 ms for ViewTimeCount.TIME_OUT and drives the still-disabled
					// button with the label "请等候#".
					timeCount = new ViewTimeCount(ViewTimeCount.TIME_OUT, 1000,
							btnGetVerifyCode, "请等候#");

					timeCount.start();
				} else {

					// A failed request re-enables the button at once, with no countdown.
					btnGetVerifyCode.setEnabled(true);
				}
			}
		};

		Request.getInstance().sendValidateCodeByType(postInfo.phoneCode,
				postInfo.codeType, handler);
	}

	private void checkVerifyCode() {

		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {

				HashMap<String, Object> map = (HashMap<String, Object>) Response
						.getInstance().getResponse(msg, RegisterFragment.this);

				if (map != null) {

					next();
				}
			}
		};

		// Sends the values copied in onForgetPwdNextClick with the uuid from the last code
		// request.
		Request.getInstance().checkValidateCode(postInfo.code,
				postInfo.phoneCode, postInfo.uuid, handler);
	}

	private void next() {

		// The filled PostInfo travels as the "postInfo" argument that JoinCompanyFragment reads in
		// afterViews.
		JoinCompanyFragment fragment = JoinCompanyFragment_.builder().build();
		
		Bundle b = new Bundle();

		b.putSerializable("postInfo", postInfo);

		fragment.setArguments(b);

		addFragment(fragment);

	}

}
