/*
 * Decodes a map message whose param carries the grid size, real-world origin, resolution and
 * encoded cell data. getMapData expands that data only when it is called.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;
import android.util.Base64;

import com.dorrinia.android.slamwarelite.RLEUtil;
import com.squareup.moshi.Json;

public final class MapReceiveMoshi extends BaseMqttMoshi {

  @Json(name = "p")
  @Keep
  public MapParamMoshi param;

  /**
   * Compressed map data by RLE.
   */
  public static final class MapParamMoshi {

    @Json(name = "dimension_x")
    @Keep
    public int dimensionX;

    @Json(name = "dimension_y")
    @Keep
    public int dimensionY;

    @Json(name = "map_data")
    @Keep
    public String mapData;

    @Json(name = "real_x")
    @Keep
    public float realX;

    @Json(name = "real_y")
    @Keep
    public float realY;

    @Json(name = "resolution")
    @Keep
    public float resolution;

    /**
     * Base64-decodes with the DEFAULT flag and then run-length decodes the result. A failure in
     * either step reaches the caller as an exception, whereas DyeingMapParamDataMoshi.getMap
     * returns null instead.
     */
    @Keep
    public byte[] getMapData() throws Exception {
      return RLEUtil.decode(Base64.decode(mapData, Base64.DEFAULT));
    }
  }

}
