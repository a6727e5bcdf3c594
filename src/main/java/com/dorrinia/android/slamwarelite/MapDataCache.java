package com.dorrinia.android.slamwarelite;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Arrays;

/**
 * Holds the cells of the maps received so far on one grid, so the views can draw any rectangle
 * of it. The map views and renderers work in three spaces:
 * <ul>
 * <li>world: metres, y up, as in poses, paths and Map origins;</li>
 * <li>logical (map pixels): one unit per cell, y down, anchored at world (0, 0), so column
 * x / resolution.x and row -y / resolution.y. Two caches of different resolutions share the
 * anchor, and negative rows and columns are normal;</li>
 * <li>screen: what MapTransformView makes of logical pixels (scale, pan, rotation).</li>
 * </ul>
 * Example at resolution 0.05: world (1.0, 2.0) is pixel (20, -40); a Map with origin (-1, -1) and
 * 40x20 cells covers the logical rect (-20, -19, 20, 21), and its data row 0 (the lowest world y)
 * is logical row 20, the bottom one.
 * <p>
 * update, clear and fetch are synchronized: tiles fetch on a background thread while maps arrive
 * on the main thread.
 */
public class MapDataCache {
	/**
	 * Float noise allowed, in cells, when a world edge falls on a cell edge: an origin of
	 * -5.699999 at 0.05 is still column -114.
	 */
	private static final float EDGE_TOLERANCE = 0.001f;

	/**
	 * Metres per cell; (0, 0) while nothing is cached.
	 */
	private PointF resolution;

	/**
	 * Logical rect covered by data; empty while nothing is cached.
	 */
	private Rect area;

	/**
	 * Cells of area, row-major, area.width() per row, row 0 being area.top. 0 is an unknown cell.
	 */
	private byte[] data;

	public MapDataCache() {
		this.resolution = new PointF(0, 0);
		this.area = new Rect();
		this.data = new byte[0];
	}

	/**
	 * Writes every cell of map into the cache, growing the cached area to hold it; cells the map
	 * covers are replaced, the others kept. A map of another resolution than the cached one
	 * starts the cache afresh. A map without cells or with a non-positive resolution is ignored.
	 */
	public synchronized void update(Map map) {
		PointF mapResolution = map.getResolution();
		Size size = map.getDimension();
		byte[] mapData = map.getData();
		if (mapResolution.getX() <= 0 || mapResolution.getY() <= 0
				|| size.getWidth() <= 0 || size.getHeight() <= 0 || mapData == null) {
			return;
		}
		if (this.area.isEmpty() || !sameResolution(mapResolution)) {
			this.resolution = new PointF(mapResolution);
			this.area = new Rect();
			this.data = new byte[0];
		}

		int width = size.getWidth();
		int height = size.getHeight();
		int left = Math.round(map.getOrigin().getX() / mapResolution.getX());
		// Data row 0 is the bottom of the map on screen, just above logical row -origin.y / res.
		int bottom = Math.round(-map.getOrigin().getY() / mapResolution.getY());
		Rect mapArea = new Rect(left, bottom - height, left + width, bottom);
		grow(mapArea);

		int cacheWidth = this.area.width();
		for (int row = 0; row < height; row++) {
			int from = row * width;
			if (from >= mapData.length) {
				break;
			}
			int count = Math.min(width, mapData.length - from);
			int logicalRow = bottom - 1 - row;
			int to = (logicalRow - this.area.top) * cacheWidth + (left - this.area.left);
			System.arraycopy(mapData, from, this.data, to, count);
		}
	}

	private boolean sameResolution(PointF other) {
		return Math.abs(this.resolution.getX() - other.getX()) < 1e-6f
				&& Math.abs(this.resolution.getY() - other.getY()) < 1e-6f;
	}

	/**
	 * Enlarges area to include extra, moving the cached cells to their place in the new buffer.
	 */
	private void grow(Rect extra) {
		if (this.area.contains(extra)) {
			return;
		}
		Rect newArea = new Rect(extra);
		if (!this.area.isEmpty()) {
			newArea.union(this.area);
		}
		byte[] newData = new byte[newArea.width() * newArea.height()];
		int oldWidth = this.area.width();
		for (int row = 0; row < this.area.height(); row++) {
			int to = (this.area.top + row - newArea.top) * newArea.width()
					+ (this.area.left - newArea.left);
			System.arraycopy(this.data, row * oldWidth, newData, to, oldWidth);
		}
		this.area = newArea;
		this.data = newData;
	}

