/*
 * Holds connection settings for a file transfer engine: host, port, directory, file name, login,
 * and SFTP and naming flags, each with a plain getter and setter. The password is handled
 * differently. setPassword turns its input into clear text through getDecryptedPassword and then
 * stores a non-null value re-encrypted as a Base64-encoded SelfDecrypter. getPassword reverses
 * this on read, so the field holds the encoded form while callers get clear text.
 */
package com.brivolor.distributed;

import com.brivolor.exception.DataResourceException;
import com.brivolor.security.SelfDecrypter;

public class FileTransferProtocolEngineInitializer extends ProtocolEngineInitializer
{
  /**
   * The port starts at the protocol default, and the other settings start null or false until they
   * are set.
   */
  private int remotePort = FileTransferProtocol.DEFAULT_PORT;
  private String remoteHostName = null;
  private String remoteDirectory = null;
  private String remoteFileName = null;
  private String loginId = null;
  private String password = null;
  private boolean useSFTP = false;
  private boolean useRemoteFileName = false;
  private boolean detectExistingRemoteFileNames = false;

  public FileTransferProtocolEngineInitializer()
  {
    this.remotePort = FileTransferProtocol.DEFAULT_PORT;
    this.remoteHostName = null;
    this.remoteDirectory = null;
    this.remoteFileName = null;
    this.loginId = null;
    this.password = null;
  }

  public FileTransferProtocolEngineInitializer(String engineName)
  {super(engineName);}

  public int getRemotePort()
  {
   return this.remotePort;
  }
  public void setRemotePort(int value)
  {
   this.remotePort = value;
  }
  public String getRemoteHostName()
  {
  	return remoteHostName;
  }
  public void setRemoteHostName(String value)
  {
  	remoteHostName = value;
  }

  public String getRemoteDirectory()
  {
  	return remoteDirectory;
  }
  public void setRemoteDirectory(String value)
  {
  	remoteDirectory = value;
  }
  public String getRemoteFileName()
  {
  	return remoteFileName;
  }
  public void setRemoteFileName(String value)
  {
  	remoteFileName = value;
  }
  public boolean getUseSFTP()
  {
  	return useSFTP;
  }
  public void setUseSFTP(boolean value)
  {
  	useSFTP = value;
  }
  public boolean getUseRemoteFileName()
  {
  	return useRemoteFileName;
  }
  public void setUseRemoteFileName(boolean value)
  {
  	useRemoteFileName = value;
  }
  public boolean getDetectExistingRemoteFileNames()
  {
  	return detectExistingRemoteFileNames;
  }
  public void setDetectExistingRemoteFileNames(boolean value)
  {
  	detectExistingRemoteFileNames = value;
  }
  	public String getLoginId()
	{
		return loginId;
	}
	public void setLoginId(String value)
	{
		loginId = value;
	}
	/**
	 * Returns clear text for a value stored by setPassword. If decryption fails for any reason,
	 * the stored string is returned as it is instead of throwing.
	 */
	public String getPassword()
	{
		String value = password;
		try{
			value = FileTransferProtocolEngineInitializer.getDecryptedPassword( value );
		}
		catch(Throwable t)
		{
		}
		return value;
	}
	public void setPassword(String value)
	throws DataResourceException
	{
		// Decrypting first turns both clear text and an already encoded password into the same
		// clear text, so an encoded value is not wrapped a second time.
		String encpw = FileTransferProtocolEngineInitializer.getDecryptedPassword( value );
		String rpw = getPassword();
		// A null password is stored as null, without encryption.
		if(encpw != null)
		{
			value = FileTransferProtocolEngineInitializer.getEncryptedPassword( encpw );
		}
		this.password = value;
	}
	
	/**
	 * Returns null for null input, and the input itself when it does not decode as a Base64
	 * object. It returns the decrypted text for a SelfDecrypter that holds a String, and throws
	 * DataResourceException otherwise, including when decryption itself throws.
	 */
	public static String getDecryptedPassword(String value)
	throws DataResourceException
	{
		try
		{
			//Attempt to see what type of password value is.
			//  If it's an encoded SelfDecrypter object,
			//  decrypt it.  Assuming all goes ok,
			//  return clear text password.
			String encpw = value;
			if(encpw == null) { return null; }
			Object o = null;
			try
			{
				o = com.brivolor.email.Base64Utility.decodeAsObject( encpw );
			}
			catch(Throwable t)
          	{
				//Not an encoded object, so it is a clear text password.
				return encpw;
			}
			// Any other decoded object, or a SelfDecrypter whose content is not a String, falls
			// through to the exception at the end.
			if(o instanceof SelfDecrypter)
			{
				SelfDecrypter sd = (SelfDecrypter) o;
				Object od = sd.decryptSelfAsObject();
				if(od instanceof String)
					return (String) od;
			}
		}
		catch(Throwable t)
			{ throw new DataResourceException( "Error trying to read SMTP password: "
				+ t.getMessage(), t ); }
		throw new DataResourceException( "Error trying to read SMTP password." );
	}
	/**
	 * Encrypts the password into a SelfDecrypter and Base64-encodes that object, which is the form
	 * getDecryptedPassword recognizes on the way back. Encoding failures are rethrown as
	 * DataResourceException.
	 */
	private static final String getEncryptedPassword(String pw)
	throws DataResourceException
	{
		SelfDecrypter sd = com.brivolor.security.EncryptionUtility.encrypt( pw );
		try
		{
			return com.brivolor.email.Base64Utility.encode( sd );
		}
		catch(Throwable t)
		{ throw new DataResourceException( t.getMessage(), t ); }
	}
	
	
}
