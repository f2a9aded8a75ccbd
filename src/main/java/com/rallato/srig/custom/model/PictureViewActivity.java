/*
 * Shows one picture. afterViews hides the image behind the loading view and starts loadPicture,
 * which runs off the main thread, reads the bytes from a local file or over a URL connection and
 * decodes them. showPicture then runs on the UI thread, removes the loading view, and either shows
 * the bitmap or logs and toasts a failure.
 */
package com.rallato.srig.custom.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.rallato.srig.R;
import com.rallato.srig.custom.utils.LogUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 图片预览：myPreview.url 为本地 file:/// 路径或网络地址
 */
@EActivity(R.layout.activity_picture_view)
public class PictureViewActivity extends BasePreviewActivity {

	@ViewById
	ImageView imgPicture;

	@AfterViews
	void afterViews() {
		initTitle("图片预览", myPreview);
		imgPicture.setVisibility(View.GONE);
		rltLoading.setVisibility(View.VISIBLE);
		loadPicture();
	}

	@Background
	void loadPicture() {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			String url = myPreview.getUrl();
			// A file: URL is reduced to a plain path with Uri.parse, since FileInputStream takes a
			// path, not a URL string.
			if (url.startsWith("file:")) {
				is = new FileInputStream(Uri.parse(url).getPath());
			} else {
				URLConnection conn = new URL(url).openConnection();
				conn.connect();
				is = conn.getInputStream();
			}
			// decodeStream gives null for data that is not an image; that and any exception in
			// this try both reach showPicture as a null bitmap, its failure path.
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		showPicture(bitmap);
	}

	@UiThread
	void showPicture(Bitmap bitmap) {
		rltLoading.setVisibility(View.GONE);
		if (bitmap != null) {
			imgPicture.setImageBitmap(bitmap);
			imgPicture.setVisibility(View.VISIBLE);
		} else {
			LogUtils.showI("图片加载失败：" + myPreview.getUrl());
			showToast("图片加载失败");
		}
	}
}
