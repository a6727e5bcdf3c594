package com.dorrinia.android.slamwarelite;

/**
 * One lidar reading of a LaserScan: the distance in metres at an angle in radians, relative to the
 * scan's pose; valid is false where the beam returned nothing.
 */
public class LaserPoint {
	private float distance;
	private float angle;
	private boolean valid;

	public LaserPoint(float distance, float angle, boolean valid) {
		this.distance = distance;
		this.angle = angle;
		this.valid = valid;
	}

	/**
	 * laserPoint must be non-null.
	 */
	public LaserPoint(LaserPoint laserPoint) {
		this.distance = laserPoint.distance;
		this.angle = laserPoint.angle;
		this.valid = laserPoint.valid;
	}

	public float getDistance() {
		return this.distance;
	}

	public float getAngle() {
		return this.angle;
	}

	public boolean isValid() {
		return this.valid;
	}
}
