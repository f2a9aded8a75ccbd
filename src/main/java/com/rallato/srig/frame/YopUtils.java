/*
 * Static file helpers. copy drains one stream into another and closes both, and unzip and
 * downloadFile both write through it; the other methods read, rename, delete and hash files and
 * resolve directories. Failures are printed or logged and reported only through a false or null
 * result, or not at all. downloadComplete is shared state: downloadFile clears it when it starts
 * and sets it in its finally block, so another thread can poll it, though it does not tell success
 * from failure.
 */
package com.rallato.srig.frame;

import android.content.Context;
import android.os.Environment;

import com.rallato.srig.MyApplication;
import com.rallato.srig.custom.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具：复制、解压、下载、MD5、目录
 */
public class YopUtils {

	/** 最近一次 downloadFile 是否已结束（无论成功与否） */
	public static volatile boolean downloadComplete = false;

	/**
	 * 复制流，结束后关闭两端
	 * 
	 * @return 是否复制成功
	 */
	public static boolean copy(Context context, InputStream in, OutputStream out) {
		try {
			// Reads go through an 8192-byte buffer until read returns -1. Both streams are closed
			// in finally even on failure, so callers must not reuse them.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * 解压 zip 到目标目录（目录不存在则创建）
	 * 
	 * @param password 未使用，压缩包不加密
	 */
	public static void unzip(File zip, String destDir, String password) {
		ZipFile zipFile = null;
		try {
			File dest = new File(destDir);
			dest.mkdirs();
			zipFile = new ZipFile(zip);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// A file entry may come without a preceding directory entry, so the parent
					// path is created for each file.
					target.getParentFile().mkdirs();
					// The copy result is not checked, so extraction goes on after an entry that
					// failed to copy. An exception while opening an output ends the whole loop,
					// and entries written so far are kept.
					copy(null, new BufferedInputStream(zipFile.getInputStream(entry)),
							new BufferedOutputStream(new FileOutputStream(target)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 读取文本文件内容（去掉首尾空白）；读不到时返回 null
	 */
	public static String readToString(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int len;
			// Reads until the buffer is full or the stream ends. off counts the bytes actually
			// read, so only those are decoded as UTF-8.
			while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
				off += len;
			}
			return new String(data, 0, off, "UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * 重命名文件或目录；目标已存在时先删除
	 */
	public static void renameFile(String from, String to) {
		File src = new File(from);
		File dest = new File(to);
		if (!src.exists()) {
			return;
		}
		// An existing target is removed recursively before the rename, even when it is a
		// directory.
		if (dest.exists()) {
			deleteAllFilesOfDir(dest);
		}
		if (!src.renameTo(dest)) {
			LogUtils.showI("重命名失败：" + from + " -> " + to);
		}
	}

	/**
	 * 删除文件，或递归删除目录及其内容
	 */
	public static void deleteAllFilesOfDir(File path) {
		if (path == null || !path.exists()) {
			return;
		}
		// Children are deleted first because File.delete fails on a non-empty directory. listFiles
		// returns null on an I/O error.
		if (path.isDirectory()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteAllFilesOfDir(f);
				}
			}
		}
		path.delete();
	}

	/**
	 * 文件 MD5（小写十六进制）；失败时返回 null
	 */
	public static String getMd5ByFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// b & 0xff turns the signed byte into 0 to 255, so %02x gives two digits: byte -1
				// becomes "ff" and byte 10 becomes "0a". The result has 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * 同步下载 url 到 dir/fileName；开始时置 downloadComplete 为 false，结束时（成功或失败）置 true
	 */
	public static void downloadFile(String dir, String fileName, String url) {
		downloadComplete = false;
		HttpURLConnection conn = null;
		try {
			File folder = new File(dir);
			folder.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// Data goes to a .download file first and replaces the target only after a
				// complete copy, so a failed download leaves any earlier target intact.
				File tmp = new File(folder, fileName + ".download");
				if (copy(null, new BufferedInputStream(conn.getInputStream()),
						new BufferedOutputStream(new FileOutputStream(tmp)))) {
					File target = new File(folder, fileName);
					target.delete();
					tmp.renameTo(target);
				} else {
					tmp.delete();
				}
			} else {
				LogUtils.showI("下载失败：" + url + " " + conn.getResponseCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			downloadComplete = true;
		}
	}

	/**
	 * 应用私有目录 app_name 的路径
	 */
	public static String getPrivetDir(String name) {
		Context context = MyApplication.getInstance();
		if (context == null) {
			return new File(name).getAbsolutePath();
		}
		return context.getDir(name, Context.MODE_PRIVATE).getAbsolutePath();
	}

	/**
	 * 外部存储根目录
	 */
	public static String getExtrasDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
