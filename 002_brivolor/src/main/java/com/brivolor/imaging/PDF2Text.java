/*
 * Extracts text or HTML from a PDF with PDFBox and returns the output as bytes. The file-name
 * overload reads the file and passes its bytes on. The byte overload wraps them in a stream, and
 * the stream overload calls the full method with default settings. The full method loads the
 * document, unlocks it if it is encrypted, and runs a text stripper into an in-memory writer.
 * Every failure is rethrown as DataResourceException. getNumberOfPages loads a document the same
 * way and only counts its pages.
 */
package com.brivolor.imaging;

import com.brivolor.exception.DataResourceException;
import com.brivolor.io.FileUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardDecryptionMaterial;
import org.apache.pdfbox.util.PDFText2HTML;
import org.apache.pdfbox.util.PDFTextStripper;

public class PDF2Text
{
	public static void main( String[] args )
	{
		try
		{
			// Prints the extracted text of the PDF named by the first argument, decoded with the
			// platform default charset.
			byte[] val = PDF2Text.extractText( args[ 0 ] );

			System.out.print( new String( val ) );
		}
		catch( Throwable t )
		{
			t.printStackTrace();
		}
	}

	public static byte[] extractText( final String fileName )
	throws DataResourceException
	{
		byte[] bytes = null;

		try
		{
			bytes = FileUtility.read( fileName );

			bytes = PDF2Text.extractText( bytes );
		}
		catch ( Throwable t )
		{
			// Read errors and extraction errors alike are rethrown as DataResourceException, with
			// the original kept as the cause.
			throw new DataResourceException( t.getMessage(), t );
		}

		return( bytes );
	}

	public static byte[] extractText( final byte[] pdfBytes )
	throws DataResourceException
	{
		return( PDF2Text.extractText( new ByteArrayInputStream( pdfBytes ) ) );
	}

	public static byte[] extractText( final InputStream pdf )
	throws DataResourceException
	{
		// Defaults: no password, pages 1 through Integer.MAX_VALUE (every page), plain text, no
		// forced parse, no position sorting, no bead separation, and the platform default
		// encoding.
		return( PDF2Text.extractText(
			pdf,
			null,
			1,
			Integer.MAX_VALUE,
			false,
			false,
			false,
			false,
			null ) );
	}

	public static int getNumberOfPages( final byte[] pdfBytes )
	throws DataResourceException
	{
		return( PDF2Text.getNumberOfPages( new ByteArrayInputStream( pdfBytes ) ) );
	}

	public static int getNumberOfPages( final InputStream is )
	throws DataResourceException
	{
		PDDocument document = null;

		try
		{
			document = PDDocument.load( is, false );

			return( document.getNumberOfPages() );
		}
		catch ( Throwable t )
		{
			throw new DataResourceException( t.getMessage(), t );
		}
		finally
		{
			try
			{
				// Errors from close are discarded, so the exception from load or from the page
				// count stays the one thrown.
				document.close();
			}
			catch ( Throwable t )
			{
			}
		}
    }

	public static byte[] extractText(
		final InputStream is,
		final String password,
		final int startPage,
		final int endPage,
		final boolean toHTML,
		final boolean force,
		final boolean sort,
		final boolean separateBeads,
		final String encoding
	)
	throws DataResourceException
	{
		byte[] bytes = null;

		Writer output = null;

		PDDocument document = null;

		try
		{
			document = PDDocument.load( is, force );

			// An encrypted file is opened with the given password, which the shorter overloads
			// pass as null, and text is refused unless the resulting permissions allow content
			// extraction.
			if ( document.isEncrypted() )
			{
				StandardDecryptionMaterial sdm = new StandardDecryptionMaterial( password );

				document.openProtection( sdm );

				AccessPermission ap = document.getCurrentAccessPermission();

				if ( !ap.canExtractContent() )
				{
					throw new IOException( "You do not have permission to extract text" );
				}
			}

			String enco = encoding;

			// HTML output always gets an explicit encoding, UTF-8 when none is given; plain text
			// with a null encoding is written in the platform default charset.
			if ( ( enco == null ) && ( toHTML ) )
			{
				enco = "UTF-8";
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			if ( enco != null )
			{
				output = new OutputStreamWriter( baos, enco );
			}
			else
			{
				output = new OutputStreamWriter( baos );
			}

			PDFTextStripper stripper = null;

			if ( toHTML )
			{
				stripper = new PDFText2HTML( enco );
			}
			else
			{
				stripper = new PDFTextStripper( enco );
			}

			stripper.setSortByPosition( sort );

			stripper.setShouldSeparateByBeads( separateBeads );

			stripper.setStartPage( startPage );

			stripper.setEndPage( endPage );

			stripper.writeText( document, output );

			// Flushing pushes characters still buffered in the writer into baos before its bytes
			// are taken.
			output.flush();

			bytes = baos.toByteArray();
		}
		catch ( Throwable t )
		{
			throw new DataResourceException( t.getMessage(), t );
		}
		finally
		{
			if ( output != null )
			{
				try
				{
					output.close();
				}
				catch ( Throwable t )
				{
				}
			}

			if ( document != null )
			{
				try
				{
					document.close();
				}
				catch ( Throwable t )
				{
				}
			}
		}

		return( bytes );
	}
}
