/*
 * Holds the smart doors of a map command as nested float arrays and converts them to and from Line
 * objects. Each door is stored as [[startX, startY], [endX, endY]].
 */
package com.dorrinia.android.mqttservice.messages;

import android.support.annotation.Keep;

import com.dorrinia.android.slamwarelite.Line;
import com.dorrinia.android.slamwarelite.PointF;
import com.squareup.moshi.Json;

import java.util.List;
import java.util.Vector;

public class DyeingMapParamParamMoshi {

  @Json(name = "smart_doors")
  @Keep
  public float[][][] smartDoors;

  /**
   * Returns an empty vector for a null array. Malformed doors are skipped: those with fewer than
   * two points, or with a point of fewer than two numbers.
   */
  @Keep
  public Vector<Line> getSmartDoors() {
    Vector<Line> lines = new Vector<>();
    if (smartDoors == null) {
      return lines;
    }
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
    return lines;

  }

  /**
   * A null list leaves smartDoors unchanged. Otherwise the array is rebuilt with one entry per
   * line in list order, so an empty list gives an empty array.
   */
  @Keep
  public void setSmartDoors(List<Line> doors) {
    if (doors == null) {
      return;
    }

    smartDoors = new float[doors.size()][2][2];
    int index = 0;
    for (Line line : doors) {
      float start[] = new float[]{line.getStartX(), line.getStartY()};
      float end[] = new float[]{line.getEndX(), line.getEndY()};
      float door[][] = new float[2][2];
      door[0] = start;
      door[1] = end;
      smartDoors[index] = door;
      index++;
    }
  }
}
