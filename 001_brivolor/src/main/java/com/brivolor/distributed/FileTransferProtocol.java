/*
 * Moves data to and from one ftp URL through java.net.URLConnection. Each send or receive opens a
 * fresh connection, streams the whole payload in chunks of at most Short.MAX_VALUE bytes, and
 * closes its streams in a finally block. The object methods pass data through SerialUtility, while
 * the file methods pass raw bytes. Failures are reported as DataResourceException, and
 * getAvailableSize measures a remote file by downloading it in full.
 */
package com.brivolor.distributed;

import com.brivolor.exception.DataResourceException;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.SerialUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public final class FileTransferProtocol extends Protocol {

	/**
	 * Opened by every send and receive. Only the two-argument constructor sets it; otherwise it
	 * stays null and each transfer fails, reported as DataResourceException.
	 */
	private String ftpURL = null;


	// ----------------------------------------------------------
	// ----------------------------------------------------------

	public static final int DEFAULT_PORT = 21;

	/**
	 * 32767 bytes: the size of the read buffer and the largest single write.
	 */
	private static final int MAX_BUFFER_SIZE = Short.MAX_VALUE;

	// ----------------------------------------------------------
	// ----------------------------------------------------------


	/**
     * FileTransferProtocol constructor
     * @param value
     */
    protected FileTransferProtocol(String value) {
		super(value);
	}

	public FileTransferProtocol(String value, String ftpURL) {
		super(value);
		this.ftpURL = ftpURL;
	}
	
	// ----------------------------------------------------------

    public byte[] receiveFile() throws DataResourceException {
		// If the stream held no bytes, no array is built and the result is null; null fails the
		// instanceof test, so an empty file is reported as "not a byte array".
		Serializable s = receiveObject(false);
		if (s instanceof byte[])
			return (byte[])s;
		else
            throw new DataResourceException("The received data is not a byte array.");
	}
	// ----------------------------------------------------------
	public Serializable receiveObject() throws DataResourceException {
		return receiveObject(true);
	}
	// ----------------------------------------------------------
	private Serializable receiveObject(boolean deserializeBytes) throws DataResourceException {
		try
		{
			Serializable	response = null;
			byte[] bytes = null;
			DataInputStream dis = null;

			int maxBufferSize = FileTransferProtocol.MAX_BUFFER_SIZE;

			int bufferSize = maxBufferSize;

			int bytesRead = 0;
			int bytesWritten = 0;

			OutputStream ros = null;
			InputStream ris = null;

			byte[] fullArray = null;
 			URL  url = new URL(ftpURL);
  			URLConnection urlc = url.openConnection();

  			ris = urlc.getInputStream();

  			BufferedInputStream bis = new BufferedInputStream(ris);
			try
			{

			bytes = new byte[bufferSize];
			int bytesActuallyRead = 0;

			while (true)
			{	
				// A read may return fewer bytes than asked before the end; only -1 ends the loop.
				bytesActuallyRead = bis.read(bytes, 0, bufferSize);
				if (bytesActuallyRead < 0)
					break;

				// A short read leaves stale bytes past bytesActuallyRead, so only that prefix is
				// kept. Example: 40000 bytes may arrive as a full 32767-byte read and then 7233
				// bytes, giving a 40000-byte array before -1 ends the loop.
				if (bytesActuallyRead < bufferSize)
				{
					if (fullArray == null)
						fullArray = (byte[])ArrayUtility.changeArraySizeTo(bytes, bytesActuallyRead);
					else
					{
						bytes = (byte[])ArrayUtility.changeArraySizeTo(bytes, bytesActuallyRead);
						fullArray = (byte[])ArrayUtility.appendToArray(fullArray, bytes);
						// bytes was replaced by the trimmed array, so a full-size buffer is needed
						// for the next read.
						bytes = new byte[bufferSize];
					}
				}
				else
				{
					if (fullArray == null)
						fullArray = (byte[])ArrayUtility.copyArray(bytes);
					else
						fullArray = (byte[])ArrayUtility.appendToArray(fullArray, bytes);
				}
				bytesRead += bytesActuallyRead;
			}
			}
			finally
			{
			bis.close();
			ris.close();
			}

			// Still null when nothing was read.
			bytes = fullArray;

			Serializable obj = null;
			if (deserializeBytes)
			{
				try
				{
					obj = SerialUtility.deserialize(bytes);
				}
				catch(Throwable t)
				{
					// The DataResourceException thrown here is caught by the outer catch and
					// wrapped a second time.
					t.printStackTrace();
					throw new DataResourceException(t.getMessage(), t);
				}
			}
			else
				obj = bytes;

			return obj;
		}
		catch (Throwable t)
		{
            throw new DataResourceException(t.getMessage(), t);
		}
	}

	// ----------------------------------------------------------
	public void sendFile(String text) throws DataResourceException {
		if (text != null)
		{
			// Uses the platform default charset; null text sends nothing and opens no connection.
			sendFile(text.getBytes());
		}
	}
	// ----------------------------------------------------------
	public void sendFile(byte[] bytes) throws DataResourceException {
		sendObject(bytes, false);
	}
	// ----------------------------------------------------------
	public void sendObject(Serializable object) throws DataResourceException {
		sendObject(object, true);
	}
	// ----------------------------------------------------------
	private void sendObject(Serializable object, boolean sendAsJavaObject) throws DataResourceException {
		try
		{
			int maxBufferSize = FileTransferProtocol.MAX_BUFFER_SIZE;

			int bufferSize = maxBufferSize;

			int bytesRead = 0;
			int bytesWritten = 0;

			byte[] bytes = null;

			// When false the object must already be a byte[], which the sendFile overloads ensure.
			if (sendAsJavaObject)
			{	
				bytes = SerialUtility.serialize(object);
			}
			else
				bytes = (byte[])object;
	
			OutputStream os = null;
			InputStream is = null;
 			URL  url = new URL(ftpURL);
  			URLConnection urlc = url.openConnection();

  			os = urlc.getOutputStream();

  			BufferedOutputStream bos = new BufferedOutputStream(os);

			os = bos;

			try
			{
			// Writes in chunks of at most bufferSize, flushing between them. Example: 70000 bytes
			// go out as 32767, 32767 and then 4466.
			while (true)
			{
				int bytesToWrite = bytes.length;
				if (bytesToWrite > bufferSize) bytesToWrite = bufferSize;

				// Clamps the last chunk to what remains, so the write never runs past the end of
				// the array.
				if (bytesWritten + bytesToWrite > bytes.length)
					bytesToWrite = bytes.length - bytesWritten;

				bos.write(bytes, bytesWritten, bytesToWrite);
				bytesWritten += bytesToWrite;
	
				// An empty array writes zero bytes and stops on the first pass.
				if (bytesWritten >= bytes.length)
					break;
				bos.flush();
			}
			bos.flush();
			}
			finally
			{
			bos.close();
			os.close();
			}
		}
		catch(UnknownHostException t)
		{
            // Only an unknown host gets this message prefix; every other failure keeps its own
            // message.
            throw new DataResourceException("Unable to find host: " + t.getMessage(), t);
		}
		catch (Throwable t)
		{
            throw new DataResourceException(t.getMessage(), t);
		}
	}

	/**
	 * The size in bytes of the remote file at the ftp URL, or -1 when there is no such file.
	 *
	 * @param ftpURL The URL of the remote file.
	 * @return the size of the file, or -1 if it does not exist.
	 * @exception DataResourceException The remote host could not be asked.
	 */
	public static int getAvailableSize(String ftpURL) throws DataResourceException {
		try
		{
			InputStream is = new URL(ftpURL).openConnection().getInputStream();
			try
			{
				// The whole file is read into memory just to count its bytes.
				return ArrayUtility.inputStreamToByteArray(is).length;
			}
			finally
			{
				is.close();
			}
		}
		catch (FileNotFoundException fnfe)
		{
			// The URL handler signals a missing remote file with FileNotFoundException, which maps
			// to -1.
			return -1;
		}
		catch (Throwable t)
		{
			throw new DataResourceException(t.getMessage(), t);
		}
	}

	// ----------------------------------------------------------
	/**
	 * Is this protocol handler valid?
	 * This protocol handler always reports itself as not valid.
	 *
	 * @access public
	 * @return boolean always false
	 */
	public boolean isValid()
	{
		synchronized (this)
		{
			return false;
		}

	}

	// ----------------------------------------------------------
	/**
	 * Closes all resources held by this protocol.<br><br>
	 * Called when we are ready to destroy this protocol handler.<br><br>
	 */
	public void close()
	{
	}

	// ----------------------------------------------------------
	// ----------------------------------------------------------
}
