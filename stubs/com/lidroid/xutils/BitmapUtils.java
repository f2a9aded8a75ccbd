/*
 * Stand-in for com.lidroid.xutils.BitmapUtils (xUtils 2, not served by Maven Central). A small
 * image loader: display(ImageView, uri) fetches an http(s) or file image on a worker thread,
 * decodes it with the configured Bitmap.Config no larger than the configured size, and keeps it in
 * a memory cache and a disk cache (files under the app cache dir, dropped after the expiry).
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final File diskDir;
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    private BitmapSize maxSize;
    private int connectTimeout = 15 * 1000;
    private int readTimeout = 15 * 1000;
    private boolean memoryCacheEnabled = true;
    private boolean diskCacheEnabled = true;
    private long cacheExpiry = 24L * 60 * 60 * 1000;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskDir = new File(this.context.getCacheDir(), "xBitmapCache");
        this.maxSize = BitmapCommonUtils.getScreenSize(this.context);
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(BitmapSize size) {
        maxSize = size;
        return this;
    }

    public BitmapUtils configDefaultConnectTimeout(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    public BitmapUtils configDefaultReadTimeout(int timeout) {
        readTimeout = timeout;
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDefaultCacheExpiry(long expiry) {
        cacheExpiry = expiry;
        return this;
    }

    /** Shows the image at uri in view; a later call for the same view wins. */
    public void display(final ImageView view, final String uri) {
        view.setTag(uri);
        Bitmap cached = memoryCacheEnabled ? memoryCache.get(uri) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && uri.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String uri) {
        try {
            byte[] data = null;
            File file = new File(diskDir, String.valueOf(uri.hashCode()));
            if (diskCacheEnabled && file.exists()
                    && System.currentTimeMillis() - file.lastModified() < cacheExpiry) {
                data = readAll(new FileInputStream(file));
            }
            if (data == null) {
                data = fetch(uri);
                if (diskCacheEnabled) {
                    diskDir.mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                }
            }
            Bitmap bitmap = decode(data);
            if (bitmap != null && memoryCacheEnabled) {
                memoryCache.put(uri, bitmap);
            }
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    private byte[] fetch(String uri) throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            try {
                return readAll(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
        }
        return readAll(new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri));
    }

    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        if (maxSize != null && maxSize.getWidth() > 0 && maxSize.getHeight() > 0) {
            while (options.outWidth / (sample * 2) >= maxSize.getWidth()
                    || options.outHeight / (sample * 2) >= maxSize.getHeight()) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = bitmapConfig;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
