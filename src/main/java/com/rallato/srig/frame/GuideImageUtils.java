/*
 * Keeps the list of guide-screen bitmaps that other code reads through the static imgs field.
 * loadGuideImage starts a background thread that first fills imgs with five bundled asset images.
 * It then asks getImageUrls for remote addresses and downloads each one with getBitmapFromUrl.
 * When at least one download decodes, the downloaded set replaces the defaults and loadComplete is
 * set. The lists and the flag are static and are written from that thread with no locking, and
 * imgs stays null until the thread reaches initGuideImages.
 */
package com.rallato.srig.frame;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rallato.srig.MyApplication;
import com.rallato.srig.custom.utils.LogUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class GuideImageUtils {
	/**
	 * Becomes true only after downloaded images have replaced the defaults; it stays false while
	 * the defaults are in use, and nothing here resets it.
	 */
	public static boolean loadComplete = false;
	
	public static List<Bitmap> imgs;
	/**
	 * Collects the downloaded bitmaps, so imgs is cleared only once at least one remote image has
	 * decoded.
	 */
	private static List<Bitmap> imgsTmp;
	
	public static void loadGuideImage() {
		LogUtils.showI("GuideImageUtils===启动线程获取向导图片");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs first so that imgs holds the defaults even if every remote step fails.
				initGuideImages();
				
				List<String> imgUrls = getImageUrls();
				if (null != imgUrls && imgUrls.size() > 0) {
					LogUtils.showI("GuideImageUtils===从服务端获取到向导图"+imgUrls.size()+"张");
					
					imgsTmp = new ArrayList<Bitmap>();
					
					for (String url : imgUrls) {
						Bitmap bitmap = getBitmapFromUrl(url);
						if (null != bitmap) {
							imgsTmp.add(bitmap);
							LogUtils.showI("GuideImageUtils===加载服务端向导图成功-"+url);
						} else {
							LogUtils.showI("GuideImageUtils===加载服务端向导图失败-"+url);
						}
					}
					
					// Example: three URLs where one fails to decode leave two bitmaps here, so
					// imgs becomes those two and the five defaults are dropped; if all three fail,
					// imgs keeps the defaults.
					if (null != imgsTmp && imgsTmp.size() > 0) {
						imgs.clear();
						imgs.addAll(imgsTmp);
						
						loadComplete = true;
						LogUtils.showI("GuideImageUtils===服务端向导图加载完成");
					} else {
						LogUtils.showI("GuideImageUtils===服务端向导图加载失败，使用默认向导图");
					}
				} else {
					LogUtils.showI("GuideImageUtils===服务端无向导图片，使用默认向导图");
				}
			}
		}).start();
	}
	
	/**
	 * Builds a new list each time, so a second loadGuideImage call replaces any reference other
	 * code is holding. A missing or undecodable asset adds a null entry, because
	 * getBitmapFromAsset returns null on failure.
	 */
	private static void initGuideImages() {
		imgs = new ArrayList<Bitmap>();
		imgs.add(getBitmapFromAsset("image/guide/guide_default_1.png"));
		imgs.add(getBitmapFromAsset("image/guide/guide_default_2.png"));
		imgs.add(getBitmapFromAsset("image/guide/guide_default_3.png"));
		imgs.add(getBitmapFromAsset("image/guide/guide_default_4.png"));
		imgs.add(getBitmapFromAsset("image/guide/guide_default_5.png"));
		
		LogUtils.showI("GuideImageUtils===初始化默认图片完成");
	}
	
	private static List<String> getImageUrls() {
		List<String> imgUrls = new ArrayList<String>();
		
		return imgUrls;
	}
	
	/**
	 * Returns null when the URL is malformed, the connection fails or the stream does not decode;
	 * any exception is printed and swallowed.
	 */
	private static Bitmap getBitmapFromUrl(String url) {
		Bitmap bitmap = null;
		try {
			URL imageUrl = new URL(url);
            URLConnection conn = imageUrl.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Reads from the APK assets through the application instance, so MyApplication must already
	 * exist; any failure yields null.
	 */
	private static Bitmap getBitmapFromAsset(String fileName) {
		Bitmap bitmap = null;
		try {
			AssetManager assetManager = MyApplication.getInstance().getAssets();
			InputStream is = assetManager.open(fileName);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
