package com.rallato.srig.activity.h5;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.custom.comm.okhttp.Comm;
import com.rallato.srig.custom.comm.okhttp.Response;
import com.rallato.srig.custom.domain.MyFile;
import com.rallato.srig.custom.imgpick.imageloader.ImagePickerActivity;
import com.rallato.srig.custom.utils.LogUtils;
import com.rallato.srig.utils.CacheUtils;
import com.zaldara.epic.yixin.data.dto.request.BaseRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Base of the no-title screens that take photos and upload files: camera, gallery pick, crop,
 * compression and the upload to the server. An upload reports to mHandler (set with setHandler):
 * 0x100 photo uploaded (obj = List&lt;MyFile&gt;), 0x101 photo upload failed, 0x200 file uploaded
 * (obj = List&lt;MyFile&gt;), 0x201 file upload failed. Results of the camera (request 1), of the
 * gallery (request 2, to be cropped) and of the crop (request 0) are left to the subclass.
 */
public class BaseCameraActivityNoTitle extends BaseActivityNoTitle {

	public static final int UPLOAD_PHOTO_OK = 0x100;
	public static final int UPLOAD_PHOTO_FAIL = 0x101;
	public static final int UPLOAD_FILE_OK = 0x200;
	public static final int UPLOAD_FILE_FAIL = 0x201;

	/** Request code of the gallery pick; its result is cropped. */
	protected static final int REQUEST_IMAGE_PICK = 2;

	private static final String UPLOAD_PATH = "/file/upload";

	/** Current temporary photo: the camera output or the crop/compress output. */
	protected File protraitFile;
	/** Path of protraitFile. */
	protected String protraitPath;
	/** Uri of the crop output (protraitPath). */
	protected Uri cropUri;
	/** Uri of the camera output. */
	protected Uri origUri;
	/** Whether the temporary photo is deleted once it is uploaded; false keeps it. */
	protected boolean deleteAfterUpload = true;

	/**
	 * Takes a photo into a new temporary file (protraitFile/origUri); the result comes back with
	 * requestCode.
	 */
	protected void startActionCamera(int requestCode) {
		protraitFile = newPhotoFile("IMG_");
		protraitPath = protraitFile.getAbsolutePath();
		origUri = Uri.fromFile(protraitFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getShareableUri(protraitFile));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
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
		File cropFile = newPhotoFile("CROP_");
		protraitFile = cropFile;
		protraitPath = cropFile.getAbsolutePath();
		cropUri = Uri.fromFile(cropFile);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(toShareableUri(src), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getShareableUri(cropFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, requestCode);
		} else {
			copy(src, cropFile);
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
		uploadPaths(singleList(path), UPLOAD_PHOTO_OK, UPLOAD_PHOTO_FAIL);
	}

	/** Uploads the camera photo protraitFile. */
	protected void uploadNewPhoto() {
		uploadPaths(singleList(protraitFile != null ? protraitFile.getAbsolutePath() : null), UPLOAD_PHOTO_OK,
				UPLOAD_PHOTO_FAIL);
	}

	/** Uploads the file chosen in the file chooser. */
	protected void uploadNewFile(Intent data) {
		String path = null;
		if (data != null && data.getData() != null) {
			path = FileUtils.getPath(this, data.getData());
		}
		uploadPaths(singleList(path), UPLOAD_FILE_OK, UPLOAD_FILE_FAIL);
	}

	/** Uploads the pictures chosen in the image picker, in one request. */
	protected void uploadMultiImage(Intent data) {
		List<String> paths = new ArrayList<String>();
		if (data != null && data.getStringArrayListExtra(ImagePickerActivity.EXTRA_IMAGES) != null) {
			paths.addAll(data.getStringArrayListExtra(ImagePickerActivity.EXTRA_IMAGES));
		}
		uploadPaths(paths, UPLOAD_PHOTO_OK, UPLOAD_PHOTO_FAIL);
	}

	/**
	 * Shrinks the picture at protraitPath to fit maxWidth x maxHeight (either way round) and to at
	 * most maxBytes as JPEG. overwrite true writes it back to protraitPath, false to a new
	 * temporary file that becomes protraitPath.
	 */
	protected void compressImage7(int maxWidth, int maxHeight, int maxBytes, boolean overwrite) {
		if (protraitPath == null) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(protraitPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return;
		}
		int longMax = Math.max(maxWidth, maxHeight);
		int shortMax = Math.min(maxWidth, maxHeight);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		int sample = 1;
		while (longSide / (sample * 2) >= longMax && shortSide / (sample * 2) >= shortMax) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = decode(protraitPath, options);
		if (bitmap == null) {
			return;
		}
		float scale = Math.min(1f, Math.min((float) longMax / Math.max(bitmap.getWidth(), bitmap.getHeight()),
				(float) shortMax / Math.min(bitmap.getWidth(), bitmap.getHeight())));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		File out = overwrite ? new File(protraitPath) : newPhotoFile("CMP_");
		int quality = 90;
		try {
			do {
				FileOutputStream fos = new FileOutputStream(out);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				fos.close();
				quality -= 10;
			} while (out.length() > maxBytes && quality > 0);
			protraitPath = out.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			bitmap.recycle();
		}
	}

	/** Decodes the picture file at path; null when it is no picture or cannot be read. */
	private static Bitmap decode(String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Size of a file in bytes. */
	protected int getFileSize(File file) {
		return (int) file.length();
	}

	/**
	 * Uploads the files (form fields token and uid, file parts file, file1, …) and reports okWhat
	 * with the stored files, or failWhat, to mHandler.
	 */
	private void uploadPaths(List<String> paths, final int okWhat, final int failWhat) {
		if (paths.isEmpty()) {
			sendUploadResult(failWhat, null);
			return;
		}
		BaseRequest baseRequest = CacheUtils.getBaseRequest(this);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("token", baseRequest.Token);
		paramMap.put("uid", baseRequest.Uid);
		HashMap<String, String> fileMap = new HashMap<String, String>();
		for (int i = 0; i < paths.size(); i++) {
			fileMap.put(i == 0 ? "file" : "file" + i, paths.get(i));
		}
		LogUtils.showI("上传文件:" + paths);
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				HashMap<?, ?> map = Response.getInstance().getResponse(msg, BaseCameraActivityNoTitle.this);
				List<MyFile> files = null;
				if (map != null && map.get("data") != null) {
					try {
						files = new ObjectMapper().convertValue(map.get("data"), new TypeReference<List<MyFile>>() {
						});
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				if (files != null && !files.isEmpty()) {
					sendUploadResult(okWhat, files);
				} else {
					sendUploadResult(failWhat, null);
				}
			}
		};
		Comm.getInstance().sendHttpPost(HostPath.getYopHost() + UPLOAD_PATH, paramMap, fileMap, handler);
	}

	private void sendUploadResult(int what, List<MyFile> files) {
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(what, files));
		}
	}

	private static List<String> singleList(String path) {
		List<String> list = new ArrayList<String>();
		if (path != null && new File(path).exists()) {
			list.add(path);
		}
		return list;
	}

	/** A new file name for a temporary photo in the app's picture folder. */
	private File newPhotoFile(String prefix) {
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		dir.mkdirs();
		String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date()) + ".jpg";
		return new File(dir, name);
	}

	/** A content Uri of the app's file provider, which other apps may read and write. */
	private Uri getShareableUri(File file) {
		return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
	}

	private Uri toShareableUri(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return getShareableUri(new File(uri.getPath()));
		}
		return uri;
	}

	private void copy(Uri src, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
