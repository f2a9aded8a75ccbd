/*
 * First step of password recovery: the user enters a phone number or email, requests a
 * verification code and then submits it. The get-code click decides whether the input is a phone
 * or an email, asks the server whether that account exists, and only then requests a code,
 * starting a countdown on the button. The next click checks the input format again and verifies
 * the code with the uuid returned when the code was sent. All of these steps share one PostInfo.
 * On success it is passed to ResetPwdFragment.
 */
package com.rallato.srig.fragment;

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
import com.rallato.srig.custom.utils.ViewTimeCount;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_find_pwd)
public class FindPwdFragment extends BaseFragment {

	@ViewById
	EditText edtPhoneOrEmail;
	@ViewById
	EditText edtVerifyCode;
	@ViewById
    Button btnGetVerifyCode;
	
	/**
	 * Accumulates contact, codeType, uuid and code across the two clicks. It is created in
	 * afterViews, so neither click handler may run earlier.
	 */
	private PostInfo postInfo;
	private ViewTimeCount timeCount;

	public FindPwdFragment() {
		fragmentTag = "FindPwdFragment";
        fragmentTitle = "找回密码";
	}
	
	@AfterViews
	void afterViews(){
		edtPhoneOrEmail.setHint("请填写手机号/邮件地址");
		postInfo = new PostInfo();
	}

	@Click(R.id.btnGetVerifyCode)
    void onGetVerifyCodeClick() {
        String phoneOrEmail = getText(edtPhoneOrEmail);
        if (!isNotNil(phoneOrEmail)) {
            showToast("请输入手机号码或邮箱地址");
            return;
        }
        // The phone check comes first, so a string that passes both checks is treated as mobile.
        if (CommonMethod.checkPhone(phoneOrEmail)) {
			postInfo.emailOrMobile = phoneOrEmail;
			postInfo.codeType = "mobile";
			checkPhoneExist();
		}else if (CommonMethod.checkMail(phoneOrEmail)) {
			postInfo.emailOrMobile = phoneOrEmail;
			postInfo.codeType = "email";
			checkMailExist();
		}else {
			showToast("手机号码或邮箱地址格式有误");
		}
        
    }
	@Click(R.id.btnForgetPwdNext)
    void onForgetPwdNextClick() {
		String phoneOrMail = getText(edtPhoneOrEmail);
        String verifyCode = getText(edtVerifyCode);
        if (!isNotNil(phoneOrMail)) {
            showToast("请输入手机号码或邮箱地址");
            return;
        }
		// Only the format is checked here. codeType is not updated and keeps the value stored by
		// the last get-code click.
		if (!CommonMethod.checkPhone(phoneOrMail) && !CommonMethod.checkMail(phoneOrMail)) {
			showToast("手机号码或邮箱地址格式有误");
			return;
		}
        if (!isNotNil(verifyCode)) {
            showToast("请输入验证码");
            return;
        }
        postInfo.emailOrMobile = phoneOrMail;
        postInfo.code = verifyCode;
        // postInfo.uuid must already be set by a successful getVerifyCode, otherwise it is sent as
        // whatever value it holds.
        checkVerifyCode();	//校验验证码
	}
	
	
	/** 验证账号是否已注册
	 */
	private void checkPhoneExist(){
    	// Disabled to block repeat requests while the check is in flight. Every failure path below
    	// re-enables it.
    	btnGetVerifyCode.setEnabled(false);
		Handler handler = new Handler(){
			@SuppressWarnings("rawtypes")
			public void handleMessage(Message msg) {
	    		// A null result means the request did not succeed, and the button is simply
	    		// re-enabled.
	    		HashMap result = Response.getInstance().getResponse(msg, FindPwdFragment.this);
				if (result != null) {
					// data holds whether the account is registered. If it is not, the server's msg
					// text is shown instead of sending a code.
					boolean isExist = (Boolean) result.get("data");
					if (isExist) {
						getVerifyCode();
					}else {
						showToast(result.get("msg").toString());
						btnGetVerifyCode.setEnabled(true);
					}
				}else {
					btnGetVerifyCode.setEnabled(true);
				}
			}
		};
		Request.getInstance().ifPhoneCodeExist(postInfo.emailOrMobile, handler);
	}
	/** 验证邮箱是否已注册
	 */
	private void checkMailExist(){
    	// Same flow as checkPhoneExist, but against the email existence check.
    	btnGetVerifyCode.setEnabled(false);
		Handler handler = new Handler(){
			@SuppressWarnings("rawtypes")
			public void handleMessage(Message msg) {
	    		HashMap result = Response.getInstance().getResponse(msg, FindPwdFragment.this);
				if (result != null) {
					boolean isExist = (Boolean) result.get("data");
					if (isExist) {
						getVerifyCode();
					}else {
						showToast(result.get("msg").toString());
						btnGetVerifyCode.setEnabled(true);
					}
				}else {
					btnGetVerifyCode.setEnabled(true);
				}
			}
		};
		Request.getInstance().ifEmailCodeExist(postInfo.emailOrMobile, handler);
	}
	
	/**
	 * 获取验证码
	 */
	private void getVerifyCode(){
		Handler handler = new Handler(){
			@SuppressWarnings("rawtypes")
			public void handleMessage(Message msg) {
				// On success the button stays disabled and the countdown on it starts. On failure
				// the button is re-enabled.
				HashMap result = Response.getInstance().getResponse(msg, FindPwdFragment.this);
				if (result != null) {
					showToast("已发送验证码，请注意查收");
					// The uuid identifies this code and is later sent with it to
					// checkValidateCode.
					postInfo.uuid = result.get("data").toString();
			        timeCount = new ViewTimeCount(ViewTimeCount.TIME_OUT, 1000L, btnGetVerifyCode, "请等候#");	//60s倒计时
			        timeCount.start();
				}else {
					btnGetVerifyCode.setEnabled(true);
				}
			}
		};
		
		Request.getInstance().sendValidateCodeByType(postInfo.emailOrMobile, postInfo.codeType, handler);
	}
	
	/**
	 * 检验验证码
	 */
	private void checkVerifyCode(){
		Handler handler = new Handler(){
			@SuppressWarnings("rawtypes")
			public void handleMessage(Message msg) {
				// On a null result nothing happens here, so the user stays on this screen.
				HashMap result = Response.getInstance().getResponse(msg, FindPwdFragment.this);
				if (result != null) {
					next();
				}
			}
		};
		
		Request.getInstance().checkValidateCode(postInfo.code, postInfo.emailOrMobile, postInfo.uuid, handler);
	}
	
	private void next(){
		ResetPwdFragment fragment = ResetPwdFragment_.builder().build();
		Bundle b = new Bundle();
		// The whole PostInfo travels in the new fragment's arguments under the key postInfo.
		b.putSerializable("postInfo", postInfo);
		fragment.setArguments(b);
		addFragment(fragment);
	}
}
