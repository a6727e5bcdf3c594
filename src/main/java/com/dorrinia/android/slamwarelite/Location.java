package com.dorrinia.android.slamwarelite;

/**
 * A position in world units (metres); z is 0 for everything on the floor.
 */
public class Location {
	private float x;
	private float y;
	private float z;

	public Location() {
		this.x = 0;
		this.y = 0;
		this.z = 0;
	}

	public Location(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * location must be non-null.
	 */
	public Location(Location location) {
		this.x = location.x;
		this.y = location.y;
		this.z = location.z;
	}

	public float getX() {
		return this.x;
	}

	public float getY() {
		return this.y;
	}

	public float getZ() {
		return this.z;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setZ(float z) {
		this.z = z;
	}
}
