package com.dorrinia.android.slamwarelite;

/**
 * A map's size in cells: width columns by height rows.
 */
public class Size {
	private int width;
	private int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * size must be non-null.
	 */
	public Size(Size size) {
		this.width = size.width;
		this.height = size.height;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}
}
