package com.brivolor.storage;

import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.io.ArrayUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * This is a capture item that supports capturing from a file.
 */
public class FileCaptureItem extends CaptureItem
{
	/*
	 * UID to uniquely identify this class for serialization.
	 */
	static final long serialVersionUID = 4151248053582379733L; 

	/**
	 * This is the actual File representing this object.
	 */
	File file = null;
	/**
	 * The file input stream that is reading the file.
	 */
	transient FileInputStream fis = null;
	/**
	 * The input stream that is being used to read the file.
	 */
	transient BufferedInputStream is = null;
	
	/**
	 * Creates a new File Capture Item based on the specified file.
	 * @param value This is the file name full path or relative for this CapureItem.
	 */
	public FileCaptureItem(String value)
	{
		this(new File(value));
	}
	
	/**
	 * Creates a new File Capture Item based on the specified file.
	 * @param value This is the file object full path or relative for this CapureItem.
	 */
	public FileCaptureItem(File value)
	{
		this.file = value;
	}
	
	/**
	 * Reads bytes from the item being captured.
	 * @return A byte array containing the content of the entire item being scanned.  This should be all the contents
	 * of this file.
	 * @throws DataResourceException Capturing the item failed.
	 */
	@Override
	public byte [] read() throws DataResourceException
	{
		try
		{
			// read() opens its own stream, separate from the fields used by read(int). It neither
			// advances nor resets an incremental read.
			FileInputStream fis = new FileInputStream(file);
			return ArrayUtility.inputStreamToByteArray(fis);
		}
		catch(Throwable t)
		{
			throw new DataResourceException(t.getMessage(), t);
		}
	}
	
	/**
	 * Similar to the read(int) method from the input stream this will read a certain amount of bytes from the CaptureItem.
	 * This can be called to read the capture incrementally and this will continue until all bytes have been read.
	 * @param number The number of bytes to read.  This will return a smaller number then this if we reach the end of the capture
	 * before the amount requested is returned.  This value can be larger than 1024 but may not succeed for VERY large values. 
	 * You should instead draw them in a loop.
	 * @return A byte array of the size we could read.  This may not be the same size as requested if we reached the end of the
	 * capture.
	 * @throws DataResourceException Capturing the item failed.
	 */
	@Override
	public byte [] read(int number) throws DataResourceException
	{
		// read(int) requires a file. A null file fails before any stream is opened.
		if(file == null)
			throw new DataResourceException("A valid file must be set to capture.");
		// Zero or a negative count returns an empty array without opening the file.
		if(number <= 0)
			return new byte[0];
		try
		{
			// The streams are opened on the first call and kept across calls. After close(), the
			// next call starts again from the beginning of the file.
			if(is == null)
			{
				//This is the first time read has been called.  Set up the input stream.
				fis = new FileInputStream(file);
				is = new BufferedInputStream(fis);
			}
			byte [] bs = new byte[number];
			// This can return fewer bytes than asked for, and returns -1 at the end of the stream.
			int numRead = is.read(bs);
			if(numRead < number)
			{
				// The array is trimmed to the bytes actually read. For example, asking for 1024
				// and getting 300 returns a 300-byte array.
				bs = (byte [])ArrayUtility.changeArraySizeTo(bs, Math.max(numRead, 0));
			}
			return bs;
		}
		catch(Throwable t)
		{
			throw new DataResourceException(t.getMessage(), t);
		}
	}
	
	/**
	 * Deletes the object captured.  After this method is called the object will be closed and
	 * file represented by this item will be removed from the filesystem.
	 * @throws DataResourceException The capture item failed was unable to be removed from it's 
	 * source.
	 */
	@Override
	public void delete() throws DataResourceException
	{
		try
		{
			// The streams are closed first so they no longer hold the file. A failed delete does
			// not throw; the file is then removed when the JVM exits.
			close();
			if(!file.delete())
				file.deleteOnExit();
		}
		catch(Throwable t)
		{
			throw new DataResourceException(t.getMessage(), t);
		}
	}
	
	/**
	 * Closes the streams used to read the captured file.  If the file has already been closed
	 * there will be no effect.
	 * @throws DataResourceException The captured item failed to be closed.
	 */
	@Override
	public void close() throws DataResourceException
	{
		try
		{
			// fis is only ever set together with is, so this one check covers both. Setting them
			// to null makes a repeated close have no effect.
			if(is != null)
			{
				is.close();
				is = null;
				fis.close();
				fis = null;
			}
		}
		catch(Throwable t)
		{
			throw new DataResourceException(t.getMessage(), t);
		}
	}
	
	/**
	 * Closes the resources for this item.  This item should not be used after call to finalize.
	 */
	@Override
	protected void finalize()
	{
		try
		{
			// Any failure here is logged rather than thrown out of finalize.
			close();
		}
		catch(Throwable t)
		{
			Engine.log(t);
		}
	}	
}
