/*
 * Stand-in for com.tencent.tauth.Tencent of the Tencent Open (QQ) SDK, which is not served by
 * Maven Central. Sharing hands the link to the QQ app with a plain ACTION_SEND; the result comes
 * back through onActivityResultData under the SDK's request code.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	public static final int REQUEST_QQ_SHARE = 10103;

	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Sends title, summary and link to the QQ app; reports an error when QQ is not installed.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		StringBuilder text = new StringBuilder();
		if (params.getString(SHARE_TO_QQ_TITLE) != null) {
			text.append(params.getString(SHARE_TO_QQ_TITLE)).append('\n');
		}
		if (params.getString(SHARE_TO_QQ_SUMMARY) != null) {
			text.append(params.getString(SHARE_TO_QQ_SUMMARY)).append('\n');
		}
		text.append(params.getString(SHARE_TO_QQ_TARGET_URL));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(QQ_PACKAGE);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		try {
			activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
		} catch (ActivityNotFoundException e) {
			if (listener != null) {
				listener.onError(new UiError("您还未安装QQ"));
			}
		}
	}

	/**
	 * Delivers the result of a QQ share to the listener; false for any other request.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_QQ_SHARE) {
			return false;
		}
		if (listener != null) {
			if (resultCode == Activity.RESULT_OK) {
				listener.onComplete(data != null ? data.getExtras() : null);
			} else {
				listener.onCancel();
			}
		}
		return true;
	}
}
