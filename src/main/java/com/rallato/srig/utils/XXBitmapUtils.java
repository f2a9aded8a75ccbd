/*
 * A BitmapUtils subclass whose constructor sets the app's defaults: RGB_565 pixels, maximum size
 * taken from the screen size, 10-second connect and read timeouts, memory and disk caching, and a
 * one-hour cache expiry.
 */
package com.rallato.srig.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

public class XXBitmapUtils extends BitmapUtils {
    public long BITMAP_UTIL_DEFAULT_CACHEEXPIRY = 3600000;

    /**
     * Create a new instance of BitmapUtils with the app's default configuration.
     */
    public XXBitmapUtils(Context context) {
        super(context);

        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
        configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
        configDefaultConnectTimeout(10 * 1000);
        configDefaultReadTimeout(10 * 1000);
        configMemoryCacheEnabled(true);
        configDiskCacheEnabled(true);
        configDefaultCacheExpiry(BITMAP_UTIL_DEFAULT_CACHEEXPIRY);

    }
}
