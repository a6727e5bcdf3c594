/*
 * Shows a route over the map: each point of one path gets a milestone image view centered on its
 * screen position, and each point of a second path is drawn as a small green square in onDraw.
 * setPaths stores both paths and lays out the markers, refresh places them again after the map
 * changes, and clearPaths removes the marker views. Marker views are pooled and reused from one
 * layout to the next.
 */
package com.dorrinia.android.robohome.views.devices.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.widget.ImageView;

import com.dorrinia.android.slamwarelite.Location;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.Path;
import com.dorrinia.android.slamwarelite.PointF;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class RouteOverlayView extends MapTransformView {

    private Path path;
    private Path trackPath;
    private Bitmap milestoneBitmap;
    /**
     * Pool of marker views in path order; entries past the current path length are hidden, not
     * removed.
     */
    private Vector<ImageView> markerViews;
    private int markerHalfWidth;
    private int markerHalfHeight;

    private Paint pointPaint;
    /**
     * Reused for every track point in onDraw, so drawing a frame allocates no point per track
     * point.
     */
    private PointF tmpPoint;

    public RouteOverlayView(Context context, WeakReference<MapDataCache> dataCache) {
        super(context, dataCache);

        markerViews = new Vector<>();

        milestoneBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.milestone);
        markerHalfWidth = milestoneBitmap.getWidth() / 2;
        markerHalfHeight = milestoneBitmap.getHeight() / 2;

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(Color.GREEN);

        tmpPoint = new PointF();

        this.setBackgroundColor(Color.TRANSPARENT);
        this.setWillNotDraw(false);
    }

    /**
     * Reuses pooled views by index, creating and adding a view only when the path is longer than
     * the pool, and centers each view on its point using half the bitmap size.
     */
    private void layoutMarkers() {
        if (path == null) {
            return;
        }
        int index = 0;
        Point offset = getLayoutOffset();
        for (Location pt : path.getPoints()) {
            PointF ptf = new PointF(pt.getX(), pt.getY());
            Point pt_screen = coordinateToScreenWithOffset(ptf, offset);
            ImageView imageView;
            if (index >= markerViews.size()) {
                imageView = new ImageView(this.getContext());
                imageView.setImageBitmap(milestoneBitmap);
                markerViews.add(imageView);
                this.addView(imageView);
            } else {
                imageView = markerViews.get(index);
                imageView.setVisibility(VISIBLE);
            }

            // Set layout of every individual image view
            imageView.layout(pt_screen.x - markerHalfWidth, pt_screen.y - markerHalfHeight,
                             pt_screen.x + markerHalfWidth, pt_screen.y + markerHalfHeight);
            index++;
        }

        // hide the remaining marker views after the actual paths
        for ( ; index < markerViews.size(); index++) {
            markerViews.get(index).setVisibility(INVISIBLE);
        }
    }

    public void setPaths(Path path, Path trackPath) {
        this.path = path;
        this.trackPath = trackPath;

        layoutMarkers();

        // force OnDraw() to be called
        invalidate();
    }

    /**
     * trackPath is kept, but with path null, onDraw draws nothing and layoutMarkers returns at
     * once; no redraw is requested here.
     */
    public void clearPaths() {
        // release marker views
        for (ImageView markerView : markerViews) {
            this.removeView(markerView);
        }
        markerViews.clear();

        this.path = null;
    }

    public void refresh() {
        layoutMarkers();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.path == null) {
            return;
        }

        // draw track segments
        for (Location p : this.trackPath.getPoints()) {
            tmpPoint.setX(p.getX());
            tmpPoint.setY(p.getY());
            Point screenPoint = coordinateToScreenWithOffset(tmpPoint, getLayoutOffset());
            int x = screenPoint.x;
            int y = screenPoint.y;
            // A square of 3 by 3 pixels around the point.
            canvas.drawRect(x - 2, y - 2, x + 1, y + 1, pointPaint);
        }
    }
}
