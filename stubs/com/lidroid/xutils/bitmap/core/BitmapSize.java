/*
 * Stand-in for com.lidroid.xutils.bitmap.core.BitmapSize (xUtils 2, not served by Maven Central):
 * the largest size a loaded bitmap is decoded to, as the app hands it to BitmapUtils, which does not
 * load images here (see BitmapUtils), so the size is not kept.
 */
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {

    public BitmapSize(int width, int height) {
    }
}
