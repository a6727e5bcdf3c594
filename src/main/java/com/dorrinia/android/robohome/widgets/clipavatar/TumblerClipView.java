/*
 * Darkens the view outside a shape made of a centered circle joined with a triangle pointing up
 * from the circle's top, then outlines that shape. The shape size comes from the view width minus
 * the padding, recomputed on each draw. The shape is built once for the mask, where it is XORed
 * with the view bounds. It is then built again for the outline, because the XOR changes the first
 * path.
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

public class TumblerClipView extends View {

    // 与左右两边的间距
    private int horizontalPadding;

    // 绘制边框颜色
    private int borderColor = Color.parseColor("#FFFFFF");

    // 边框厚度
    private int borderWidth = 1;

    /**
     * Passed to addCircle as the circle's radius. It equals half the width minus twice the
     * padding.
     */
    private int diameter,

            // 上方分叉的间距
            tabSize = 0;

    private Paint paint;

    public TumblerClipView(Context context) {
        this(context, null);
    }

    public TumblerClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TumblerClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources()
                .getDisplayMetrics());

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For example, a width of 1080 and a padding of 60 give 480, and tabSize 480 / 3 = 160.
        diameter = (getWidth() - 2 * horizontalPadding) / 2;
        tabSize = diameter / 3;

        int centerY = getHeight() / 2;
        int centerX = getWidth() / 2;

        paint.setColor(Color.parseColor("#aa000000"));
        paint.setStyle(Paint.Style.FILL);

        // 画上大圆
        Path bigRound = new Path(), rThin = new Path();
        bigRound.addCircle(centerX, centerY, diameter, Path.Direction.CCW);
        // The triangle's base sits a fixed 100 px below the circle's top, spanning tabSize on each
        // side of centerX. Its apex is tabSize + 100 px above the circle's top. With centerY 800,
        // the base is at y 420 and the apex at y 60.
        rThin.moveTo(centerX - tabSize, centerY - diameter + 100);
        rThin.lineTo(centerX + tabSize, centerY - diameter + 100);
        rThin.lineTo(centerX, centerY - diameter - tabSize - 100);
        rThin.close();
        // The base overlaps the circle, so UNION yields one closed outline.
        bigRound.op(rThin, Path.Op.UNION);

        // 与整个视图取异或，得到外部遮罩
        Path r = new Path();
        r.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CCW);
        // XOR with the full view rectangle keeps the area of the view outside the shape, which
        // becomes the mask.
        bigRound.op(r, Path.Op.XOR);

        canvas.drawPath(bigRound, paint);


        // The stroke settings are applied after the fill so the outline draws on top.
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);

        // 画边框,画上大圆
        Path r2 = new Path(), rThin2 = new Path();
        // Rebuilds the same circle-and-triangle shape, since bigRound now holds the mask.
        r2.addCircle(centerX, centerY, diameter, Path.Direction.CCW);
        rThin2.moveTo(centerX - tabSize, centerY - diameter + 100);
        rThin2.lineTo(centerX + tabSize, centerY - diameter + 100);
        rThin2.lineTo(centerX, centerY - diameter - tabSize - 100);
        rThin2.close();
        r2.op(rThin2, Path.Op.UNION);
        canvas.drawPath(r2, paint);
    }

    /**
     * Takes pixels. The value is used from the next onDraw.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }
}
