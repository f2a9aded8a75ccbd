/*
 * Stand-in for com.lidroid.xutils.bitmap.BitmapCacheListener (xUtils 2, not served by Maven
 * Central): callbacks of the bitmap cache operations, as the app's listener implements them.
 */
package com.lidroid.xutils.bitmap;

public interface BitmapCacheListener {
    void onInitMemoryCacheFinished();

    void onInitDiskFinished();

    void onClearCacheFinished();

    void onClearMemoryCacheFinished();

    void onClearDiskCacheFinished();

    void onClearCacheFinished(String uri);

    void onClearMemoryCacheFinished(String uri);

    void onClearDiskCacheFinished(String uri);

    void onFlushCacheFinished();

    void onCloseCacheFinished();
}