	/**
	 * Forgets every cell and the resolution.
	 */
	public synchronized void clear() {
		this.resolution = new PointF(0, 0);
		this.area = new Rect();
		this.data = new byte[0];
	}

	public synchronized boolean isEmpty() {
		return this.area.isEmpty();
	}

	/**
	 * Copies the cells of the logical rect area into buffer, row-major with area.width() cells
	 * per row and area.top first, as a bitmap is laid out. Cells outside the cached area are 0
	 * (unknown); the copy stops where buffer ends. area itself is not changed.
	 */
	public synchronized void fetch(Rect area, byte[] buffer) {
		int width = area.width();
		int height = area.height();
		if (width <= 0 || height <= 0) {
			return;
		}
		Arrays.fill(buffer, 0, (int) Math.min((long) buffer.length, (long) width * height), (byte) 0);

		Rect overlap = new Rect(area);
		if (this.area.isEmpty() || !overlap.intersect(this.area)) {
			return;
		}
		int cacheWidth = this.area.width();
		for (int y = overlap.top; y < overlap.bottom; y++) {
			int to = (y - area.top) * width + (overlap.left - area.left);
			if (to >= buffer.length) {
				break;
			}
			int count = Math.min(overlap.width(), buffer.length - to);
			int from = (y - this.area.top) * cacheWidth + (overlap.left - this.area.left);
			System.arraycopy(this.data, from, buffer, to, count);
		}
	}

	/**
	 * The cached area in world units, top being the smallest y as in Map.getMapArea; empty while
	 * nothing is cached. physicalAreaToLogicalArea turns it back into the cached cells.
	 */
	public synchronized RectF getCachedArea() {
		if (this.area.isEmpty()) {
			return new RectF();
		}
		return new RectF(this.area.left * this.resolution.getX(),
				-this.area.bottom * this.resolution.getY(),
				this.area.right * this.resolution.getX(),
				-this.area.top * this.resolution.getY());
	}

	/**
	 * The logical rect of the cells that a world rect (top the smallest y) touches. Empty while no
	 * resolution is known.
	 */
	public synchronized Rect physicalAreaToLogicalArea(RectF physicalArea) {
		if (this.resolution.getX() <= 0 || this.resolution.getY() <= 0) {
			return new Rect();
		}
		float resolutionX = this.resolution.getX();
		float resolutionY = this.resolution.getY();
		int left = (int) Math.floor(physicalArea.left / resolutionX + EDGE_TOLERANCE);
		int right = (int) Math.ceil(physicalArea.right / resolutionX - EDGE_TOLERANCE);
		int top = (int) Math.floor(-physicalArea.bottom / resolutionY + EDGE_TOLERANCE);
		int bottom = (int) Math.ceil(-physicalArea.top / resolutionY - EDGE_TOLERANCE);
		return new Rect(left, top, Math.max(left, right), Math.max(top, bottom));
	}

	/**
	 * Width and height of the cached area in cells.
	 */
	public synchronized Point getDimension() {
		return new Point(this.area.width(), this.area.height());
	}

	/**
	 * Metres per cell on each axis, (0, 0) while nothing is cached. The result is a copy.
	 */
	public synchronized PointF getResolution() {
		return new PointF(this.resolution);
	}

	/**
	 * World point to the nearest logical pixel; (0, 0) while no resolution is known.
	 */
	public Point coordinateToPixel(float x, float y) {
		PointF pixel = coordinateToPixelF(x, y);
		return new Point(Math.round(pixel.getX()), Math.round(pixel.getY()));
	}

	/**
	 * World point to logical pixel, unrounded; (0, 0) while no resolution is known.
	 */
	public synchronized PointF coordinateToPixelF(float x, float y) {
		if (this.resolution.getX() <= 0 || this.resolution.getY() <= 0) {
			return new PointF(0, 0);
		}
		return new PointF(x / this.resolution.getX(), -y / this.resolution.getY());
	}

	/**
	 * Logical pixel to world point, the inverse of coordinateToPixelF.
	 */
	public synchronized PointF pixelToCoordinate(PointF pixel) {
		return new PointF(pixel.getX() * this.resolution.getX(),
				-pixel.getY() * this.resolution.getY());
	}

	public PointF pixelToCoordinate(Point pixel) {
		return pixelToCoordinate(new PointF(pixel.x, pixel.y));
	}
}
