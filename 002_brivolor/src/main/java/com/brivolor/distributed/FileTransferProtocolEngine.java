package com.brivolor.distributed;

import com.brivolor.data.StringValue;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.FileUtility;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.LicenseEngine;

import java.io.File;
import java.net.InetAddress;

/**
 * File Transfer Protocol Engine implements a basic classical old FTP protocol.
 * In this implementation it is only expected to be used as a client,<br>
 * because we don't implement here a receiving part.
 * <br>
 * <pre>
 * The address format is : "ftp://<host>:<port>"
 * </pre>
 *
 */
public class FileTransferProtocolEngine extends ProtocolEngine implements ClientProtocolEngineInterface
{

public static String getVersion() {
	return "1.0.6";
}

	public FileTransferProtocolEngine()
	{
		super();
	}

	public FileTransferProtocolEngine(String name)
	throws InitializeException
	{
		super(name);
	}

	public FileTransferProtocolEngine(String name, String initializer)
	throws InitializeException
	{
		super(name, initializer);
	}

	public FileTransferProtocolEngine(String name, ProtocolEngineInitializer ei)
	throws InitializeException
	{
		super(name, ei);
	}

	protected void initializeCallback()
		throws InitializeException
	{
	}

    /**
     * Supplies the settings object used when none is given, and names
     * FileTransferProtocolEnginePanel as its GUI class.
     */
    protected EngineInitializer getDefaultEngineInitializer(String name)
       throws InitializeException
    {
        FileTransferProtocolEngineInitializer nei = new FileTransferProtocolEngineInitializer(name);
        nei.setGUIClassName(FileTransferProtocolEnginePanel.class.getName());
        return nei;
    }

	/**
	 * Every accessor below casts getProperties() to FileTransferProtocolEngineInitializer, so they
	 * all assume the engine was initialised with that type; any other initializer type fails with
	 * ClassCastException.
	 */
	public void setRemotePort(int value)
	{
		((FileTransferProtocolEngineInitializer)getProperties()).setRemotePort(value);
	}

	public int getRemotePort()
	{
		return ((FileTransferProtocolEngineInitializer)getProperties()).getRemotePort();
	}

	public void setLocalNetworkEngineName(String value)
	{
		((FileTransferProtocolEngineInitializer)getProperties()).setLocalNetworkEngineName(value);

	}

	public String getLocalNetworkEngineName()
	{
		return ((FileTransferProtocolEngineInitializer)getProperties()).getLocalNetworkEngineName();
	}

	public void setRemoteHostName(String value)
	{
		((FileTransferProtocolEngineInitializer)getProperties()).setRemoteHostName(value);
	}

	public String getRemoteHostName()
	{
		return ((FileTransferProtocolEngineInitializer)getProperties()).getRemoteHostName();
	}

	public void setRemoteFileName(String value)
	{
		((FileTransferProtocolEngineInitializer)getProperties()).setRemoteFileName(value);
	}

	public String getRemoteFileName()
	{
		return ((FileTransferProtocolEngineInitializer)getProperties()).getRemoteFileName();
	}

	public void setRemoteDirectory(String value)
	{
		((FileTransferProtocolEngineInitializer)getProperties()).setRemoteDirectory(value);
	}

	public boolean getUseRemoteFileName()
	{
		return ((FileTransferProtocolEngineInitializer)getProperties()).getUseRemoteFileName();
	}

	public void setUseRemoteFileName(boolean value)
	{
		((FileTransferProtocolEngineInitializer)getProperties()).setUseRemoteFileName(value);
	}


	public String getRemoteDirectory()
	{
		return ((FileTransferProtocolEngineInitializer)getProperties()).getRemoteDirectory();
	}


	public boolean getDetectExistingRemoteFileNames()
	{
		return ((FileTransferProtocolEngineInitializer)getProperties()).getDetectExistingRemoteFileNames();
	}

	public void setDetectExistingRemoteFileNames(boolean value)
	{
		((FileTransferProtocolEngineInitializer)getProperties()).setDetectExistingRemoteFileNames(value);
	}


    /**
	 * Returns an XML/String representation of a default EngineInitializer for this
	 * FTPEngine.
     *
     * @return String
     */
    public static String getStaticInitializerString()
    {
        try
        {
            EngineInitializer ei = null;
            // A throwaway engine built with the no-argument constructor exists only to produce the
            // default initializer, which is then XML-encoded; any BaseException makes the method
            // return null.
            ei = (new FileTransferProtocolEngine()).getDefaultEngineInitializer();
            return XMLUtility.encode(ei);
        }
        catch (BaseException ie)
        {
            // ignore it
        }
        return null;
    }

	public String getLocalURL()
	throws DataResourceException
	{
		String hostName = getLocalHostName();
		return "lbp://" + hostName + ":" + getRemotePort();
	}

	private final void startListening()
		throws InitializeException
	{
		try
		{
			// bind() has an empty body, so this returns without opening anything; the catch only
			// rewraps any Throwable as InitializeException with the original as cause.
			this.bind();
		}
		catch (Throwable t)
		{
			throw new InitializeException(t.getMessage(), t);
		}
	}

