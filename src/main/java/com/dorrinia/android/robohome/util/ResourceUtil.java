package com.dorrinia.android.robohome.util;

import android.graphics.drawable.Drawable;

import com.dorrinia.android.robohome.BaseApplication;

public class ResourceUtil {

  public static int getColor2(int id) {
    return BaseApplication.getAppContext().getResources().getColor(id);
  }

  public static Drawable getDrawable2(int id) {
    return BaseApplication.getAppContext().getResources().getDrawable(id);
  }

  public static String getString4(int id) {
    return BaseApplication.getAppContext().getResources().getString(id);
  }

}
