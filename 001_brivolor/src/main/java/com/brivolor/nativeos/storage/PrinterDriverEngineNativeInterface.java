package com.brivolor.nativeos.storage;

import com.brivolor.exception.NativeException;

import java.io.File;

/**
 * Hands the output files of a print job to a native library, named by the printer driver
 * engine's nativeLibraryInterface setting (a full path, or a library name on java.library.path),
 * that exports filesPrinted for this class.
 */
public class PrinterDriverEngineNativeInterface
{
	private static native void filesPrinted( String[] outputFileNames );

	public static final void filesPrinted( String nativeLibrary, String[] outputFileNames ) throws NativeException
	{
		try
		{
			if ( new File( nativeLibrary ).isAbsolute() )
				System.load( nativeLibrary );
			else
				System.loadLibrary( nativeLibrary );

			filesPrinted( outputFileNames );
		}
		catch ( UnsatisfiedLinkError ule )
		{
			throw new NativeException( "Could not call the native library " + nativeLibrary + ": " + ule.getMessage(), ule );
		}
	}
}
