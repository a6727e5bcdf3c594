/*
 * A grid map snapshot made of a byte array of cell data, its size in cells, a world-space origin,
 * a per-cell resolution and a timestamp. The constructor copies every input; the getters and
 * setters do not.
 */
package com.dorrinia.android.slamwarelite;

import android.graphics.RectF;

import java.util.Arrays;

public class Map {
	private byte[] data;
	private Size dimension;
	private PointF origin;
	private PointF resolution;
	private long timestamp;

	public Map(PointF origin, Size size, PointF resolution, long timestamp,
			byte[] data) {
		this.origin = new PointF(origin);
		this.dimension = new Size(size);
		this.resolution = new PointF(resolution);
		this.timestamp = timestamp;
		// Copying the array keeps later changes to the caller's buffer out of the map; a null data
		// array throws here.
		this.data = Arrays.copyOf(data, data.length);
	}

	public byte[] getData() {
		return this.data;
	}

	public Size getDimension() {
		return this.dimension;
	}

	/**
	 * Scales the cell counts by the resolution from the origin. For example, origin (1, 2) with
	 * 100x50 cells at 0.05 per cell gives left 1, top 2, right 6 and bottom 4.5.
	 */
	public RectF getMapArea() {
		float left = this.origin.getX();
		float top = this.origin.getY();
		float right = left + this.dimension.getWidth() * this.resolution.getX();
		float bottom = top + this.dimension.getHeight()
				* this.resolution.getY();
		return new RectF(left, top, right, bottom);
	}

	public PointF getOrigin() {
		return this.origin;
	}

	public PointF getResolution() {
		return this.resolution;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setDimension(Size size) {
		this.dimension = size;
	}

	public void setOrigin(PointF origin) {
		this.origin = origin;
	}

	public void setResolution(PointF resolution) {
		this.resolution = resolution;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
