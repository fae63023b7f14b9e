package com.brivolor.imaging;

import java.awt.image.RGBImageFilter;

/**
 * Gives a button image a raised or pressed 3-D look. A subclass tells, row by row, where the
 * border and the inside of its shape lie; pixels there are brightened or darkened by a
 * percentage.
 */
public abstract class ButtonFilter extends RGBImageFilter
{
	protected boolean p;	// Pressed.
	protected int dp;		// Percent to brighten or darken.
	protected int b;		// Border width.
	protected int wd;		// Button width.
	protected int hi;		// Button height.

	/**
	 * The ranges of the last row asked for; slots 8 and 9 hold its y.
	 */
	private int ranges[] = { 0, 0, 0, 0, 0, 0, 0, 0, -1, -1 };

	/**
	 * Constructs ButtonFilter
	 * @param press is true for a pushed look, otherwise it's popped.
	 * @param pc The percent to brighten or darken.
	 * @param b The border width.
	 * @param w The width of the button.
	 * @param h The height of the button.
	 */
	public ButtonFilter( boolean press, int pc, int b, int w, int h )
	{
		super();

		p = press;
		dp = pc;
		this.b = b;
		wd = w;
		hi = h;
	}


	/**
	 * Fills ranges (10 slots) with the x boundaries of the segments of row y, and slots 8 and 9
	 * with y.
	 */
	public abstract void buttonRanges( int y, int[] ranges );


	/**
	 * The ranges of row y, worked out once for each row.
	 */
	protected int[] getRanges( int y )
	{
		if ( ranges[ 8 ] != y )
		{
			buttonRanges( y, ranges );
		}

		return( ranges );
	}


	/**
	 * Brightens the pixel toward white, or darkens it toward black, by the percent; alpha is
	 * kept.
	 */
	protected int filterRGB( int rgb, boolean brighter, int percent )
	{
		int r = ( rgb >> 16 ) & 0xff;
		int g = ( rgb >> 8 ) & 0xff;
		int bl = rgb & 0xff;

		if ( brighter )
		{
			r += ( 255 - r ) * percent / 100;
			g += ( 255 - g ) * percent / 100;
			bl += ( 255 - bl ) * percent / 100;
		}
		else
		{
			r -= r * percent / 100;
			g -= g * percent / 100;
			bl -= bl * percent / 100;
		}

		return( ( rgb & 0xff000000 ) | ( r << 16 ) | ( g << 8 ) | bl );
	}
}
