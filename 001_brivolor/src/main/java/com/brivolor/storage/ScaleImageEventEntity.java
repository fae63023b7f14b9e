/*
 * Serializable settings read by ScaleImageEvent: a percentage to scale by and a maximum pixel
 * size.
 */
package com.brivolor.storage;

import java.io.Serializable;

public class ScaleImageEventEntity implements Serializable{

	private static final long serialVersionUID = -6921731711153826313L;
	/**
	 * Zero skips the percentage scaling step.
	 */
	private int percentage = 0;
	/**
	 * Only values above zero apply the max-size step.
	 */
	private int maxPixels = 0;

	public int getPercentage() {
		return percentage;
	}
	public void setPercentage(int value) {
		percentage = value;
	}
	public int getMaxPixels() {
		return maxPixels;
	}
	public void setMaxPixels(int value) {
		maxPixels = value;
	}
}
