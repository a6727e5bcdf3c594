/*
 * An ordered list of locations. The constructors copy each Location, but getPoints returns the
 * stored vector itself, so edits to the returned list change the path.
 */
package com.dorrinia.android.slamwarelite;

import java.util.List;
import java.util.Vector;

public class Path {
	private Vector<Location> points;
	
	public Path() {
		this.points = new Vector<Location>();
	}
	
	public Path(Vector<Location> locations) {
		this.points = new Vector<Location>();
		this.copyLocations(locations);
	}
	
	public Path(Path path) {
		this.points = new Vector<Location>();
		this.copyLocations(path.points);
	}

	private void copyLocations(final Vector<Location> locations) {
		for (Location location : locations) {
			this.points.add(new Location(location));
		}
	}

	public List<Location> getPoints() {
		return this.points;
	}

	/**
	 * Stores the vector without copying.
	 */
	public void setPoints(Vector<Location> points) {
		this.points = points;
	}
}
