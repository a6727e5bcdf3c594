/*
 * Draws editable overlays above the map: freehand strokes kept in map coordinates, placed images
 * with rotate and zoom handles, and read-only paths in exploring mode. The mode field decides what
 * onDraw paints and how onTouchEvent treats touches. In draw-path mode, touches extend a
 * screen-space path and build strokes, which commitStrokes later moves into cachePoints. In
 * scale-image mode, a touch picks the topmost image whose corner quad contains it and forwards the
 * event to that image's MapAreaTouchListener. That listener calls back onAreaChanged and
 * onDragStateChanged to rebuild image matrices and hide handles, and the images list is the lock
 * shared by onDraw and onAreaChanged.
 */
package com.dorrinia.android.robohome.views.devices.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;

import com.dorrinia.android.cloudservice.moshi.app.Image2PathMoshi;
import com.dorrinia.android.robohome.util.GeometryUtil;
import com.dorrinia.android.robohome.util.LayoutDimens;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.PointF;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MapOverlayView extends MapTransformView
        implements MapAreaTouchListener.AreaCallback {
    /**
     * One paint is shared by all stroke drawing; initState makes it a semi-transparent,
     * anti-aliased outline.
     */
    private Paint strokePaint;
    /**
     * Finished but uncommitted strokes, each a list of map coordinates; commitStrokes moves them
     * into cachePoints and clearStrokes discards them.
     */
    private List<List<PointF>> strokes;
    /**
     * Committed strokes in map coordinates, filled by commitStrokes and applyPathMoshi;
     * getCachePoints hands out this same list.
     */
    private List<List<PointF>> cachePoints;
    /**
     * Paths drawn only in exploring mode, replaced as a whole by setPoints.
     */
    private List<List<PointF>> points;
    /**
     * The stroke being built between a touch down and a touch up.
     */
    private List<PointF> currentStroke;
    /**
     * Screen-space path that touches and applyPathMoshi append to; in sweeping mode onDraw
     * rebuilds it from map coordinates on every frame.
     */
    private Path path;

    private float rotation;

    float touchX;
    float touchY;
    float lastX;
    float lastY;

    /**
     * Starts as MODE_EXPLORING and selects both what onDraw paints and how onTouchEvent reacts.
     */
    private int mode = 0;

    /**
     * Placed images in insertion order, so the last entry is the topmost for hit testing; the list
     * is also the lock that onDraw and onAreaChanged hold while reading or rebuilding image
     * matrices.
     */
    List<MapAreaTouchListener> images = new ArrayList<>();

    public final static int MODE_EXPLORING = 0;
    public final static int MODE_SWEEPING = 1;
    public final static int MODE_SCALE_IMAGE = 2;
    public final static int MODE_DRAW_PATH = 3;
    public final static int MODE_SAVING = 999;

    public MapOverlayView(Context context, WeakReference<MapDataCache> dataCache) {
        super(context, dataCache);
        initState();
        // Clears the no-draw flag so onDraw runs for this view even though it hosts child handle
        // views.
        setWillNotDraw(false);
    }

    // truncates both coordinates to two decimal places
    private PointF unrotateFromCenter(PointF screenToCoordinateWithOffset) {
        // Scales by 100, casts to int and divides back, which cuts toward zero: 1.239 becomes 1.23
        // and -1.239 becomes -1.23.
        return new PointF((int) (screenToCoordinateWithOffset.getX() * 100f) / 100f, (int) (screenToCoordinateWithOffset.getY() * 100f) / 100f);
    }

    private void initState() {
        strokes = new ArrayList<>();
        cachePoints = new ArrayList<>();
        points = new ArrayList<>();
        currentStroke = new ArrayList<>();
        path = new Path();
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint
                .setStrokeWidth(LayoutDimens.getInstance().getDensityScaledB() * 5.0f);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.argb(120, 50, 208, 180));
        strokePaint.setStrokeWidth(12);
    }

    /**
     * add a image to map
     *
     * @param bitmap bitmap to be added
     * @see MapAreaTouchListener
     * @see MapAreaTouchListener.AreaCallback
     */
    public void addImage(Bitmap bitmap) {

        // The listener gets this view weakly and as its AreaCallback, so handle drags call back
        // onAreaChanged and onDragStateChanged here.
        MapAreaTouchListener listener = new MapAreaTouchListener(
                getContext(),
                new WeakReference<>(this),
                this);
        //set position in the center of map

        int vw = getWidth() / 2;
        int vh = getHeight() / 2;
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int hw = listener.handleWidth;
        int hh = listener.handleHeight;
        // Shrinks the image so neither side exceeds 400 pixels and keeps the aspect ratio: an
        // 800x200 bitmap gets scale 0.5 and shows as 400x100, while a 300x300 bitmap stays at
        // scale 1.
        float scale = 1f;
        if (bw > 400) {
            scale = 400f / bw;
        }
        if (bh > 400) {
            scale = Math.min(scale, 400f / bh);
        }

        // Centers the scaled bitmap on the view; the four corners seed the listener's quad, which
        // hit testing and onAreaChanged rely on.
        float l = vw - bw / 2 * scale;
        float t = vh - bh / 2 * scale;
        float b = vh + bh / 2 * scale;
        float r = vw + bw / 2 * scale;
        PointF leftTop = new PointF(l, t);
        PointF leftDown = new PointF(l, b);
        PointF rightTop = new PointF(r, t);
        PointF rightDown = new PointF(r, b);
        listener.setImage(bitmap);
        listener.imageWidth = bw;
        listener.imageHeight = bh;
        // Corner roles matter: cornerOne is top-left, cornerTwo is bottom-left, the zoom handle is
        // bottom-right and the rotate handle is top-right, matching the quad order in onTouchEvent
        // and the diagonal in onAreaChanged.
        listener.setCornerOne(leftTop);
        listener.setCornerTwo(leftDown);
        listener.setZoomHandlePoint(rightDown);
        listener.setRotateHandlePoint(rightTop);
        // Scaling comes before translating, so the bitmap shrinks about its origin and then moves
        // to the top-left corner l,t.
        listener.matrix.postScale(scale, scale);

        listener.matrix.postTranslate(l, t);
        // Each handle is laid out at its own size and then shifted back by half of it, so it is
        // centered on its corner point.
        listener.getRotateHandle().layout(0, 0, hw, hh);
        //noinspection SuspiciousNameCombination
        listener.getRotateHandle().setX(rightTop.getX() - hw / 2);
        listener.getRotateHandle().setY(rightTop.getY() - hh / 2);
        listener.getZoomHandle().layout(0, 0, hw, hh);
        //noinspection SuspiciousNameCombination
        listener.getZoomHandle().setX(rightDown.getX() - hw / 2);
        listener.getZoomHandle().setY(rightDown.getY() - hh / 2);
        addView(listener.getRotateHandle());

        addView(listener.getZoomHandle());

        //hide all controller
        if (images != null && images.size() != 0) {
            for (MapAreaTouchListener touchListener: images) {
                if (touchListener.getRotateHandle().getVisibility() == VISIBLE
                    || touchListener.getZoomHandle().getVisibility() == VISIBLE) {
                    touchListener.getRotateHandle().setVisibility(INVISIBLE);
                    touchListener.getZoomHandle().setVisibility(INVISIBLE);
                }
            }
        }

        // Routes this view's touches to the new image's listener and appends the image last,
        // making it the first candidate in the reverse hit-test loop.
        setOnTouchListener(listener);
        images.add(listener);
    }

    /**
     * clear all
     * clear points, paths and images
     *
     * @see MapOverlayView#clearPaths()
     * @see MapOverlayView#removeImages()
     */
    public void clearAll () {
        // The exploring-mode list is cleared in place, so a list given to setPoints is emptied as
        // well.
        if (this.points != null) {
            points.clear();
        }
        removeImages();
        clearPaths();
    }

    /**
     * clear paths
     */
    public void clearPaths() {
        strokes.clear();
        cachePoints.clear();
        path.reset();
        invalidate();
    }

    /**
     * remove images
     */
    public void removeImages() {
        for (MapAreaTouchListener listener: images) {
            // Each listener frees its own resources before the list drops it.
            listener.release();
        }
        images.clear();
    }

    public void redrawIfEditing() {
        if (mode == MODE_EXPLORING) return;
        invalidate();
    }

    public void commitStrokes() {
        // Strokes keep their order and are placed after any paths already added by applyPathMoshi.
        cachePoints.addAll(strokes);
        strokes.clear();
        invalidate();
    }

    /**
     * get cached paths(points)
     * @return paths cached
     */
    public List<List<PointF>> getCachePoints() {
        return this.cachePoints;
    }

    /**
     * get image lists
     * @see MapAreaTouchListener
     * @return list of images
     */
    public List<MapAreaTouchListener> getImages() {
        return this.images;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Holds the images lock for the whole draw, so onAreaChanged cannot rebuild a matrix halfway
     * through. Saving, sweeping, draw-path and scale-image modes paint the path. Exploring mode
     * paints points. Any other mode value paints only what the superclass draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (images) {
            if ((mode == MODE_SAVING || mode == MODE_SWEEPING || mode == MODE_DRAW_PATH
                    || mode == MODE_SCALE_IMAGE) && path != null) {

                if (mode == MODE_SCALE_IMAGE) {
                    for (MapAreaTouchListener listener : images) {
                        // Re-centers each handle on its current corner point on every frame,
                        // because the listener moves these points during drags, and then paints
                        // the bitmap through the listener's matrix.
                        int hw = listener.handleWidth / 2;
                        int hh = listener.handleHeight / 2;
                        listener.getRotateHandle().layout(0, 0, listener.handleWidth, listener.handleHeight);
                        listener.getRotateHandle().setX(listener.getRotateHandlePoint().getX() - hw);
                        listener.getRotateHandle().setY(listener.getRotateHandlePoint().getY() - hh);
                        listener.getZoomHandle().layout(0, 0, listener.handleWidth, listener.handleHeight);
                        listener.getZoomHandle().setX(listener.getZoomHandlePoint().getX() - hw);
                        listener.getZoomHandle().setY(listener.getZoomHandlePoint().getY() - hh);
                        canvas.drawBitmap(listener.toBitmap(), listener.matrix, null);
                    }
                }


                if (mode == MODE_SWEEPING) {
                    // In sweeping mode the path is rebuilt from map coordinates so it follows pan,
                    // zoom and rotation. Draw-path and saving modes paint the path as it was built
                    // in screen coordinates.
                    path.reset();
                    for (List<PointF> stroke : cachePoints) {
                        // Each stroke begins with moveTo, so strokes are drawn as separate lines
                        // and an empty stroke adds nothing.
                        boolean start = true;
                        for (PointF point : stroke) {
                            if (start) {
                                PointF p = this.coordinateToScreenF(point);
                                path.moveTo(p.getX(), p.getY());
                                start = false;
                            } else {
                                PointF p = this.coordinateToScreenF(point);
                                path.lineTo(p.getX(), p.getY());
                            }
                        }
                    }
                    // Uncommitted strokes join the same path after the committed ones and use the
                    // same paint.
                    for (List<PointF> stroke : strokes) {
                        boolean start = true;
                        for (PointF point : stroke) {
                            if (start) {
                                PointF p = this.coordinateToScreenF(point);
                                path.moveTo(p.getX(), p.getY());
                                start = false;
                            } else {
                                PointF p = this.coordinateToScreenF(point);
                                path.lineTo(p.getX(), p.getY());
                            }
                        }
                    }
                }

                canvas.drawPath(path, strokePaint);

            } else if (mode == MODE_EXPLORING && points != null) {
                // A new path is built on every frame, so the exploring overlay always matches the
                // current map transform.
                Path realPath = new Path();
                for (List<PointF> stroke : points) {
                    boolean start = true;
                    for (PointF point : stroke) {
                        if (start) {
                            PointF screenPoint = coordinateToScreenF(point);
                            realPath.moveTo(screenPoint.getX(), screenPoint.getY());
                            start = false;
                        } else {
                            PointF screenPoint = coordinateToScreenF(point);
                            realPath.lineTo(screenPoint.getX(), screenPoint.getY());
                        }
                    }
                }
                canvas.drawPath(realPath, strokePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Draw-path mode consumes every event. Down starts a new stroke, move extends both the
        // screen path and the stroke in map coordinates, and up stores the stroke. getAction is
        // not masked here, so secondary-pointer actions match no case and only cause a redraw.
        if (mode == MODE_DRAW_PATH) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    path.moveTo(lastX, lastY);
                    PointF point = unrotateFromCenter
                                    (toMapCoordinate(new PointF(lastX, lastY)));
                    currentStroke = new ArrayList<>();
                    currentStroke.add(point);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchX = event.getX();
                    touchY = event.getY();
                    path.lineTo(touchX, touchY);
                    PointF point1 = unrotateFromCenter
                                    (toMapCoordinate(new PointF(touchX, touchY)));
                    currentStroke.add(point1);
                    lastX = touchX;
                    lastY = touchY;
                    break;
                case MotionEvent.ACTION_UP:
                    // The up position is not added; the stroke ends at the last move point.
                    strokes.add(currentStroke);
                    break;
            }
            invalidate();
            return true;
        } else if (mode == MODE_SCALE_IMAGE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (images != null && images.size() != 0) {
                    MapAreaTouchListener hit = null;
                    // Walks from the newest image back to the oldest and keeps the first one whose
                    // four corners enclose the touch, so overlapping images resolve to the one
                    // added last.
                    for (int i = images.size() - 1; i >= 0; i --) {
                        MapAreaTouchListener listener = images.get(i);
                        float x = event.getX();
                        float y = event.getY();
                        PointF touchPoint = new PointF(x, y);
                        PointF leftTop = listener.getCornerOne();
                        PointF leftDown = listener.getCornerTwo();
                        PointF rightDown = listener.getZoomHandlePoint();
                        PointF rightTop = listener.getRotateHandlePoint();
                        if (hit == null
                                && GeometryUtil.isPointInQuad
                                (touchPoint, leftTop, leftDown, rightDown, rightTop)) {
                            hit = listener;
                            setOnTouchListener(hit);
                        }
                    }
                    if (hit != null) {
                        // The chosen listener becomes this view's touch listener and handles this
                        // down event. When nothing is hit, or for any event other than down, the
                        // view only redraws and still consumes the event.
                        return hit.onTouch(this, event);
                    }
                }
            }
            invalidate();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * set mode
     * @param mode one of
     *             {@link MapOverlayView#MODE_SCALE_IMAGE}
     *             {@link MapOverlayView#MODE_DRAW_PATH}
     *             {@link MapOverlayView#MODE_EXPLORING}
     *             {@link MapOverlayView#MODE_SWEEPING}
     */
    public void setMode(int mode) {
        // Any int is accepted; a value outside the listed constants paints no overlay and passes
        // touches to the superclass.
        this.mode = mode;
        invalidate();
    }

    public void clearStrokes() {
        strokes.clear();
        invalidate();
    }

    /**
     * redraw unless in exploring mode.
     */
    public void unrotateFromCenterPoint(Point coord) {
        if (mode == MODE_EXPLORING) return;
        invalidate();
    }

    /**
     * set the paths drawn in exploring mode
     *
     * @param points paths in map coordinates, ignored if null
     */
    public void setPoints(List<List<PointF>> points) {
        if (points != null) {
            this.points = points;
            invalidate();
        }
    }

    /**
     * accumulate the rotation in degrees, reset it in exploring and sweeping mode
     *
     * @param delta rotate delta in radians
     */
    public void rotate(float delta) {
        if (mode == MODE_EXPLORING || mode == MODE_SWEEPING) {
            rotation = 0;
            return;
        }
        // Radians are converted to degrees before being added: a delta of π/2 adds 90.
        rotation += (float) Math.toDegrees(delta);
        invalidate();
    }

    /**
     * Hides every image's handles when a drag begins; nothing shows them again when the drag ends.
     */
    @Override
    public void onDragStateChanged(boolean isDragging) {
        if (isDragging) {
            if (images != null && images.size() != 0) {
                for (int i = images.size() - 1; i >= 0; i --) {
                    MapAreaTouchListener listener = images.get(i);
                    listener.getZoomHandle().setVisibility(INVISIBLE);
                    listener.getRotateHandle().setVisibility(INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onAreaChanged() {
        synchronized (images) {
            for (MapAreaTouchListener listener: images) {
                // Rebuilds each image matrix from its corner points. The midpoint of the top-left
                // to bottom-right diagonal becomes the image center. The scale is that diagonal
                // divided by the bitmap's own diagonal: a 300x400 bitmap (diagonal 500) whose
                // corners are 250 apart gets scale 0.5.
                PointF center = new PointF((listener.getCornerOne().getX()
                        + listener.getZoomHandlePoint().getX()) / 2f,
                        (listener.getCornerOne().getY()
                                + listener.getZoomHandlePoint().getY()) / 2f);
                float originDistance = GeometryUtil.distance(new PointF(0f, 0f)
                        , new PointF(listener.imageWidth, listener.imageHeight));
                float cornerDistance = GeometryUtil.distance(listener.getCornerOne()
                        , listener.getZoomHandlePoint());
                float scale = cornerDistance / originDistance;
                float angle = listener.getRotation() % 360;
                float left = center.getX() - listener.imageWidth * scale / 2f;
                float top = center.getY() - listener.imageHeight * scale / 2f;
                // Scales about the origin, rotates about the scaled bitmap's center, then
                // translates so that center lands on the diagonal midpoint; rotating after the
                // translate would swing the image about a different point.
                listener.matrix.setScale(scale, scale, 0f, 0f);
                listener.matrix.postRotate(angle
                        , listener.imageWidth * scale / 2f, listener.imageHeight * scale / 2f);
                listener.matrix.postTranslate(left, top);
            }
        }
        // Redraws once, after every matrix is rebuilt.
        invalidate();
    }

    public void applyPathMoshi(Matrix matrix, Image2PathMoshi pathMoshi) {
        // Maps each source point through the matrix into screen space and appends it to the live
        // path. Each point is also stored in map coordinates, and each input path becomes one new
        // stroke in cachePoints. A null matrix or pathMoshi changes nothing and skips the redraw.
        synchronized (cachePoints) {
            if (matrix != null && pathMoshi != null) {
                List<List<PointF>> paths = pathMoshi.getPaths();
                for (List<PointF> temp: paths) {
                    List<PointF> coords = new ArrayList<>();
                    boolean first = true;
                    for (PointF point: temp) {
                        // Matrix.mapPoints transforms this x,y pair in place.
                        float[] f = new float[2];
                        f[0] = point.getX();
                        f[1] = point.getY();
                        matrix.mapPoints(f);
                        if (first) {
                            path.moveTo(f[0], f[1]);
                            first = false;
                        } else {
                            path.lineTo(f[0], f[1]);
                        }
                        coords.add(unrotateFromCenter
                                (toMapCoordinate(new PointF(f[0], f[1]))));
                    }
                    cachePoints.add(coords);
                }
                invalidate();
            }
        }
    }
}
