package com.brivolor.data;

import com.brivolor.io.SerialUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 
 * SHA256Utility for computing secure hash algorithms. This
 * class uses the SHA-256 method for secure hashes.
 **/
public final class SHA256Utility
{

	private SHA256Utility(){}

	/** returns the hexadecimal sum computed directly from a byte array.
	 * @throws NoSuchAlgorithmException **/
	public final static String getSum(byte[] bytes)
		 throws NoSuchAlgorithmException, IOException
	{
	    // A new digest is created on every call because MessageDigest instances are not
	    // thread-safe.
	    MessageDigest digest = MessageDigest.getInstance("SHA-256");
	    byte[] hash = digest.digest(bytes);
		return getHexidecimalValue(hash);
	}

	/** returns the hexadecimal sum computed directly from an Input Stream.
	 * @throws NoSuchAlgorithmException **/
	public final static String getSum(InputStream is)
		 throws NoSuchAlgorithmException, IOException
	{
	    // the digest is updated while the stream is read
	    MessageDigest digest = MessageDigest.getInstance("SHA-256");
	    DigestInputStream digestInputStream = new DigestInputStream(is,digest);
		
		try
		{
			// no shared buffer to prevent threading issues
		    byte[] buffer = new byte[8192];
		    // The starting value is never used. Each read in the loop both updates the digest and
		    // sets the count.
		    int bytesRead = 1;
		    while( (bytesRead = digestInputStream.read(buffer)) != -1 )
		    {
		        // reading through the stream feeds the digest
		    }
		    // digest() finishes the hash and resets the digest.
		    byte[] hash = digest.digest();
			return getHexidecimalValue(hash);
	    }
		finally
		{
			// Closing here also closes the caller's stream. ThreadDeath is rethrown and any other
			// close error is ignored.
			try{ digestInputStream.close(); }catch(ThreadDeath tdd){throw tdd;}catch(Throwable t){}
		}
	}

	/** returns the hexadecimal sum computed directly from a serializable object.
	 * @throws NoSuchAlgorithmException 
	 * @throws IOException **/
	public final static String getSum(Serializable object)
		 throws IOException, NoSuchAlgorithmException
	{
		if(object instanceof String)
		{
			// A String is hashed from its UTF-8 bytes, not its serialized form,
			// so the sum for the same text is the same on every platform.
			return getSum(((String)object).getBytes(StandardCharsets.UTF_8));
		}

		// Every other object is hashed over its serialized bytes.
		return getSum(SerialUtility.serialize(object));
	}

	public final static String getHexidecimalValue(byte[] digest)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < digest.length; i++)
		{
			// Masking stops sign extension, e.g. byte -1 gives "ff" instead of "ffffffff".
			String s = Integer.toHexString(digest[i] & 0xFF);
			// Pads single digits, e.g. 0x0a becomes "0a", so a SHA-256 sum is always 64 lowercase
			// hex characters.
			if (s.length() == 1){ buf.append("0"); }
			buf.append(s);
		}
		return buf.toString();
	}
	
	/** checks whether the sum of the object equals the given digest.
	 * @throws NoSuchAlgorithmException 
	 * @throws IOException **/
	public final static boolean equalsSum(String digest, Serializable object)
		 throws NoSuchAlgorithmException, IOException
	{
		String newSum = getSum(object);
		// The comparison is case-sensitive, so an uppercase hex digest never matches.
		if(newSum.equals(digest))
		{
			return true;
		}
		
		return false;
	}
	
	/** checks whether the sum of the data equals the given digest.
	 * @throws NoSuchAlgorithmException 
	 * @throws IOException **/
	public final static boolean equalsSum(String digest, byte[] data)
		 throws NoSuchAlgorithmException, IOException
	{
		String newSum = getSum(data);
		if(newSum.equals(digest))
		{
			return true;
		}

		return false;
	}

	/** checks whether the sum of the file's contents equals the given digest.
	 * @throws NoSuchAlgorithmException 
	 * @throws IOException **/
	public final static boolean equalsSum(String digest, File file)
		 throws NoSuchAlgorithmException, IOException
	{
		if(getSum(new FileInputStream(file)).equals(digest))
		{
			return true;
		}
		
		return false;
	}


    
    
    public static void main(String[] args)
    {
		
		if(args == null || args.length < 1)
		{
			System.out.println("Usage: java com.brivolor.data.SHA256Utility \"%VALUE%\"\n\n%VALUE% is the String value to obtain the SHA-256 hash for.");
			return;
		}
			
			System.out.println("\n");

			int i = 0;
			try
			{
			// Each argument is hashed as a String. The first failure stops the remaining
			// arguments.
			for(;i<args.length; i++)
			{
				String sum = getSum(args[i]);
				System.out.println("\n"+args[i]+" = "+sum);
			}
			}
			catch(Throwable t){ t.printStackTrace(); }
    }
}
