/*
 * Converts between map coordinates, map-bitmap pixels and screen points for a view group that can
 * be zoomed, panned and rotated. A coordinate becomes a pixel through the shared MapDataCache.
 * That pixel is scaled by mapScale, shifted by the layout offset, then rotated about the view
 * centre plus transition. The screen-to-map methods run the same steps backwards. The Point and
 * PointF paths compute the same result with different rounding. Every conversion reads the shared
 * scale, centre, rotation and transition, and a setter that changes one of them invalidates so
 * subclasses redraw.
 */
package com.dorrinia.android.robohome.views.devices.maps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.PointF;

import java.lang.ref.WeakReference;

public abstract class MapTransformView extends ViewGroup {

    /**
     * Every conversion dereferences this, so the cache must still be alive whenever one runs.
     */
    protected WeakReference<MapDataCache> dataCache;

    /**
     * Given in map-pixel units; the layout offset places this pixel at the view centre, shifted by
     * transition.
     */
    private PointF centerLocation;
    /**
     * Accumulated pan in screen pixels; it moves both the map and the pivot used for rotation.
     */
    private Point transition;
    private float mapScale;
    /**
     * Accumulated rotation; positive values turn the drawing clockwise on screen about the pivot.
     */
    private float rotationRadians;

    public MapTransformView(Context context, WeakReference<MapDataCache> dataCache) {
        super(context);
        this.dataCache = dataCache;
        this.centerLocation = new PointF(0, 0);
        this.mapScale = 1.0f;
        this.transition = new Point(0, 0);
        this.rotationRadians = 0;
    }

    protected Point mapToView(PointF coordinate) {
        final Point layoutOffset = getLayoutOffset();
        return coordinateToScreenWithOffset(coordinate, layoutOffset);
    }

    /**
     * Rounds after scaling and again after rotating, so results can be a pixel away from the float
     * path.
     */
    protected Point coordinateToScreenWithOffset(PointF coordinate, Point layoutOffset) {
        final Point pixel = dataCache.get().coordinateToPixel(coordinate.getX(), coordinate.getY());
        return toRotatedScreenPoint(pixel, layoutOffset);
    }

    protected PointF coordinateToScreenF(PointF coordinate) {
        final PointF layoutOffsetF = getLayoutOffsetF();
        return coordinateToScreenWithOffsetF(coordinate, layoutOffsetF);
    }

    protected PointF coordinateToScreenWithOffsetF(PointF coordinate, PointF layoutOffset) {
        final PointF pixel = dataCache.get().coordinateToPixelF(coordinate.getX(), coordinate.getY());
        return toRotatedPoint(pixel, layoutOffset);
    }

    /**
     * Example with mapScale 2, offset (310, 0) and no rotation: pixel (100, 50) becomes (510, 100)
     * before rotation.
     */
    protected PointF toRotatedPoint(PointF pixel, PointF layoutOffset) {
        float xInMapSize = pixel.getX() * mapScale + layoutOffset.getX();
        float yInMapSize = pixel.getY() * mapScale + layoutOffset.getY();
        final PointF pointRotated = rotatePointAroundViewCenter(new PointF(xInMapSize, yInMapSize));
        return pointRotated;
    }

    protected RectF rectToScreen(Rect coordinates) {
        Point layoutOffset = getLayoutOffset();
        return rectToScreenWithOffset(coordinates, layoutOffset);
    }

    /**
     * The top-left corner is placed like a point but never rotated, so the result stays
     * axis-aligned on a rotated map. Sizes are made positive and rounded up after scaling: a width
     * of 3 at scale 1.5 gives 4.5, stored as 5.
     */
    protected RectF rectToScreenWithOffset(Rect coordinates, Point layoutOffset) {
        Point topLeft = scalePoint(new Point(coordinates.left, coordinates.top), layoutOffset);
        float width = (float) Math.ceil(Math.abs(coordinates.width()) * mapScale);
        float height = (float) Math.ceil(Math.abs(coordinates.height()) * mapScale);

        RectF rect = new RectF(topLeft.x, topLeft.y, topLeft.x + width, topLeft.y + height);
        return rect;
    }

