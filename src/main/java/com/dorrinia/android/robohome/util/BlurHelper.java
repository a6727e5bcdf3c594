/*
 * Produces a blurred snapshot of an activity for use as a view background. setBlurredBackground
 * captures the first child of the activity's content view, shrinks and blurs it with RenderScript,
 * then paints a half-white color over it; if capture or blur yields null it falls back to a plain
 * half-white background. The helper keeps no state, so the lazily created singleton is only a
 * shared entry point.
 */
package com.dorrinia.android.robohome.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;

import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.R;

import timber.log.Timber;

public class BlurHelper {

  private static volatile BlurHelper instance;

  private BlurHelper() {
  }

  /**
   * Double-checked locking; the volatile field makes an instance created by one thread fully
   * visible to others.
   */
  public static BlurHelper getInstance() {
    if (instance == null) {
      synchronized (BlurHelper.class) {
        if (instance == null) {
          instance = new BlurHelper();
        }
      }
    }
    return instance;
  }

  public void setBlurredBackground(Context context, View view, float radius) {
    // The cast requires context to be an Activity.
    Bitmap bgBitmap = getInstance().captureActivity((Activity) context);
    Bitmap blurred = bgBitmap != null ? getInstance().blurBitmap(context, bgBitmap, radius) : null;
    if (blurred != null) {
      view.setBackground(getInstance().colorRoundedDrawable(blurred,
          context.getResources().getColor(R.color.half_white)));
    } else {
      view.setBackgroundColor(
          context.getResources().getColor(R.color.half_white));
    }
  }

  /**
   * Fills the whole bitmap with the color in place (a zero corner radius gives a plain rectangle),
   * so the input must be mutable and is altered; the drawable wraps that same bitmap.
   */
  public Drawable colorRoundedDrawable(Bitmap inputBitmap, int color) {
    Paint p = new Paint();
    p.setColor(color);
    float width = (float) inputBitmap.getWidth();
    float height = (float) inputBitmap.getHeight();
    Bitmap _bmp = inputBitmap;
    RectF rectF = new RectF(0, 0, width, height);
    float roundPx = 0;
    Canvas canvas = new Canvas(_bmp);
    canvas.drawRoundRect(rectF, roundPx, roundPx, p);

    return new BitmapDrawable(BaseApplication.getAppContext().getResources(), _bmp);
  }

  public Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
    Bitmap resultBitmap = null;

    // ScriptIntrinsicBlur accepts radii only up to 25, so the value is clamped to 0–25.
    if (radius < 0) {
      radius = 0;
    }
    if (radius > 25) {
      radius = 25;
    }

    try {
      // Throws if the blur intrinsic is not available
      Class.forName("android.renderscript.ScriptIntrinsicBlur");

      // The blur runs on a fifth-size copy and the result stays at that size. Example: a 1080×1920
      // capture becomes 216×384; if either side would fall below 2 pixels the result stays null.
      float downScaleFactor = 0.2f;
      int scaledWidth = Math.round(bitmap.getWidth() * downScaleFactor);
      int scaledHeight = Math.round(bitmap.getHeight() * downScaleFactor);

      if (scaledWidth >= 2 && scaledHeight >= 2) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
        // The output gets its own bitmap so the blur writes there while reading the scaled input.
        Bitmap outputBitmap = Bitmap.createBitmap(scaledBitmap);
        RenderScript renderScript = RenderScript.create(context);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, scaledBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // Copies the result back into outputBitmap before the allocations and the RenderScript
        // context are destroyed.
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        renderScript.destroy();

        resultBitmap = outputBitmap;
      }
    } catch (Exception e) {
      resultBitmap = null;
    }
    return resultBitmap;
  }

  public Bitmap captureActivity(Activity activity) {
    ViewGroup view = (ViewGroup) activity.findViewById(android.R.id.content);
    // Only the first child of the content frame is captured.
    return captureView(view.getChildAt(0));
  }

  public Bitmap captureView(View view) {
    Bitmap result = null;
    try {
      // The cache is copied so the bitmap survives disabling the cache; if no cache can be
      // produced the copy throws, which is logged and returns null.
      view.setDrawingCacheEnabled(true);
      Bitmap cache = view.getDrawingCache();
      result = Bitmap.createBitmap(cache);
      view.setDrawingCacheEnabled(false);
    } catch (Exception e) {
      Timber.e(e);
      result = null;
    }
    return result;
  }

}
