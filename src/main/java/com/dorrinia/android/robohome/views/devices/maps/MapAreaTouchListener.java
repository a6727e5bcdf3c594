/*
 * Lets the user move, resize and turn a rectangular area drawn over a map by touch. The area is
 * four points (cornerOne, cornerTwo, zoomHandlePoint, rotateHandlePoint), with two handle image
 * views centred on the last two. onTouch sends zoom-handle events to a scale about the area's
 * centre, rotate-handle events to a turn about that centre, and any other touch inside the four
 * points to a translation. The angle summed in rotation links the rotate and zoom paths: zooming
 * undoes it, scales the axis-aligned rectangle, then reapplies it. Every handled event ends with
 * onAreaChanged so the owner can redraw, and the area's image is kept as compressed bytes.
 */
package com.dorrinia.android.robohome.views.devices.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorrinia.android.robohome.util.GeometryUtil;
import com.dorrinia.android.robohome.util.ImageUtils;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;

public class MapAreaTouchListener implements View.OnTouchListener {
  /**
   * Compressed image bytes written by setImage, decoded by toBitmap and cleared by release.
   */
  public byte[] imageData;
  public int imageHeight;
  public int imageWidth;

  public Matrix matrix = new Matrix();

  /**
   * Receives onDragStateChanged(true) at the start of any handled gesture, and onAreaChanged after
   * every event that onTouch handles.
   */
  interface AreaCallback {
    void onDragStateChanged(boolean isDrag);

    void onAreaChanged();
  }

  /**
   * Overlay that hosts the two handles; release removes them from it.
   */
  private WeakReference<MapOverlayView> viewRef;
  private AreaCallback listener;
  /**
   * Raw screen position of the previous zoom-handle event, used to turn each MOVE into a delta;
   * zeroed on UP.
   */
  private float lastZoomX;
  private float lastZoomY;
  /**
   * Rotate-handle centre at the last rotation step; each step measures the angle from here to the
   * finger, then moves the anchor to the new handle centre so the steps are incremental.
   */
  private float anchorX;
  private float anchorY;
  /**
   * Added to raw screen coordinates during a rotate drag so the finger is expressed in the same
   * coordinates as the area points; set on DOWN.
   */
  private float dragOffsetX;
  private float dragOffsetY;
  /**
   * Raw screen position of the previous body-drag event.
   */
  private float lastMoveX;
  private float lastMoveY;
  /**
   * Total degrees turned by the rotate handle; the zoom path rotates by its negative to get an
   * axis-aligned rectangle, and treats 0 as unrotated.
   */
  private float rotation;

  /**
   * With the handle points these form a rectangle in the order cornerOne, cornerTwo,
   * zoomHandlePoint, rotateHandlePoint, so cornerOne and zoomHandlePoint are opposite and their
   * midpoint is the centre.
   */
  private PointF cornerOne;
  private PointF cornerTwo;

  private PointF rotateHandlePoint;
  private PointF zoomHandlePoint;

  private ImageView zoomHandle;
  private ImageView rotateHandle;

  /**
   * Size of the hollow circle icon in pixels; handles are centred on their points, hence the
   * repeated half-size offsets.
   */
  public int handleHeight;
  public int handleWidth;

  /**
   * Reads the handle size from the icon bitmap and creates both handles with this listener
   * attached, so their touches reach onTouch with v set to the handle. The handles are not added
   * to any view here, and the points start as new PointF objects until the setters or callers
   * place them.
   */
  public MapAreaTouchListener(Context context, WeakReference<MapOverlayView> viewRef, AreaCallback callback) {
    this.listener = callback;
    this.viewRef = viewRef;
    this.rotation = 0;

    // Both sizes are still 0 here because int fields start at zero, so the icon is always decoded
    // in the constructor.
    if (handleHeight == 0 && handleWidth == 0) {
      Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
              R.mipmap.virtual_circle_hollow);
      this.handleWidth = icon.getWidth();
      this.handleHeight = icon.getHeight();
    }
    this.rotateHandle = new ImageView(context);
    this.rotateHandle.setImageResource(R.mipmap.ico_area_rotating);
    this.rotateHandle.setOnTouchListener(this);

    this.zoomHandle = new ImageView(context);
    this.zoomHandle.setImageResource(R.mipmap.ico_area_zoom);
    this.zoomHandle.setOnTouchListener(this);

    this.cornerOne = new PointF();
    this.cornerTwo = new PointF();

