package com.brivolor.storage;

/**
 * This class contains the settings to initialize either a FTP on disk.
 */
public class FTPVolumeEngineInitializer extends VolumeEngineInitializer
{
	/**
	 * The fully qualified engine name for the FTP engine.  This can be a filesystem path.  Specifying a space ' '
	 * will tie the engine to the filsystem in the current searchpath.
	 */
	private String ftpEngineName = null;
	
	/**
	 * Default constructor with no name.
	 */
	public FTPVolumeEngineInitializer()
	{
		//Do nothing.
	}

	/**
	 * Main constructor with a name.
	 */
	public FTPVolumeEngineInitializer(String engineName)
	{
		// The name is passed to the parent. The FTP engine name starts as null until set.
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
}
