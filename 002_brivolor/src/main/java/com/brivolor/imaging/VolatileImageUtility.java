package com.brivolor.imaging;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.VolatileImage;

/**
 * Volatile (video memory) images of the default screen. Without a screen every method throws
 * HeadlessException.
 */
public abstract class VolatileImageUtility {

	private static GraphicsConfiguration getConfiguration() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
	}
	public static Image createVolatileImage(int width, int height) {
		return getConfiguration().createCompatibleVolatileImage(width, height);
	}
	/**
	 * A volatile copy of the image, transparency included.
	 */
	public static Image createVolatileImage(Image image) {
		VolatileImage result = getConfiguration().createCompatibleVolatileImage(image.getWidth(null),
			image.getHeight(null), Transparency.TRANSLUCENT);
		Graphics2D g2 = result.createGraphics();
		g2.setComposite(AlphaComposite.Src);
		g2.drawImage(image, 0, 0, null);
		g2.dispose();
		return result;
	}
	/**
	 * Restores a volatile image whose video memory was lost; its contents must then be drawn
	 * again.
	 */
	public static void validateImage(Image image) {
		((VolatileImage)image).validate(getConfiguration());
	}
	public static int getFreeVideoMemory() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getAvailableAcceleratedMemory();
	}
	public static void setAccelerationPriority(Image image, float priority) {
		image.setAccelerationPriority(priority);
	}
}
