/*
 * Stand-in for org.afinal.simplecache.ACache (ASimpleCache), which is not served by a Maven
 * registry. A small disk cache: one file per key under <cacheDir>/ACache, holding either a UTF-8
 * string or a Java-serialised object. Only the members this app calls.
 */
package org.afinal.simplecache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike ASimpleCache, which caps the total size of its folder and deletes the least recently used
 * files past that cap, this stub never evicts entries.
 */
public class ACache {

	private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		synchronized (INSTANCES) {
			ACache cache = INSTANCES.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(dir);
				INSTANCES.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	private File fileOf(String key) {
		cacheDir.mkdirs();
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		if (value == null) {
			remove(key);
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileOf(key));
			out.write(value.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	public String getAsString(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int len;
			while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
				off += len;
			}
			// Line breaks survive here, while ASimpleCache reads the file line by line and joins
			// the lines without them.
			return new String(data, 0, off, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	public void put(String key, Serializable value) {
		if (value == null) {
			remove(key);
			return;
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
			out.writeObject(value);
		} catch (Exception e) {
			e.printStackTrace();
			remove(key);
		} finally {
			close(out);
		}
	}

	public Object getAsObject(String key) {
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			// not an object entry, or written by an older class version
			return null;
		} finally {
			close(in);
		}
	}

	public boolean remove(String key) {
		return fileOf(key).delete();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