	public final static String getLocalHostName()
	throws DataResourceException
	{
		try
		{
			// Any lookup failure is rethrown as DataResourceException, keeping the original as
			// cause.
			InetAddress ia = InetAddress.getLocalHost();
			return ia.getHostName();
		}
		catch (Throwable t)
		{
			throw new DataResourceException(t.getMessage(), t);
		}
	}

	protected void shutDownCallback()
		throws DataResourceException
	{
	}

	public String getLoginId()
	{
		return ((FileTransferProtocolEngineInitializer)this.getProperties()).getLoginId();
	}

	public void setLoginId(String value)
	{
		((FileTransferProtocolEngineInitializer)this.getProperties()).setLoginId(value);
	}

	public String getPassword()
	{
		return ((FileTransferProtocolEngineInitializer)this.getProperties()).getPassword();
	}

	public void setPassword(String value)
	{
		// Errors from the initializer's setPassword are logged through Engine.log rather than
		// thrown, so the caller gets no signal of the failure.
		try
		{
			((FileTransferProtocolEngineInitializer)this.getProperties()).setPassword(value);
		}
		catch (Throwable t)
		{
			Engine.log(t);
		}
	}

	/**
	 * Uploads the dispatch packet to the configured remote FTP host
	 * and returns the same packet.
	 */
	public DispatchPacket callRemote(DispatchPacket dp)
	throws DataResourceException
	{

		String remoteHost = getRemoteHostName();
		// The host is expanded only when set; a null host is concatenated into the URL as the text
		// "null".
		if (remoteHost != null)
			remoteHost = StringValue.expandString(remoteHost);

		String remoteDirectory = getRemoteDirectory();
		String remoteFileName = getRemoteFileName();
		// Only the file name is mandatory; a missing directory becomes empty and a missing login
		// leaves the credential part blank.
		if (remoteFileName == null)
		{
			throw new DataResourceException(
				"A valid filename must be supplied to call the remote FTP host.");
		}

		remoteFileName = StringValue.expandString(remoteFileName);
		int remotePort = getRemotePort();

		if (remoteDirectory == null)
			remoteDirectory = "";
		// The trailing slash is added before expansion, so directory "in" becomes "in/" and the
		// name is appended as "in/name".
		if (remoteDirectory.length() > 0)
		{
			// add the ending slash if it's not there
			if (remoteDirectory.charAt(remoteDirectory.length()-1) != '/')
				remoteDirectory = remoteDirectory + "/";
			remoteDirectory = StringValue.expandString(remoteDirectory);
		}

		String lidpw = "";

		//
		// If the login id is filled out then we will try to use it
		//
		String lid = getLoginId();
		if (lid != null && lid.length() > 0)
		{
			lidpw = lid;

			String encpw = getPassword();
			if (encpw != null)
			{
				lidpw = lidpw + ":" + encpw;
			}
		}

		String url = "ftp://" + lidpw + "@" + remoteHost + ":" + remotePort + "/" +
				remoteDirectory + remoteFileName;

		//
		//now connect to the host
		//
		FileTransferProtocol clientSocket = new FileTransferProtocol(
			"FTP Call Remote",
			url);
		try
		{
			// The packet object itself is handed to FileTransferProtocol; its
			// DataResourceException is rewrapped with a prefixed message, and on success the same
			// packet is returned.
			clientSocket.sendObject(dp);
		}
		catch (com.brivolor.exception.DataResourceException des)
		{
			throw new DataResourceException(
				"An error occurred while sending to remote protocol engine: "
				+ des.getMessage(), des);
		}
		return dp;
	}

	/**
	 * No receiving side is implemented, so there is nothing to bind.
	 */
	private final void bind()
	throws InitializeException
	{
	}

    public static EngineInitializer getStaticInitializer()
    {
        try
        {
            EngineInitializer ei = null;

            // Same default-initializer construction as getStaticInitializerString, but returns the
            // object itself, or null on BaseException.
            ei = (new FileTransferProtocolEngine()).getDefaultEngineInitializer();
            return ei;
        }
        catch (BaseException ie)
        {
            // ignore it
        }
        return null;
    }

