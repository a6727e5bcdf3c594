/*
 * Switches the status bar to dark icons or makes it transparent, depending on SDK level and on
 * vendor window hooks reached by reflection. setLightStatusBar tries setMiuiLightStatusBar, then
 * setMeizuLightStatusBar, then the stock API 23 flag, and finally ImmersionBar; its return value
 * says which path applied. The reflection helpers swallow every exception and report success only
 * when the hidden fields or methods exist.
 */
package com.dorrinia.android.robohome.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.gyf.barlibrary.ImmersionBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarHelper {

  /**
   * 需要 SDK 版本在 19 以上
   */
  public static int setLightStatusBar(Activity activity) {
    // Returns 1 for setMiuiLightStatusBar, 2 for setMeizuLightStatusBar, 3 for the stock API 23
    // flag, and 0 either below API 19 or after the ImmersionBar fallback used on API 19–22.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

      // 处理小米手机
      if (setMiuiLightStatusBar(activity, true)) {
        return 1;
      }

      // 处理魅族手机
      if (setMeizuLightStatusBar(activity.getWindow(), true)) {
        return 2;
      }

      // 6.0 以上的原生 Android 原生方法
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // LAYOUT_FULLSCREEN lets content draw under the status bar too; setting visibility
        // replaces any flags the decor view already held.
        activity
            .getWindow()
            .getDecorView()
            .setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        return 3;
      }

      // 其他版本的回退处理
      ImmersionBar tintManager = ImmersionBar.with(activity);
      tintManager.statusBarDarkFont(true, 0.5f);
      tintManager.init();
    }

    return 0;
  }

  /**
   * 添加状态栏透明样式，需要 SDK 版本在 19 以上
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public static void setTransparentStatusBar(Activity activity) {
    // From API 21 the translucent flag is cleared and the window draws the bar itself in a
    // transparent color while layout extends under it with stable insets; API 19–20 only offers
    // the translucent flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = activity.getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Window window = activity.getWindow();
      window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
          WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
  }

  /**
   * 将 Meizu 状态栏图标变为黑色的
   */
  public static boolean setMeizuLightStatusBar(Window window, boolean dark) {
    boolean result = false;
    if (window != null) {
      try {
        // The hidden static field supplies the bit and the hidden instance field holds the vendor
        // flags of this window's attributes; setAttributes applies the change. Where the fields do
        // not exist getDeclaredField throws and the method returns false.
        WindowManager.LayoutParams lp = window.getAttributes();
        Field darkFlag = WindowManager.LayoutParams.class
            .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
        Field meizuFlags = WindowManager.LayoutParams.class
            .getDeclaredField("meizuFlags");
        darkFlag.setAccessible(true);
        meizuFlags.setAccessible(true);
        int bit = darkFlag.getInt(null);
        int value = meizuFlags.getInt(lp);
        if (dark) {
          value |= bit;
        } else {
          value &= ~bit;
        }
        meizuFlags.setInt(lp, value);
        window.setAttributes(lp);
        result = true;
      } catch (Exception ignore) {
      }
    }
    return result;
  }


  /**
   * MIUI：通过 setExtraFlags 切换状态栏黑色字体
   */
  public static boolean setMiuiLightStatusBar(Activity activity, boolean lightStatusBar) {
    Window window = activity.getWindow();
    boolean result = false;
    if (window != null) {
      Class<? extends Window> clazz = window.getClass();
      try {
        int darkModeFlag = 0;
        Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
        Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
        // The field is static, so the argument passed to getInt is ignored.
        darkModeFlag = field.getInt(layoutParams);
        // setExtraFlags(value, mask) writes value into the masked bits: passing the flag twice
        // sets it, passing 0 clears it.
        Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
        if (lightStatusBar) {
          extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
        } else {
          extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
        }
        // Success is reported once the vendor call works, even if the stock visibility step below
        // fails.
        result = true;
        try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lightStatusBar) {// 改成黑色
              activity.getWindow().getDecorView()
                  .setSystemUiVisibility(
                      View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
              activity.getWindow().getDecorView().setSystemUiVisibility(0);
            }
          }
        } catch (Exception e) {//无效果
        }
      } catch (Exception e) {
        result = false;
      }
    }
    return result;
  }


}
