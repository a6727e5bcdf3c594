/*
 * Layers a BaseClipImageView that fills the layout with an optional overlay view that outlines the
 * chosen clip shape on top of it. The image view is created in the constructor with a 20 dp
 * padding converted to pixels. Overlays are created later by setClipType, which passes them the
 * current padding. getClippedBitmap sends the request to the image view's clip method for the
 * shape stored by setClipType, so a shape must be set first. Each setClipType call with a non-null
 * shape adds a new overlay child.
 */
package com.dorrinia.android.robohome.widgets.clipavatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout {
    /**
     * Chooses both the overlay that setClipType adds and the image view method that
     * getClippedBitmap calls.
     */
    public enum ClipShape {CIRCLE, TUMBLER, RECTANGLE}

    public BaseClipImageView imageView;// 进行图像切割的view
    private int horizontalPadding = 20;// 水平内切割内边距，剪切区
    private CircleClipView circleView;// 圆形裁剪view
    private TumblerClipView tumblerView;
    private RectangleClipView rectangleView;// 矩形裁剪view
    private ClipShape clipType;// 类型
    /**
     * One MATCH_PARENT params object is shared by the image view and every overlay, so all
     * children fill the layout.
     */
    private ViewGroup.LayoutParams layoutParams = null;
    private Context context;

    /**
     * Requires a non-null shape from setClipType first, because calling clipType.equals on null
     * throws NullPointerException.
     */
    public Bitmap getClippedBitmap() {
        Bitmap clippedBitmap;
        if (clipType.equals(ClipShape.CIRCLE)) {
            clippedBitmap = imageView.getCircleClippedBitmap();
        } else if (clipType.equals(ClipShape.TUMBLER)) {
            clippedBitmap = imageView.getTumblerClippedBitmap();
        } else {
            clippedBitmap = imageView.getRectangleClippedBitmap();
        }
        return clippedBitmap;
    }

    public void setClipType(ClipShape clipType) {
        this.clipType = clipType;

        // A null shape is stored but adds no overlay. A later getClippedBitmap would then fail.
        if (this.clipType == null)
            return;

        if (this.clipType.equals(ClipShape.CIRCLE)) {
            circleView = new CircleClipView(context);
            addView(circleView, layoutParams);
            // Setting the padding after addView is enough, because the overlay reads it only when
            // it draws.
            circleView.setHorizontalPadding(horizontalPadding);
        } else if (this.clipType.equals(ClipShape.RECTANGLE)) {
            rectangleView = new RectangleClipView(context);
            addView(rectangleView, layoutParams);
            rectangleView.setHorizontalPadding(horizontalPadding);
        } else if (this.clipType.equals(ClipShape.TUMBLER)) {
            tumblerView = new TumblerClipView(context);
            addView(tumblerView, layoutParams);
            tumblerView.setHorizontalPadding(horizontalPadding);
        }
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The image view is added first, so it is drawn beneath any overlay added later.
        imageView = new BaseClipImageView(context);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(imageView, layoutParams);
        // Converts the 20 dp default to pixels, truncated. A density of 3 gives 60.
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources().getDisplayMetrics());
        imageView.setHorizontalPadding(horizontalPadding);
    }

    /**
     * Stored as pixels, without dp conversion, and used by the image view and by overlays created
     * afterwards.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        imageView.setHorizontalPadding(horizontalPadding);
    }
}