    this.zoomHandlePoint = new PointF();
    this.rotateHandlePoint = new PointF();
  }

  /**
   * Takes view-local coordinates; the four points are passed in perimeter order around the
   * rectangle.
   */
  private boolean isInsideArea(PointF point) {
    return GeometryUtil.isPointInQuad(point, this.cornerOne, this.cornerTwo,
            this.zoomHandlePoint, this.rotateHandlePoint);
  }

  /**
   * Drops the image bytes and detaches both handles from the overlay; toBitmap cannot be used
   * afterwards.
   */
  public void release() {
    this.imageData = null;
    this.viewRef.get().removeView(this.rotateHandle);
    this.viewRef.get().removeView(this.zoomHandle);
  }

  /**
   * 重置缩放的位置
   */
  public void setZoomHandlePoint(PointF zoomHandlePoint) {
    // Replaces the point object itself; onTouch mutates whichever object is held, so a caller
    // keeping this reference sees later drags.
    this.zoomHandlePoint = zoomHandlePoint;
  }

  /**
   * 重置旋转的位置
   */
  public void setRotateHandlePoint(PointF rotateHandlePoint) {
    this.rotateHandlePoint = rotateHandlePoint;
  }

  public ImageView getZoomHandle() {
    return zoomHandle;
  }

  public ImageView getRotateHandle() {
    return rotateHandle;
  }

  public PointF getRotateHandlePoint() {
    return rotateHandlePoint;
  }

  /**
   * Getters return the live point objects that onTouch mutates, not copies.
   */
  public PointF getCornerOne() {
    return cornerOne;
  }

  public float getRotation() {
    return rotation;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Raw screen coordinates drive the zoom, rotate and drag deltas, while the view-local x and y
    // are only used for the inside-area test and the rotate-handle grab offset.
    float offsetX = event.getRawX();
    float offsetY = event.getRawY();

    float x = event.getX();
    float y = event.getY();
    PointF locPoint = new PointF(x, y);

    if (v == this.zoomHandle) {
      // DOWN on the zoom handle reports a drag start, reveals hidden handles and records the start
      // position.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        this.listener.onDragStateChanged(true);
        if (this.rotateHandle.getVisibility() == View.INVISIBLE || this.zoomHandle.getVisibility() == View.INVISIBLE) {
          this.rotateHandle.setVisibility(View.VISIBLE);
          this.zoomHandle.setVisibility(View.VISIBLE);
        }

        if (v == this.zoomHandle) {
          this.lastZoomX = offsetX;
          this.lastZoomY = offsetY;
        }
      }

      else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        // Point updates run under the listener's lock, the same lock the rotate path takes.
        synchronized (this){
          if (v == this.zoomHandle) {
            float xMove = offsetX - this.lastZoomX;
            float yMove = offsetY - this.lastZoomY;
            this.lastZoomX = offsetX;
            this.lastZoomY = offsetY;

            //缩放时需要保证四个点为矩形
            //方式：先调整图像点成直角, 然后调整, 最后旋转回去
            PointF preNailPoint = new PointF((this.cornerOne.getX() + this.zoomHandlePoint.getX())/2, (this.cornerOne.getY()+ this.zoomHandlePoint.getY())/2);
            float oldLine = GeometryUtil.distance(preNailPoint, this.zoomHandlePoint);

            //需要旋转回去
            if(this.rotation != 0) {
              // Unrotate about the centre with cos and sin of -rotation, as x' = dx*cos - dy*sin,
              // y' = dx*sin + dy*cos; for rotation 90 a point at offset (10, 0) moves to (0, -10).
              float preRad = (float) Math.cos(Math.toRadians(-this.rotation));
              float afterRad = (float) Math.cos(Math.toRadians(this.rotation));

              float preRad2 = (float) Math.sin(Math.toRadians(-this.rotation));
              float afterRad2 = (float) Math.sin(Math.toRadians(this.rotation));

              float cornerOneX = (this.cornerOne.getX() - preNailPoint.getX()) * preRad + (this.cornerOne.getY() - preNailPoint.getY()) * preRad2 * (-1) + preNailPoint.getX();
              float cornerOneY = (this.cornerOne.getX() - preNailPoint.getX()) * preRad2 + (this.cornerOne.getY() - preNailPoint.getY()) * preRad + preNailPoint.getY();
              float zoomX = (this.zoomHandlePoint.getX() - preNailPoint.getX()) * preRad + (this.zoomHandlePoint.getY() - preNailPoint.getY()) * preRad2 * (-1) + preNailPoint.getX();
              float zoomY = (this.zoomHandlePoint.getX() - preNailPoint.getX()) * preRad2 + (this.zoomHandlePoint.getY() - preNailPoint.getY()) * preRad + preNailPoint.getY();

              this.zoomHandlePoint.setX(zoomX);
              this.zoomHandlePoint.setY(zoomY);
              this.cornerOne.setX(cornerOneX);
              this.cornerOne.setY(cornerOneY);

              // Rebuilds the other two corners from the now axis-aligned diagonal, so the four
              // points are an exact axis-aligned rectangle.
              this.rotateHandlePoint.setX(zoomX);
              this.rotateHandlePoint.setY(cornerOneY);
              this.cornerTwo.setX(cornerOneX);
              this.cornerTwo.setY(zoomY);

              //实际按水平垂直算
              float centeral = v.getX() + xMove + this.handleWidth/2;
              float virtual = v.getY() + yMove + this.handleHeight/2;
              PointF centralPoint = new PointF(centeral, virtual);
              float newLine = GeometryUtil.distance(preNailPoint, centralPoint);
              float ratio = newLine / oldLine;

              //限制比例：较短边不小于两倍图标尺寸
              float finalRatio = ratio;
              // rotateHandlePoint shares y with cornerOne and x with zoomHandlePoint, so the first
              // distance is the horizontal side and the second the vertical one; the shorter side
              // gets the limit. Example: horizontal side 100, handleWidth 40, ratio 0.5 gives 50,
              // below 80, so finalRatio becomes 80/100 = 0.8 and that side ends at 80.
              if (GeometryUtil.distance(this.rotateHandlePoint, this.cornerOne) < GeometryUtil.distance(this.rotateHandlePoint, this.zoomHandlePoint)) {
                if (Math.abs(this.zoomHandlePoint.getX() - this.cornerOne.getX()) * ratio < this.handleWidth * 2) {
                  finalRatio = (this.handleWidth * 2) / (this.zoomHandlePoint.getX() - this.cornerOne.getX());
                }
              } else if (Math.abs(this.zoomHandlePoint.getY() - this.cornerOne.getY()) * ratio < this.handleHeight * 2) {
                finalRatio = (this.handleHeight * 2) / (this.zoomHandlePoint.getY() - this.cornerOne.getY());
              }

              // Scale every point towards or away from the centre by finalRatio, keeping the
              // centre fixed.
              zoomX = (this.zoomHandlePoint.getX() - preNailPoint.getX()) * finalRatio + preNailPoint.getX();
              zoomY = (this.zoomHandlePoint.getY() - preNailPoint.getY()) * finalRatio + preNailPoint.getY();
              cornerOneX = (this.cornerOne.getX() - preNailPoint.getX()) * finalRatio + preNailPoint.getX();
              cornerOneY = (this.cornerOne.getY() - preNailPoint.getY()) * finalRatio + preNailPoint.getY();

              this.zoomHandlePoint.setX(zoomX);
              this.zoomHandlePoint.setY(zoomY);
              this.cornerOne.setX(cornerOneX);
              this.cornerOne.setY(cornerOneY);

              this.rotateHandlePoint.setX(zoomX);
              this.rotateHandlePoint.setY(cornerOneY);
              this.cornerTwo.setX(cornerOneX);
              this.cornerTwo.setY(zoomY);

              // Reapply the accumulated rotation with cos and sin of +rotation. The local names
              // cornerTwoX and rotateHandleX cross over, but each point is still written back to
              // itself below.
              cornerOneX = (this.cornerOne.getX() - preNailPoint.getX()) * afterRad + (this.cornerOne.getY() - preNailPoint.getY()) * afterRad2 * (-1) + preNailPoint.getX();
              cornerOneY = (this.cornerOne.getX() - preNailPoint.getX()) * afterRad2 + (this.cornerOne.getY() - preNailPoint.getY()) * afterRad + preNailPoint.getY();
              float cornerTwoX = (this.rotateHandlePoint.getX() - preNailPoint.getX()) * afterRad + (this.rotateHandlePoint.getY() - preNailPoint.getY()) * afterRad2 * (-1) + preNailPoint.getX();
              float cornerTwoY = (this.rotateHandlePoint.getX() - preNailPoint.getX()) * afterRad2 + (this.rotateHandlePoint.getY() - preNailPoint.getY()) * afterRad + preNailPoint.getY();
              float rotateHandleX = (this.cornerTwo.getX() - preNailPoint.getX()) * afterRad + (this.cornerTwo.getY() - preNailPoint.getY()) * afterRad2 * (-1) + preNailPoint.getX();
              float rotateHandleY = (this.cornerTwo.getX() - preNailPoint.getX()) * afterRad2 + (this.cornerTwo.getY() - preNailPoint.getY()) * afterRad + preNailPoint.getY();

              zoomX = (this.zoomHandlePoint.getX() - preNailPoint.getX()) * afterRad + (this.zoomHandlePoint.getY() - preNailPoint.getY()) * afterRad2 * (-1) + preNailPoint.getX();
              zoomY = (this.zoomHandlePoint.getX() - preNailPoint.getX()) * afterRad2 + (this.zoomHandlePoint.getY() - preNailPoint.getY()) * afterRad + preNailPoint.getY();


              this.zoomHandlePoint.setX(zoomX);
              this.zoomHandlePoint.setY(zoomY);
              this.cornerOne.setX(cornerOneX);
              this.cornerOne.setY(cornerOneY);

              this.rotateHandlePoint.setX(cornerTwoX);
              this.rotateHandlePoint.setY(cornerTwoY);
              this.cornerTwo.setX(rotateHandleX);
              this.cornerTwo.setY(rotateHandleY);
            } else {
              //实际按水平垂直算
              float centeral = v.getX() + xMove + this.handleWidth/2;
              float virtual = v.getY() + yMove + this.handleHeight/2;
              PointF centralPoint = new PointF(centeral, virtual);
              float newLine = GeometryUtil.distance(preNailPoint, centralPoint);
              float ratio = newLine / oldLine;

              //限制比例：较短边不小于两倍图标尺寸
              float finalRatio = ratio;
              if (GeometryUtil.distance(this.rotateHandlePoint, this.cornerOne) < GeometryUtil.distance(this.rotateHandlePoint, this.zoomHandlePoint)) {
                if (Math.abs(this.zoomHandlePoint.getX() - this.cornerOne.getX()) * ratio < this.handleWidth * 2) {
                  finalRatio = (this.handleWidth * 2) / (this.zoomHandlePoint.getX() - this.cornerOne.getX());
                }
              } else if (Math.abs(this.zoomHandlePoint.getY() - this.cornerOne.getY()) * ratio < this.handleHeight * 2) {
                finalRatio = (this.handleHeight * 2) / (this.zoomHandlePoint.getY() - this.cornerOne.getY());
              }

              float zoomX = (this.zoomHandlePoint.getX() - preNailPoint.getX()) * finalRatio + preNailPoint.getX();
              float zoomY = (this.zoomHandlePoint.getY() - preNailPoint.getY()) * finalRatio + preNailPoint.getY();
              float cornerOneX = (this.cornerOne.getX() - preNailPoint.getX()) * finalRatio + preNailPoint.getX();
              float cornerOneY = (this.cornerOne.getY() - preNailPoint.getY()) * finalRatio + preNailPoint.getY();

              this.zoomHandlePoint.setX(zoomX);
              this.zoomHandlePoint.setY(zoomY);
              this.cornerOne.setX(cornerOneX);
              this.cornerOne.setY(cornerOneY);

              this.rotateHandlePoint.setX(zoomX);
              this.rotateHandlePoint.setY(cornerOneY);
              this.cornerTwo.setX(cornerOneX);
              this.cornerTwo.setY(zoomY);
            }
            // Handle views are placed by their top-left corner, so half the icon size is
            // subtracted to centre them on their points.
            this.rotateHandle.setX(this.rotateHandlePoint.getX() - this.handleWidth/2);
            this.rotateHandle.setY(this.rotateHandlePoint.getY() - this.handleHeight/2);
            this.zoomHandle.setX(this.zoomHandlePoint.getX() - this.handleWidth/2);
            this.zoomHandle.setY(this.zoomHandlePoint.getY() - this.handleHeight/2);
          }
        }
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        if (v == this.zoomHandle) {
          // Cleared at the end of the gesture; the next DOWN sets fresh values before any MOVE
          // uses them.
          this.lastZoomX = 0;
          this.lastZoomY = 0;
        }
      }

      this.listener.onAreaChanged();
      return true;
    }

    if (v == this.rotateHandle) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        this.listener.onDragStateChanged(true);
        if (this.rotateHandle.getVisibility() == View.INVISIBLE || this.zoomHandle.getVisibility() == View.INVISIBLE) {
          this.rotateHandle.setVisibility(View.VISIBLE);
          this.zoomHandle.setVisibility(View.VISIBLE);
        }
        // Rotation is measured from the handle's current centre.
        this.anchorX = this.rotateHandlePoint.getX();
        this.anchorY = this.rotateHandlePoint.getY();
        this.dragOffsetX = 0;
        this.dragOffsetY = 0;
        // When the touch, in the handle's own coordinates, lies within twice the icon size, the
        // finger's position in point coordinates is the handle's top-left plus that offset.
        // dragOffset keeps its difference from the raw position so MOVE can convert the same way;
        // otherwise it stays 0. Example: centre (200,300), size 40, touch (10,5) gives (190,285).
        if (x <= this.handleWidth*2 && y <= this.handleHeight*2) {
          float tempX = (this.rotateHandlePoint.getX() - handleWidth/2) + x;
          float tempY = (this.rotateHandlePoint.getY() - handleHeight/2) + y;
          this.dragOffsetX = tempX - offsetX;
          this.dragOffsetY = tempY - offsetY;
          offsetX = tempX;
          offsetY = tempY;
        }
      }

      if (event.getAction() == MotionEvent.ACTION_MOVE) {
        offsetX += this.dragOffsetX;
        offsetY += this.dragOffsetY;
      }
      synchronized (this){
        // DOWN as well as MOVE runs a rotation step, turning by the angle from the anchor to the
        // finger.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
          PointF centeral = new PointF((this.cornerOne.getX() + this.zoomHandlePoint.getX())/2, (this.cornerOne.getY()+ this.zoomHandlePoint.getY())/2);
          PointF down = new PointF(this.anchorX, this.anchorY);
          PointF move = new PointF(offsetX, offsetY);

          float cd = GeometryUtil.distance(centeral, down);
          float cm = GeometryUtil.distance(centeral, move);
          float dm = GeometryUtil.distance(down, move);
          // Law of cosines in the triangle of centre, anchor and finger gives the cosine of the
          // angle at the centre. Example: cd = cm = dm = 100 gives 0.5, which is 60 degrees.
          float count = (float) ((Math.pow(cd, 2) + Math.pow(cm, 2) - Math.pow(dm, 2)) / (cd * 2 * cm));
          //ensure not above 1
          if (count >= 1) {
            // Float rounding can push the value just past 1 when the finger barely moves, and acos
            // would then return NaN.
            count = 1;
          }
          float radian = (float) Math.acos(count);
          double deg = Math.toDegrees(radian);

          //vectors from the center
          PointF down1 = new PointF(down.getX() - centeral.getX(), down.getY() - centeral.getY());
          PointF move1 = new PointF(move.getX() - centeral.getX(), move.getY() - centeral.getY());
          // Z component of the cross product of the centre-to-anchor and centre-to-finger vectors;
          // a negative sign flips deg so the formulas below turn the other way.
          float flag = down1.getX() * move1.getY() - down1.getY() * move1.getX();
          if (flag < 0) {
            deg = -deg;
          }

          // Summed without wrapping, so it may pass 360; the cos and sin that use it later are
          // periodic.
          this.rotation += deg;
          //至此表明转过的角度
          float preRad = (float) Math.cos(Math.toRadians(deg));
          float afterRad = (float) Math.sin(Math.toRadians(deg));

          //rotateHandlePoint
          float rotateHandleX = (this.rotateHandlePoint.getX() - centeral.getX()) * preRad - (this.rotateHandlePoint.getY() - centeral.getY()) * afterRad + centeral.getX();
          float rotateHandleY = (this.rotateHandlePoint.getX() - centeral.getX()) * afterRad + (this.rotateHandlePoint.getY() - centeral.getY()) * preRad + centeral.getY();
          //cornerTwo
          float zoomHandlerX = (this.cornerTwo.getX() - centeral.getX()) * preRad - (this.cornerTwo.getY() - centeral.getY()) * afterRad + centeral.getX();
          float zoomHandlerY = (this.cornerTwo.getX() - centeral.getX()) * afterRad + (this.cornerTwo.getY() - centeral.getY()) * preRad + centeral.getY();
          //cornerOne
          float case2X = (this.cornerOne.getX() - centeral.getX()) * preRad - (this.cornerOne.getY() - centeral.getY()) * afterRad + centeral.getX();
          float case2Y = (this.cornerOne.getX() - centeral.getX()) * afterRad + (this.cornerOne.getY() - centeral.getY()) * preRad + centeral.getY();

          //zoomHandlePoint
          float case4X = (this.zoomHandlePoint.getX() - centeral.getX()) * preRad - (this.zoomHandlePoint.getY() - centeral.getY()) * afterRad + centeral.getX();
          float case4Y = (this.zoomHandlePoint.getX() - centeral.getX()) * afterRad + (this.zoomHandlePoint.getY() - centeral.getY()) * preRad + centeral.getY();

          this.rotateHandlePoint.setX(rotateHandleX);
          this.rotateHandlePoint.setY(rotateHandleY);
          this.cornerOne.setX(case2X);
          this.cornerOne.setY(case2Y);
          this.cornerTwo.setX(zoomHandlerX);
          this.cornerTwo.setY(zoomHandlerY);
          this.zoomHandlePoint.setX(case4X);
          this.zoomHandlePoint.setY(case4Y);

          // The anchor follows the rotated handle, so the next MOVE measures only the angle added
          // since this step.
          this.anchorX = this.rotateHandlePoint.getX();
          this.anchorY = this.rotateHandlePoint.getY();

          // v is the rotate handle here; both handles are recentred on their new points.
          v.setX(this.rotateHandlePoint.getX() - handleWidth/2);
          v.setY(this.rotateHandlePoint.getY() - handleHeight/2);
          this.zoomHandle.setX(this.zoomHandlePoint.getX() - handleWidth/2);
          this.zoomHandle.setY(this.zoomHandlePoint.getY() - handleHeight/2);
        }
      }

      this.listener.onAreaChanged();
      return true;
    }

    // Body drag is only reached for touches off both handles, tested with view-local coordinates
    // against the four points.
    if (isInsideArea(locPoint)) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        this.listener.onDragStateChanged(true);
        if (this.rotateHandle.getVisibility() == View.INVISIBLE || this.zoomHandle.getVisibility() == View.INVISIBLE) {
          this.rotateHandle.setVisibility(View.VISIBLE);
          this.zoomHandle.setVisibility(View.VISIBLE);
        }
        this.lastMoveX = offsetX;
        this.lastMoveY = offsetY;
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        // Each MOVE shifts the handles and all four points by the raw delta since the previous
        // handled event. If a MOVE lands outside the area this branch is skipped and lastMove is
        // kept, so the next inside MOVE applies the whole distance since then.
        float xMove = offsetX - this.lastMoveX;
        float yMove = offsetY - this.lastMoveY;
        this.lastMoveX = offsetX;
        this.lastMoveY = offsetY;

        this.rotateHandle.setX(this.rotateHandle.getX() + xMove);
        this.rotateHandle.setY(this.rotateHandle.getY() + yMove);
        this.zoomHandle.setX(this.zoomHandle.getX() + xMove);
        this.zoomHandle.setY(this.zoomHandle.getY() + yMove);
        this.cornerOne.setX(this.cornerOne.getX() + xMove);
        this.cornerOne.setY(this.cornerOne.getY() + yMove);
        this.cornerTwo.setX(this.cornerTwo.getX() + xMove);
        this.cornerTwo.setY(this.cornerTwo.getY() + yMove);
        this.zoomHandlePoint.setX(this.zoomHandlePoint.getX() + xMove);
        this.zoomHandlePoint.setY(this.zoomHandlePoint.getY() + yMove);
        this.rotateHandlePoint.setX(this.rotateHandlePoint.getX() + xMove);
        this.rotateHandlePoint.setY(this.rotateHandlePoint.getY() + yMove);
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        this.lastMoveX = 0;
        this.lastMoveY = 0;
      }

      this.listener.onAreaChanged();
      return true;
    }
    // Touches off both handles and outside the area are left unconsumed.
    return false;
  }

  public Bitmap toBitmap() {
    // Needs bytes stored by setImage; after release imageData is null.
    return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
  }

  public PointF getCornerTwo() {
    return cornerTwo;
  }

  public void setCornerOne(PointF cornerOne) {
    // Swaps in a new point object; later touches mutate it in place.
    this.cornerOne = cornerOne;
  }

  public PointF getZoomHandlePoint() {
    return zoomHandlePoint;
  }

  public void setCornerTwo(PointF cornerTwo) {
    this.cornerTwo = cornerTwo;
  }

  public void setImage(Bitmap bitmap) {
    // Stores the bitmap as bytes from ImageUtils.toJpegBytes, the form toBitmap decodes.
    imageData = ImageUtils.toJpegBytes(bitmap);
  }
}
