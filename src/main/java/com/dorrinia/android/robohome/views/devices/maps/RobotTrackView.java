/*
 * Draws the robot's travelled track over the map. It keeps the track points in world coordinates
 * and draws all but the newest segment into an off-screen alpha-only bitmap, whose world bounds
 * grow as the robot moves. update takes each track batch, growCacheFor enlarges the cache before
 * drawSegment paints into it, and onDraw maps the cache onto the view with the map's pan, rotation
 * and scale before drawing the newest segment live. A point whose x and y both exceed 10000 marks
 * a gap where the line breaks, and one lock guards all track and cache state for drawing and
 * updating alike.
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
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.dorrinia.android.robohome.util.LayoutDimens;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Draw robot track along rosmap view
 */
public class RobotTrackView extends MapTransformView {
    /**
     * Track points in world units in arrival order; a point with both coordinates above 10000 is a
     * gap marker, not a position.
     */
    private ArrayList<PointF> roboTrack = new ArrayList<>();
    /**
     * Frame id of the track now held; a different id arriving in update discards everything and
     * starts over.
     */
    private int lastFrameId;
    /**
     * Compared with the incoming trackStartIndex as the source index of the last held point; it is
     * set to roboTrack.size() - 1 after each load or splice.
     */
    private int trackIndex;
    /**
     * Guards roboTrack, trackIndex, lastFrameId and the cache fields; Java monitors are reentrant,
     * so update can call growCacheFor, drawSegment and clearCache while holding it.
     */
    private final Object lock = new Object();

    private Paint trackPaint;
    /**
     * Alpha-only cache of the drawn track; when an ALPHA_8 bitmap is drawn, it takes its color
     * from bitmapPaint.
     */
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private Paint bitmapPaint;
    private Path segmentPath;
    /**
     * World rectangle the cache covers, with top as the smallest y and bottom as the largest,
     * because cache row 0 sits at the bottom edge; it is all zeros when there is no cache.
     */
    private RectF bounds;
    /**
     * Meters per cache pixel, recomputed from the map resolution on each conversion, so the
     * initial 1 lasts only until the first one.
     */
    private float metersPerPixel = 1f;
    /**
     * The cache is this many times finer than the map, so a map resolution of 0.05 gives 0.0125 m
     * per cache pixel; onDraw divides the map scale by the same factor.
     */
    private static final float synExploreMapScale = 4.0f;

    public RobotTrackView(Context context, WeakReference<MapDataCache> dataCache) {
        super(context, dataCache);
        trackPaint = new Paint();
        segmentPath = new Path();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(LayoutDimens.getInstance().getDensityScaledB() * 0.5f);
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.argb(255, 50, 208, 180));

        bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.argb(255, 50, 208, 180));
        bitmapPaint.setFilterBitmap(true);

        bounds = new RectF(0, 0, 0, 0);
        cacheBitmap = null;
        cacheCanvas = null;

        // The base view takes child views, and a view group skips onDraw unless it is told that it
        // draws.
        this.setWillNotDraw(false);
    }

    /**
     * Detaches the cache under the lock and recycles the old bitmap after the lock is released;
     * the zero bounds make the next growCacheFor build a new cache from scratch.
     */
    private void clearCache() {
        Bitmap oldBitmap = null;
        synchronized (lock) {
            if (cacheCanvas != null) {
                // CLEAR mode wipes every pixel whatever color is passed.
                cacheCanvas.drawColor(getResources().getColor(R.color.clean_track), PorterDuff.Mode.CLEAR);
            }
            cacheCanvas = null;

            oldBitmap = cacheBitmap;
            cacheBitmap = null;
            bounds = new RectF(0, 0, 0, 0);
        }
        if (oldBitmap != null && !oldBitmap.isRecycled()) {
            oldBitmap.recycle();
        }
    }

    /**
     * Maps a world point to cache pixel coordinates, flipping y so that a larger world y lands
     * higher in the bitmap; the result keeps its fractions for use in the draw matrix.
     */
    private PointF unrotateFromCenter(PointF p) {
        MapDataCache cache = dataCache.get();
        metersPerPixel = cache.getResolution().getX() / synExploreMapScale;
        if (metersPerPixel == 0) {
            metersPerPixel = 0.0125f;
        }
        float x = (p.getX() - bounds.left) / metersPerPixel;
        float y = (bounds.bottom - p.getY()) / metersPerPixel;
        return new PointF(x, y);
    }

    /**
     * Same mapping as unrotateFromCenter, floored to whole pixels. Example: with bounds.left -5
     * and 0.0125 m per pixel, world x 1.23 gives floor(6.23 / 0.0125) = 498.
     */
    private PointF rotatePointAroundViewCenter(PointF p) {
        MapDataCache cache = dataCache.get();
        metersPerPixel = cache.getResolution().getX() / synExploreMapScale;
        if (metersPerPixel == 0) {
            metersPerPixel = 0.0125f;
        }
        final float pt_x = (float)Math.floor((p.getX() - bounds.left) / metersPerPixel);
        final float pt_y = (float)Math.floor((bounds.bottom - p.getY()) / metersPerPixel);
        return new PointF(pt_x, pt_y);
    }

    /**
     * grow cache for specified points
     */
    protected void growCacheFor(List<PointF> points) {

        // Enlarges the cache so every non-gap point lies inside it and copies the old pixels
        // across; it returns unchanged when all points already fit or the new size is not
        // positive.
        final MapDataCache cache = dataCache.get();
        metersPerPixel = cache.getResolution().getX() / synExploreMapScale;
        if (metersPerPixel == 0) {
            metersPerPixel = 0.0125f;
        }

        Bitmap oldBitmap = null;
        synchronized (lock) {
            boolean grew = false;
            // newBounds starts from the current bounds, so when there is no cache yet the world
            // origin stays inside the first bounds.
            RectF newBounds = new RectF(bounds);
            for (PointF pt : points) {
                if (pt.getX() > 10000.0f && pt.getY() > 10000.0f) {
                    continue;
                }
                if (!bounds.contains(pt.getX(), pt.getY())) {
                    // grow to include point
                    grew = true;
                    newBounds.union(pt.getX(), pt.getY());
                }
            }

            if (!grew) {
                return;
            }

            // align bounds to 5 meters
            newBounds.left = (float)Math.floor(newBounds.left / 5.0f) * 5.0f;
            // Example: points spanning x -1.2 to 3.7 give left -5 and right 5, which at 0.0125 m
            // per pixel makes a bitmap 800 pixels wide.
            newBounds.top = (float)Math.floor(newBounds.top / 5.0f) * 5.0f;
            newBounds.right = (float)Math.ceil(newBounds.right / 5.0f) * 5.0f;
            newBounds.bottom = (float)Math.ceil(newBounds.bottom / 5.0f) * 5.0f;

            // new bitmap dimension
            int bitmapWidth = (int)Math.ceil(newBounds.width() / metersPerPixel);
            int bitmapHeight = (int)Math.ceil(newBounds.height() / metersPerPixel);

            if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                return;
            }

            Bitmap tempBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
            Canvas tempCanvas = new Canvas(tempBitmap);

            if (cacheBitmap != null) {
                // The old image lands right by the distance the left edge moved out, and down by
                // the distance the bottom edge, which is row 0, moved up.
                int xOffset = Math.round((bounds.left - newBounds.left) / metersPerPixel);
                int yOffset = Math.round((newBounds.bottom - bounds.bottom) / metersPerPixel);

                tempCanvas.drawBitmap(cacheBitmap, xOffset, yOffset, null);

                // The old bitmap is recycled only after the lock is released, once the new bitmap
                // is in place.
                cacheCanvas = null;
                oldBitmap = cacheBitmap;
            }

            cacheBitmap = tempBitmap;
            cacheCanvas = tempCanvas;
            bounds = newBounds;
        }
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
    }

    /**
     * Empties the track and the cache and sets the frame id to 0, so the next update with a
     * nonzero frame id reloads from scratch.
     */
    public void reset() {
        synchronized (lock) {
            roboTrack.clear();
            trackIndex = 0;
            lastFrameId = 0;
            clearCache();
        }
        invalidate();
    }

    /**
     * Returns the list itself, not a copy; the lock covers only the read of the reference.
     */
    public ArrayList<PointF> getRoboTrack() {
        synchronized (lock) {
            return roboTrack;
        }
    }

    public int getTrackIndex() {
        synchronized (lock) {
            return trackIndex;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While paused nothing is drawn, not even the cache.
        if (paused)
            return;
        synchronized (lock) {
            if (cacheBitmap != null) {

                // Moves the cache pixel under the view's center location to the origin, rotates by
                // the view rotation, scales by the map scale over the cache factor, then places
                // the result at the view center plus the pan.
                Matrix mat = new Matrix();
                PointF centerLocation = unrotateFromCenter(dataCache.get().pixelToCoordinate(getCenterLocation()));
                mat.postTranslate(-centerLocation.getX(), -centerLocation.getY());
                mat.postRotate(getRotation());
                mat.postScale(getMapScale()/synExploreMapScale, getMapScale()/synExploreMapScale);
                mat.postTranslate(getTransition().x + getWidth()/2, getTransition().y + getHeight()/2);

                canvas.drawBitmap(cacheBitmap, mat, bitmapPaint);

                // The newest segment is drawn live on top of the cache. drawSegment stops one
                // point short of the end, so this segment is not in the cache yet. A gap marker at
                // either end leaves the path empty.
                if (roboTrack.size() > 1) {
                    PointF p1 = roboTrack.get(roboTrack.size() - 2);
                    PointF p2 = roboTrack.get(roboTrack.size() - 1);

                    segmentPath.reset();
                    if (!(p1.getX() > 10000.0f && p1.getY() > 10000.0f) && p2.getX() < 10000.0f && p2.getY() < 10000.0f) {
                        p1 = rotatePointAroundViewCenter(p1);
                        p2 = rotatePointAroundViewCenter(p2);
                        segmentPath.moveTo(p1.getX(), p1.getY());
                        segmentPath.lineTo(p2.getX(), p2.getY());
                    }
                    // The path is in cache pixels, so it goes through the same matrix as the
                    // bitmap to line up with it.
                    canvas.save();
                    canvas.concat(mat);
                    canvas.drawPath(segmentPath, trackPaint);
                    canvas.restore();
                }
             }
        }
    }

    /**
     * Public flag that onDraw reads; setPaused also redraws so the change shows at once.
     */
    public boolean paused = false;
    public void setPaused(boolean pause) {
        paused = pause;
        invalidate();
    }

    /**
     * Paints the points from fromIndex up to, but not including, toIndex into the cache and breaks
     * the line at gap markers. Example: [A, B, gap, C, D] with toIndex 4 draws A-B and only moves
     * to C.
     */
    private void drawSegment(int fromIndex, int toIndex) {
        synchronized (lock) {
            while (fromIndex < roboTrack.size() && roboTrack.get(fromIndex).getX() > 10000.0f && roboTrack.get(fromIndex).getY() > 10000.0f) {
                ++fromIndex;
            }
            // With fewer than two drawable points before toIndex there is nothing to draw.
            if (fromIndex >= toIndex - 1) {
                return;
            }

            segmentPath.reset();
            PointF pt = rotatePointAroundViewCenter(roboTrack.get(fromIndex));
            segmentPath.moveTo(pt.getX(), pt.getY());
            // A gap marker sets this, so the next real point starts a new subpath instead of
            // joining the last one.
            boolean startNew = false;
            for (int i = fromIndex + 1; i < toIndex; ++i) {
                if (roboTrack.get(i).getX() > 10000.0f && roboTrack.get(i).getY() > 10000.0f) {
                    startNew = true;
                    continue;
                }
                pt = rotatePointAroundViewCenter(roboTrack.get(i));
                if (startNew) {
                    segmentPath.moveTo(pt.getX(), pt.getY());
                    startNew = false;
                } else
                    segmentPath.lineTo(pt.getX(), pt.getY());
            }

            if (cacheCanvas != null) {
                cacheCanvas.drawPath(segmentPath, trackPaint);
            }
        }
    }

    /**
     * Takes a batch of the track whose first point is source index trackStartIndex. A new frame id
     * replaces the whole track; otherwise only a batch that contains trackIndex is spliced in, and
     * any other batch is dropped.
     */
    public void update(List<PointF> track, int trackStartIndex, int robotInfoFrameId) {

        synchronized (lock) {
            int startGrowingOffset = 0;
            if (lastFrameId != robotInfoFrameId) {
                roboTrack.clear();
                trackIndex = 0;
                lastFrameId = robotInfoFrameId;
                clearCache();

                // After a frame change only a batch starting at 0 is loaded; any other batch
                // leaves the track empty.
                if (trackStartIndex == 0 && track.size() > 0) {
                    roboTrack.addAll(track);
                    trackIndex = roboTrack.size() - 1;
                    growCacheFor(track);
                    drawSegment(0, track.size() - 1);
                }
            } else if (trackStartIndex <= trackIndex && trackIndex < trackStartIndex + track.size()){
                // The batch is cut so it starts at the last held point, which arrives again in the
                // batch.
                List<PointF> sub = track.subList(trackIndex - trackStartIndex, track.size());
                growCacheFor(sub);
                if (roboTrack.size() == 0) {
                    roboTrack.addAll(sub);
                } else {
                    // Replaces the held last point with its new copy and redraws from the point
                    // before it. Example: with 10 held points and a 6-point batch from index 7,
                    // sub holds 9 to 12, the offset is 8, the list grows to 13, drawSegment(8, 12)
                    // paints 8 to 11, and trackIndex becomes 12.
                    startGrowingOffset = Math.max(0, roboTrack.size() - 2);
                    roboTrack.remove(roboTrack.size() - 1);
                    roboTrack.addAll(sub);
                }
                drawSegment(startGrowingOffset, roboTrack.size() - 1);
                trackIndex = roboTrack.size() - 1;
            }
        }
        // Runs even when the batch was ignored.
        invalidate();
    }

    /**
     * Converts a world position through the map's pixel conversion and the current layout offset.
     */
    public Point worldToScreen(float worldX, float worldY) {
        Point ptScreen = toRotatedScreenPoint(dataCache.get().coordinateToPixel(worldX, worldY), getLayoutOffset());
        return ptScreen;
    }

    public void setCurrentPosition(PointF p) {
        return;
    }
}
