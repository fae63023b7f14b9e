package com.brivolor.security;

import com.brivolor.email.Base64Utility;
import com.brivolor.exception.DataResourceException;
import com.brivolor.io.SerialUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Handles data encryption and decryption.
 *
 */
public final class EncryptionUtility
{
	// makes the class uninstantiable
	private EncryptionUtility () 
	{
		
	}
	
	// XOR based scrambling; applying it twice restores the original bytes.
	public static final byte [] encryptDataWeak (byte [] bytes)
	throws DataResourceException
	{
		if (bytes == null) {return null;}

		int key = 0;
		byte enc [] = new byte [bytes.length];

		// build the key from the characters of "escrypt"
		key+= 'e';
		key+= 's'; 
		key+= 'c'; 
		key+= 'r'; 
		key+= 'y'; 
		key+= 'p';
		key+= 't';

		// manipulate the bits
		for (int x = 0; x < bytes.length; x++)
		{
			{enc[x] = (byte) ((bytes[x] ^ key) - 512);}
		} 	
		
		return enc;
	}
	
	/**
	 * Scrambles the text with the XOR pattern of encryptDataWeak and returns it as Base64, so that
	 * a password can be posted as a form value; the same XOR of the decoded bytes gives the text
	 * back.
	 * @param value the text to scramble
	 * @return the scrambled text as Base64, or null for null
	 */
	public static final String encryptStringXORAsString (String value)
	throws DataResourceException
	{
		if (value == null) {return null;}

		return Base64Utility.encode (encryptDataWeak (value.getBytes ()));
	}

	/**
	 * Encrypts the String to a Base64 String.
	 * @param text the text to encrypt
	 * @param password for encryption 
	 * @return the encrypted data wrapped in the String.
	 */
	public static final String encryptString (String text, String password)
	throws DataResourceException
	{
		try
		{
			byte [] res = encryptData (text.getBytes ("UTF8"), password);
			
			return Base64Utility.encode (res);
		}
		catch (Throwable t)
		{
			throw new DataResourceException (t.getMessage(), t);
		}
	}
	
	/**
	 * decrypts the string
	 * @param text
	 * @param password
	 * @return
	 * @throws DataResourceException
	 */
	public static final String decryptString (String text, String password)
	throws DataResourceException
	{
		byte [] res = null;
		
		try
		{
			byte [] value = Base64Utility.decode (text);
			res = decryptData (value, password);
			
			return new String (res, "UTF8");
		}
		catch (Throwable t)
		{
			throw new DataResourceException (t.getMessage(), t);
		}
	}
	
	/**
	 * Encrypts the byte array using the provided password.
	 * 
	 * @param bytes the plain text to be encode
	 * @param password the string that will be used as the encryption key
	 * @return the encrypted result.
	 * @throws DataResourceException
	 */
	public static final byte [] encryptData (byte [] bytes, String password)
	throws DataResourceException 
	{		
		if (password == null || password.length () <= 0)
		{
			throw new DataResourceException ("A valid password must be supplied.");
		}
		
		if (bytes == null) {return null;}
		
		try
		{
			SecretKeySpec keySpec = getKeySpec (password);
            Cipher cipher = Cipher.getInstance ("AES");

            cipher.init (Cipher.ENCRYPT_MODE, keySpec);
            return cipher.doFinal (bytes);
		}
		catch (Throwable t)
		{
			throw new DataResourceException(t.getMessage(), t);
		}
	} 
	
	/**
	 * decrypts the data
	 * 
	 * @param bytes
	 * @param password
	 * @return
	 * @throws DataResourceException
	 */
	public static final byte [] decryptData (byte [] bytes, String password)
	throws DataResourceException
	{
		if (password == null || password.length () <= 0)
		{
			throw new DataResourceException("A valid password must be supplied.");
		}
		
		if (bytes == null) {return null;}
		
		try
		{
			SecretKeySpec keySpec = getKeySpec (password);
            Cipher cipher = Cipher.getInstance ("AES");

            cipher.init (Cipher.DECRYPT_MODE, keySpec);
            return cipher.doFinal (bytes);
		}
		catch (Throwable t)
		{
			throw new DataResourceException (t.getMessage(), t);
		}
	}

