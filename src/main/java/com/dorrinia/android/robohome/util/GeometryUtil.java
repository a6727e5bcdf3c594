/*
 * Point-in-quadrilateral test plus slope and distance helpers for PointF coordinates.
 * isPointInQuad uses the corners' bounding box when any edge is horizontal or vertical, and
 * otherwise bounds the point between two pairs of parallel lines through the opposite corners rt
 * and lb, which matches the quad exactly when it is a parallelogram.
 */
package com.dorrinia.android.robohome.util;

import com.dorrinia.android.slamwarelite.PointF;

public class GeometryUtil {

  public static boolean isPointInQuad(
      PointF point,
      PointF rt,
      PointF rb,
      PointF lb,
      PointF lt
  ) {
    boolean rectSuccess = false;
    // Each of the four edges rt–lt, rb–lb, rt–rb and lt–lb is tested for equal x or equal y.
    if (rt.getX() == lt.getX() || rb.getX() == lb.getX() ||
        rt.getY() == rb.getY() || lt.getY() == lb.getY() ||
        rt.getY() == lt.getY() || rb.getY() == lb.getY() ||
        rt.getX() == rb.getX() || lt.getX() == lb.getX()) {
      rectSuccess = true;
    }
    if (rectSuccess) {     // some edge is axis-aligned: test against the bounding box
      float big;
      float small;
      big = rt.getX();
      if (big < rb.getX()) {
        big = rb.getX();
      }
      if (big < lb.getX()) {
        big = lb.getX();
      }
      if (big < lt.getX()) {
        big = lt.getX();
      }
      float right = big;

      big = rt.getY();
      if (big < rb.getY()) {
        big = rb.getY();
      }
      if (big < lb.getY()) {
        big = lb.getY();
      }
      if (big < lt.getY()) {
        big = lt.getY();
      }
      float top = big;

      small = rt.getX();
      if (small > rb.getX()) {
        small = rb.getX();
      }
      if (small > lb.getX()) {
        small = lb.getX();
      }
      if (small > lt.getX()) {
        small = lt.getX();
      }
      float left = small;

      small = rt.getY();
      if (small > rb.getY()) {
        small = rb.getY();
      }
      if (small > lb.getY()) {
        small = lb.getY();
      }
      if (small > lt.getY()) {
        small = lt.getY();
      }
      float bottom = small;

      // Inclusive on all sides. Example: rt(4,2), rb(4,0), lb(0,0), lt(0,2) take this branch
      // because rt and rb share x; the box is x 0–4, y 0–2, so (1,1) and (4,2) are inside and
      // (5,1) is not.
      if ((point.getX() >= left && point.getX() <= right)
          && point.getY() >= bottom && point.getY() <= top) {
        return true;
      }
      return false;
    } else {     // general case: the point must lie between both pairs of parallel edge lines

      // No edge is axis-aligned here, so neither slope divides by zero. The point's intercept y −
      // kx must lie between the intercepts of the lines with slope k through rt and through lb.
      float tempK = slope(rt, rb);
      float tempb1 = rt.getY() - rt.getX() * tempK;
      float tempb2 = lb.getY() - lb.getX() * tempK;

      float minb1 = tempb1;
      float maxb2 = tempb2;

      // Orders the two intercepts so tempb1 holds the smaller and tempb2 the larger; the same is
      // done for the second slope below.
      tempb1 = minb1 > tempb2 ? tempb2 : tempb1;
      tempb2 = minb1 < tempb2 ? maxb2 : minb1;

      float tb = point.getY() - point.getX() * tempK;

      float tempK2 = slope(rt, lt);
      float tempb3 = rt.getY() - rt.getX() * tempK2;

      float tempb4 = lb.getY() - lb.getX() * tempK2;

      float minb3 = tempb3;
      float maxb4 = tempb4;
      tempb3 = minb3 > tempb4 ? tempb4 : tempb3;
      tempb4 = minb3 < tempb4 ? maxb4 : minb3;

      float tb2 = point.getY() - point.getX() * tempK2;

      if (tb >= tempb1 &&
          tb <= tempb2 &&
          tb2 >= tempb3 &&
          tb2 <= tempb4) {
        return true;
      }
    }
    return false;
  }

  /**
   * Under float rules this gives Infinity or NaN when the points share x.
   */
  public static float slope(PointF point1, PointF point2) {
    return (point1.getY() - point2.getY()) / (point1.getX() - point2.getX());
  }

  public static float distance(PointF end1, PointF end2) {
    return (float) Math.sqrt(
        Math.pow(end1.getX() - end2.getX(), 2) + Math.pow(end1.getY() - end2.getY(), 2)
    );
  }

}
