package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class DeviceSweepMopModeMoshi extends BaseMqttMoshi {

  @Json(name = "p")
  @Keep
  public DeviceSweepMopParamMoshi param;

  public enum DeviceSweepMopModeEnum {

    /**
     * Defines sweep mode.
     */
    MODE_SWEEP,
    /**
     * Defines mop.
     */
    MODE_MOP;

    /**
     * Parses the mode according to integer value.
     * @param intValue The int value.
     * @return The mode.
     */
    @Keep
    public static DeviceSweepMopModeEnum parseMode(int intValue) {
      // Only 1 maps to mop. 0, negatives and unknown values all fall back to sweep.
      if (intValue == 1){
        return MODE_MOP;
      }
      return MODE_SWEEP;
    }
  }

  public static final class DeviceSweepMopParamMoshi {

    /**
     * The sweep mop mode.
     *  - 1: Mop mode
     *  - otherwise: Sweep mode
     */
    @Json(name = "device_mode")
    @Keep
    int mode;

    /**
     * mode is package-private, so this is the public way to read it. An absent device_mode reads
     * as 0, which means sweep.
     */
    @Keep
    public DeviceSweepMopModeEnum getMode() {
      return DeviceSweepMopModeEnum.parseMode(mode);
    }
  }
}
