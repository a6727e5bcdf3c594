package com.dorrinia.android.robohome.widgets.clipavatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The image under a clip overlay (CircleClipView, RectangleClipView, TumblerClipView). The frame is
 * the square between the horizontal paddings, centred vertically, as the overlays draw it. The
 * image starts scaled to cover that square; one finger moves it and two fingers zoom it, always
 * keeping the square covered. The get...ClippedBitmap methods return the part of the image inside
 * the frame, cut to the overlay's shape (transparent outside it).
 */
public class BaseClipImageView extends ImageView {

    /** Furthest zoom, as a multiple of the scale that just covers the frame. */
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;

    private int horizontalPadding;
    private boolean needsFit = true;
    private float lastX;
    private float lastY;
    private int lastPointerCount;

    public BaseClipImageView(Context context) {
        this(context, null);
    }

    public BaseClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** Pixels between each side of the view and the frame. */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        needsFit = true;
        fitImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        needsFit = true;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsFit = true;
        fitImage();
    }

    /** The frame square in view coordinates; empty before layout. */
    private RectF frameRect() {
        float size = getWidth() - 2f * horizontalPadding;
        float top = (getHeight() - size) / 2f;
        return new RectF(horizontalPadding, top, horizontalPadding + size, top + size);
    }

    /** The smallest scale at which the image covers the frame. */
    private float coverScale() {
        Drawable d = getDrawable();
        RectF frame = frameRect();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || frame.width() <= 0) {
            return 1f;
        }
        return Math.max(frame.width() / d.getIntrinsicWidth(), frame.height() / d.getIntrinsicHeight());
    }

    /** Scales the image to cover the frame and centres it on the frame. */
    private void fitImage() {
        Drawable d = getDrawable();
        if (!needsFit || d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        needsFit = false;
        RectF frame = frameRect();
        float scale = coverScale();
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(frame.centerX() - d.getIntrinsicWidth() * scale / 2f,
                frame.centerY() - d.getIntrinsicHeight() * scale / 2f);
        setImageMatrix(matrix);
    }

    private float currentScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoom(float factor, float focusX, float focusY) {
        float cover = coverScale();
        float scale = currentScale();
        float target = Math.max(cover, Math.min(cover * MAX_ZOOM, scale * factor));
        float applied = target / scale;
        matrix.postScale(applied, applied, focusX, focusY);
        keepFrameCovered();
        setImageMatrix(matrix);
    }

    private void pan(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        keepFrameCovered();
        setImageMatrix(matrix);
    }

    /** Moves the image back so no part of the frame lies outside it. */
    private void keepFrameCovered() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        imageRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(imageRect);
        RectF frame = frameRect();
        float dx = 0;
        float dy = 0;
        if (imageRect.left > frame.left) {
            dx = frame.left - imageRect.left;
        } else if (imageRect.right < frame.right) {
            dx = frame.right - imageRect.right;
        }
        if (imageRect.top > frame.top) {
            dy = frame.top - imageRect.top;
        } else if (imageRect.bottom < frame.bottom) {
            dy = frame.bottom - imageRect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        int pointerCount = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= pointerCount;
        y /= pointerCount;
        // A finger added or lifted moves the centre point; start over from there instead of
        // jumping.
        if (pointerCount != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = pointerCount;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress()) {
                    pan(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /** The frame square as shown, or null with no image or before layout. */
    private Bitmap frameBitmap() {
        Drawable d = getDrawable();
        RectF frame = frameRect();
        int size = Math.round(frame.width());
        if (d == null || size <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(-frame.left, -frame.top);
        canvas.concat(getImageMatrix());
        d.draw(canvas);
        return out;
    }

    /** Keeps the pixels of source inside shape (in source's coordinates), transparent elsewhere. */
    private static Bitmap mask(Bitmap source, Path shape) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(shape, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return out;
    }

    /** The frame square. */
    public Bitmap getRectangleClippedBitmap() {
        return frameBitmap();
    }

    /** The circle inscribed in the frame square. */
    public Bitmap getCircleClippedBitmap() {
        Bitmap square = frameBitmap();
        if (square == null) {
            return null;
        }
        float r = square.getWidth() / 2f;
        Path circle = new Path();
        circle.addCircle(r, r, r, Path.Direction.CW);
        Bitmap out = mask(square, circle);
        square.recycle();
        return out;
    }

    /**
     * The tumbler outline of TumblerClipView: the circle inscribed in the frame with a triangular
     * tab on top, cut to the box around both.
     */
    public Bitmap getTumblerClippedBitmap() {
        Drawable d = getDrawable();
        RectF frame = frameRect();
        float radius = frame.width() / 2f;
        if (d == null || radius <= 0 || getHeight() <= 0) {
            return null;
        }
        float tabSize = radius / 3f;
        float cx = frame.centerX();
        float cy = frame.centerY();
        // Same geometry as TumblerClipView, including its fixed 100 px offsets.
        float top = cy - radius - tabSize - 100;
        int width = Math.round(2 * radius);
        int height = Math.round(cy + radius - top);
        Bitmap box = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(box);
        canvas.translate(-(cx - radius), -top);
        canvas.concat(getImageMatrix());
        d.draw(canvas);

        float ox = radius;
        float oy = cy - top;
        Path outline = new Path();
        outline.addCircle(ox, oy, radius, Path.Direction.CW);
        Path tab = new Path();
        tab.moveTo(ox - tabSize, oy - radius + 100);
        tab.lineTo(ox + tabSize, oy - radius + 100);
        tab.lineTo(ox, oy - radius - tabSize - 100);
        tab.close();
        outline.op(tab, Path.Op.UNION);
        Bitmap out = mask(box, outline);
        box.recycle();
        return out;
    }
}
