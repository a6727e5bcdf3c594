package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

/**
 * This uses the same p key as other messages, but typed as a boolean.
 */
public class ChildSafetyLockMoshi extends BaseMqttMoshi {

  /**
   * The function parameter
   * - false: Disable
   * - true: Enable
   */
  @Json(name = "p")
  @Keep
  public boolean param;

}
