/*
 * Shows the explore map as a grid of square tile views, 512 map pixels on a side, each loading its
 * own part of the map. loadRect works out which tiles cover a rectangle, creates any that are
 * missing and asks each one to load. Every invalidate then places all tiles on screen again with
 * the map's pan, rotation and scale. Screen points can be turned back into map coordinates and
 * posted on the default EventBus, and the tile list is guarded by a lock on the class itself,
 * which every instance shares.
 */
package com.dorrinia.android.robohome.views.devices.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dorrinia.android.robohome.event.LocationChangedEvent;
import com.dorrinia.android.robohome.event.LocationEvent;
import com.dorrinia.android.slamwarelite.Location;
import com.dorrinia.android.slamwarelite.MapDataCache;
import com.dorrinia.android.slamwarelite.PointF;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TileMapView extends MapTransformView {

    /**
     * Tile (i, j) covers pixels i*512 up to (i+1)*512 on x, and likewise on y.
     */
    private static final int TILE_SIZE = 512;

    private ArrayList<MapTileView> tiles;

    public TileMapView(Context context, WeakReference<MapDataCache> dataCache) {
        super(context, dataCache);

        tiles = new ArrayList<>();

        this.setWillNotDraw(false);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Index of the tile containing the given pixel
     */
    private Point rotatePointAroundCenter(Point pt) {
        // Flooring a double division keeps negative pixels in the right tile: x -1 gives tile -1,
        // where integer division would give 0.
        int tx = (int) Math.floor(pt.x / (double) TILE_SIZE);
        int ty = (int) Math.floor(pt.y / (double) TILE_SIZE);
        return new Point(tx, ty);
    }

    /**
     * Number of tiles needed to cover the given size
     */
    private Point unrotateFromCenterPoint(Point pt) {
        // Example: a width of 1000 needs ceil(1000 / 512) = 2 tiles.
        int x = (int) Math.ceil(pt.x / (double) TILE_SIZE);
        int y = (int) Math.ceil(pt.y / (double) TILE_SIZE);
        return new Point(x, y);
    }

    /**
     * Places every tile at the screen position of its rectangle, then sets its pivot to the map
     * center in the tile's own coordinates, so rotation and scale turn all tiles as one image
     * about the same point.
     */
    private void layoutTiles() {
        Point layoutOffset = getLayoutOffset();
        synchronized (TileMapView.class) {
            for (MapTileView tile : tiles) {
                if (tile == null) {
                    continue;
                }

                Point tileMapIndex = tile.getIndex();

                int tileMinX = tileMapIndex.x * TILE_SIZE;
                int tileMinY = tileMapIndex.y * TILE_SIZE;
                Rect boundary = new Rect(tileMinX, tileMinY, tileMinX + TILE_SIZE,
                        tileMinY + TILE_SIZE);

                RectF screenBoundary = rectToScreenWithOffset(boundary, layoutOffset);
                tile.layout(Math.round(screenBoundary.left), Math.round(screenBoundary.top),
                            Math.round(screenBoundary.right), Math.round(screenBoundary.bottom));

                // update the tile's pivot
                float pivotX = getWidth() / 2 - tile.getX() + getTransition().x;
                float pivotY = getHeight() / 2 - tile.getY() + getTransition().y;
                tile.setPivotX(pivotX);
                tile.setPivotY(pivotY);

                // rotate and scale the tiles
                tile.setRotation(getRotation());
                tile.setScale(getMapScale());
            }
        }
    }

    public void loadRect(Rect screenRect) {
        // compute the tiles to backfill from screenRect
        Point upperLeft = new Point(screenRect.left, screenRect.top);
        Point topLeftTile = rotatePointAroundCenter(upperLeft);
        Point tileCount = unrotateFromCenterPoint(new Point(screenRect.width(), screenRect.height()));
        // one more tile may be needed at the right and bottom edges to cover the whole rect
        if (screenRect.right >= (topLeftTile.x + tileCount.x) * TILE_SIZE) {
            // Example: left 300 and width 1000 start at tile 0 with 2 tiles reaching 1024; the
            // right edge at 1300 lies past that, so a third column is added.
            tileCount.x++;
        }
        if (screenRect.bottom >= (topLeftTile.y + tileCount.y) * TILE_SIZE) {
            tileCount.y++;
        }

        for (int rowIndex = 0; rowIndex < tileCount.y; ++rowIndex) {
            int tileTopY = topLeftTile.y + rowIndex;
            for (int colIndex = 0; colIndex < tileCount.x; ++colIndex) {
                int tileLeftX = topLeftTile.x + colIndex;
                MapTileView tile = getOrCreateTile(new Point(tileLeftX, tileTopY));
                tile.requestLoad(screenRect);
            }
        }

        // Calls the overridden invalidate, which also lays out the new tiles.
        this.invalidate();
    }

    /**
     * Every redraw request also lays out the tiles again, so any change to the pan, rotation or
     * scale that invalidates moves them too.
     */
    @Override
    public void invalidate() {
        super.invalidate ();
        layoutTiles();
    }

    public void clearTiles() {
        synchronized (TileMapView.class) {
            for (MapTileView tile : tiles) {
                this.removeView(tile);
            }
            tiles.clear();
            invalidate();
        }
    }

    /**
     * Only the rotation changes; pivot and scale stay as they are until the next layoutTiles.
     */
    public void updateTileRotation() {
        synchronized (TileMapView.class) {
            for (MapTileView tile : tiles) {
                tile.setRotation(getRotation());
            }
        }
    }

    /**
     * Finds a tile by index with a linear scan, or else builds one at the current map scale, adds
     * it as a child and gives it a first layout from rectToScreen without the layout offset;
     * layoutTiles later applies the offset.
     */
    private MapTileView getOrCreateTile(Point tileIndex) {
        synchronized (TileMapView.class) {
            for (MapTileView tile : tiles) {
                if ((tile != null) && (tile.getIndex().equals(tileIndex))) {
                    return tile;
                }
            }
        }

        // not found in current tile list, create a new one
        int tileMinX = tileIndex.x * TILE_SIZE;
        int tileMinY = tileIndex.y * TILE_SIZE;
        Rect boundary = new Rect(tileMinX, tileMinY, tileMinX + TILE_SIZE,
                tileMinY + TILE_SIZE);
        MapTileView tile = new MapTileView(getContext(), dataCache, tileIndex, boundary,
                MapTileView.TileType.TileExploreMap, getMapScale());
        synchronized (TileMapView.class) {
            tiles.add(tile);
            this.addView(tile);
        }

        // schedule a layout for this new tile
        RectF screenBoundary = rectToScreen(boundary);
        tile.layout(Math.round(screenBoundary.left), Math.round(screenBoundary.top),
                    Math.round(screenBoundary.right), Math.round(screenBoundary.bottom));
        return tile;
    }

    /**
     * Converts a screen point to map coordinates and posts it as a LocationEvent tagged with
     * objectName, with 0 as the third Location value.
     */
    public void postPositionEvent(Point screenPt, String objectName) {
        // convert the screen point to a map coordinate
        PointF coordinate = screenToCoordinateWithLayout(screenPt);
        LocationEvent event = new LocationEvent(new Location(coordinate.getX(), coordinate.getY(), 0), objectName);
        EventBus.getDefault().post(event);
    }

    /**
     * Same conversion as postPositionEvent, but posts a LocationChangedEvent instead.
     */
    public void postMarkEvent(Point screenPt, String objectName) {
        // convert the screen point to a map coordinate
        PointF coordinate = screenToCoordinateWithLayout(screenPt);
        LocationChangedEvent event = new LocationChangedEvent(new Location(coordinate.getX(), coordinate.getY(), 0), objectName);
        EventBus.getDefault().post(event);
    }
}
