package com.brivolor.imaging;

import java.awt.image.RGBImageFilter;

/**
 * An image filter for doing image transparency.
 */
public final class TransparentFilter extends RGBImageFilter
{
	private int r;

	/**
	 * Constructs a TransparentFilter
	 * @param rgb The RGB value with the alpha channel whose bits make up the color to set as transparent.
	 */
	public TransparentFilter( int rgb )
	{
		super();

		r = rgb;

		canFilterIndexColorModel = false;	// Filter each pixel rather than the color table.
	}


	public int filterRGB( int x, int y, int rgb )
	{
		// Transparent.
		if ( rgb == r )
		{
			// Only an exact match, alpha included, is hit. Clearing the alpha byte makes it
			// transparent and keeps the colour bits.
			rgb &= 0xffffff;
		}

		return( rgb );
	}
}
