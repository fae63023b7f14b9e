package com.brivolor.storage;

/**
 * This class contains the settings to initialize either a FTP or a HTTP ImageEngine on disk.
 */
public class FTPHTTPVolumeEngineInitializer extends VolumeEngineInitializer
{
	/**
	 * The fully qualified engine name for the FTP engine.  This can be a filesystem path.  Specifying a space ' '
	 * will tie the engine to the filsystem in the current searchpath.
	 */
	private String ftpEngineName = null;
	/**
	 * The fully qualified engine name for the HTTP engine.  This can be a filesystem path.  Specifying a space ' '
	 * will tie the engine to the filsystem in the current searchpath.  If they are filesystem paths then both names
	 * cannot be the same.
	 */
	private String httpEngineName = null;

	/**
	 * Default constructor with no name.
	 */
	public FTPHTTPVolumeEngineInitializer()
	{
		//Do nothing.
	}

	/**
	 * Main constructor with a name.
	 */
	public FTPHTTPVolumeEngineInitializer(String engineName)
	{
		// The name is passed to the parent. The FTP and HTTP engine names start as null until set.
		super(engineName);
	}
	
	/**
	 * This is the fully qualified engine name for the FTP engine.  This can be a filesystem path.  Specifying a space ' '
	 * will tie the engine to the filsystem in the current searchpath.
	 * @return The fully qualified engine name for the FTP engine.  This can be a filesystem path.  Specifying a space ' '
	 * will tie the engine to the filsystem in the current searchpath.
	 */
	public String getFTPEngineName()
	{
		// This returns the value exactly as stored. It may be null, or a single space.
		return ftpEngineName;
	}
	
	/**
	 * Sets the ImageEngine name of the FTP object.
	 * @param value This is the fully qualified engine name for the FTP engine.  This can be a filesystem path.  Specifying 
	 * a space ' ' will tie the engine to the filsystem in the current searchpath.
	*/
	public void setFTPEngineName(String value)
	{
		ftpEngineName = value;
	}
	
	/**
	 * This is the fully qualified engine name for the HTTP engine.  This can be a filesystem path.  
	 * Specifying a space ' ' will tie the engine to the filsystem in the current searchpath. If they are filesystem paths 
	 * then both names cannot be the same.
	 * @return The fully qualified engine name for the HTTP engine.  This can be a filesystem path. 
	 * Specifying a space ' ' will tie the engine to the filsystem in the current searchpath. If they are filesystem paths 
	 * then both names cannot be the same.
	 */
	public String getHTTPEngineName()
	{
		// This returns the value exactly as stored. It may be null, or a single space.
		return httpEngineName;
	}
	
	/**
	 * Sets the ImageEngine name of the HTTP object.
	 * @param value  This is the fully qualified engine name for the HTTP engine.  This can be a filesystem path.  
	 * Specifying a space ' ' will tie the engine to the filsystem in the current searchpath. If they are filesystem paths 
	 * then both names cannot be the same.
	 */
	public void setHTTPEngineName(String value)
	{
		// The value is stored as given, without comparing it to the FTP name.
		httpEngineName = value;
	}
}
