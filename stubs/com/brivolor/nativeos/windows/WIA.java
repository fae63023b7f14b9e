package com.brivolor.nativeos.windows;

import com.brivolor.exception.DataResourceException;
import com.brivolor.io.FileUtility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.spi.ImageWriterSpi;

/**
 * Stand-in for the Windows Image Acquisition (WIA) scanner bridge, a native library of a device
 * that is not available here. Its document feeder is a folder, named by the system property
 * wia.feeder ("scanner" in the working folder by default): each image in it is one sheet, fed in
 * name order. captureFiles scans every sheet into the folder basePath, one file of the given MIME
 * type per page (page_1.png, page_2.png, ...), and takes the sheets out of the feeder. An empty
 * feeder is an error.
 */
public class WIA
{
	public static String getTempDirectory()
	{
		return FileUtility.getTempDirectory();
	}

	public static void captureFiles( String basePath, String mimeType ) throws DataResourceException
	{
		File feeder = new File( System.getProperty( "wia.feeder", "scanner" ) );
		File[] sheets = feeder.listFiles();
		if ( sheets == null || sheets.length == 0 )
			throw new DataResourceException( "There is no paper in the scanner's feeder '" + feeder.getAbsolutePath() + "'." );
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByMIMEType( mimeType );
		if ( !writers.hasNext() )
			throw new DataResourceException( "The scanner cannot write " + mimeType + "." );
		ImageWriterSpi spi = writers.next().getOriginatingProvider();
		Arrays.sort( sheets );
		new File( basePath ).mkdirs();
		try
		{
			for ( int i = 0; i < sheets.length; i++ )
			{
				BufferedImage page = ImageIO.read( sheets[i] );
				if ( page == null )
					throw new DataResourceException( "The sheet '" + sheets[i].getName() + "' cannot be scanned." );
				ImageIO.write( page, spi.getFormatNames()[0], new File( basePath, "page_" + ( i + 1 ) + "." + spi.getFileSuffixes()[0] ) );
				sheets[i].delete();
			}
		}
		catch ( IOException ioe )
		{
			throw new DataResourceException( ioe.getMessage(), ioe );
		}
	}
}
