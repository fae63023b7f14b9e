/*
 * Computes MD5 digests and renders them as lowercase hex strings. The inputs can be byte arrays,
 * input streams or Serializable objects. Every getSum overload ends in getHexidecimalValue, and
 * each equalsSum recomputes a sum and compares it as a string with an expected digest. Strings are
 * hashed from their bytes; other objects are hashed from the bytes SerialUtility.serialize
 * produces. The main method exposes the same hashing on the command line.
 */
package com.brivolor.data;

import com.brivolor.io.FileUtility;
import com.brivolor.io.SerialUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5SumUtility<BR><BR>
 * Creates MD5 sums of objects that implement the Serializable
 * interface.  <BR><BR>
 * 
 */
public final class MD5SumUtility
{

    private MD5SumUtility()
    {
        // Insure non-instantiation.
    }

    public final static String getSum( byte[] bytes )
        throws NoSuchAlgorithmException, IOException
    {

        MessageDigest digester = MessageDigest.getInstance("MD5");

        byte[] digest;

        digest = digester.digest(bytes);
        return getHexidecimalValue(digest);
    }


    public final static String getSum( InputStream is )
        throws NoSuchAlgorithmException, IOException
    {

        MessageDigest digester = MessageDigest.getInstance("MD5");

        DigestInputStream digestInputStream = new DigestInputStream(is,
                digester);

        try
        {
            byte[] buffer = new byte[8192];
            // Starts at 1 rather than -1 so the loop body runs at least once.
            int bytesRead = 1;

            while ( bytesRead != -1 )
            {
                // The bytes read are discarded; the reads matter only because DigestInputStream
                // feeds every byte it passes through into digester.
                bytesRead = digestInputStream.read(buffer);
            }

            // Called on digester rather than the stream, because the stream has already pushed all
            // data into it.
            byte[] hash = digester.digest();

            return getHexidecimalValue(hash);
        }
        finally
        {
            try
            {
                // Closing the wrapper also closes the caller's stream. Failures on close are
                // swallowed so they cannot hide the result or an earlier exception, but
                // ThreadDeath is rethrown.
                digestInputStream.close();
            } catch (ThreadDeath tdd) {throw tdd;} catch (Throwable t){}
        }
    }


    public final static String getSum( Serializable object )
        throws IOException, NoSuchAlgorithmException
    {
        if ( object instanceof String ) {
            // Strings are encoded with the platform default charset instead of being serialized,
            // so the sum reflects only the text.
            return MD5SumUtility.getSum( ( (String)object ).getBytes() );
        }
        return MD5SumUtility.getSum( SerialUtility.serialize( object ) );
    }

    public final static String getHexidecimalValue( byte[] digest )
    {
        StringBuffer buf = new StringBuffer();

        for ( int i = 0; i < digest.length; i++ )
        {
            // Masking turns the signed byte into 0 to 255. For example, byte -1 becomes 255 and
            // gives "ff", where unmasked it would give "ffffffff".
            String s = Integer.toHexString( digest[i] & 0xff );

            // Pads single-digit values, so 0x0a gives "0a" and a 16-byte MD5 digest always yields
            // 32 characters.
            if ( s.length() == 1 )
                buf.append("0");

            buf.append(s);
        }

        return buf.toString();
    }


    public final static boolean equalsSum( String digest, Serializable object )
        throws NoSuchAlgorithmException, IOException
    {

        String newSum = getSum(object);

        // The comparison is case-sensitive, so the expected digest must be lowercase hex to match.
        if ( newSum.equals(digest) )
        {
            return true;
        }

        return false;
    }


    public final static boolean equalsSum( String digest, byte[] data )
        throws NoSuchAlgorithmException, IOException
    {

        String newSum = getSum(data);

        if ( newSum.equals(digest) )
        {
            return true;
        }

        return false;
    }


    public final static boolean equalsSum( String digest, File file )
        throws NoSuchAlgorithmException, IOException
    {

        // The stream opened here is closed by the finally block of getSum(InputStream).
        String newSum = getSum(new FileInputStream(file));

        if ( newSum.equals(digest) )
        {
            return true;
        }

        return false;
    }
    
    public static void main( String[] args ) {
        if ( args == null || args.length < 1 ) {
            System.out.println(
                    "Usage: java com.brivolor.data.MD5SumUtility \"%VALUE%\"\n\n" +
                    "%VALUE% is the String value to obtain the MD5 Sum for.\n" +
                    "   or:\n"+
                    "java com.brivolor.data.MD5SumUtility -file %filename%"
            );
            return;
        }
        System.out.println("\n");
        try {    
            boolean file = false;
            // The -file form is taken only with exactly two arguments. Any other count hashes
            // every argument, including "-file", as a plain string.
            if ( args.length == 2 ) {
                if ( args[0].toLowerCase().equals("-file") ) {
                    for ( int i = 1; i < args.length; i++ ) {
                        String sum = MD5SumUtility.getSum(
                            FileUtility.read( args[i] )
                        );
                        System.out.println("\n"+args[i]+" = "+sum);
                    }
                    return;
                }
            }
            if ( !file ) {
                for ( int i = 0; i < args.length; i++ ) {
                    String sum = MD5SumUtility.getSum( args[i] );
                    System.out.println("\n"+args[i]+" = "+sum);
                }
            }
        } catch ( Throwable t ) {
            // Errors are printed rather than rethrown, so the program ends normally.
            t.printStackTrace();
        }

    }

}
