package com.dorrinia.android.slamwarelite;

/**
 * A point in world units (metres) or in map pixels, depending on the caller; unlike
 * android.graphics.PointF its fields are private and read through getX and getY. The field names
 * are also the JSON keys, so a region corner goes over MQTT as {"x": 1.5, "y": -0.25}.
 */
public class PointF {
	private float x;
	private float y;

	public PointF() {
		this.x = 0;
		this.y = 0;
	}

	public PointF(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * point must be non-null.
	 */
	public PointF(PointF point) {
		this.x = point.x;
		this.y = point.y;
	}

	public float getX() {
		return this.x;
	}

	public float getY() {
		return this.y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	@Override
	public String toString() {
		return "PointF(" + this.x + ", " + this.y + ")";
	}
}
