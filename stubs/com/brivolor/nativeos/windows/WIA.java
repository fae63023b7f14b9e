package com.brivolor.nativeos.windows;

import com.brivolor.exception.DataResourceException;
import com.brivolor.io.FileUtility;

/**
 * Stand-in for the Windows Image Acquisition (WIA) scanner bridge, a native library that is not
 * available here. It has no scanner: captureFiles always fails.
 */
public class WIA
{
	public static String getTempDirectory()
	{
		return FileUtility.getTempDirectory();
	}

	public static void captureFiles( String basePath, String mimeType ) throws DataResourceException
	{
		throw new DataResourceException( "No WIA scanner is available here." );
	}
}
