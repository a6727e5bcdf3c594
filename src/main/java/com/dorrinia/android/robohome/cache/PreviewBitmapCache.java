/*
 * Singleton holding one preview Bitmap; clearBitmap only drops the reference and does not recycle
 * it, so other holders can still use the bitmap.
 */
package com.dorrinia.android.robohome.cache;

import android.graphics.Bitmap;

public class PreviewBitmapCache {

    private final static PreviewBitmapCache instance = new PreviewBitmapCache();
    private Bitmap bitmap;

    public static PreviewBitmapCache getInstance() {
        return instance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void clearBitmap() {
        bitmap = null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
