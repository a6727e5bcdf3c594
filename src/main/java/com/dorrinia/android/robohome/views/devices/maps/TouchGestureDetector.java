package com.dorrinia.android.robohome.views.devices.maps;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * Touch gesture detector for the map.
 * 监测用户在Map上的点击，拖动(drag)和缩放行为。
 */

public class TouchGestureDetector {

  //手势状态
  //Gesture state
  private int gestureState;

  //都可以在 GestureListener 中定义不同手势状态时的行为
  //Behaviors of different gestures are defined in GestureListener.
  private GestureListener listener;

  //记录第一个触点 当前和前一时刻
  //First touch point: current and prev.
  private PointF firstPoint, prevFirstPoint;
  //第二个触点 当前和前一时刻
  //Second touch point: current and prev.
  private PointF secondPoint, prevSecondPoint;
  //多点触控状态，有两指及以上的触点
  //Multi-touch state, two or more fingers
  private boolean multiTouch = false;

  //记录触指的索引
  //Recording the index of the touched fingers.
  private int pointer1Index, pointer2Index;

  //记录手指触点的数量
  //Recording the number of touches.
  private static int pointerCount;

  //记录触摸事件发生的时刻。
  //Recording the time an event occurs
  private static long eventTime = 0;
  //记录触摸开始的时刻
  //Recording the time a touch event starts
  private static long downTime = 0;

  //定义了不同的手势
  //Definitions of different gestures
  public static final int GESTURE_NONE = 0;
  public static final int GESTURE_TAP = 1;
  public static final int GESTURE_ZOOM = 2;
  public static final int GESTURE_DRAG = 3;

  public TouchGestureDetector(GestureListener listener) {
      this.gestureState = GESTURE_NONE;
      this.listener = listener;
      firstPoint = new PointF(0, 0);
      prevFirstPoint = new PointF(0, 0);
      secondPoint = new PointF(0, 0);
      prevSecondPoint = new PointF(0, 0);
  }

  //判断手势当前的状态
  //Classifying the current state of the gesture.
  private int classifyEvent(MotionEvent ev) {
      // pointerCount is static, so every detector instance shares it. The change from the old
      // count marks the first and second finger touching down.
      int oldPointerCount = pointerCount;
      pointerCount = ev.getPointerCount();
      eventTime = SystemClock.uptimeMillis();

      switch (pointerCount) {
          case 1:
              //the first finger touches the screen.
              //第一根手指触碰屏幕
              if (oldPointerCount == 0) {
                  // Pointer indices are fixed when each finger touches down and are not looked up
                  // by id again later.
                  pointer1Index = ev.findPointerIndex(ev.getPointerId(0));
                  downTime = eventTime;
              }
              prevFirstPoint.set(firstPoint.x, firstPoint.y);
              firstPoint.set(ev.getX(pointer1Index), ev.getY(pointer1Index));
              // On first contact the previous point equals the current one, so the first move
              // gives a zero delta.
              if (oldPointerCount == 0) {
                  prevFirstPoint.set(firstPoint.x, firstPoint.y);
              }
              //一点拖动(panning).
              if (gestureState == GESTURE_DRAG) {
                return GESTURE_DRAG;
              }
              float sqSpan = distance(firstPoint, prevFirstPoint);
              // A tap needs all of: one finger also on the last event, at most 10 px moved since
              // that event, no second finger during the gesture, and at most 500 ms since down.
              // Still but longer than 500 ms counts as no gesture.
              if (oldPointerCount == 1 && Math.abs(sqSpan) <= 10 && !multiTouch) {
                  if (eventTime - downTime <= 500) {
                      return GESTURE_TAP;
                  } else {
                      return GESTURE_NONE;
                  }
              } else if (oldPointerCount == 1) {
                  return GESTURE_DRAG;
              } else {
                  return GESTURE_NONE;
              }
          case 2:
              //the second finger has just touched the screen: record its index
              if (oldPointerCount == 1) {
                  pointer2Index = ev.findPointerIndex(ev.getPointerId(1));
              }
              //two fingers touch the screen
              //Record the points(x,y) of two fingers.
              prevFirstPoint.set(firstPoint.x, firstPoint.y);
              prevSecondPoint.set(secondPoint.x, secondPoint.y);
              firstPoint.set(ev.getX(pointer1Index), ev.getY(pointer1Index));
              secondPoint.set(ev.getX(pointer2Index), ev.getY(pointer2Index));
              //record the locations of two points at the start moment of multi-touch event
              if (oldPointerCount == 1) {
                  // On the first two-finger event the second point has no previous value, so it is
                  // set equal to the current one.
                  prevSecondPoint.set(secondPoint.x, secondPoint.y);
              }
              return GESTURE_ZOOM;
          // Three or more fingers give no gesture, so drag and zoom stop.
          default:
              return GESTURE_NONE;
      }
  }

