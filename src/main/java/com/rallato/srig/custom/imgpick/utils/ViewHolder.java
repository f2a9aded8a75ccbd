/*
 * Caches a row's inflated view and the child views looked up in it, with setters that chain by
 * returning the holder. get reuses a holder from a recycled row's tag, and setImageByUrl decodes a
 * sampled bitmap off the UI thread and applies it only if the ImageView still expects that path.
 */
package com.rallato.srig.custom.imgpick.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 列表项的控件缓存；setImageByUrl 在后台线程按缩略尺寸解码本地图片
 */
public class ViewHolder {
	/** 本地图片解码线程 */
	private static final ExecutorService IMAGE_EXECUTOR = Executors.newFixedThreadPool(2);
	/** 缩略图的最大边长（像素） */
	private static final int THUMB_SIZE = 200;

	private final SparseArray<View> mViews;
	private View mConvertView;

	/**
	 * Tags the root with this holder, which is how get finds it again when the row is recycled.
	 */
	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent,
			int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Relies on the recycled view having been built by this class, since its tag is cast
		// straight back.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过控件的Id获取控件
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// findViewById runs once per id; later calls read the SparseArray.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/**
	 * 加载本地图片；控件被复用到别的图片时，迟到的结果不再设置
	 */
	public ViewHolder setImageByUrl(int viewId, final String path) {
		final ImageView view = getView(viewId);
		// The path tag marks which image this view now wants; a later call for another path
		// overwrites it.
		view.setTag(path);
		IMAGE_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = decodeThumbnail(path);
				// An unreadable file decodes to null and the view is left as it was.
				if (bm == null) {
					return;
				}
				view.post(new Runnable() {
					@Override
					public void run() {
						// Drops a result that arrives after the view was reused for another path.
						if (path.equals(view.getTag())) {
							view.setImageBitmap(bm);
						}
					}
				});
			}
		});
		return this;
	}

	private static Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass fills only outWidth and outHeight, without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least THUMB_SIZE; for a 1600x1200
		// image, 800x600 and 400x300 pass but 200x150 fails, so sample is 4 and the decode is
		// about 400x300.
		while (options.outWidth / (sample * 2) >= THUMB_SIZE
				&& options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

}
