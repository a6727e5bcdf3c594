package com.dorrinia.android.robohome.views.devices.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dorrinia.android.slamwarelite.MapDataCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Draws a map using tiled map views
 */

public class TiledMapView2 extends MapTransformView {
    /**
     * One tile per index is kept here. Tiles are only added, by getOrCreateTile, and never
     * removed, so the list grows with every new area that gets invalidated.
     */
    private ArrayList<MapTileView> tiles = new ArrayList<>();

    public TiledMapView2(Context context, WeakReference<MapDataCache> cache) {
        super(context, cache);
        setBackgroundColor(Color.TRANSPARENT);
        setWillNotDraw(false);
    }

    private void layoutTiles() {
        //Layout all tiles that were in the set of views
        Point offset = this.getLayoutOffset();
        for (MapTileView tile : tiles) {
            if (tile == null) continue;
            Point index = tile.getIndex();
            // Tiles are 512x512 map units. For example, index (2,-1) covers x 1024..1536 and y
            // -512..0.
            int x = index.x * 512;
            int y = index.y * 512;
            Rect rect = new Rect(x, y, x + 512, y + 512);
            RectF screenRect = rectToScreenWithOffset(rect, offset);

            //layout the view
            tile.layout(Math.round(screenRect.left), Math.round(screenRect.top), Math.round(screenRect.right), Math.round(screenRect.bottom));
            // The pivot is in the tile's own coordinates. Subtracting the tile's position makes
            // every tile pivot on the same screen point (view center plus getTransition), so all
            // tiles rotate and scale as one picture.
            float pivotX = TiledMapView2.this.getWidth() / 2 - tile.getX() + TiledMapView2.this.getTransition().x;
            float pivotY = TiledMapView2.this.getHeight() / 2 - tile.getY() + TiledMapView2.this.getTransition().y;
            tile.setPivotX(pivotX);
            tile.setPivotY(pivotY);
            //Rotate the tile with the map
            tile.setRotation(TiledMapView2.this.getRotation());
            tile.setScale(TiledMapView2.this.getMapScale());
        }
    }

    //Gets the tile index of a point
    // the index is just a normal x,y index i.e. 0, 1, 2, etc
    private Point rotatePointAroundCenter(Point point) {
        // Uses floor rather than integer division so negative coordinates fall in the tile to the
        // left. For -1, floor gives -1, while -1 / 512 in Java gives 0.
        int x = (int) Math.floor((double) point.x / 512);
        int y = (int) Math.floor((double) point.y / 512);
        return new Point(x, y);
    }

    //Number of tiles needed to cover a size, rounded up
    private Point unrotateFromCenterPoint(Point point) {
        // For example, a width of 513 needs 2 tiles, and a width of 0 needs 0.
        int x = (int) Math.ceil((double) point.x / 512);
        int y = (int) Math.ceil((double) point.y / 512);
        return new Point(x, y);
    }

    private MapTileView getOrCreateTile(Point index) {
        //Look for existing tile with same index
        for (MapTileView tile : tiles) {
            if (tile == null) continue;
            Point tileIndex = tile.getIndex();
            // Point.equals compares both x and y, so at most one tile exists per index.
            if (tileIndex.equals(index)) return tile;
        }

        //Tile doesn't exist. Create and return it
        Rect bounds = new Rect(index.x * 512, index.y * 512, (index.x * 512) + 512, (index.y * 512) + 512);
        MapTileView tile = new MapTileView(getContext(), dataCache, index, bounds, MapTileView.TileType.TileSweepMap, getMapScale());
        tiles.add(tile);

        //Layout the new tile
        addView(tile);
        RectF screenRect = this.rectToScreen(bounds);
        tile.layout(Math.round(screenRect.left), Math.round(screenRect.top), Math.round(screenRect.right), Math.round(screenRect.bottom));
        return tile;
    }

    @Override
    public void invalidate() {
        // Tiles are laid out again on every invalidate, so they pick up the current offset,
        // rotation and scale.
        super.invalidate();
        layoutTiles();
    }

    public void invalidateRect(final Rect bounds) {
        //Get the index of the top left tile and then figure the number of tiles we must update
        Point topLeft = rotatePointAroundCenter(new Point(bounds.left, bounds.top));
        Point tileCount = unrotateFromCenterPoint(new Point(bounds.width(), bounds.height()));
        // A span can straddle one more tile than its size alone implies. For example, left 500 and
        // width 100 give topLeft 0 and count 1, but right 600 >= 512, so tiles 0 and 1 are both
        // loaded. Zero-size bounds still end up with one tile.
        if (bounds.right >= (topLeft.x + tileCount.x) * 512) tileCount.x++;
        if (bounds.bottom >= (topLeft.y + tileCount.y) * 512) tileCount.y++;

        for (int iy = 0; iy < tileCount.y; iy++) {
            int tileY = topLeft.y + iy;
            for (int ix = 0; ix < tileCount.x; ix++) {
                int tileX = topLeft.x + ix;
                MapTileView tile = getOrCreateTile(new Point(tileX, tileY));
                // Each tile receives the whole bounds, not just the part that falls inside it.
                tile.requestLoad(bounds);
            }
        }
    }

}
