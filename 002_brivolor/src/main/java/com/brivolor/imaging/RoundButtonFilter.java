package com.brivolor.imaging;

/**
 * This ButtonFilter is used to add fancy graphics to round shaped buttons.
 * @see ButtonFilter
 */
public class RoundButtonFilter extends ButtonFilter
{
	int xC;		// Center of circle.
	int yC;
	int yr;		// Square of radius for outer circle.

	int iW;		// Size of inner circle.
	int iH;
	int y2;		// Square of radius for inner circle.

	/**
	 * Constructs ButtonFilter
	 * @param press is true for a pushed look, otherwise it's popped.
	 * @param pc The percent to brighten or darken.
	 * @param b The border width.
	 * @param w The width of the Round button.
	 * @param h The height of the Round button.
	 */
	public RoundButtonFilter( boolean press, int pc, int b, int w, int h )
	{
		super( press, pc, b, w, h );

		// Example: w=80, h=40, b=4 gives center (40,20), yr=400, iW=72, iH=32 and y2=256.
		xC = w / 2;
		yC = h / 2;
		yr = h * h / 4;

		iW = w - b * 2;
		iH = h - b * 2;
		y2 = iH * iH / 4;
	}


	/**
	 * A pixel is inside when x falls within the half-width at row y of a circle with squared
	 * radius yr, stretched horizontally by wd / hi.
	 */
	public boolean inside( int x, int y )
	{
		int yrel = Math.abs( yC - y );
		int xrel = (int) ( Math.sqrt( yr - yrel * yrel ) * wd / hi );

		return( x >= ( xC - xrel ) && x < ( xC + xrel ) );
	}


	/**
	 * Fills ranges[0..7] with ascending x boundaries, where segment i is ranges[i] <= x <
	 * ranges[i+1]. Segments 0 and 6 lie outside the button. The array needs at least 10 slots.
	 */
	public void buttonRanges( int y, int[] ranges )
	{
		int yrel = Math.abs( yC - y );
		int xrel = (int) ( Math.sqrt( yr - yrel * yrel ) * wd / hi );

		ranges[ 0 ] = 0;
		ranges[ 1 ] = ( xC - xrel );
		ranges[ 6 ] = ( xC + xrel );
		ranges[ 7 ] = wd;

		ranges[ 9 ] = y;
		ranges[ 8 ] = y;

		if ( y < b )
		{
			// Flat line across top.
			ranges[ 2 ] = ranges[ 3 ] = ranges[ 4 ] = xC;

			ranges[ 5 ] = ranges[ 6 ];

		}
		else if ( y + b >= hi )
		{
			// Flat line across bottom.
			ranges[ 2 ] = ranges[ 1 ];

			ranges[ 3 ] = ranges[ 4 ] = ranges[ 5 ] = xC;
		}
		else
		{
			// Inner ellipse.
			xrel = (int) ( Math.sqrt( y2 - yrel * yrel ) * iW / iH );

			ranges[ 3 ] = ( xC - xrel );
			ranges[ 4 ] = ( xC + xrel );

			if ( y < yC )
			{
				ranges[ 2 ] = ranges[ 3 ];
				ranges[ 5 ] = ranges[ 6 ];
			}
			else
			{
				ranges[ 2 ] = ranges[ 1 ];
				ranges[ 5 ] = ranges[ 4 ];
			}
		}
	}

	/**
	 * Determines if pixel brightening is in order, then calls <code>filterRGB(int,boolean,int)</code>
	 * to perform the actual filtering.
	 * @param x Pixel X location.
	 * @param y Pixel Y location.
	 * @param rgb Pixel RGB value.
	 * @see java.awt.image.RGBImageFilter#filterRGB( int, int, int )
	 */
	public int filterRGB( int x, int y, int rgb )
	{
		int ranges[] = getRanges( y );

		int i;

		// If no segment matches, i ends at 7 and the pixel falls to the transparent default.
		for ( i = 0; i < 7; ++i )
		{
			if ( x >= ranges[ i ] && x < ranges[ i + 1 ] )
			{
				break;
			}
		}

		boolean brighter;
		int percent;
		int yrel;
		int xrel;

		switch ( i )
		{
			case 1:		// Left border, upper half.
				brighter = !p;
				percent = dp;

				break;

			case 2:		// Left border, lower half.
				yrel = y - yC;
				xrel = xC - x;

				// Follows the sine of the angle below center: -dp at the horizontal, 0 at 30
				// degrees and +dp straight down.
				percent = (int) ( yrel * dp * 2 / Math.sqrt( yrel * yrel + xrel * xrel ) ) - dp;

				if ( !p )
				{
					percent = -percent;
				}

				if ( percent == 0 )
				{
					return( rgb );
				}
				else if ( percent < 0 )
				{
					percent = -percent;
					brighter = false;
				}
				else
				{
					brighter = true;
				}

				break;

			case 3:		// Inside area.
				if ( !p )
				{
					// Clearing the alpha byte makes the pixel fully transparent.
					return( rgb & 0xffffff );
				}

				percent = dp;
				brighter = false;

				break;

			case 4:		// Right border, upper half.
				yrel = yC - y;
				xrel = x - xC;

				percent = (int) ( yrel * dp * 2 / Math.sqrt( yrel * yrel + xrel * xrel ) ) - dp;

				if ( p )
				{
					percent = -percent;
				}

				if ( percent == 0 )
				{
					return( rgb );
				}
				else if ( percent < 0 )
				{
					percent = -percent;
					brighter = false;
				}
				else
				{
					brighter = true;
				}

				break;

			case 5:		// Right border, lower half.
				brighter = p;
				percent = dp;

				break;

			default:	// Transparent, outside the button.
				return( rgb & 0xffffff );
		}

		return( filterRGB( rgb, brighter, percent ) );
	}
}
