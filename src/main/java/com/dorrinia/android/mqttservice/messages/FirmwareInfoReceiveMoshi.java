/*
 * Decodes the firmware-info message. Key p holds a nested object whose key v carries the current
 * version string, next to the inherited function code f.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public final class FirmwareInfoReceiveMoshi extends BaseMqttMoshi {

  @Json(name = "p")
  @Keep
  public FirmwareInfoParamMoshi param;

  /**
   * Current firmware version
   */
  public static final class FirmwareInfoParamMoshi {

    /**
     * The current version
     */
    @Json(name = "v")
    @Keep
    public String currentVersion;

  }
}
