/*
 * Final registration screen. It reads the PostInfo passed in, shows a welcome text chosen by its
 * joinOrCreate value, and closes the hosting activity when the finish button is tapped.
 */
package com.rallato.srig.fragment;

import android.widget.TextView;

import com.rallato.srig.R;
import com.rallato.srig.custom.comm.model.PostInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 功能：注册成功
 */
@EFragment(R.layout.fragment_register_success)
public class RegisterSuccessFragment extends BaseFragment {

	private PostInfo postInfo;
	
	@ViewById
	TextView txtTips;

	public RegisterSuccessFragment() {

		this.fragmentTag = "RegisterSuccessFragment";
		this.fragmentTitle = "注册成功";
	}

	@AfterViews
	void afterViews() {
		
		postInfo = (PostInfo) getArguments().get("postInfo");
		
		// Constant-first equals keeps a null joinOrCreate from throwing. Any value other than
		// "create" or "join" leaves txtTips with its layout text.
		if("create".equals(postInfo.joinOrCreate)){
			
			txtTips.setText("您好，ＹＯＰ云办公非常欢迎您的加入，立即开始感受移动办公带来的极速体验吧！");
		}else if("join".equals(postInfo.joinOrCreate)){
			
			txtTips.setText("您好，ＹＯＰ云办公非常欢迎您的加入，立刻开始感受移动办公带来的极速体验吧！");
		}
	}

	@Click(R.id.btnFRegisterFinish)
	void onFRegisterFinishClick() {
		
		// Finishing the activity ends the whole registration flow at once rather than stepping
		// back one fragment.
		getActivity().finish();
	}
}
