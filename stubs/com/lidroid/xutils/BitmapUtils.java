/*
 * Stand-in for com.lidroid.xutils.BitmapUtils (xUtils 2, not served by Maven Central). The app only
 * configures it (XXBitmapUtils) and never loads an image through it, so the configuration calls
 * are accepted and ignored.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapUtils {

    public BitmapUtils(Context context) {
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(BitmapSize size) {
        return this;
    }

    public BitmapUtils configDefaultConnectTimeout(int timeout) {
        return this;
    }

    public BitmapUtils configDefaultReadTimeout(int timeout) {
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        return this;
    }

    public BitmapUtils configDefaultCacheExpiry(long expiry) {
        return this;
    }
}