	/**
	 * Decrypts what encryptData wrote, read from the input stream, to the output stream.
	 * 
	 * @param in the encrypted data
	 * @param out receives the plain data
	 * @param password the password the data was encrypted with
	 * @param bufferSize the number of bytes read at a time; 0 or less reads 8192
	 * @throws DataResourceException a wrong password or a stream that cannot be read
	 */
	public static final void decryptDataToStream (InputStream in, OutputStream out, String password, int bufferSize)
	throws DataResourceException
	{
		if (password == null || password.length () <= 0)
		{
			throw new DataResourceException("A valid password must be supplied.");
		}
		
		try
		{
			SecretKeySpec keySpec = getKeySpec (password);
            Cipher cipher = Cipher.getInstance ("AES");

            cipher.init (Cipher.DECRYPT_MODE, keySpec);
			byte [] buffer = new byte [bufferSize > 0 ? bufferSize : 8192];
			int read = 0;
			while ((read = in.read (buffer)) >= 0)
			{
				byte [] part = cipher.update (buffer, 0, read);
				if (part != null)
				{
					out.write (part);
				}
			}
			out.write (cipher.doFinal ());
		}
		catch (Throwable t)
		{
			throw new DataResourceException (t.getMessage(), t);
		}
	}

	/**
	 * Encrypts a block of data using a simple XOR pattern.
	 */
	public static final SelfDecrypter encrypt (byte [] bytes)
	throws DataResourceException
	{
		if (bytes == null) {return null;}
		
		byte enc [] = encryptDataWeak (bytes);
		return new SelfDecrypter (enc);
	}

	/**
	 * @param object object to encrypt
	 * @throws DataResourceException 
	 */
	public static final SelfDecrypter encrypt (Serializable object)
	throws DataResourceException
	{
		try
		{
			byte [] so = SerialUtility.serialize (object);
			
			return encrypt (so);
		}
		catch (DataResourceException des) {throw des;}
		catch (Throwable t)
		{
			throw new DataResourceException (t.getMessage (), t);
		}
	}
	
	/**
	 * @param bytes
	 * @return the bytes with the XOR pattern reversed.
	 */
	public static final byte [] decrypt (byte [] bytes)
	throws DataResourceException
	{
		 return EncryptionUtility.encryptDataWeak (bytes); 
	}
	
	/**
	 * Decrypts the contents of the encrypted wrapper.
	 * @param encryptedObject
	 * @return
	 * @throws IOException Thrown if there is a stream problem.
	 */
	public static byte [] decrypt (SelfDecrypter encryptedObject) 
	throws IOException, NullPointerException, DataResourceException
	{
		return encryptedObject.decryptSelf ();
	}
	
	/**
	 * Decrypts the contents of the wrapper object.
	 * @param encryptedObject
	 * @return
	 * @throws DataResourceException 
	 */
	public static Serializable decryptAsObject (SelfDecrypter encryptedObject) 
	throws DataResourceException
	{
		try
		{
			byte [] ba = encryptedObject.decryptSelf ();
			return SerialUtility.deserialize (ba);
		}
		catch (DataResourceException des) {throw des;}
		catch (Throwable t)
		{
			throw new DataResourceException (t.getMessage (), t);
		}
	}

	public static void main (String [] argv)
	{
		try
		{
			String test = "This is a test";
			long v = System.currentTimeMillis ();
			String out = EncryptionUtility.encryptString (
					"SECRET_VALUE_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
			System.out.println (System.currentTimeMillis ()-v);
			System.out.println ("Original: " + test);
			System.out.println ("Encrypted: " + out);
			v = System.currentTimeMillis ();
			String back = EncryptionUtility.decryptString (out, "PASSWORD_PLACEHOLDER");
			System.out.println (System.currentTimeMillis ()-v);
			System.out.println ("Back to Original: " + back);
		}
		catch (Throwable t)
		{
			System.out.println (t);
		}
	}

	/**
	 * AES takes a key of 16, 24 or 32 bytes: the password is padded with X to the next of these, or cut to 32.
	 */
	private static SecretKeySpec getKeySpec (String password) throws java.io.UnsupportedEncodingException
	{
		int keyLength = (password.length () <= 16) ? 16 : (password.length () <= 24) ? 24 : 32;
		StringBuffer key = new StringBuffer (password);
		while (key.length () < keyLength)
		{
			key.append ("X");
		}
		key.setLength (keyLength);
		return new SecretKeySpec (key.toString ().getBytes ("ASCII") , "AES");
	}
}
