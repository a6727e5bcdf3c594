/*
 * Groups a command string and an id with two nested blocks: data carries the map itself and param
 * carries smart doors.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

public class DyeingMapParamMoshi {

  @Json(name = "command")
  @Keep
  public String command;

  @Json(name = "data")
  @Keep
  public DyeingMapParamDataMoshi data;

  @Json(name = "id")
  @Keep
  public String id;

  @Json(name = "param")
  @Keep
  public DyeingMapParamParamMoshi param;
}
