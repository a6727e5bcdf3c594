/*
 * Encodes a bitmap as PNG bytes (the quality value 100 is ignored for lossless PNG), optionally
 * recycling it after compression; a null bitmap yields null.
 */
package com.dorrinia.android.robohome.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import timber.log.Timber;

public class BitmapUtil {

  public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
    if (bitmap == null) {
      return null;
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
    if (recycle) {
      bitmap.recycle();
    }
    byte[] result = bytes.toByteArray();
    try {
      bytes.close();
    } catch (Exception e) {
      Timber.e(e);
    }
    return result;
  }

}
