/*
 * Adapts the xUtils BitmapCacheListener so that other code can react when the cache entry for one
 * key is cleared. Every callback except onClearCacheFinished(String) has an empty body. That one
 * forwards its key to the OnAvatarFlushListener registered through setOnAvatarFlashListener, so
 * the listener must be set before the clear completes for it to be notified.
 */
package com.rallato.srig.listener;

import com.lidroid.xutils.bitmap.BitmapCacheListener;

/**
 * XUtils ImageView 缓存刷新监听器
 */
public class XUtilsBitmapCacheListener implements BitmapCacheListener {
    @Override
    public void onInitMemoryCacheFinished() {

    }

    @Override
    public void onInitDiskFinished() {

    }

    @Override
    public void onClearCacheFinished() {

    }

    @Override
    public void onClearMemoryCacheFinished() {

    }

    @Override
    public void onClearDiskCacheFinished() {

    }

    /**
     * Because of the null check, a clear that happens with no registered listener is silently
     * ignored.
     */
    @Override
    public void onClearCacheFinished(String s) {
        if (mOnAvatarFlashListener != null) {
            mOnAvatarFlashListener.onAvatarFlush(s);
        }
    }

    @Override
    public void onClearMemoryCacheFinished(String s) {

    }

    @Override
    public void onClearDiskCacheFinished(String s) {

    }

    @Override
    public void onFlushCacheFinished() {

    }

    @Override
    public void onCloseCacheFinished() {

    }

    public interface OnAvatarFlushListener {
        void onAvatarFlush(String s);
    }

    public OnAvatarFlushListener mOnAvatarFlashListener;

    public void setOnAvatarFlashListener(OnAvatarFlushListener onAvatarFlashListener) {
        mOnAvatarFlashListener = onAvatarFlashListener;
    }
}
