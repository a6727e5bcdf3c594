package com.dorrinia.android.slamwarelite;

/**
 * Orientation angles in radians. The three-angle constructor takes them in the order Pose passes
 * them: roll, pitch, yaw.
 */
public class Rotation {
	private float roll;
	private float pitch;
	private float yaw;

	public Rotation() {
		this.roll = 0;
		this.pitch = 0;
		this.yaw = 0;
	}

	public Rotation(float roll, float pitch, float yaw) {
		this.roll = roll;
		this.pitch = pitch;
		this.yaw = yaw;
	}

	/**
	 * rotation must be non-null.
	 */
	public Rotation(Rotation rotation) {
		this.roll = rotation.roll;
		this.pitch = rotation.pitch;
		this.yaw = rotation.yaw;
	}

	public float getPitch() {
		return this.pitch;
	}

	public float getRoll() {
		return this.roll;
	}

	public float getYaw() {
		return this.yaw;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public void setRoll(float roll) {
		this.roll = roll;
	}

	public void setYaw(float yaw) {
		this.yaw = yaw;
	}
}