  //dispatch event
  // and clean previous info
  public boolean handleTouch(MotionEvent ev) {
      // Classification runs before the action switch, so ACTION_UP still sees this gesture's state
      // before reset.
      gestureState = classifyEvent(ev);
      // Masking removes the pointer-index bits, so ACTION_POINTER_DOWN matches for any pointer.
      final int action = ev.getAction() & MotionEvent.ACTION_MASK;
      switch (action) {
          case MotionEvent.ACTION_DOWN: {
              //the first touch.
              multiTouch = false;
              break;
          }
          case MotionEvent.ACTION_POINTER_DOWN: {
              //another finger touches the screen
              //mark multi-touch as true
              multiTouch = true;
              break;
          }
          case MotionEvent.ACTION_MOVE: {
              if (gestureState == GESTURE_DRAG) {
                  // panning
                  int dx = Math.round(firstPoint.x - prevFirstPoint.x);
                  int dy = Math.round(firstPoint.y - prevFirstPoint.y);
                  listener.onDrag(dx, dy);
              } else if (gestureState == GESTURE_ZOOM) {
                  // zooming
                  float prevSpan = distance(prevFirstPoint, prevSecondPoint);
                  float curSpan = distance(firstPoint, secondPoint);
                  // Above 1 means the fingers spread apart. A previous span of 0 gives Infinity or
                  // NaN, which is passed on unchanged.
                  float s = curSpan / prevSpan;
                  listener.onScale(s);
                  // rotation
                  PointF curUV = unitVector(firstPoint, secondPoint);
                  PointF prevUV = unitVector(prevFirstPoint, prevSecondPoint);
                  // Radians, not wrapped. For example, an angle going from 3.1 to -3.1 gives -6.2
                  // rather than about 0.08.
                  float rotation = (float) (Math.atan2(curUV.y, curUV.x) - Math.atan2(prevUV.y,
                          prevUV.x));
                  listener.onRotate(rotation);
              }
              break;
          }
          case MotionEvent.ACTION_UP: {
              if (gestureState == GESTURE_TAP) {
                  //tap
                  listener.onTap(ev);
              }
              multiTouch = false;
              // reset() sets pointerCount back to 0, so the next touch is treated as a first
              // finger.
              reset();
              break;
          }
          case MotionEvent.ACTION_CANCEL: {
              multiTouch = false;
              reset();
              break;
          }
      }
      return true;
  }

  /**
   * @param a point a in 2d x-y plane
   * @param b point b in 2d x-y plane
   * @return float distance between a and b in 2d x-y plane
   */
  private float distance(PointF a, PointF b) {
      return (float) Math.sqrt(Math.pow(a.x - b.x, 2) + Math.pow(a.y - b.y, 2));
  }

  /**
   * @param start in 2d x-y plane
   * @param end in 2d x-y plane
   * @return PointF unit vector of start minus end
   */
  private PointF unitVector(PointF start, PointF end) {
      float norm = distance(start, end);
      // Coincident points give a zero vector, for which atan2 returns 0.
      if (norm == 0) return new PointF();
      return new PointF((start.x - end.x) / norm, (start.y - end.y) / norm);
  }

  /**
   * clean the state
   */
  private void reset() {
      gestureState = GESTURE_NONE;
      firstPoint.set(0, 0);
      prevFirstPoint.set(0, 0);
      secondPoint.set(0, 0);
      prevSecondPoint.set(0, 0);

      pointer1Index = 0;
      pointer2Index = 0;

      pointerCount = 0;

      eventTime = 0;
      downTime = 0;
  }

  //all the interfaces for the event
  public interface GestureListener {

      /**
       * 拖动的的行为。
       * The behavior of dragging.
       */
      void onDrag(int dx, int dy);

      /**
       * 点击事件的行为
       * The behavior of tapping.
       */
      void onTap(MotionEvent e);

      /**
       * 放大缩小行为。
       * The behaviors of zooming.
       */
      void onScale(float scale);

      /**
       * 旋转行为 rotate
       */
      void onRotate(float rotate);
  }

}