	public void sendFiles(String[] files)
		throws DataResourceException
	{
		// A null array uploads nothing, while a null element inside it throws
		// DataResourceException.
		if (files == null)
			return;

		String remoteHost = getRemoteHostName();
		if (remoteHost != null)
			remoteHost = StringValue.expandString(remoteHost);

		String remoteDirectory = getRemoteDirectory();

		// These values persist across files; remoteTryCount is shared, so numbered remote names
		// keep rising from file to file instead of restarting at 1.
		int remotePort = 0;
		String lidpw = "";
		boolean leadingSlash = false;
		String url = null;
		int avail = 0;
		int remoteTryCount = 1;
		boolean breakOut = false;
		for (int i=0; i < files.length; ++i)
		{
			//
			// If we can detect duplicate remote file names,
			// spin until we have a new one. This is only room for like a billion files
			// though.
			//
			for (; remoteTryCount < Integer.MAX_VALUE; ++remoteTryCount)
			{
				// Each pass builds one candidate URL. Only with duplicate detection on and a
				// configured remote file name is the server probed, using "<count>_<name>": count
				// 1 and name "data.csv" give "1_data.csv".
				String remoteFileName = files[i];

				// With detection off, the URL is still built once, but the probe below is skipped.
				if (!getDetectExistingRemoteFileNames())
					breakOut = true;

				if (remoteFileName == null)
				{
					throw new DataResourceException(
						"A valid filename must be supplied to call the remote FTP host.");
				}

				if (getUseRemoteFileName())
				{
					if (getRemoteFileName() != null && getRemoteFileName().length() > 0)
					{
						remoteFileName = ((remoteTryCount) + "_" + getRemoteFileName());
						remoteFileName = StringValue.expandString(remoteFileName);
					}
					else
					{
						// Without a configured name, the name taken from the local path by
						// FileUtility.getFileName is used, and no probe is made because numbering
						// cannot change it.
						remoteFileName = FileUtility.getFileName(remoteFileName);
						breakOut = true;
					}
				}
				else
				{
					remoteFileName = FileUtility.getFileName(remoteFileName);
					breakOut = true;
				}

				remotePort = getRemotePort();

				if (remoteDirectory == null)
					remoteDirectory = "";
				// The directory is normalised in place and reused on later passes; a trailing '/'
				// or '\\' is kept, otherwise '/' is appended, so a second pass adds nothing more.
				if (remoteDirectory.length() > 0)
				{
					// add the ending slash if it's not there
					if ( (remoteDirectory.charAt(remoteDirectory.length() -
						1) != '/') &&
						(remoteDirectory.charAt(remoteDirectory.length() -
						1) != '\\'))
						remoteDirectory = remoteDirectory +
							'/';
					remoteDirectory = StringValue.expandString(
						remoteDirectory);
				}

				lidpw = "";

				//
				// If the login id is filled out then we will try to use it
				//
				String lid = getLoginId();
				if (lid != null && lid.length() > 0)
				{
					lid = StringValue.expandString(lid);
					lidpw = lid;

					String encpw = getPassword();
					if (encpw != null)
					{
						lidpw = lidpw + ":" + encpw;
					}
				}

				url = "ftp://";
				if (lidpw != null && lidpw.length() > 0)
					url = url + lidpw + "@";

				leadingSlash = false;
				if (remoteDirectory.length() > 0)
				{
					if (remoteDirectory.charAt(0) == '\\')
					{
						// remove the leading backslash
						remoteDirectory = remoteDirectory.substring(1);
					}
					else if (remoteDirectory.charAt(0) == '/')
					{
						// if it's a forward slash then it's an absolute path
						leadingSlash = true;
					}
				}

				if (leadingSlash)
					url = url + remoteHost + ":" +
						remotePort + remoteDirectory + remoteFileName;
				else
					url = url + remoteHost + ":" +
							remotePort + "/" + remoteDirectory + remoteFileName;
				if (breakOut)
					break;
				//
				// now check it.
				//
				avail = FileTransferProtocol.getAvailableSize(url);
				
				// if something's there then keep trying
				if (avail < 0)
					break;
			}

			// Moves past the number just used, so after "2_data.csv" is accepted the next file
			// starts probing at "3_data.csv".
			remoteTryCount += 1;
			
			FileTransferProtocol clientSocket = new FileTransferProtocol(
					"FTP Call Remote",
					url);
			try
			{
				// The whole local file is read into memory and sent as one byte array.
				byte[] bytes = FileUtility.read(files[i]);
				clientSocket.sendObject(bytes);
			}
			catch (com.brivolor.exception.DataResourceException des)
			{
				// The target in the message is the text after the last '@', which leaves out login
				// and password; with no '@' the full URL is shown.
				throw new DataResourceException(
						"FTP failed when trying to upload '"
						+ files[i] + "' to '" + url.substring(url.lastIndexOf('@') + 1) + "': " + des.getMessage(), des);
			}
			catch (Throwable des)
			{
				throw new DataResourceException(
						"FTP failed when trying to upload '"
						+ files[i] + "' to '" + url.substring(url.lastIndexOf('@') + 1) + "': " + des.getMessage(), des);

			}
		}
	}

	public static void main(String[] args)
	{
		// args[0] is the engine name for the named constructor, and any further arguments are
		// local file paths; given only a name, nothing is uploaded.
		if (args.length < 1)
		{
			System.out.println("Usage: FTPEngine <engineName> <file1ToUpload> <file2ToUpload> ...");
			return;
		}

		try
		{
			LicenseEngine.mp = "ftpe";
			FileTransferProtocolEngine ne = new FileTransferProtocolEngine(args[0]);
			if (args.length > 1)
			{
				// Dropping the first element leaves only the file paths for sendFiles.
				args = (String[])ArrayUtility.removeFromArray(args, 0);
				ne.sendFiles(args);
			}
		}
		catch (Throwable t)
		{
			// Every failure, including a failed upload, is logged, and main returns normally.
			Engine.log(t);
		}
	}
}
