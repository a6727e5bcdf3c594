/*
 * Process-wide singleton holding one Bitmap. recycle frees its pixels unless they were already
 * recycled, then drops the reference, so getBitmap returns null afterwards.
 */
package com.dorrinia.android.robohome.cache;

import android.graphics.Bitmap;

/**
 * bitmap cache
 */
public class BitmapCache {

    private final static BitmapCache instance = new BitmapCache();

    private Bitmap bitmap;

    public static BitmapCache getInstance() {
        return instance;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
