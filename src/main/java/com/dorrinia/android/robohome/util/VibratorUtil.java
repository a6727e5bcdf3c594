/*
 * Vibrates the device for 15 milliseconds through the system vibrator service.
 */
package com.dorrinia.android.robohome.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

  public static void vibrateShort(Context context) {
    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    v.vibrate(15);
  }

}
