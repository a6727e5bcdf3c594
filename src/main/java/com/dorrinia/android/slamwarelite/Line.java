/*
 * A line segment between two points, with an integer segment id. The constructors copy the given
 * points, while the getters and setters pass them by reference, so changing a returned PointF
 * moves that endpoint of the line.
 */
package com.dorrinia.android.slamwarelite;

public class Line {
	private int segmentId;
	private PointF endPoint;
	private PointF startPoint;

	public Line(int segmentId, float startX, float startY, float endX,
			float endY) {
		this.segmentId = segmentId;
		this.startPoint = new PointF(startX, startY);
		this.endPoint = new PointF(endX, endY);
	}
	
	public Line(int segmentId, PointF startPoint, PointF endPoint) {
		this.segmentId = segmentId;
		this.startPoint = new PointF(startPoint);
		this.endPoint = new PointF(endPoint);
	}
		
	public Line(Line line) {
		this.segmentId = line.segmentId;
		this.startPoint = new PointF(line.startPoint);
		this.endPoint = new PointF(line.endPoint);
	}
	
	/**
	 * Without an id, segmentId is 0.
	 */
	public Line(PointF startPoint, PointF endPoint) {
		this.segmentId = 0;
		this.startPoint = new PointF(startPoint);
		this.endPoint = new PointF(endPoint);
	}

	public PointF getEndPoint() {
		return this.endPoint;
	}

	/**
	 * The coordinate getters read the current endpoint objects, so they reflect any later
	 * setStartPoint or setEndPoint call.
	 */
	public float getEndX() {
		return this.endPoint.getX();
	}

	public float getEndY() {
		return this.endPoint.getY();
	}

	public int getSegmentId() {
		return this.segmentId;
	}

	public PointF getStartPoint() {
		return this.startPoint;
	}

	public float getStartX() {
		return this.startPoint.getX();
	}

	public float getStartY() {
		return this.startPoint.getY();
	}

	public void setEndPoint(PointF endPoint) {
		this.endPoint = endPoint;
	}

	public void setSegmentId(int segmentId) {
		this.segmentId = segmentId;
	}

	public void setStartPoint(PointF startPoint) {
		this.startPoint = startPoint;
	}
}
