package com.braranor.httpd.common.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Encodes bitmaps for the browser: app icons as PNG (keeps transparency), thumbnails as JPEG.
 */
public class BitmapUtil {

    public static byte[] encodeIcon(Bitmap bitmap) {
        return encode(bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    public static byte[] encodeThumbnail(Bitmap bitmap) {
        return encode(bitmap, Bitmap.CompressFormat.JPEG, 80);
    }

    private static byte[] encode(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }
}
