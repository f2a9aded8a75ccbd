/*
 * Keeps the page and share details in final fields and wires each button of the share layout to
 * one target, with each share handler dismissing the panel before it acts. WeChat and Weibo go
 * through their entry activities with the details as intent extras, QQ through TTUtils, copy
 * through the system clipboard, and the browser button through an ACTION_VIEW intent on pageUrl.
 * Cancel only dismisses.
 */
package com.rallato.srig.custom.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.rallato.srig.R;
import com.rallato.srig.ttopen.TTUtils;
import com.rallato.srig.wbsdk.WBShareRespActivity;
import com.rallato.srig.wxapi.WXEntryActivity;

/**
 * Share panel of an H5 page: WeChat friend, WeChat moments, QQ friend, Weibo and copy link share
 * shareUrl with title, description and picture; "open in browser" opens the page shown now.
 */
public class PopupWindowShare extends BasePopupWindow {

	private final Activity activity;
	private final String pageUrl;
	/**
	 * The link that is shared and copied, which can differ from pageUrl.
	 */
	private final String shareUrl;
	private final String title;
	private final String desc;
	private final String imgUrl;

	public PopupWindowShare(Activity activity, String pageUrl, String shareUrl, String title, String desc,
			String imgUrl) {
		super(activity);
		this.activity = activity;
		this.pageUrl = pageUrl;
		this.shareUrl = shareUrl;
		this.title = title;
		this.desc = desc;
		this.imgUrl = imgUrl;

		View view = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
		view.findViewById(R.id.txtShareWx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWx(WXEntryActivity.SESSION);
			}
		});
		view.findViewById(R.id.txtShareWxCircle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWx(WXEntryActivity.TIMELINE);
			}
		});
		view.findViewById(R.id.txtShareQQ).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// QQ takes the details as arguments instead of intent extras.
				TTUtils.shareToQQ(PopupWindowShare.this.activity, PopupWindowShare.this.shareUrl,
						PopupWindowShare.this.title, PopupWindowShare.this.desc, PopupWindowShare.this.imgUrl);
			}
		});
		view.findViewById(R.id.txtShareWeibo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(PopupWindowShare.this.activity, WBShareRespActivity.class);
				putShareExtras(intent);
				PopupWindowShare.this.activity.startActivity(intent);
			}
		});
		view.findViewById(R.id.txtShareCopy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				ClipboardManager clipboard = (ClipboardManager) PopupWindowShare.this.activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// The title is only the clip's label; the text that gets pasted is shareUrl.
				clipboard.setPrimaryClip(ClipData.newPlainText(PopupWindowShare.this.title,
						PopupWindowShare.this.shareUrl));
				Toast.makeText(PopupWindowShare.this.activity, "链接已复制", Toast.LENGTH_SHORT).show();
			}
		});
		view.findViewById(R.id.txtShareBrowser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				try {
					// This opens pageUrl, the page shown now, not shareUrl; when no app can open
					// it, the exception is caught and a toast is shown.
					PopupWindowShare.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(PopupWindowShare.this.pageUrl)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(PopupWindowShare.this.activity, "没有可以打开链接的浏览器", Toast.LENGTH_SHORT).show();
				}
			}
		});
		view.findViewById(R.id.txtShareCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setShowPosition(Gravity.BOTTOM, 0);
	}

	/**
	 * type tells WXEntryActivity whether to share to a chat or to moments; the rest of the intent
	 * matches the Weibo one.
	 */
	private void shareToWx(int type) {
		dismiss();
		Intent intent = new Intent(activity, WXEntryActivity.class);
		intent.putExtra("type", type);
		putShareExtras(intent);
		activity.startActivity(intent);
	}

	/**
	 * The WeChat and Weibo intents carry these four keys; a null field is sent as a null extra.
	 */
	private void putShareExtras(Intent intent) {
		intent.putExtra("url", shareUrl);
		intent.putExtra("title", title);
		intent.putExtra("desc", desc);
		intent.putExtra("imgUrl", imgUrl);
	}
}
