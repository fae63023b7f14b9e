package com.brivolor.storage;

import com.brivolor.exception.DataResourceException;

import java.io.Serializable;

/**
 * An item being captured (a file, a scan ...): its content is read whole or in parts, and the
 * item can be closed and removed from its source.
 */
public abstract class CaptureItem implements Serializable
{
	static final long serialVersionUID = 1L;

	/**
	 * Reads the whole content of the item.
	 */
	public abstract byte [] read() throws DataResourceException;

	/**
	 * Reads up to number bytes, continuing where the last call stopped.
	 */
	public abstract byte [] read(int number) throws DataResourceException;

	/**
	 * Closes the item and removes it from its source.
	 */
	public abstract void delete() throws DataResourceException;

	/**
	 * Closes what reads the item.
	 */
	public abstract void close() throws DataResourceException;
}
