package com.rallato.srig.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.rallato.srig.custom.imgpick.imageloader.ImagePickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the titled screens that take photos and upload files: camera, gallery pick, crop,
 * compression and the upload to the server (the work itself is in CameraFiles). An upload reports
 * to mHandler (set with setHandler): 0x100 photo uploaded (obj = List&lt;MyFile&gt;), 0x101 photo
 * upload failed, 0x200 file uploaded (obj = List&lt;MyFile&gt;), 0x201 file upload failed. Results
 * of the camera (request 1), of the gallery (request 2, to be cropped) and of the crop (request 0)
 * are left to the subclass.
 */
public class BaseCameraActivity extends BaseActivity {

	public static final int UPLOAD_PHOTO_OK = 0x100;
	public static final int UPLOAD_PHOTO_FAIL = 0x101;
	public static final int UPLOAD_FILE_OK = 0x200;
	public static final int UPLOAD_FILE_FAIL = 0x201;

	/** Request code of the gallery pick; its result is cropped. */
	protected static final int REQUEST_IMAGE_PICK = 2;

	/** Current temporary photo: the camera output or the crop/compress output. */
	protected File protraitFile;
	/** Path of protraitFile. */
	protected String protraitPath;
	/** Uri of the crop output (protraitPath). */
	protected Uri cropUri;
	/** Uri of the camera output. */
	protected Uri origUri;

	/**
	 * Takes a photo into a new temporary file (protraitFile/origUri); the result comes back with
	 * requestCode.
	 */
	protected void startActionCamera(int requestCode) {
		protraitFile = CameraFiles.newPhotoFile(this, "IMG_");
		protraitPath = protraitFile.getAbsolutePath();
		origUri = Uri.fromFile(protraitFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			showToast("没有可用的相机");
		}
	}

	/**
	 * Picks a picture from the gallery; the result comes back as request 2, to be cropped.
	 */
	protected void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_IMAGE_PICK);
		} catch (ActivityNotFoundException e) {
			showToast("没有可用的相册");
		}
	}

	/**
	 * Crops the picture at src into a new temporary file (protraitPath/cropUri); the result comes
	 * back with requestCode. Without a crop app the picture is copied unchanged and the result is
	 * delivered at once.
	 */
	protected void startActionCrop(Uri src, int requestCode) {
		File cropFile = CameraFiles.newPhotoFile(this, "CROP_");
		protraitFile = cropFile;
		protraitPath = cropFile.getAbsolutePath();
		cropUri = Uri.fromFile(cropFile);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, requestCode);
		} else {
			CameraFiles.copy(this, src, cropFile);
			onActivityResult(requestCode, RESULT_OK, new Intent().setData(cropUri));
		}
	}

	/**
	 * Uploads the picked or cropped picture: the crop output when there is one, else the picture
	 * of data.
	 */
	protected void uploadNewPhoto(Intent data) {
		String path = null;
		if (protraitFile != null && protraitFile.exists() && protraitFile.length() > 0) {
			path = protraitFile.getAbsolutePath();
		} else if (data != null && data.getData() != null) {
			path = FileUtils.getPath(this, data.getData());
		}
		CameraFiles.upload(this, CameraFiles.singleList(path), mHandler, UPLOAD_PHOTO_OK, UPLOAD_PHOTO_FAIL);
	}

	/** Uploads the camera photo protraitFile. */
	protected void uploadNewPhoto() {
		CameraFiles.upload(this, CameraFiles.singleList(protraitFile != null ? protraitFile.getAbsolutePath() : null),
				mHandler, UPLOAD_PHOTO_OK, UPLOAD_PHOTO_FAIL);
	}

	/** Uploads the file chosen in the file chooser. */
	protected void uploadNewFile(Intent data) {
		String path = null;
		if (data != null && data.getData() != null) {
			path = FileUtils.getPath(this, data.getData());
		}
		CameraFiles.upload(this, CameraFiles.singleList(path), mHandler, UPLOAD_FILE_OK, UPLOAD_FILE_FAIL);
	}

	/** Uploads the pictures chosen in the image picker, in one request. */
	protected void uploadMultiImage(Intent data) {
		List<String> paths = new ArrayList<String>();
		if (data != null && data.getStringArrayListExtra(ImagePickerActivity.EXTRA_IMAGES) != null) {
			paths.addAll(data.getStringArrayListExtra(ImagePickerActivity.EXTRA_IMAGES));
		}
		CameraFiles.upload(this, paths, mHandler, UPLOAD_PHOTO_OK, UPLOAD_PHOTO_FAIL);
	}

	/**
	 * Shrinks the picture at protraitPath to fit maxWidth x maxHeight (either way round) and to at
	 * most maxBytes as JPEG. overwrite true writes it back to protraitPath, false to a new
	 * temporary file that becomes protraitPath.
	 */
	protected void compressImage(int maxWidth, int maxHeight, int maxBytes, boolean overwrite) {
		if (protraitPath == null) {
			return;
		}
		File out = overwrite ? new File(protraitPath) : CameraFiles.newPhotoFile(this, "CMP_");
		String path = CameraFiles.compress(protraitPath, maxWidth, maxHeight, maxBytes, out);
		if (path != null) {
			protraitPath = path;
		}
	}

	/** Size of a file in bytes. */
	protected int getFileSize(File file) {
		return (int) file.length();
	}
}
