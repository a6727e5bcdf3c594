package com.dorrinia.android.robohome.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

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
      d.a.a_2.b(e);
    }
    return result;
  }

}
