/*
 * Stand-in for bither's libjpeg NativeUtil (not served by any registry), with the signature this project
 * calls: scales a bitmap down to fit width x height and lowers the JPEG quality until it fits maxBytes,
 * using Android's Bitmap.compress instead of native libjpeg.
 */
package net.bither.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public final class NativeUtil {

    private static final int MIN_QUALITY = 10;

    private NativeUtil() {
    }

    public static Bitmap compressBitmap(Bitmap bitmap, int width, int height, int maxBytes) {
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > MIN_QUALITY) {
            quality -= 10;
            out.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (scaled != bitmap) {
            scaled.recycle();
        }
        byte[] jpeg = out.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return result != null ? result : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
