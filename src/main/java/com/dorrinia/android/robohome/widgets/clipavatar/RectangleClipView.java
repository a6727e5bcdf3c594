/*
 * Darkens the view outside a centered square and outlines that square in white. The square's side
 * is the width minus the horizontal padding on both sides. It is centered vertically using
 * whatever height is left over. Full-height bands on the left and right, plus top and bottom bands
 * between them, tile the mask without overlapping, so no area is darkened twice.
 */
package com.dorrinia.android.robohome.widgets.clipavatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class RectangleClipView extends View {
    // 与左右两边的间距
    private int horizontalPadding;
    // 绘制边框颜色
    private int borderColor = Color.parseColor("#FFFFFF");
    // 边框厚度
    private int borderWidth = 1;
    // 绘出的边框目标尺寸,横向填充
    private int squareSize;
    // 上下空着的部分
    private int verticalPadding;
    private Paint paint;

    public RectangleClipView(Context context) {
        this(context, null);
    }

    public RectangleClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectangleClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, getResources()
                .getDisplayMetrics());

        // The paint is reused for the fill and the stroke, and onDraw resets its color and style
        // each time.
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For example, a width of 1080 and a padding of 60 give a 960 side. A height of 1600 then
        // gives a verticalPadding of (1600 - 960) / 2 = 320.
        squareSize = getWidth() - 2 * horizontalPadding;
        // With an odd leftover, the halving rounds down and the square gains the extra pixel. A
        // height of 1601 gives 320, so the square spans 320 to 1281.
        verticalPadding = (getHeight() - squareSize) / 2;

        // Semi-transparent black for the four mask bands.
        paint.setColor(Color.parseColor("#aa000000"));
        paint.setStyle(Paint.Style.FILL);

        // 左
        canvas.drawRect(0, 0, horizontalPadding, getHeight(), paint);
        // 右
        canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(), getHeight(), paint);
        // 上
        canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding, verticalPadding, paint);
        // 下
        canvas.drawRect(horizontalPadding,

                getHeight() - verticalPadding, getWidth() - horizontalPadding, getHeight(), paint);

        // 绘制边框线
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Outlines exactly the unmasked square, with the stroke centered on its edge.
        canvas.drawRect(
                horizontalPadding,
                verticalPadding,
                getWidth() - horizontalPadding,
                getHeight() - verticalPadding,
                paint);
    }

    /**
     * Takes pixels. The value is used from the next onDraw.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }
}
