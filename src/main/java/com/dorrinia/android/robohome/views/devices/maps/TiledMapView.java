/*
 * Splits the map into 512x512-cell tiles, each a MapTileView child. drawRegion works out which
 * tile indices cover an area, creates missing tiles through getOrCreateTile and asks each one to
 * load. invalidate lays every tile out again in screen space and gives all of them a shared pivot,
 * rotation and scale. The tile list is guarded by a lock on TiledMapView.class.
 */
package com.dorrinia.android.robohome.views.devices.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dorrinia.android.slamwarelite.MapDataCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class TiledMapView extends MapTransformView {

    /**
     * Every method here that reads or changes this list holds the TiledMapView.class lock, which
     * all instances share.
     */
    private ArrayList<MapTileView> tiles;

    public TiledMapView(Context context, WeakReference<MapDataCache> dataCache) {
        super(context, dataCache);
        tiles = new ArrayList<>();
        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    private Point rotatePointAroundCenter(Point coordinates) {
        // Floor division maps a cell coordinate to the index of the 512-cell tile that holds it,
        // including negative coordinates: x = -1 gives -1 and y = 1023 gives 1.
        int x = (int) Math.floor(coordinates.x / 512.0d);
        int y = (int) Math.floor(coordinates.y / 512.0d);
        return new Point(x, y);
    }

    private MapTileView getOrCreateTile(Point c) {
        // Looks for an existing tile, builds the new one outside the lock, then checks again
        // before adding it. Two callers racing for the same index therefore end up with one tile,
        // and the losing caller's view is never added.
        synchronized (TiledMapView.class) {
            for (MapTileView tile: tiles) {
                if (tile.getIndex().equals(c)) {
                    return tile;
                }
            }
        }

        // Tile bounds are in map cells; new tiles always use TileDyeingMap and the current map
        // scale.
        int cl = c.x * 512;
        int ct = c.y * 512;
        Rect b = new Rect(cl, ct, cl + 512, ct + 512);
        MapTileView tile = new MapTileView(this.getContext(),
                dataCache,
                c,
                b,
                MapTileView.TileType.TileDyeingMap,
                getMapScale());
        synchronized (TiledMapView.class) {
            for (MapTileView existing: tiles) {
                if (existing.getIndex().equals(c)) {
                    return existing;
                }
            }
            tiles.add(tile);
            addView(tile);
        }
        // Positions the new tile right away, so it is in place before the next invalidate.
        RectF rectOnScreen = rectToScreen(b);
        tile.layout(Math.round(rectOnScreen.left),
                Math.round(rectOnScreen.top),
                Math.round(rectOnScreen.right),
                Math.round(rectOnScreen.bottom));
        return tile;
    }

    public void drawRegion(Rect area) {

        // c is the first tile index and s is the tile count from the ceiling of the size. Because
        // the area can start mid-tile, one more column or row is added when its far edge reaches
        // past c+s tiles. Example: left 100, width 1000, right 1100 gives c.x = 0 and s.x = 2;
        // since 1100 >= 1024, s.x becomes 3, covering tiles 0 to 2.
        Point c = rotatePointAroundCenter(new Point(area.left, area.top));
        Point s = unrotateFromCenterPoint(new Point(area.width(), area.height()));

        if (area.right >= (c.x + s.x) * 512) {
            s.x += 1;
        }

        if (area.bottom >= (c.y + s.y) * 512) {
            s.y += 1;
        }

        for (int y = 0; y < s.y; y++) {
            int cy = c.y + y;
            for(int x = 0; x < s.x; x++) {
                int cx = c.x + x;
                MapTileView tile = getOrCreateTile(new Point(cx, cy));
                // requestLoad skips tiles the area misses, so only overlapping tiles reload.
                tile.requestLoad(area);
            }
        }
        invalidate();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Lays every tile out again from its index on each invalidate. Each pivot is the view
        // center plus getTransition(), measured from the tile's own position, so all tiles rotate
        // and scale about one shared point instead of their own centers.
        Point offset = getLayoutOffset();
        synchronized (TiledMapView.class) {
            for (MapTileView tile: tiles) {
                Point c = tile.getIndex();
                int cl = c.x * 512;
                int ct = c.y * 512;
                Rect b = new Rect(cl, ct, cl + 512, ct + 512);

                RectF rectOnScreen = rectToScreenWithOffset(b, offset);
                tile.layout(Math.round(rectOnScreen.left),
                        Math.round(rectOnScreen.top),
                        Math.round(rectOnScreen.right),
                        Math.round(rectOnScreen.bottom));

                float px = getWidth() / 2 - tile.getX() + getTransition().x;
                float py = getHeight() / 2 - tile.getY() + getTransition().y;

                tile.setPivotX(px);
                tile.setPivotY(py);
                tile.setRotation(this.getRotation());
                tile.setScale(this.getMapScale());
            }
        }
    }

    public synchronized void clearTiles() {
        synchronized (TiledMapView.class) {
            for (MapTileView t: tiles) {
                // Removes both the child views and the list entries, so later drawRegion calls
                // create fresh tiles.
                this.removeView(t);
            }
            tiles.clear();
        }
        this.invalidate();
    }

    private Point unrotateFromCenterPoint(Point coordinates) {
        // Ceiling division turns a size in cells into a tile count: 1000 gives 2, 512 gives 1 and
        // 0 gives 0.
        int x = (int) Math.ceil(coordinates.x / 512.0d);
        int y = (int) Math.ceil(coordinates.y / 512.0d);
        return new Point(x, y);
    }

    public synchronized void refreshRotation() {
        synchronized (TiledMapView.class) {
            for (MapTileView tile: tiles) {
                // Updates rotation only; positions, pivots and scale wait for the next invalidate.
                tile.setRotation(this.getRotation());
            }
        }
    }
}
