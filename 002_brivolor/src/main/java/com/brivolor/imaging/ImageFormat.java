/*
 * Defines a closed set of image format constants, each known by its display name, and maps them to
 * MIME types and file extensions. Formats are compared by identity (==), so readResolve swaps a
 * deserialized copy for the matching constant from getFormats. getImageFormat goes the other way,
 * from a MIME type string to a constant.
 */
package com.brivolor.imaging;

import java.io.Serializable;

/**
 * Image Formats used by the imaging system.
 */
public final class ImageFormat implements Serializable
{
	public static final transient ImageFormat TIFF=new ImageFormat("TIFF");
	public static final transient ImageFormat MULTI_PAGE_TIFF=new ImageFormat("Multi-Page TIFF");
	public static final transient ImageFormat BMP=new ImageFormat("BMP");
	public static final transient ImageFormat PDF=new ImageFormat("PDF");
	public static final transient ImageFormat JPEG=new ImageFormat("JPEG");
	public static final transient ImageFormat JPEG2000=new ImageFormat("JPEG2000");
	public static final transient ImageFormat PNG=new ImageFormat("PNG");
	public static final transient ImageFormat GIF=new ImageFormat("GIF");
	public static final transient ImageFormat FPX=new ImageFormat("FPX");
	public static final transient ImageFormat PNM=new ImageFormat("PNM");
	public static final transient ImageFormat ANIMATED_GIF=new ImageFormat("Animated GIF");
    
	/**
	 * The display name; it is the only serialized state and is what readResolve matches on.
	 */
	private String stringRep=null;
  
	/**
	 * Protected rather than private, so other classes in this package can create formats; such an
	 * instance gets a null MIME type and its lowercased name as its extension.
	 */
	protected ImageFormat(String value)
	{
		stringRep=value;
	}		

	public String toString()
	{
		return stringRep;
	}

	/**
	 * Without this, deserialization would yield a new object that fails every == test below. A
	 * name with no matching constant keeps the deserialized object as it is.
	 */
	private Object readResolve()
	{
		ImageFormat[] formats = getFormats();
		for (int i = 0; i < formats.length; i++)
		{
			if (formats[i].stringRep.equals(stringRep))
				return formats[i];
		}
		return this;
	}
  
	//-------------------------------------------------------------------------
	public String getMimeType()
	{
		// Identity tests, so variants share a MIME type: TIFF and MULTI_PAGE_TIFF both give
		// image/tiff, and GIF and ANIMATED_GIF both give image/gif.
		if (this == TIFF)	
			return "image/tiff";
		if (this == MULTI_PAGE_TIFF)	
			return "image/tiff";
		else
		if (this == BMP)	
			return "image/bmp";
		else
		if (this == PDF)	
			return "application/pdf";
		else
		if (this == PNG)	
			return "image/png";
		else
		if (this == GIF)	
			return "image/gif";
		else
	    	if (this == ANIMATED_GIF)	
	    		return "image/gif";
			else
		if (this == FPX)	
			return "image/fpx";
		else
		if (this == PNM)	
			return "image/x-portable-anymap";
		else
		if (this == JPEG2000)	
			return "image/jp2";
		else
		if (this == JPEG)	
			return "image/jpeg";
		else
			return null;
	}
	
	//-------------------------------------------------------------------------
	/**
	 * The file name extension, without the dot, for files in this format.
	 */
	public String getFileExtension()
	{
		// Formats not listed here fall back to the lowercased name, for example BMP gives bmp and
		// PNM gives pnm.
		if (this == TIFF || this == MULTI_PAGE_TIFF)
			return "tif";
		else
		if (this == GIF || this == ANIMATED_GIF)
			return "gif";
		else
		if (this == JPEG)
			return "jpg";
		else
		if (this == JPEG2000)
			return "jp2";
		else
			return stringRep.toLowerCase();
	}
	
	//-------------------------------------------------------------------------
	public static final ImageFormat[] getFormats()
	{
		// A new array is built on each call, so callers may change it freely; its order differs
		// from the declaration order.
		ImageFormat[] imageFormats = {TIFF,
									  BMP,
									  PDF,
									  JPEG,
									  PNG,
									  GIF,
									  FPX,
									  PNM,
									  JPEG2000,
									  MULTI_PAGE_TIFF,
									  ANIMATED_GIF
									  };
		
		
		return imageFormats;
	}
	

	//-------------------------------------------------------------------------
	/**
	 * Maps common MIME types to the ImageFormat types
	 * @return the format or null if not known
	 */
	public static final ImageFormat getImageFormat (String imageType)
	{
		ImageFormat it = null;
		// Matching ignores case, and a null argument throws NullPointerException. Only TIFF and
		// GIF come back for the shared types. PDF, FPX and the PNM type that getMimeType returns
		// all map to null.
		if (imageType.equalsIgnoreCase("image/jpeg"))
		{
			it = JPEG;
		}
		else if (imageType.equalsIgnoreCase("image/png"))
		{
			it = PNG;
		}
		else if (imageType.equalsIgnoreCase("image/pnm"))
		{
			it = PNM;
		}
		else if (imageType.equalsIgnoreCase("image/jpeg2000")||
				imageType.equalsIgnoreCase("image/jp2"))
		{
			it = JPEG2000;
		}
		else if (imageType.equalsIgnoreCase("image/tiff"))
		{
			it = TIFF;
		} 
		else if (imageType.equalsIgnoreCase("image/bmp"))
		{
			it = BMP;
		}
		else if (imageType.equalsIgnoreCase("image/gif"))
		{
			it = GIF;
		}				

		return it;
	}
	
	//-------------------------------------------------------------------------

}
