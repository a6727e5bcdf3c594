/*
 * Draws divider strips next to each RecyclerView child and reserves room for them through item
 * offsets. Each strip is dividerSize pixels thick and spans the parent's padded height or width.
 * It is drawn with the theme's listDivider drawable and, when the four-argument constructor
 * supplied a color, also filled with a paint on the same bounds. onDraw picks the side from the
 * orientation, and getItemOffsets reserves space on that same side.
 */
package com.dorrinia.android.robohome.views.devicecenter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute read in the constructor to get the default divider drawable.
     */
    private static final int[] DIVIDER_ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int dividerSize;
    private int orientation;
    private Paint paint;

    public DividerItemDecoration(Context context, int orientation) {
        // Only LinearLayout.VERTICAL or HORIZONTAL is accepted; any other value throws.
        if (orientation != LinearLayout.VERTICAL && orientation != LinearLayout.HORIZONTAL) {
            throw new IllegalArgumentException("input the valid param！");
        }
        // Default thickness of 2 pixels; the drawable's own size is never used.
        this.dividerSize = 2;
        this.orientation = orientation;
        TypedArray typedArray = context.obtainStyledAttributes(DIVIDER_ATTRS);
        this.divider = typedArray.getDrawable(0);
        // The TypedArray is recycled right after its one attribute is read.
        typedArray.recycle();
    }

    public DividerItemDecoration(Context context, int orientation, int dividerSize, int dividerColor) {
        // Keeps the theme drawable, so both it and the colored rectangle are drawn at the same
        // bounds.
        this(context, orientation);
        this.dividerSize = dividerSize;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(dividerColor);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // VERTICAL (1): vertical strips to the right of each child, otherwise strips below each child
        if (orientation == LinearLayout.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        // getChildCount covers only the attached children, so only items on screen get strips.
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts below the child's bottom margin: bottom 100, margin 4 and size 2
            // give rows 104 to 106.
            final int top = child.getBottom() + layoutParams.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts right of the child's right margin: right 200, margin 0 and size 2
            // give columns 200 to 202 across the padded height.
            final int left = child.getRight() + layoutParams.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // dividerSize pixels are reserved on the side where the strip is drawn.
        if (orientation == LinearLayout.VERTICAL) {
            outRect.set(0, 0, dividerSize, 0);
        } else {
            outRect.set(0, 0, 0, dividerSize);
        }

    }

}
