package com.rallato.srig.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.custom.comm.okhttp.Comm;
import com.rallato.srig.custom.comm.okhttp.Response;
import com.rallato.srig.custom.domain.MyFile;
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
 * The work that BaseCameraActivity and BaseCameraActivityNoTitle share: temporary photo files,
 * copying and shrinking a picture, and the upload to the server.
 */
public final class CameraFiles {

	private static final String UPLOAD_PATH = "/file/upload";

	private CameraFiles() {
	}

	/** A new file name for a temporary photo in the app's picture folder. */
	public static File newPhotoFile(Context context, String prefix) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		dir.mkdirs();
		String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date()) + ".jpg";
		return new File(dir, name);
	}

	/**
	 * Shrinks the picture at path to fit maxWidth x maxHeight (either way round) and to at most
	 * maxBytes as JPEG, written to out. Returns the path of out, or null when nothing was written.
	 */
	public static String compress(String path, int maxWidth, int maxHeight, int maxBytes, File out) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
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
		Bitmap bitmap = decode(path, options);
		if (bitmap == null) {
			return null;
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
		int quality = 90;
		try {
			do {
				FileOutputStream fos = new FileOutputStream(out);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				fos.close();
				quality -= 10;
			} while (out.length() > maxBytes && quality > 0);
			return out.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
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

	/** Copies the picture at src into dest. */
	public static void copy(Context context, Uri src, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(src);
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

	/** The path alone when its file exists, else no path. */
	public static List<String> singleList(String path) {
		List<String> list = new ArrayList<String>();
		if (path != null && new File(path).exists()) {
			list.add(path);
		}
		return list;
	}

	/**
	 * Uploads the files (form fields token and uid, file parts file, file1, …) and reports okWhat
	 * with the stored files, or failWhat, to target.
	 */
	public static void upload(final Activity activity, List<String> paths, final Handler target, final int okWhat,
			final int failWhat) {
		if (paths.isEmpty()) {
			sendResult(target, failWhat, null);
			return;
		}
		BaseRequest baseRequest = CacheUtils.getBaseRequest(activity);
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
				HashMap<?, ?> map = Response.getInstance().getResponse(msg, activity);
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
					sendResult(target, okWhat, files);
				} else {
					sendResult(target, failWhat, null);
				}
			}
		};
		Comm.getInstance().sendHttpPost(HostPath.getYopHost() + UPLOAD_PATH, paramMap, fileMap, handler);
	}

	private static void sendResult(Handler target, int what, List<MyFile> files) {
		if (target != null) {
			target.sendMessage(target.obtainMessage(what, files));
		}
	}
}
