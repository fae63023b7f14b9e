/*
 * Walks an array from index 0 upward, returning one entry per next call and throwing
 * NoSuchElementException after the last.
 */
package com.brivolor.io;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the entries of an array in order.
 */
public class ArrayIterator implements Iterator
{
	private final Object[] values;
	/**
	 * The index of the next entry; it equals the array length once every entry is returned.
	 */
	private int index = 0;

	public ArrayIterator(Object[] _values)
	{
		values = _values;
	}

	public boolean hasNext()
	{
		return index < values.length;
	}

	public Object next()
	{
		if (!hasNext())
			throw new NoSuchElementException();
		return values[index++];
	}
}