    protected Point scalePoint(Point pixel, Point layoutOffset) {
        final float xInMapSize = pixel.x * mapScale + layoutOffset.x;
        final float yInMapSize = pixel.y * mapScale + layoutOffset.y;
        // We only want to add the offset here, not the rotation part
        return new Point(Math.round(xInMapSize), Math.round(yInMapSize));
    }

    /**
     * Rotation is undone first because offset and scale apply only in the unrotated frame. With no
     * rotation, offset (310, 0) and scale 2, screen (510, 100) gives pixel (100, 50). setMapScale
     * keeps the divisor positive.
     */
    protected Point screenToMapPixel(Point screenPoint, Point layoutOffset) {
        // undo the rotation relative to the center of the view, to make the rest easier
        final Point pointNotRotated = unrotateFromCenterPoint(new Point(screenPoint.x, screenPoint.y));

        // Get from screen coordinate system to map coordinate system
        // Switches between different coordinate systems, from touched coordinates to map coordinates
        int xInMapSize = Math.round(((float) pointNotRotated.x - layoutOffset.x) / mapScale);
        int yInMapSize = Math.round(((float) pointNotRotated.y - layoutOffset.y) / mapScale);
        return new Point(xInMapSize, yInMapSize);
    }

    /**
     * Rotates by +rotationRadians about the pivot, undoing rotatePointF. acos drops the sign of
     * the angle, so the y comparison picks the branch that restores it. Example with pivot (500,
     * 500) and a quarter turn: (500, 600) has distance 100 and angle π/2, and becomes (600, 500).
     */
    private PointF unrotateFromCenter(PointF point) {
        // Integer division truncates, so a width of 801 puts the pivot at 400.
        final int halfWidth = Math.round(getWidth() / 2);
        final int halfHeight = Math.round(getHeight() / 2);
        final Point centerPoint = new Point(halfWidth + transition.x, halfHeight + transition.y);

        // Compute distance between point and center
        final double d = Math.sqrt(
                Math.pow(centerPoint.x - point.getX(), 2) + Math.pow(centerPoint.y - point.getY(), 2));

        // Compute the angle of the new point
        final double angle = Math.acos((point.getX() - centerPoint.x) / d);
        // A point on the pivot gives distance 0 and a NaN angle; rotation cannot move it, so it is
        // returned unchanged.
        if (Double.isNaN(angle)) return point;

        double x;
        double y;
        if (point.getY() < centerPoint.y) {
            x = (d * Math.cos(angle + rotationRadians));
            y = (d * Math.sin(angle + rotationRadians));
        } else {
            x = (d * Math.cos(angle - rotationRadians));
            y = (d * Math.sin(angle - rotationRadians));
        }

        if (point.getY() < centerPoint.y)
            return new PointF((float) (centerPoint.x + x), (float) (centerPoint.y - y));
        else
            return new PointF((float) (centerPoint.x + x), (float) (centerPoint.y + y));
    }

    /**
     * Same steps as unrotateFromCenter, with the result rounded to whole pixels.
     */
    private Point unrotateFromCenterPoint(Point screenPoint) {
        final int halfWidth = Math.round(getWidth() / 2);
        final int halfHeight = Math.round(getHeight() / 2);
        final Point centerPoint = new Point(halfWidth + transition.x, halfHeight + transition.y);

        // Compute distance between point and center
        final double d = Math.sqrt(
                Math.pow(centerPoint.x - screenPoint.x, 2) + Math.pow(centerPoint.y - screenPoint.y, 2));

        // Compute the angle of the new point
        final double angle = Math.acos((screenPoint.x - centerPoint.x) / d);
        if (Double.isNaN(angle)) return screenPoint;

        double x;
        double y;
        if (screenPoint.y < centerPoint.y) {
            x = (d * Math.cos(angle + rotationRadians));
            y = (d * Math.sin(angle + rotationRadians));
        } else {
            x = (d * Math.cos(angle - rotationRadians));
            y = (d * Math.sin(angle - rotationRadians));
        }

        if (screenPoint.y < centerPoint.y)
            return new Point((int) Math.round(centerPoint.x + x), (int) Math.round(centerPoint.y - y));
        else
            return new Point((int) Math.round(centerPoint.x + x), (int) Math.round(centerPoint.y + y));
    }

