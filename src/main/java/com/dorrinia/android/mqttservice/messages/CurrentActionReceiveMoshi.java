/*
 * Decodes the current-action message. Moshi fills param from key p, which holds an action code, a
 * status code and two point lists stored as nested float arrays. The two getters turn those arrays
 * into Path objects made of Location values, so callers work with geometry rather than raw arrays.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.dorrinia.android.slamwarelite.Location;
import com.dorrinia.android.slamwarelite.Path;
import com.squareup.moshi.Json;

import java.util.Vector;

public final class CurrentActionReceiveMoshi extends BaseMqttMoshi {

  @Json(name = "p")
  @Keep
  public CurrentActionParamMoshi param;

  /**
   * Current action
   */
  public static final class CurrentActionParamMoshi {

    /**
     * The current action name
     */
    @Json(name = "an")
    @Keep
    public int actionName;

    /**
     * The current action status
     */
    @Json(name = "st")
    @Keep
    public int actionStatus;

    /**
     * The milestone points
     */
    @Json(name = "ms")
    @Keep
    public float[][] milestones;

    /**
     * The path points
     */
    @Json(name = "pt")
    @Keep
    public float[][] pathPoints;

    /**
     * Each inner array becomes one Location built from its first two numbers, with z set to 0.
     * Rows shorter than two are skipped, and a null array gives an empty Path. For example, [[1.5,
     * 2], [3]] gives the single point (1.5, 2, 0).
     */
    @Keep
    public Path getMilestones() {
      Vector<Location> locations = new Vector<>();
      if (milestones != null) {
        for (float[] p: milestones) {
          if (p.length >= 2) {
            locations.add(new Location(p[0], p[1], 0.0f));
          }
        }
      }
      return new Path(locations);
    }

    /**
     * Uses the same conversion as getMilestones, applied to pathPoints.
     */
    @Keep
    public Path getPathPoints() {
      Vector<Location> locations = new Vector<>();
      if (pathPoints != null) {
        for (float[] p: pathPoints) {
          if (p.length >= 2) {
            locations.add(new Location(p[0], p[1], 0.0f));
          }
        }
      }
      return new Path(locations);
    }
  }
}
