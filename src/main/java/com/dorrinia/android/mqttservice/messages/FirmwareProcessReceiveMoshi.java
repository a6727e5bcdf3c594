package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public final class FirmwareProcessReceiveMoshi extends BaseMqttMoshi {

  /**
   * Inside this payload, p means step progress, not the nested payload it means on the outer
   * message.
   */
  @Json(name = "p")
  @Keep
  public FirmwareProcessParamMoshi param;

  /**
   * Firmware updating process
   */
  public static final class FirmwareProcessParamMoshi {

    /**
     * The current step
     */
    @Json(name = "c")
    @Keep
    public int currentStep;

    /**
     * The current step name
     */
    @Json(name = "n")
    @Keep
    public String currentStepName;

    /**
     * The current step progress
     */
    @Json(name = "p")
    @Keep
    public int currentStepProgress;

    /**
     * The total step count
     */
    @Json(name = "t")
    @Keep
    public int totalStep;

    /**
     * The s key is kept as a raw int, with no mapping to named states here.
     */
    @Json(name = "s")
    @Keep
    public int updateStatus;

  }
}