    /**
     * Screen position of map pixel (0, 0) before rotation. Example: width 1000, centre x 100,
     * scale 2 and transition x 10 give 500 − 200 + 10 = 310, so the centre location lands 10
     * pixels right of the view centre.
     */
    protected Point getLayoutOffset() {
        final int width = getWidth();
        final int height = getHeight();
        final float offsetX = width / 2 - centerLocation.getX() * mapScale + transition.x;
        final float offsetY = height / 2 - centerLocation.getY() * mapScale + transition.y;
        return new Point(Math.round(offsetX), Math.round(offsetY));
    }

    /**
     * Rotates by -rotationRadians in a y-up frame, which is clockwise on screen. Example with
     * pivot (500, 500) and a quarter turn: (600, 500) has angle 0, takes the lower branch and
     * becomes (500, 600).
     */
    private PointF rotatePointF(PointF point, PointF centerPoint) {
        // Compute distance between point and center
        final double d = Math.sqrt(
                Math.pow(centerPoint.getX() - point.getX(), 2) + Math.pow(centerPoint.getY() - point.getY(), 2));

        // Compute the angle of the new point
        final double angle = Math.acos((point.getX() - centerPoint.getX()) / d);
        if (Double.isNaN(angle)) return point;

        double x;
        double y;
        if (point.getY() < centerPoint.getY()) {
            x = (d * Math.cos(angle - rotationRadians));
            y = (d * Math.sin(angle - rotationRadians));
        } else {
            x = (d * Math.cos(angle + rotationRadians));
            y = (d * Math.sin(angle + rotationRadians));
        }

        if (point.getY() < centerPoint.getY())
            return new PointF((float)(centerPoint.getX() + x), (float)(centerPoint.getY() - y));
        else
            return new PointF((float)(centerPoint.getX() + x), (float)(centerPoint.getY() + y));
    }

    private Point rotatePoint(Point point, Point centerPoint) {
        // Compute distance between point and center
        final double d = Math.sqrt(
                Math.pow(centerPoint.x - point.x, 2) + Math.pow(centerPoint.y - point.y, 2));

        // Compute the angle of the new point
        final double angle = Math.acos((point.x - (double) centerPoint.x) / d);
        if (Double.isNaN(angle)) return point;

        double x;
        double y;
        if (point.y < centerPoint.y) {
            x = (d * Math.cos(angle - rotationRadians));
            y = (d * Math.sin(angle - rotationRadians));
        } else {
            x = (d * Math.cos(angle + rotationRadians));
            y = (d * Math.sin(angle + rotationRadians));
        }

        if (point.y < centerPoint.y)
            return new Point((int)Math.round(centerPoint.x + x), (int)Math.round(centerPoint.y - y));
        else
            return new Point((int)Math.round(centerPoint.x + x), (int)Math.round(centerPoint.y + y));
    }

    /**
     * Uses the same pivot as unrotateFromCenter, so the two stay inverses.
     */
    private PointF rotatePointAroundViewCenter(PointF point) {
        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;
        final PointF centerPoint = new PointF(centerX + transition.x, centerY + transition.y);
        return rotatePointF(point, centerPoint);
    }

    private Point rotatePointAroundCenter(Point point) {
        final int halfWidth = Math.round(getWidth() / 2);
        final int halfHeight = Math.round(getHeight() / 2);
        final Point centerPoint = new Point(halfWidth + transition.x, halfHeight + transition.y);
        return rotatePoint(point, centerPoint);
    }

