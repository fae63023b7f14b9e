/*
 * Serializable settings holding the angle, in degrees, that RotateImageEvent passes to its image
 * rotation.
 */
package com.brivolor.storage;

import java.io.Serializable;

public class RotateImageEventEntity implements Serializable{

	private static final long serialVersionUID = 6943191609944110208L;
	private int degrees = 0;

	public int getDegrees() {
		return degrees;
	}
	public void setDegrees(int value) {
		degrees = value;
	}
}
