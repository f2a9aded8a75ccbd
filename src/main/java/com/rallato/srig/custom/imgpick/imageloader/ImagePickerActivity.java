/*
 * Lets the user pick images grouped by device folder and hands their paths back to the caller.
 * afterViews clears the shared selection, shows the confirm button with its count, and starts
 * scanImages on a background thread. scanImages groups MediaStore images by parent folder and
 * passes the result to afterScanImages on the UI thread, which fills the folder list and shows one
 * folder in the grid. The selection lives in the static MyAdapter.mSelectedImage, and
 * notifySelectedCountChange, the IImagePicker hook, redraws its count. Confirming copies the
 * selection into the launching intent and finishes with RESULT_OK.
 */
package com.rallato.srig.custom.imgpick.imageloader;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallato.srig.R;
import com.rallato.srig.activity.BaseActivity;
import com.rallato.srig.custom.imgpick.utils.CommonAdapter;
import com.rallato.srig.custom.imgpick.utils.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 多图选择：按文件夹列出设备上的图片，"确定"把选中图片的完整路径（extra "images"）交回调用者
 */
@EActivity(R.layout.activity_image_picker)
public class ImagePickerActivity extends BaseActivity implements MyAdapter.IImagePicker {

	/** 返回结果中选中图片路径列表的键 */
	public static final String EXTRA_IMAGES = "images";

	@ViewById
	GridView gridImages;
	@ViewById
	ListView lsvDirs;
	@ViewById
	TextView txtChooseDir;
	@ViewById
	TextView txtTotalCount;

	/** 含图片的文件夹，按扫描到的先后 */
	private List<ImageFolder> folders = new ArrayList<ImageFolder>();

	@AfterViews
	void afterViews() {
		initTitle("选择图片");
		// The selection is static and so outlives an earlier picker; clearing it here stops
		// earlier picks from carrying over.
		MyAdapter.mSelectedImage.clear();
		txtMore.setVisibility(View.VISIBLE);
		notifySelectedCountChange();
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The launching intent itself is reused as the result, so its original extras go
				// back to the caller along with the image paths.
				Intent data = getIntent();
				// A new ArrayList is built because putStringArrayListExtra takes that type.
				data.putStringArrayListExtra(EXTRA_IMAGES, new ArrayList<String>(MyAdapter.mSelectedImage));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		scanImages();
	}

	/**
	 * 从媒体库读取 jpeg/png 图片，按所在文件夹分组
	 */
	@Background
	void scanImages() {
		// A LinkedHashMap keeps the folders in the order they are first met. With the query sorted
		// by DATE_MODIFIED ascending, each folder's cover is its oldest image.
		LinkedHashMap<String, ImageFolder> dirMap = new LinkedHashMap<String, ImageFolder>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA },
				MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				File parent = new File(path).getParentFile();
				// A path with no parent folder is skipped.
				if (parent == null) {
					continue;
				}
				ImageFolder folder = dirMap.get(parent.getAbsolutePath());
				if (folder == null) {
					folder = new ImageFolder(parent.getAbsolutePath(), path);
					dirMap.put(folder.dir, folder);
				}
				// Only the file name is stored; the grid receives folder.dir alongside the names.
				folder.names.add(new File(path).getName());
			}
			cursor.close();
		}
		// The field folders is replaced only on the UI thread, after the scan has finished.
		afterScanImages(new ArrayList<ImageFolder>(dirMap.values()));
	}

	@UiThread
	void afterScanImages(List<ImageFolder> result) {
		folders = result;
		// With no images at all, the folder list keeps no adapter and the grid stays empty.
		if (folders.isEmpty()) {
			txtChooseDir.setText("没有图片");
			txtTotalCount.setText("0张");
			return;
		}
		lsvDirs.setAdapter(new CommonAdapter<ImageFolder>(this, folders, R.layout.list_item_image_dir) {
			@Override
			public void convert(ViewHolder helper, ImageFolder item) {
				helper.setImageResource(R.id.id_dir_item_image, R.drawable.pictures_no);
				helper.setImageByUrl(R.id.id_dir_item_image, item.firstImagePath);
				helper.setText(R.id.id_dir_item_name, item.getName());
				helper.setText(R.id.id_dir_item_count, item.names.size() + "张");
			}
		});
		// 默认显示图片最多的文件夹
		ImageFolder most = folders.get(0);
		// The comparison is strict, so ties keep the earlier folder; sizes 3, 5, 5 pick the first
		// folder with 5.
		for (ImageFolder folder : folders) {
			if (folder.names.size() > most.names.size()) {
				most = folder;
			}
		}
		showFolder(most);
	}

	private void showFolder(ImageFolder folder) {
		gridImages.setAdapter(new MyAdapter(this, folder.names, R.layout.grid_item_image_picker, folder.dir));
		txtChooseDir.setText(folder.getName());
		txtTotalCount.setText(folder.names.size() + "张");
	}

	@Click(R.id.txtChooseDir)
	void onTxtChooseDirClicked(View view) {
		// Until the scan delivers a non-empty list, tapping the title does nothing.
		if (!folders.isEmpty()) {
			lsvDirs.setVisibility(lsvDirs.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	@ItemClick(R.id.lsvDirs)
	void onLsvDirsItemClicked(int position) {
		// position indexes folders, the same list that was handed to the folder list's adapter.
		showFolder(folders.get(position));
		lsvDirs.setVisibility(View.GONE);
	}

	@Override
	public void notifySelectedCountChange() {
		// The label shows the current selection count over 9, for example 确定(2/9).
		txtMore.setText("确定(" + MyAdapter.mSelectedImage.size() + "/9)");
	}

	@Override
	public void finish() {
		super.finish();
		// The closing animation is set right after finish, so it replaces the default transition.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * 一个含图片的文件夹
	 */
	static class ImageFolder {
		/** 文件夹的完整路径 */
		final String dir;
		/** 第一张图片的完整路径（作封面） */
		final String firstImagePath;
		/** 文件夹内图片的文件名 */
		final List<String> names = new ArrayList<String>();

		ImageFolder(String dir, String firstImagePath) {
			this.dir = dir;
			this.firstImagePath = firstImagePath;
		}

		String getName() {
			// This takes the text after the last slash, so /sdcard/DCIM/Camera gives Camera; with
			// no slash, lastIndexOf gives -1 and the whole path is returned.
			return dir.substring(dir.lastIndexOf("/") + 1);
		}
	}
}
