/*
 * Holds one set of laser points with a pose that may be null. The constructors copy each point and
 * the pose, so a scan shares neither with its source.
 */
package com.dorrinia.android.slamwarelite;

import java.util.Vector;

public class LaserScan {
	private Vector<LaserPoint> laserPoints;
	private Pose pose;

	public LaserScan() {
		this.laserPoints = new Vector<LaserPoint>();
		this.pose = null;
	}

	public LaserScan(Vector<LaserPoint> laserPoints) {
		this.laserPoints = new Vector<LaserPoint>();
		this.pose = null;
		this.copyPoints(laserPoints);
	}

	/**
	 * pose must be non-null, since Pose's copy constructor reads its fields.
	 */
	public LaserScan(Vector<LaserPoint> laserPoints, Pose pose) {
		this.laserPoints = new Vector<LaserPoint>();
		this.pose = new Pose(pose);
		this.copyPoints(laserPoints);
	}
	
	public LaserScan(LaserScan scan) {
		this.laserPoints = new Vector<LaserPoint>();
		this.pose = new Pose(scan.pose);
		this.copyPoints(scan.laserPoints);
	}

	private void copyPoints(Vector<LaserPoint> laserPoints) {
		for (LaserPoint laserPoint : laserPoints) {
			this.laserPoints.add(new LaserPoint(laserPoint));
		}
	}

	/**
	 * The getters and setters pass the stored objects themselves, unlike the copying constructors.
	 */
	public Vector<LaserPoint> getLaserPoints() {
		return this.laserPoints;
	}

	public Pose getPose() {
		return this.pose;
	}

	public void setLaserPoints(Vector<LaserPoint> laserPoints) {
		this.laserPoints = laserPoints;
	}

	public void setPose(Pose pose) {
		this.pose = pose;
	}
}
