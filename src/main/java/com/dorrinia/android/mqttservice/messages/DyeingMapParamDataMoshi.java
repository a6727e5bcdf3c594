/*
 * Carries a map payload: grid dimensions, real-world origin, resolution and the cell data, which
 * is Base64 text over run-length encoded bytes. It also holds smart doors, each stored as two [x,
 * y] points. getMap decodes the payload into a Map object. The smart-door getter and setter
 * convert between the float arrays Moshi handles and Line objects.
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;
import android.util.Base64;

import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.Map;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.slamwarelite.RLEUtil;
import com.dorrinia.android.slamwarelite.Size;
import com.squareup.moshi.Json;

import java.util.List;
import java.util.Vector;

public class DyeingMapParamDataMoshi {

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

  @Json(name = "smart_doors")
  @Keep
  public float[][][] smartDoors;

  @Json(name = "status")
  @Keep
  public boolean status;


  /**
   * Returns null when mapData is null or when either decoding step throws. The single resolution
   * value is used for both axes, and the map is stamped with the current time in milliseconds.
   */
  @Keep
  public Map getMap() {
    if (mapData == null) {
      return null;
    }

    try {
      byte[] mapData4Slamware = RLEUtil.decode(Base64.decode(mapData.getBytes(), Base64.NO_WRAP));
      return new Map(
          new PointF(realX, realY),
          new Size(dimensionX, dimensionY),
          new PointF(resolution, resolution),
          System.currentTimeMillis(),
          mapData4Slamware
      );
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns an empty vector when smartDoors is null. A door is skipped if it has fewer than two
   * points or if either of its first two points has fewer than two numbers.
   */
  @Keep
  public Vector<Line> getSmartDoors() {
    Vector<Line> lines = new Vector<>();
    if (smartDoors != null) {
      for (float p[][]: smartDoors) {
        if (p.length >= 2) {
          float s[], e[];
          s = p[0];
          e = p[1];
          if (s.length >= 2 && e.length >= 2) {
            PointF pS = new PointF(s[0], s[1]);
            PointF pE = new PointF(e[0], e[1]);
            lines.add(new Line(pS, pE));
          }
        }
      }
    }
    return lines;
  }

  /**
   * Replaces smartDoors with one [[startX, startY], [endX, endY]] entry per line, in list order.
   * For example, a line from (0, 1) to (2, 1) becomes [[0, 1], [2, 1]].
   */
  @Keep
  public void setSmartDoors(List<Line> doors) {
    smartDoors = new float [doors.size()][2][2];
    int index = 0;
    for (Line line: doors) {
      float start[] = new float[] { line.getStartX(), line.getStartY() };
      float end[] = new float[] { line.getEndX(),  line.getEndY() };
      float door[][] = new float[2][2];
      door[0] = start;
      door[1] = end;
      smartDoors[index] = door;
      index++;
    }
  }
}
