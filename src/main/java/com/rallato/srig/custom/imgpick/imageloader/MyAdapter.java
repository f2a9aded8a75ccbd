/*
 * Shows each image file of one folder in a grid cell and lets the user tick up to nine of them.
 * The picks are full paths kept in a static list, so every adapter instance and later screens see
 * the same selection. For each cell, convert resets the placeholder and unselected marks, loads
 * the image from the folder path plus the file name, and attaches a toggle listener. It then
 * restores the selected look if that path is already picked. The hosting Context must implement
 * IImagePicker and, for the limit message, extend BaseActivity.
 */
package com.rallato.srig.custom.imgpick.imageloader;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.rallato.srig.R;
import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.custom.imgpick.utils.CommonAdapter;
import com.rallato.srig.custom.imgpick.utils.ViewHolder;

import java.util.LinkedList;
import java.util.List;

public class MyAdapter extends CommonAdapter<String> {
	private IImagePicker imagePickerImpl;

	/**
	 * 用户选择的图片，存储为图片的完整路径
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();

	/**
	 * 文件夹路径
	 */
	private String mDirPath;

	private Context mContext;
	/**
	 * Cap on the shared selection: with nine paths stored, a tenth tap shows a toast and adds
	 * nothing.
	 */
	private static final int MAX_SELECTED = 9;

	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath) {
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
		mContext = context;
		// The cast fails with ClassCastException at construction if the Context does not implement
		// IImagePicker.
		this.imagePickerImpl = (IImagePicker)context;
	}

	@Override
	public void convert(final ViewHolder helper, final String item) {

		// 设置no_pic
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		// 设置no_selected
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);
		// 设置图片
		helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

		final ImageView mImageView = helper.getView(R.id.id_item_image);
		final ImageView mSelect = helper.getView(R.id.id_item_select);

		// Cells are reused, so a dark filter from a previously bound selected image must be
		// cleared before this item's state is applied.
		mImageView.setColorFilter(null);
		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener() {
			// 选择，则将图片变暗，反之则反之
			@Override
			public void onClick(View v) {
				// 已经选择过该图片
				if (mSelectedImage.contains(mDirPath + "/" + item)) {
					// Removal matches by the same folder-plus-name path that was added, so
					// toggling off works only for the same folder path.
					mSelectedImage.remove(mDirPath + "/" + item);
					mSelect.setImageResource(R.drawable.picture_unselected);
					mImageView.setColorFilter(null);
				} else
				// 未选择该图片
				{
					if (mSelectedImage.size() >= MAX_SELECTED) {
						((BaseActivity) mContext).showToast("\ufffd\ufffd\ufffd\u05bb\ufffd\ufffd\u0461\ufffd\ufffd9\ufffd\ufffd\ufffd\ufffd\u01ac");
					} else {
						mSelectedImage.add(mDirPath + "/" + item);
						mSelect.setImageResource(R.drawable.pictures_selected);
						// A semi-transparent black filter darkens picked images.
						mImageView.setColorFilter(Color.parseColor("#77000000"));
					}
				}
				// Fires on every tap, including a rejected tenth pick, so the host can refresh its
				// count display.
				imagePickerImpl.notifySelectedCountChange();
			}
		});

		/**
		 * 已经选择过的图片，显示出选择过的效果
		 */
		if (mSelectedImage.contains(mDirPath + "/" + item)) {
			// Re-applies the selected look after the reset above when the cell is rebound to an
			// already picked path.
			mSelect.setImageResource(R.drawable.pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}

	}
	
	public interface IImagePicker{
		/**
		 * 加入选择图片的数量更改后的通知
		 */
		void notifySelectedCountChange();
	}

}
