/*
 * Resolves color, drawable and string resource IDs through the application context, so callers
 * need no Context of their own.
 */
package com.dorrinia.android.robohome.util;

import android.graphics.drawable.Drawable;

import com.dorrinia.android.robohome.BaseApplication;

public class ResourceUtil {

  public static int getColor(int id) {
    return BaseApplication.getAppContext().getResources().getColor(id);
  }

  public static Drawable getDrawable(int id) {
    return BaseApplication.getAppContext().getResources().getDrawable(id);
  }

  public static String getString(int id) {
    return BaseApplication.getAppContext().getResources().getString(id);
  }

}
