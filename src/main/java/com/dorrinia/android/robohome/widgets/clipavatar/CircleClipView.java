/*
 * Darks out the whole view except a centered circle, then draws a white outline around that
 * circle. The circle's radius is half of the width left after subtracting the horizontal padding
 * on both sides. It is recomputed on every draw, so a padding set through the setter shows on the
 * next draw. The mask is built one quadrant at a time. Each quadrant gets two rectangles that
 * cover the area outside the circle's bounding square, plus the corner of that square that lies
 * outside the circle.
 */
package com.dorrinia.android.robohome.widgets.clipavatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircleClipView extends View {
    // 与左右两边的间距
    private int horizontalPadding;

    // 绘制边框颜色
    private int borderColor = Color.parseColor("#FFFFFF");

    // 边框厚度
    private int borderWidth = 1;

    /**
     * Set only in onDraw. For example, a width of 1080 with a padding of 60 gives (1080 - 120) / 2
     * = 480.
     */
    private int radius;

    /**
     * One paint is shared by the fill pass and the stroke pass, so onDraw sets its color and style
     * again at the start of each pass.
     */
    private Paint paint;

    public CircleClipView(Context context) {
        this(context, null);
    }

    public CircleClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Converts the 1 dp default to pixels once, and the int cast truncates. A density of 2.75
        // gives 2 px.
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources()
                .getDisplayMetrics());

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division drops an odd pixel. The circle is centered on the view and touches the
        // padding on the left and right sides.
        radius = (getWidth() - 2 * horizontalPadding) / 2;

        int centerY = getHeight() / 2;
        int centerX = getWidth() / 2;

        // Semi-transparent black (alpha 0xaa), used for every mask piece.
        paint.setColor(Color.parseColor("#aa000000"));
        paint.setStyle(Paint.Style.FILL);
        // Top-left quadrant: a strip above the bounding square, then a strip beside it down to the
        // center line.
        canvas.drawRect(0, 0, getWidth() / 2, getHeight() / 2 - radius, paint);// 上左
        canvas.drawRect(0, getHeight() / 2 - radius, getWidth() / 2 - radius, getHeight() / 2, paint);// 下左
        {
            // The corner of the bounding square outside the circle, for the top-left quarter.
            Path ring = new Path();
            Path rect2 = new Path();
            ring.addCircle(centerX, centerY, radius, Path.Direction.CCW);
            rect2.addRect(centerX - radius, centerY - radius, centerX, centerY, Path.Direction.CCW);

            // REVERSE_DIFFERENCE keeps rect2 minus the circle and stores the result in ring. This
            // leaves the curved corner wedge.
            ring.op(rect2, Path.Op.REVERSE_DIFFERENCE);
            canvas.drawPath(ring, paint);
        }
        // Top-right quadrant, mirroring the top-left pieces across centerX.
        canvas.drawRect(getWidth() / 2, 0, getWidth(), getHeight() / 2 - radius, paint);// 上右
        canvas.drawRect(getWidth() / 2 + radius, getHeight() / 2 - radius, getWidth(), getHeight() / 2, paint);// 下右
        {
            Path ring = new Path();
            Path rect2 = new Path();
            ring.addCircle(centerX, centerY, radius, Path.Direction.CCW);
            rect2.addRect(centerX, centerY - radius, centerX + radius, centerY, Path.Direction.CCW);

            ring.op(rect2, Path.Op.REVERSE_DIFFERENCE);
            canvas.drawPath(ring, paint);
        }
        // Bottom-left quadrant, mirroring the top-left pieces across centerY.
        canvas.drawRect(0, getHeight() / 2 + radius, getWidth() / 2, getHeight(), paint);// 下左
        canvas.drawRect(0, getHeight() / 2, getWidth() / 2 - radius, getHeight() / 2 + radius, paint);// 上左
        {
            Path ring = new Path();
            Path rect2 = new Path();
            ring.addCircle(centerX, centerY, radius, Path.Direction.CCW);
            rect2.addRect(centerX - radius, centerY, centerX, centerY + radius, Path.Direction.CCW);

            ring.op(rect2, Path.Op.REVERSE_DIFFERENCE);
            canvas.drawPath(ring, paint);
        }
        // Bottom-right quadrant, mirroring both ways.
        canvas.drawRect(getWidth() / 2, getHeight() / 2 + radius, getWidth(), getHeight(), paint);// 下右
        canvas.drawRect(getWidth() / 2 + radius, getHeight() / 2, getWidth(), getHeight() / 2 + radius, paint);// 上右
        {
            Path ring = new Path();
            Path rect2 = new Path();
            ring.addCircle(centerX, centerY, radius, Path.Direction.CCW);
            rect2.addRect(centerX, centerY, centerX + radius, centerY + radius, Path.Direction.CCW);

            ring.op(rect2, Path.Op.REVERSE_DIFFERENCE);
            canvas.drawPath(ring, paint);
        }
        // The stroke is drawn after all fills so the outline sits on top of the mask. It is
        // centered on the circle's edge.
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    /**
     * Takes pixels and does not redraw by itself. The value is read on the next onDraw.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }
}
