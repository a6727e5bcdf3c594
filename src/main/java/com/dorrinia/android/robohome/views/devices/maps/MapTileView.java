/*
 * Shows one map tile as a bitmap built off the UI thread from MapDataCache for the tile's bounds.
 * requestLoad queues loadTask on BackgroundExecutor only when the requested region overlaps the
 * tile. The task fetches one byte per cell, converts the bytes according to TileType and swaps the
 * bitmap under a lock on the view. onDraw reads that bitmap under the same lock and draws it
 * scaled.
 */
package com.dorrinia.android.robohome.views.devices.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.dorrinia.android.robohome.util.BackgroundExecutor;
import com.dorrinia.android.robohome.util.ImageUtils;
import com.dorrinia.android.slamwarelite.MapDataCache;

import java.lang.ref.WeakReference;

/**
 * 地图显示视图
 */

public class MapTileView extends View {
    //从 MapDataCache 读取分块数据并生成位图
    private  Runnable loadTask =  new Runnable() {

        // Sizes the buffer at one byte per map cell, for example 262144 bytes for a 512x512 tile;
        // abs keeps the size non-negative for inverted bounds. If the cache has been collected,
        // the buffer stays zero-filled and is still turned into a bitmap.
        @Override
        public void run() {
            byte data[] = new byte[Math.abs(bounds.width() * bounds.height())];
            MapDataCache cache = dataCache.get();
            if (cache != null) {
                // Passes a copy so the cache never holds the tile's own bounds object.
                cache.fetch(new Rect(bounds), data);
            }
            Bitmap bitmap;
            // The tile type picks the conversion; TileExploreMap and any other value fall through
            // to the binary bitmap.
            if (mapType == TileType.TileSweepMap) {
                bitmap = ImageUtils.createFlagBitmap(
                        data, new Point(Math.abs(bounds.width()), Math.abs(bounds.height())));
            } else if (mapType == TileType.TileHeatMap) {
                bitmap = ImageUtils.createAlphaBitmap(
                        data, new Point(Math.abs(bounds.width()), Math.abs(bounds.height())));
            } else if (mapType == TileType.TileDyeingMap) {
                bitmap = ImageUtils.createPaletteBitmap(
                        data, new Point(Math.abs(bounds.width()), Math.abs(bounds.height())));
            } else {
                bitmap = ImageUtils.createBinaryBitmap(
                        data, new Point(Math.abs(bounds.width()), Math.abs(bounds.height())));
            }
            // Swaps the bitmap under the monitor that onDraw uses, then calls postInvalidate
            // because this task runs off the UI thread.
            synchronized (MapTileView.this) {
                MapTileView.this.bitmap = bitmap;
            }
            MapTileView.this.postInvalidate();
        }
    };
    private Point index;
    private Bitmap bitmap;
    private Paint paint;
    private Rect bounds;
    private float scale;
    private WeakReference<MapDataCache> dataCache;

    public static enum TileType {
        TileExploreMap,
        TileSweepMap,
        TileHeatMap,
        TileDyeingMap
    }

    private TileType mapType;

    public Point getIndex() {
        return this.index;
    }

    public MapTileView(Context context,
                       WeakReference<MapDataCache> dataCache,
                       Point index, Rect bounds, TileType mapType, float scale) {
        super(context);
        this.dataCache = dataCache;
        this.index = index;
        this.bounds = bounds;
        this.scale = scale;
        this.mapType = mapType;

        setWillNotDraw(false);

        paint = new Paint();
        paint.setAntiAlias(true);
        // With filtering off, cell edges stay sharp when the canvas is scaled up.
        paint.setFilterBitmap(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap holds one pixel per cell, so scaling the canvas first sizes each cell at the
        // map scale.
        canvas.scale(scale, scale);
        synchronized (this) {
            if (bitmap != null)
                canvas.drawBitmap(bitmap, 0, 0, paint);
        }
        super.onDraw(canvas);
    }

    public void requestLoad(Rect region) {
        // Regions that miss this tile cause no work; each overlapping request reloads the whole
        // tile.
        if (!Rect.intersects(bounds, region)) {
            return;
        }
        BackgroundExecutor.getInstance().execute(loadTask);
    }

    public void setScale(float scale) {
        // Does not redraw by itself; the new value takes effect at the next onDraw.
        this.scale = scale;
    }
}
