package com.brivolor.nativeos.windows;

import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.NativeException;
import com.brivolor.io.FileUtility;
import com.brivolor.io.ResourceReader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class WindowsUtility 
{
    static 
    {
		try
		{
			WindowsUtility.loadDllFromResource("/native/windows/32/", "es_windows_utility.dll");
		}
		catch ( NativeException e32 )
		{
			try
			{
			    String os = System.getProperty("os.name");
			    System.out.println(os);

				WindowsUtility.loadDllFromResource("/native/windows/64/", "es_windows_utility_64.dll");
			}
			catch ( NativeException e64 )
			{
				// Neither the 32 bit nor the 64 bit library could be loaded.
				e32.printStackTrace();
				e64.printStackTrace();
			}
		}
    }
    
    /**
	 * This function is used to open a file for viewing/editing in the os's default
	 * program.
	 * @param filename
	 * @param mimeType
	 * @param element
	 */
	private static native int launchDefaultViewer(String filename, String mimeType, int element);

	private static native String getSystemTempDirectory();
    
    public static final void loadDllFromResource( String resDir, String resFileName ) throws NativeException
    {
    	loadDllFromResource( resDir, resFileName, true );
    }
    
	public static final void loadDllFromResource( String resDir, String resFileName, boolean writeDLLOut ) throws NativeException
	{
		String os = System.getProperty("os.name");
		if (!os.toLowerCase().startsWith("windows"))
		{
			throw new NativeException("The native library is not compatible with this os.");
		}
		
    	String fileName = null;
    	
    	try
    	{
	    	String sysDir = XMLEngine.getXMLDirectory();
	    	fileName = sysDir + File.separator + resFileName;
    	}
    	catch ( IOException ioe )
    	{
    		throw new NativeException( ioe.getMessage(), ioe );
    	}
		
		try
		{	
	    	// Write the dll from the resources out next to the xml directory before loading it.
	    	
	    	if ( !resDir.endsWith("/") )
	    	{
	    		resDir = resDir + "/";
	    	}
	    	
	    	if ( !resDir.startsWith("/") )
	    	{
	    		resDir = "/" + resDir;
	    	}
	    	
	    	ResourceReader rr = new ResourceReader( resDir + resFileName );
	    	URL res = rr.getURL();
	    	if ( res == null )
	    	{
	    		throw new NullPointerException( resDir + resFileName + " could not be found as a resource." );
	    	}
	    	
	    	URLConnection urlCon = res.openConnection();
	    	long resMod = urlCon.getLastModified();
	    	
	    	File curFile = new File( fileName );
	    	long curMod = curFile.lastModified();
	    	
	    	if ( writeDLLOut )
	    	{
		    	if ( curMod >= resMod && curFile.exists() )
		    	{
		    		// Our copy is at least as new as the resource; overwrite it anyway but tolerate failures.
		    		try
		    		{
		    			FileUtility.write( curFile, rr.getInputStream() );
		    		}
		    		catch ( Throwable t )
		    		{
		    			t.printStackTrace();
		    		}
		    	}
		    	else
		    	{
		    		// The resource version of the dll is newer or ours is not there so let's write it out.
		    		FileUtility.write( curFile, rr.getInputStream() );
		    	}
	    	}
		}
		catch ( Exception e )
		{
	    	// If the dll can't be written out we will still attempt to load
	    	// our existing copy.
		}
		
		try
		{
	    	System.load( fileName );
		}
		catch ( UnsatisfiedLinkError ie )
		{
			throw new NativeException( "Could not find the native library " + fileName + ".: " + ie.getMessage(), ie );
		}
		catch ( SecurityException se )
		{
			throw new NativeException( "Security does not allow the execution of the native library " + fileName + ".", se );
		}
		catch ( Exception e )
		{
			throw new NativeException( "Could not load the native library " + fileName + ".", e );
		}
	}
	
	public static final void writeDllFromResource( String resDir, String resFileName )
	{
		// Any failure is swallowed so that the caller never goes down.
		
		String os = System.getProperty("os.name");
		if ( !os.toLowerCase().startsWith("windows") )
		{
			return;
		}
		
    	String sysDir = System.getProperty( "user.home" );
    	String fileName = sysDir + File.separator + resFileName;

    	// Write the dll from the resources out to the user's home directory.
    	
		try
		{	
	    	if ( !resDir.endsWith("/") )
	    	{
	    		resDir = resDir + "/";
	    	}
	    	
	    	if ( !resDir.startsWith("/") )
	    	{
	    		resDir = "/" + resDir;
	    	}
	    	
	    	ResourceReader rr = new ResourceReader( resDir + resFileName );
	    	URL res = rr.getURL();
	    	if ( res == null )
	    	{
	    		throw new NullPointerException();
	    	}
	    	
	    	URLConnection urlCon = res.openConnection();
	    	long resMod = urlCon.getLastModified();
	    	
	    	File curFile = new File( fileName );
	    	long curMod = curFile.lastModified();
	    	
	    	if ( curMod >= resMod && curFile.exists() )
	    	{
	    		// Our copy is at least as new as the resource; overwrite it anyway but tolerate failures.
	    		try
	    		{
	    			FileUtility.write( curFile, rr.getInputStream() );
	    		}
	    		catch ( Throwable t )
	    		{
	    			t.printStackTrace();
	    		}
	    	}
	    	else
	    	{
	    		// The resource version of the dll is newer or ours is not there so let's write it out.
	    		FileUtility.write( curFile, rr.getInputStream() );
	    	}
		}
		catch ( Throwable e )
		{
		}
	}
    
	/**
	 * This function is used to open a file for viewing/editing in the os's default
	 * program.
	 * @param fileName
	 * @param mimeType
	 */
	public static void openFile(String fileName, String mimeType)
    {
    	if (mimeType == null)
    	{
    		System.out.println("The mime-type supplied to openFile was null.");
    		return;
    	}
    	if (fileName == null)
    	{
    		System.out.println("The filename supplied to openFile was null.");
    		return;
    	}
    	
    	launchDefaultViewer(fileName, mimeType, 0);
    }
	
	private static String systemTemp = null;
	
	/**
	 * 
	 * @return The windows temp directory, cached after the first call.
	 */
	public static final String getWindowsSystemTempDirectory()
	{
		if ( systemTemp == null )
			systemTemp = WindowsUtility.getSystemTempDirectory();
		
		return systemTemp;
	}
	
	public static final void killProcess( String processName )
	{
		WindowsProcessUtility.killProcess( processName );
	}
	
	public static final int findProcess( String processName )
	{
		return WindowsProcessUtility.findProcess( processName );
	}
	
	public static final boolean isProcessRunning( String processName )
	{
		return WindowsProcessUtility.isProcessRunning( processName );
	}
	
	/**
	 * A way to flush the cached value of the system temp directory
	 * if the caller thinks it might have changed.
	 */
	public static final void flushCache()
	{
		systemTemp = null;
	}
	
	public static String getTempDirectory()
	{
		String tempDirectory = null;
		
		try
		{
			String os = System.getProperty( "os.name" );
	
			if ( os.toLowerCase().indexOf("windows") >= 0 )
				tempDirectory = WindowsUtility.getWindowsSystemTempDirectory();
			else
				tempDirectory = FileUtility.getTempDirectory();
			
			return tempDirectory;
		}
		catch ( Throwable t )
		{
			// fall back on the file utilities method for getting the temp directory.
			return FileUtility.getTempDirectory();
		}
	}
}
