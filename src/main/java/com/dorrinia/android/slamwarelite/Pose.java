/*
 * A position and orientation made of a Location and a Rotation, each copied on construction. The
 * scalar getters and setters read and write through to those two objects.
 */
package com.dorrinia.android.slamwarelite;

public class Pose {
	private Location location;
	private Rotation rotation;

	public Pose() {
		this.location = new Location();
		this.rotation = new Rotation();
	}	
	
	public Pose(float x, float y, float z, float roll, float pitch, float yaw) {
		this.location = new Location(x, y, z);
		this.rotation = new Rotation(roll, pitch, yaw);
	}
	
	public Pose(Location location, Rotation rotation) {
		this.location = new Location(location);
		this.rotation = new Rotation(rotation);
	}
	
	public Pose(Pose pose) {
		this.location = new Location(pose.location);
		this.rotation = new Rotation(pose.rotation);
	}

	/**
	 * The returned objects are the live parts, so changing them changes this pose.
	 */
	public Location getLocation() {
		return this.location;
	}

	public float getPitch() {
		return this.rotation.getPitch();
	}

	public float getRoll() {
		return this.rotation.getRoll();
	}

	public Rotation getRotation() {
		return this.rotation;
	}

	public float getX() {
		return this.location.getX();
	}

	public float getY() {
		return this.location.getY();
	}

	public float getYaw() {
		return this.rotation.getYaw();
	}

	public float getZ() {
		return this.location.getZ();
	}

	/**
	 * The given Location is kept by reference, so a later setX, setY or setZ here also changes the
	 * caller's object. setRotation with setRoll, setPitch and setYaw works the same way.
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	public void setPitch(float pitch) {
		this.rotation.setPitch(pitch);
	}

	public void setRoll(float roll) {
		this.rotation.setRoll(roll);
	}

	public void setRotation(Rotation rotation) {
		this.rotation = rotation;
	}

	public void setX(float x) {
		this.location.setX(x);
	}

	public void setY(float y) {
		this.location.setY(y);
	}

	public void setYaw(float yaw) {
		this.rotation.setYaw(yaw);
	}

	public void setZ(float z) {
		this.location.setZ(z);
	}
}
