/*
 * Collects free-text feedback and submits it. A submit label in the title bar reads the field and
 * shows a toast when the text is empty. Otherwise it stores the text in postInfo and posts it with
 * the cached token and uid. The reply comes back through a Handler, which closes the progress
 * dialog; on a non-null parsed reply it thanks the user and closes the screen.
 */
package com.rallato.srig.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.rallato.srig.R;
import com.rallato.srig.custom.comm.model.PostInfo;
import com.rallato.srig.custom.comm.okhttp.Request;
import com.rallato.srig.custom.comm.okhttp.Response;
import com.rallato.srig.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

	@ViewById
	EditText edtFeedback;

	@Extra
	String title;

	private PostInfo postInfo;

	@AfterViews
	void afterViews() {
		postInfo = new PostInfo();
		// Falls back to the default title when no title extra is passed.
		initTitle(isNotNil(title) ? title : "意见反馈");
		txtMore.setVisibility(View.VISIBLE);
		txtMore.setText("提交");
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onRightBtnClick();
			}
		});

	}

	private void onRightBtnClick() {
		String feedback = getText(edtFeedback);
		if (!isNotNil(feedback)) {
			showToast("请输入您的宝贵意见");
		} else {
			postInfo.feedback = feedback;
			saveSuggestion();
		}
	}

	private void saveSuggestion() {
		showProgressDialog("请稍侯", "反馈意见提交中…");
		// Created on the UI thread, so handleMessage runs there and may touch dialogs and toasts.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				HashMap hashMap = Response.getInstance().getResponse(msg,
						FeedbackActivity.this);
				// A null map counts as no success: the dialog is closed but the screen stays open
				// for another try.
				if (hashMap != null) {
					afterSuccess();
				}
			}
		};
		BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
		Request.getInstance().saveSuggestion(postInfo.feedback,
				baseRequest.Token, baseRequest.Uid, mHandler);
	}

	private void afterSuccess() {
		showToast("意见提交成功，感谢您的反馈！");
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// The feedback field is passed with false as the screen closes, before the slide animation
		// is set.
		showSoftInput(edtFeedback, false);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

}
