/*
 * Maps the integer JSON key mop_mode onto the mopMode field.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class MopModeDataMoshi {

  @Json(name = "mop_mode")
  @Keep
  public int mopMode;
}
