package com.brivolor.security;

import com.brivolor.exception.DataResourceException;
import com.brivolor.io.SerialUtility;

import java.io.Serializable;

/**
 * Bytes scrambled by <code>EncryptionUtility.encrypt</code> that can unscramble themselves, so
 * that they can be stored or sent as one object.
 */
public class SelfDecrypter implements Serializable
{
	static final long serialVersionUID = 1L;

	private byte[] bytes = null;

	public SelfDecrypter(byte[] _bytes)
	{
		bytes = _bytes;
	}

	public byte[] decryptSelf() throws DataResourceException
	{
		return EncryptionUtility.decrypt(bytes);
	}

	public Object decryptSelfAsObject() throws DataResourceException
	{
		try
		{
			return SerialUtility.deserialize(decryptSelf());
		}
		catch (DataResourceException dre)
		{
			throw dre;
		}
		catch (Throwable t)
		{
			throw new DataResourceException(t.getMessage(), t);
		}
	}
}
