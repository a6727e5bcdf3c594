/*
 * Wraps a DyeingMapParamMoshi under key p, next to the inherited function code f.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class DyeingMapMoshi extends BaseMqttMoshi {

  /**
   * Parameters
   */
  @Json(name = "p")
  @Keep
  public DyeingMapParamMoshi param;

}
