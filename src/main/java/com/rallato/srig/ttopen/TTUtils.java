package com.rallato.srig.ttopen;

import android.app.Activity;
import android.os.Bundle;

import com.rallato.srig.custom.utils.LogUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ (Tencent Open) sharing: the shared listener that receives the share result, which the H5
 * screens hand to Tencent.onActivityResultData, and the web-page share itself.
 */
public class TTUtils {

	private static final String APP_ID = "YOUR_QQ_APP_ID";

	private static Tencent mTencent;

	/** Reports the result of a QQ share. */
	public static IUiListener uiListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {
			LogUtils.showI("QQ分享完成");
		}

		@Override
		public void onError(UiError e) {
			LogUtils.showI("QQ分享失败:" + e.errorMessage);
		}

		@Override
		public void onCancel() {
			LogUtils.showI("QQ分享取消");
		}
	};

	/**
	 * Shares a web page to a QQ friend.
	 */
	public static void shareToQQ(Activity activity, String url, String title, String desc, String imgUrl) {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
		}
		Bundle params = new Bundle();
		params.putInt(Tencent.SHARE_TO_QQ_KEY_TYPE, Tencent.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(Tencent.SHARE_TO_QQ_TARGET_URL, url);
		params.putString(Tencent.SHARE_TO_QQ_TITLE, title);
		params.putString(Tencent.SHARE_TO_QQ_SUMMARY, desc);
		params.putString(Tencent.SHARE_TO_QQ_IMAGE_URL, imgUrl);
		mTencent.shareToQQ(activity, params, uiListener);
	}
}