    /**
     * Scaling and offset are rounded before rotation, so the rotation works on an already rounded
     * point.
     */
    protected Point toRotatedScreenPoint(Point pixel, Point layoutOffset) {
        final Point pointInMapSize = scalePoint(pixel, layoutOffset);
        return rotatePointAroundCenter(pointInMapSize);
    }

    protected PointF toMapCoordinate(PointF screenPoint) {
        final PointF layoutOffset = getLayoutOffsetF();
        return screenToCoordinateF(screenPoint, layoutOffset);
    }

    /**
     * Undoes rotation, then offset and scale, then asks the cache for the coordinate of the
     * resulting pixel.
     */
    protected PointF screenToCoordinateF(PointF screenPoint, PointF layoutOffset) {
        final PointF pixel = screenToMapPixelF(screenPoint, layoutOffset);
        return dataCache.get().pixelToCoordinate(pixel);
    }

    protected PointF screenToMapPixelF(PointF screenPoint, PointF layoutOffset) {
        // undo the rotation relative to the center of the view, to make the rest easier
        final PointF pointNotRotated = unrotateFromCenter(new PointF(screenPoint.getX(), screenPoint.getY()));

        // Get from screen coordinate system to map coordinate system
        float xInMapSize = (pointNotRotated.getX() - layoutOffset.getX()) / mapScale;
        float yInMapSize = (pointNotRotated.getY() - layoutOffset.getY()) / mapScale;
        return new PointF(xInMapSize, yInMapSize);
    }

    protected PointF screenToCoordinateWithLayout(Point screenPoint) {
        final Point layoutOffset = getLayoutOffset();
        return screenToCoordinate(screenPoint, layoutOffset);
    }

    protected PointF screenToCoordinate(Point screenPoint, Point layoutOffset) {
        final Point pixel = screenToMapPixel(screenPoint, layoutOffset);
        return dataCache.get().pixelToCoordinate(pixel);
    }

    /**
     * Same formula as getLayoutOffset without the final rounding; the halving is still integer
     * division.
     */
    protected PointF getLayoutOffsetF() {
        final int width = getWidth();
        final int height = getHeight();
        final float offsetX = width / 2 - centerLocation.getX() * mapScale + transition.x;
        final float offsetY = height / 2 - centerLocation.getY() * mapScale + transition.y;
        return new PointF(offsetX, offsetY);
    }


    /**
     * Does nothing, so child views keep only the bounds that subclasses set through explicit
     * layout and setX/setY calls.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public PointF getCenterLocation() {
        return centerLocation;
    }

    public void setCenterLocation(PointF centerLocation) {
        // Compares references, so a new PointF with equal values still replaces the old one and
        // redraws.
        if(this.centerLocation == centerLocation) return;
        this.centerLocation = centerLocation;
        invalidate();
    }

    public float getMapScale() {
        return mapScale;
    }

    public void setMapScale(float scale) {
        // Changes smaller than 0.0001 are ignored, so going from 1.0 to 1.00005 does nothing. Zero
        // or negative scales are rejected because screen-to-map conversion divides by the scale.
        if(scale - mapScale < 0.0001f && scale - mapScale > -0.0001f) return;
        if (scale <= 0.0f) return;
        this.mapScale = scale;
        invalidate();
    }

    /**
     * Converts the accumulated radians to degrees: π/2 reads as 90.
     */
    @Override
    public float getRotation() {
        return (float)(rotationRadians * 180 / Math.PI);
    }

    /**
     * Adds the argument to the stored radians rather than replacing them. It never calls the View
     * implementation, so rotation takes effect only through this class's point transforms.
     */
    @Override
    public void setRotation(float rotation) {
        rotationRadians += rotation;
        invalidate();
    }

    public Point getTransition() {
        return transition;
    }

    /**
     * Adds to the current pan rather than setting it, and stores a fresh Point, so a Point
     * returned earlier by getTransition is not updated.
     */
    public void setTransition(Point transition) {
        final int newX = this.transition.x + transition.x;
        final int newY = this.transition.y + transition.y;
        this.transition = new Point(newX, newY);
        invalidate();
    }
}
