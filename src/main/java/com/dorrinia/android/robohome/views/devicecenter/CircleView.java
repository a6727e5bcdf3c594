/*
 * Paints a fixed backdrop: a coloured band with a downward-curving lower edge over the top half of
 * a white area, with three concentric ring images centred under the curve. The artwork is built
 * into an off-screen bitmap sized to the view and copied to the canvas in onDraw. onDraw rebuilds
 * it whenever the live width or height differs from the size recorded at the last build.
 */
package com.dorrinia.android.robohome.views.devicecenter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorrinia.android.robohome.R;

import timber.log.Timber;


public class CircleView extends View {
  private Bitmap backgroundBitmap;
  
  /**
   * Band fill colour, read once in the constructor from the first CircleView styled attribute,
   * with a colour resource as fallback.
   */
  private int backgroundColor;
  
  /**
   * Size recorded at the last build attempt; onDraw compares it with the live size to decide on a
   * rebuild.
   */
  private int bitmapHeight;
  
  private int bitmapWidth;
  
  private RectF circleRect = new RectF();
  
  public CircleView(Context context) {
    this(context, null);
  }
  
  public CircleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  
  public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    TypedArray array = context.obtainStyledAttributes(attrs, com.dorrinia.android.robohome.R.styleable.CircleView);
    try {
      this.backgroundColor = array.getColor(0, getResources().getColor(R.color.blue_bacground));
      // Width and height are still zero during construction, so this call only records zero sizes
      // and builds nothing; the first real bitmap appears in onDraw.
      getBackgroudBitmap();
    } catch (Exception e) {
      Timber.e(e);
    } finally {
      array.recycle();
    } 
  }
  
  public void getBackgroudBitmap() {
    // Sizes are recorded before the check, so a zero-sized call still overwrites them while
    // leaving any previous bitmap in place.
    this.bitmapWidth = getWidth();
    this.bitmapHeight = getHeight();
    if (this.bitmapHeight > 0 && this.bitmapWidth > 0) {
      Bitmap bitmap1 = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
      this.backgroundBitmap = bitmap1;
      Canvas canvas = new Canvas(bitmap1);
      Paint paint = new Paint();
      paint.setFilterBitmap(true);
      paint.setColor(this.backgroundColor);
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.FILL);
      paint.setStrokeWidth(5.0F);
      Path path = new Path();
      path.moveTo(0.0F, 0.0F);
      path.lineTo(0.0F, this.bitmapHeight * 0.5F);
      // The curve runs from the left edge at half height to the right edge at half height with its
      // control point at 0.6 height; at its midpoint y = 0.25·0.5h + 0.5·0.6h + 0.25·0.5h = 0.55h,
      // the same vertical centre the rings use below.
      path.quadTo(this.bitmapWidth * 0.5F, this.bitmapHeight * 0.6F, this.bitmapWidth, this.bitmapHeight * 0.5F);
      path.lineTo(this.bitmapWidth, 0.0F);
      path.lineTo(0.0F, 0.0F);
      canvas.drawColor(-1);
      canvas.drawPath(path, paint);
      Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.circle3);
      // Both scale factors use the view width, so the rings become squares of side 0.6, 0.5 and
      // 0.4 of the width; in a 1000×800 view the largest is 600×600 at left 500−300=200, top
      // 440−300=140. Larger rings are drawn first so smaller ones sit on top.
      float f1 = this.bitmapWidth * 0.6F / bitmap2.getWidth();
      float f2 = this.bitmapWidth * 0.6F / bitmap2.getHeight();
      Matrix matrix = new Matrix();
      matrix.postScale(f1, f2);
      bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);
      canvas.drawBitmap(bitmap2, (this.bitmapWidth / 2 - bitmap2.getWidth() / 2), (this.bitmapHeight * 0.55F - bitmap2.getHeight() / 2), null);
      bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.circle2);
      f1 = this.bitmapWidth * 0.5F / bitmap2.getWidth();
      f2 = this.bitmapWidth * 0.5F / bitmap2.getHeight();
      matrix.reset();
      matrix.postScale(f1, f2);
      bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);
      canvas.drawBitmap(bitmap2, (this.bitmapWidth / 2 - bitmap2.getWidth() / 2), (this.bitmapHeight * 0.55F - bitmap2.getHeight() / 2), null);
      Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.mipmap.circle1);
      f1 = this.bitmapWidth * 0.4F / bitmap3.getWidth();
      f2 = this.bitmapWidth * 0.4F / bitmap3.getHeight();
      matrix.reset();
      matrix.postScale(f1, f2);
      bitmap1 = Bitmap.createBitmap(bitmap3, 0, 0, bitmap3.getWidth(), bitmap3.getHeight(), matrix, true);
      canvas.drawBitmap(bitmap1, (this.bitmapWidth / 2 - bitmap1.getWidth() / 2), (this.bitmapHeight * 0.55F - bitmap1.getHeight() / 2), null);
    } 
  }
  
  public int getBitmaphight() {
    return this.bitmapHeight;
  }
  
  public int getBitmapwidth() {
    return this.bitmapWidth;
  }
  
  public RectF getCircleRectF() {
    return this.circleRect;
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The bitmap is rebuilt whenever the view size differs from the size it was last built for.
    if (this.backgroundBitmap == null || this.bitmapWidth != getWidth() || this.bitmapHeight != getHeight())
      getBackgroudBitmap(); 
    // Nothing is drawn until the view has had a positive width and height.
    if (this.backgroundBitmap != null)
      canvas.drawBitmap(this.backgroundBitmap, 0.0F, 0.0F, null); 
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
