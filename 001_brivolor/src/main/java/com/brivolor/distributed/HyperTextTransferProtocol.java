/*
 * Fetches and sends resources over HTTP through URLConnection. It can download bytes into memory
 * or into a caller's stream, optionally starting at an offset and capped at a byte count, read a
 * resource's content length and last-modified date, post form-encoded fields, and upload raw bytes
 * or serialized objects. The public receiveFile and receiveObject overloads fill in defaults
 * (stored URL, no credentials, no cap, offset 0, no stream) and end in one private receiveObject
 * that does all the reading. Except for uploads in sendObject, each request adds an HTTP Basic
 * Authorization header when a non-empty username is given. sendObject stores the server's answer
 * in reply, and a later receiveObject() deserializes that stored answer instead of fetching, so
 * the order of calls matters.
 */
package com.brivolor.distributed;

import com.brivolor.data.StringValue;
import com.brivolor.email.Base64Utility;
import com.brivolor.exception.DataResourceException;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.SerialUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Each call opens its own URLConnection; only the target URL and the last upload's reply are kept
 * between calls.
 */
public final class HyperTextTransferProtocol extends Protocol
{
	public static final int DEFAULT_PORT = 80;           // Default tcp/ip socket port.

	/**
	 * Chunk size for each read in receiveObject and each write in sendObject; a smaller positive
	 * maxBytesToRead shrinks the read chunk instead.
	 */
	private static final int MAX_BUFFER_SIZE = 98301;

    /**
     * Target of the overloads that take no url, and of doPost, doPostOutputStream and sendObject;
     * when it is null those calls fail with DataResourceException.
     */
    private String httpURL = null;
    /**
     * Whole response body from the most recent sendObject; null until the first upload, then
     * overwritten by each later upload.
     */
    private byte[] reply = null;

    /**
     * Leaves httpURL null, so only the overloads that take an explicit url can reach a server.
     */
    protected HyperTextTransferProtocol(final String name)
    {
        super(name);
    }

	/**
	 * The url is kept as given; the GET-style calls and sendObject escape it through makeSafe at
	 * request time, while doPost and doPostOutputStream use it unescaped.
	 */
	public HyperTextTransferProtocol(final String name, final String url)
	{
		super(name);
		httpURL = url;
	}

	/**
	 * Downloads the whole resource at the stored URL into memory without credentials.
	 */
	public byte[] receiveFile()
    throws DataResourceException
    {
        return receiveFile(null, null);
    }

	/**
	 * Same as the no-argument form, but sends the credentials as Basic authorization when username
	 * is non-empty.
	 */
	public byte[] receiveFile(String username, String password)
    throws DataResourceException
    {
        return receiveFile(httpURL, username, password);
    }

    public byte[] receiveFile(String url, String username, String password)
    throws DataResourceException
    {
        // Integer.MAX_VALUE is larger than the buffer size, so the chunk stays MAX_BUFFER_SIZE and
        // reading in practice continues to the end of the stream.
        return receiveFile(url, username, password, Integer.MAX_VALUE);
    }

    /**
     * A maxBytesToRead of zero or less also means no cap, because every check on it first tests
     * that it is greater than zero.
     */
    public byte[] receiveFile(final String url, final String username, final String password, final int maxBytesToRead)
    throws DataResourceException
    {
        return receiveFile(url, username, password, maxBytesToRead, null);
    }

	public byte[] receiveFile(
        final String url,
        final String username,
        final String password,
        final int maxBytesToRead,
        final OutputStream outputStream)
    throws DataResourceException
	{
        // Reading starts at byte 0, so nothing is skipped.
        return receiveFile(url, username, password, maxBytesToRead, 0, outputStream);
	}

	/**
	 * Reads the resource at the url from the byte at index on.
	 */
	public byte[] receiveFile(
        final String url,
        final String username,
        final String password,
        final int maxBytesToRead,
        final long index,
        final OutputStream outputStream)
    throws DataResourceException
	{
        // Passing false keeps the body as raw bytes rather than deserializing it.
        final Serializable obj = receiveObject(false, url, username, password, maxBytesToRead, index, outputStream);

        // The private receiveObject with false hands back a byte array, which this cast unwraps.
        if (obj instanceof byte[])
        {
            return (byte[]) obj;
        }
        else
        {
            throw new DataResourceException("The received data is not a byte array.");
        }
	}

    /**
     * While reply is set, every call returns a freshly deserialized copy of it and no request is
     * made; reply is never cleared here, only replaced by the next sendObject.
     */
    public Serializable receiveObject()
    throws DataResourceException
    {
        // After a send, the object is the answer the server gave to it.
        if (reply != null)
        {
            try
            {
                return SerialUtility.deserialize(reply);
            }
            catch (final Throwable t)
            {
                // Any failure while deserializing is wrapped, so callers see only
                // DataResourceException.
                throw new DataResourceException(t.getMessage(), t);
            }
        }
        // With no stored reply, this GETs the stored URL without credentials and deserializes the
        // body.
        return receiveObject(true);
    }

    /**
     * These private overloads supply, step by step, null credentials, the stored URL, no cap,
     * offset 0 and no output stream.
     */
    private Serializable receiveObject(final boolean deserializeObject)
    throws DataResourceException
    {
        return receiveObject(deserializeObject, null, null);
    }

    private Serializable receiveObject(
        final boolean deserializeObject,
        final String username,
        final String password)
    throws DataResourceException
    {
        return receiveObject(deserializeObject, httpURL, username, password);
    }

    private Serializable receiveObject(
        final boolean deserializeObject,
        final String url,
        final String username,
        final String password)
    throws DataResourceException
    {
        return receiveObject(deserializeObject, url, username, password, Integer.MAX_VALUE);
    }

    /**
     * Percent-escapes a fixed set of characters in the path part of a url. Example: "a
     * b/100%.txt?x=1 2" splits at the first '?'; the prefix becomes "a%20b/100%25.txt" and "?x=1
     * 2" is appended unchanged. Slashes and colons are not touched, so the scheme and path
     * separators survive. A null url throws NullPointerException at indexOf, which every caller
     * wraps.
     */
    private static String makeSafe(String url)
    {
        // Only the part before the query is escaped; the query keeps its separators and escapes.
        int query = url.indexOf('?');
        // The recursive call gets a string with no '?', so it goes straight to the escaping below
        // and recurses only once.
        if (query >= 0)
        {
            return makeSafe(url.substring(0, query)) + url.substring(query);
        }
        // A percent sign that already starts an escape stays as it is.
        url = url.replaceAll("%(?![0-9A-Fa-f]{2})", "%25");
        // These replacements run after the percent step, so the percent signs they introduce are
        // not escaped a second time.
        url = StringValue.replaceAll(url, " ", "%20");
        url = StringValue.replaceAll(url, "!", "%21");
        url = StringValue.replaceAll(url, "\"", "%22");
        // Escaping '#' keeps it in the path sent to the server instead of starting a fragment.
        url = StringValue.replaceAll(url, "#", "%23");
        url = StringValue.replaceAll(url, "$", "%24");
        url = StringValue.replaceAll(url, "&", "%26");
        url = StringValue.replaceAll(url, "'", "%27");
        url = StringValue.replaceAll(url, "(", "%28");
        url = StringValue.replaceAll(url, ")", "%29");
        url = StringValue.replaceAll(url, "*", "%2A");
        url = StringValue.replaceAll(url, "+", "%2B");

        return url;
    }

    private Serializable receiveObject(
        final boolean deserializeObject,
        final String url,
        final String username,
        final String password,
        final int maxBytesToRead)
    throws DataResourceException
    {
        return receiveObject(deserializeObject, url, username, password, maxBytesToRead, 0, null);
    }

    /**
     * Escapes the url, opens a connection with optional Basic authorization, and skips index
     * bytes. It then either copies the rest of the body into outputStream, reconnecting on a
     * specific SSL failure, or gathers up to maxBytesToRead bytes in memory. Only the in-memory
     * path can deserialize the result; the stream path returns directly. Every Throwable,
     * including DataResourceException raised inside, is rewrapped in a new DataResourceException.
     */
    private Serializable receiveObject(
        final boolean deserializeBytes,
        final String url,
        final String username,
        final String password,
        final int maxBytesToRead,
        final long index,
        final OutputStream outputStream)
    throws DataResourceException
    {
        try
        {
            Serializable retObj = null;
            byte[] bytes = null;
            int bufferSize = HyperTextTransferProtocol.MAX_BUFFER_SIZE;
            DataInputStream dis = null;
            int bytesRead = 0;      // The total number of bytes that have been read.
            int bytesWritten = 0;      // The total number of bytes that have been written.

            // This local copy shadows the field, so escaping it does not change the stored URL.
            String httpURL = url;

            // Escape special characters.
            httpURL = makeSafe(httpURL);

            OutputStream os = null;
            InputStream is = null;
            URL u = new URL(httpURL);
            URLConnection uc = u.openConnection();
            // Stops the connection from showing interactive prompts, such as a password dialog, on
            // its own.
            uc.setAllowUserInteraction(false);

            // Set the username and password for authorization.
            if (username != null && username.length() > 0)
            {
                // A null password becomes an empty one, so username "ann" with a null password
                // sends the Base64 form of "ann:". The string is turned into bytes with the
                // platform default charset.
                String password1 = password;
                if (password1 == null) password1 = "";
                final String usernamePassword = username + ":" + password1;
                final String encodedPassword = Base64Utility.encode(usernamePassword.getBytes());
                uc.setRequestProperty("Authorization", "Basic " + encodedPassword);
            }

            is = uc.getInputStream();

            BufferedInputStream bis = new BufferedInputStream(is);
            // The finally block below closes the streams on every exit from this try, including
            // the early return on the stream path.
            try
            {
            // Start reading at the byte at index.
            long toSkip = index;
            // skip may skip fewer bytes than asked, so it is repeated. For index 1000 it might
            // skip 600 and then 400. It stops when skip returns zero or less, and reading then
            // goes on from wherever skipping stopped.
            while (toSkip > 0)
            {
                final long skipped = bis.skip(toSkip);
                if (skipped <= 0) break;
                toSkip -= skipped;
            }
            // The chunk is the smaller of MAX_BUFFER_SIZE and a positive maxBytesToRead: a cap of
            // 500 gives 500-byte reads, and a cap of 0 gives full-size reads.
            int intBTR = bufferSize;                         // The number of bytes to read in one pass.
            if (maxBytesToRead > 0 && maxBytesToRead < bufferSize)
            {
                intBTR = maxBytesToRead;
            }

            bytes = new byte[intBTR];

            // Check if we are supposed to write the bytes to an output stream. If we are, then
            // we will read a buffer of bytes from the input stream and write it to the output
            // stream directly. If we are NOT supposed to save the bytes to an output stream,
            // then we are going to read the bytes into memory.
            if (outputStream != null)
            {
                // On this path maxBytesToRead only sets the chunk size; the inner loop copies the
                // entire rest of the stream.
                final OutputStream ros = outputStream;
                // Running count of bytes already handed to the caller's stream, used to know where
                // to resume after a reconnect.
                long bc = 0;

                long bytesToRead = intBTR;

                int failures = 0;

                int br = 0;
                while (true)
                {
                    try
                    {
                        // read returns -1 only at the end of the stream; a read of zero bytes
                        // writes nothing and the loop goes on.
                        while ((br = bis.read(bytes, 0, intBTR)) >= 0)
                        {
                            if (br > 0)
                            {
                                ros.write(bytes, 0, br);
                                bc+=br;
                            }
                        }

                        break;  // Reached the end of the stream.
                    }
                    catch (final SSLException se)
                    {
                        final String message = se.getMessage();
                        // Only this exact message, compared ignoring case, triggers a reconnect;
                        // any other SSLException is rethrown below and wrapped.
                        if (message.equalsIgnoreCase("SSL peer shut down incorrectly"))
                        {
                            failures++;

                            // The count is checked after it is raised, so four reconnects are
                            // tried and the fifth such failure gives up.
                            if (failures > 4)
                            {
                                // Give up on trying to download the file.
                                throw new DataResourceException(
                                    "Tried to download '" + httpURL + "' " + failures + " times but was never successful: " + se.getMessage(),
                                    se);
                            }

                            // Close the old streams.
                            try
                            {
                                // Errors while closing the broken connection are ignored so the
                                // reconnect can proceed.
                                bis.close();
                                is.close();
                            }
                            catch (final Throwable t){;}

                            // Open new streams.
                            u = new URL(httpURL);
                            // The new connection asks for the resource from its beginning, so the
                            // bytes already copied have to be passed over again below.
                            uc = u.openConnection();
                            uc.setAllowUserInteraction(false);

                            // Set the username and password for authorization.
                            if (username != null && username.length() > 0)
                            {
                                // The reconnect sends the same Authorization header as the first
                                // request.
                                String password1 = password;
                                if (password1 == null) password1 = "";
                                final String usernamePassword = username + ":" + password1;
                                final String encodedPassword = Base64Utility.encode(usernamePassword.getBytes());
                                uc.setRequestProperty("Authorization", "Basic " + encodedPassword);
                            }

                            is = uc.getInputStream();

                            // Reassigning bis makes the finally block close the newest stream
                            // rather than the one that failed.
                            bis = new BufferedInputStream(is);

                            // Skip the bytes that were already written before the failure.
                            long skipBytes = index + bc;

                            // The new response is read and discarded rather than skipped. With
                            // index 100 and 5000 bytes already copied, 5100 bytes are dropped in
                            // chunks of at most intBTR, and the outer loop then resumes copying
                            // the rest. If the stream ends early, discarding stops and copying
                            // resumes from there.
                            while (skipBytes > 0)
                            {
                                bytesToRead = intBTR;
                                if (skipBytes < intBTR)
                                {
                                    // The cast cannot overflow, because skipBytes is below intBTR,
                                    // which is an int.
                                    bytesToRead = (int) skipBytes;
                                }

                                br = bis.read(bytes, 0, (int) bytesToRead);
                                if (br > 0)
                                {
                                    skipBytes -= br;
                                }
                                else
                                {
                                    break;
                                }
                            }
                        }
                        else
                        {
                            throw se;
                        }
                    }
                }

                ros.flush();    // WARNING: Very, very, very important! You MUST flush the output
                                // stream before you close it.

                bis.close();
                is.close();

                // The data went to the output stream; the read buffer does not hold it.
                bytes = new byte[0];

                // If the output stream was a byte array output stream, then
                // get the byte array from it.
                if (ros instanceof ByteArrayOutputStream)
                {
                    // toByteArray returns everything the stream holds, including any bytes it
                    // contained before this call.
                    bytes = ((ByteArrayOutputStream) ros).toByteArray();
                }

                // Returning here means deserializeBytes is never applied to data sent to a stream;
                // the finally block still runs.
                return bytes;
            }
            else
            {
                // Collects the body chunk by chunk; it stays null if the stream is empty.
                byte[] fullArray = null;
                while(true)
                {
                    // Shrink the buffer so that no more than maxBytesToRead bytes are read.
                    if (maxBytesToRead > 0 && intBTR + bytesRead > maxBytesToRead)
                    {
                        // Example: with a cap of 150000 and 98301-byte chunks, after one full pass
                        // 98301 + 98301 would exceed the cap, so the next read asks for 150000 -
                        // 98301 = 51699 bytes and the buffer is resized to match.
                        intBTR = maxBytesToRead - bytesRead;
                        bytes = (byte[]) ArrayUtility.changeArraySizeTo(bytes, intBTR);
                    }

                    // A read may return fewer bytes than asked even before the end, so short
                    // chunks can occur mid-stream and are handled below.
                    final int bytesActuallyRead = bis.read(bytes, 0, intBTR);
                    if (bytesActuallyRead < 0) break;

                    // A short chunk is trimmed to the number of bytes actually read before it is
                    // added, so fullArray never holds unread buffer bytes.
                    if (bytesActuallyRead < intBTR)
                    {
                        // Refactor the array since the buffer was not met.
                        if (fullArray == null)
                        {
                            // The first short chunk becomes the start of fullArray.
                            fullArray = (byte[]) ArrayUtility.changeArraySizeTo(bytes, bytesActuallyRead);
                        }
                        else
                        {
                            bytes = (byte[]) ArrayUtility.changeArraySizeTo(bytes, bytesActuallyRead);

                            fullArray = (byte[]) ArrayUtility.appendToArray(fullArray, bytes);

                            // Since we already added the data in the bytes variable to the fullArray
                            // variable, we need to create a new bytes variable, for storing the next
                            // set of bytes.
                            bytes = new byte[intBTR];
                        }
                    }
                    else
                    {
                        if (fullArray == null)
                        {
                            // A full first chunk starts fullArray; bytes is filled again on the
                            // next pass.
                            fullArray = (byte[]) ArrayUtility.copyArray(bytes);
                        }
                        else
                        {
                            fullArray = (byte[]) ArrayUtility.appendToArray(fullArray, bytes);
                        }
                    }

                    bytesRead += bytesActuallyRead;

                    // With a cap, the loop stops once it is reached; with no cap, it ends only
                    // when read returns -1.
                    if (maxBytesToRead > 0 && bytesRead >= maxBytesToRead) break;
                }

                bis.close();
                is.close();

                // An empty body gives an empty array rather than null.
                bytes = fullArray != null ? fullArray : new byte[0];
            }
            }
            finally
            {
                // These streams may already be closed on the normal path; errors from closing them
                // again are ignored.
                try
                {
                    bis.close();
                    is.close();
                }
                catch (final Throwable t){;}
            }

            // Only receiveObject() asks for deserialization; every receiveFile call gets the raw
            // bytes.
            if (deserializeBytes)
            {
                try
                {
                    retObj = SerialUtility.deserialize(bytes);
                }
                catch (final Throwable t)
                {
                    throw new DataResourceException(t.getMessage(), t);
                }
            }
            else
            {
                retObj = bytes;
            }

            return retObj;
        }
        catch (final Throwable t)
        {
            throw new DataResourceException(t.getMessage(), t);
        }
    }

	/**
     * Indicates the number of bytes of the resource located at the url. The content length is
     * not always available. -1 is returned when the content length is not available.
     */
	public int getContentLength(final String url, final String username, final String password)
    throws DataResourceException
	{
        int length = 0;

        try
        {
            String httpURL = url;

            // Escape special characters.
            httpURL = makeSafe(httpURL);

            final URL u = new URL(httpURL);
            URLConnection uc = u.openConnection();
            uc.setAllowUserInteraction(false);

            // Set the username and password for authorization.
            if (username != null && username.length() > 0)
            {
                String password1 = password;
                if (password1 == null) password1 = "";
                final String usernamePassword = username + ":" + password1;
                final String encodedPassword = Base64Utility.encode(usernamePassword.getBytes());
                uc.setRequestProperty("Authorization", "Basic " + encodedPassword);
            }

            // Asking for the header opens the connection and fetches the response headers, so this
            // is the point where the request is sent.
            length = uc.getContentLength();

            final HttpURLConnection ht = (HttpURLConnection) uc;
            final int respCode = ht.getResponseCode();
            // The code and message are read and the connection is released before the status is
            // checked.
            ht.disconnect();
            if (respCode >= 300)
            {
                throw new DataResourceException(
                    "An error occurred while trying to determine the size. HTTP response code: " + respCode + " - " + ht.getResponseMessage());
            }
        }
        catch (final Throwable t)
        {
            throw new DataResourceException(t.getMessage(), t);
        }

        return length;
	}

    /**
     * Indicates the date of the resource located at the url. The content date is
     * not always available. 0 is returned when the content date is not available.
     */
    public long getContentDate(final String url, final String username, final String password)
    throws DataResourceException
    {
        long date = 0;
        try
        {
            String httpURL = url;

            httpURL = makeSafe(httpURL);

            final URL u = new URL(httpURL);
            URLConnection uc = u.openConnection();
            uc.setAllowUserInteraction(false);

            // Set the username and password for authorization.
            if (username != null && username.length() > 0)
            {
                String password1 = password;
                if (password1 == null) password1 = "";
                final String usernamePassword = username + ":" + password1;
                final String encodedPassword = Base64Utility.encode(usernamePassword.getBytes());
                uc.setRequestProperty("Authorization", "Basic " + encodedPassword);
            }

            // Reading the header sends the request.
            date = uc.getLastModified();

            final HttpURLConnection ht = (HttpURLConnection) uc;
            final int respCode = ht.getResponseCode();
            ht.disconnect();
            if (respCode >= 300)
            {
                throw new DataResourceException(
                    "An error occurred while trying to determine the size. HTTP response code: " + respCode + " - " + ht.getResponseMessage());
            }
        }
        catch (final Throwable t)
        {
            throw new DataResourceException(t.getMessage(), t);
        }

        return date;
    }


    /**
     * Builds a form body in which each pair is URL-encoded and prefixed with '&', the first
     * included. Example: names {"a", "b c"} and values {"1", "x&y"} give "&a=1&b+c=x%26y". values
     * needs at least as many entries as names, and a null or empty names array yields null. The
     * single-argument encode uses the platform default charset.
     */
    public String getPostString(final String[] names, final String[] values)
    {
        final StringBuffer sb = new StringBuffer();

        if (names != null && names.length > 0)
        {
            for (int i = 0; i < names.length; i++)
            {
                sb.append("&");

                sb.append(URLEncoder.encode(names[i]));
                sb.append("=");
                sb.append(URLEncoder.encode(values[i]));
            }
            return sb.toString();
        }

        return null;
	}

	public byte[] doPost(final String[] names, final String[] values)
    throws DataResourceException
	{
        return doPost(getPostString(names, values));
	}

    public byte[] doPost(final String valueAndNameString)
    throws DataResourceException
    {
        return doPost(null, null, valueAndNameString);
    }

    /**
     * POSTs the form string to the stored URL, which is not passed through makeSafe, and returns
     * the whole response body in memory.
     */
    public byte[] doPost(
        final String username,
        final String password,
        final String valueAndNameString)
    throws DataResourceException
    {
        try
        {
            final URL u = new URL(httpURL);
            final URLConnection uc = u.openConnection();
            // Asking for output makes the HTTP connection send a POST instead of a GET.
            uc.setDoOutput(true);
            uc.setAllowUserInteraction(false);

            // Set the username and password for authorization.
            if (username != null && username.length() > 0)
            {
                String password1 = password;
                if (password1 == null) password1 = "";
                final String usernamePassword = username + ":" + password1;
                final String encodedPassword = Base64Utility.encode(usernamePassword.getBytes());
                uc.setRequestProperty("Authorization", "Basic " + encodedPassword);
            }

            uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            final OutputStream os = uc.getOutputStream();
            final BufferedOutputStream bos = new BufferedOutputStream(os);
            final PrintWriter pw = new PrintWriter(bos);
            pw.print(valueAndNameString);

            // Closing the writer closes the buffered and connection streams beneath it, which
            // finishes the request body before the response is read.
            pw.flush();
            pw.close();
            bos.close();

            // An error status makes getInputStream throw, and that exception is wrapped below.
            final InputStream is = uc.getInputStream();
            final BufferedInputStream bis = new BufferedInputStream(is);

            final byte[] result = ArrayUtility.inputStreamToByteArray(bis);
            bis.close();

            return result;
        }
        catch (final Throwable t)
        {
            throw new DataResourceException(t.getMessage(), t);
        }
    }

    public void doPostOutputStream(
        final String[] names,
        final String[] values,
        final OutputStream outputStream)
    throws DataResourceException
    {
        doPostOutputStream(getPostString(names, values), outputStream);
    }

    public void doPostOutputStream(
        final String valueAndNameString,
        final OutputStream outputStream)
    throws DataResourceException
    {
        doPostOutputStream(null, null, valueAndNameString, outputStream);
    }

    /**
     * Performs a post operation against the httpURL that was used to create
     * this instance of the class.
     *
     * @param valueAndNameString This should be in the format &name=value.
     */
    public void doPostOutputStream(
        final String username,
        final String password,
        final String valueAndNameString,
        final OutputStream oswrite)
    throws DataResourceException
    {
        try
        {
            final URL u = new URL(httpURL);
            final URLConnection uc = u.openConnection();
            uc.setDoOutput(true);
            uc.setAllowUserInteraction(false);

            // Set the username and password for authorization.
            if (username != null && username.length() > 0)
            {
                String password1 = password;
                if (password1 == null) password1 = "";
                final String usernamePassword = username + ":" + password1;
                final String encodedPassword = Base64Utility.encode(usernamePassword.getBytes());
                uc.setRequestProperty("Authorization", "Basic " + encodedPassword);
            }

            uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            final OutputStream os = uc.getOutputStream();
            final BufferedOutputStream bos = new BufferedOutputStream(os);
            final PrintWriter pw = new PrintWriter(bos);
            pw.print(valueAndNameString);

            pw.flush();
            pw.close();
            bos.close();

            final InputStream is = uc.getInputStream();

            final BufferedInputStream bis = new BufferedInputStream(is);

                    // Copy the response to the output stream, watching for
                    // an error message from the server.
                    final String[] tags = new String[1];
                    tags[0] = "An error occurred on the server:";

                    // oswrite is neither flushed nor closed here, so the caller keeps ownership of
                    // it and must flush or close it.
                    ArrayUtility.copyInputStream(bis, oswrite, tags, 0L);

            bis.close();
        }
        catch (final Throwable t)
        {
            throw new DataResourceException(t.getMessage(), t);
        }
    }

    /**
     * A null text sends nothing and makes no request; other text is encoded with the platform
     * default charset.
     */
    public void sendFile(final String text)
    throws DataResourceException
    {
        if (text != null)
        {
            final byte[] bytes = text.getBytes();

            sendFile(bytes);
        }
    }

    /**
     * The bytes are uploaded as they are, without serialization.
     */
    public void sendFile(final byte[] bytes)
    throws DataResourceException
    {
        sendObject(bytes, false);
    }

    /**
     * The object is serialized and uploaded; read the server's answer afterwards with
     * receiveObject().
     */
    public void sendObject(final Serializable serObj)
    throws DataResourceException
    {
        sendObject(serObj, true);
    }

    /**
     * Uploads the bytes to the escaped stored URL in chunks, then reads the whole answer into
     * reply. No Authorization header is set on this request. A null payload fails at bytes.length
     * and is wrapped.
     */
    private void sendObject(final Serializable serObj, final boolean sendAsJavaObject)
    throws DataResourceException
    {
        try
        {
            int bufferSize = HyperTextTransferProtocol.MAX_BUFFER_SIZE;

            int bytesRead = 0;      // The total number of bytes that have been read.
            int bytesWritten = 0;      // The total number of bytes that have been written.

            byte[] bytes = null;
            if (sendAsJavaObject)
            {
                bytes = SerialUtility.serialize(serObj);
            }
            else
            {
                // Only sendFile(byte[]) passes false, so the value here is always a byte array.
                bytes = (byte[]) serObj;
            }

            OutputStream os = null;
            InputStream is = null;

            String httpURL = this.httpURL;

            // Escape special characters.
            httpURL = makeSafe(httpURL);

            final URL u = new URL(httpURL);
            final URLConnection uc = u.openConnection();
            // Requesting output makes the request a POST whose body is the bytes below.
            uc.setDoOutput(true);
            final BufferedOutputStream bos = new BufferedOutputStream(uc.getOutputStream());
            os = bos;

            // Writes in MAX_BUFFER_SIZE chunks. A 200000-byte payload goes out as 98301, 98301 and
            // then 3398 bytes. An empty payload writes zero bytes once and stops.
            while (true)
            {
                int bytesToWrite = bufferSize;
                if (bytes.length <= bufferSize) bytesToWrite = bytes.length;

                // Trims the last chunk to the bytes that remain, so the write never runs past the
                // end of the array.
                if (bytesWritten + bytesToWrite > bytes.length)
                {
                    bytesToWrite = bytes.length - bytesWritten;
                }

                bos.write(bytes, bytesWritten, bytesToWrite);

                bytesWritten += bytesToWrite;

                if (bytesWritten >= bytes.length) break;

                // Each full chunk is flushed to the connection before the next one is written.
                bos.flush();
            }

            bos.flush();
            bos.close();
            os.close();

            // The request is sent when the answer is read.
            is = uc.getInputStream();
            // The whole answer is held in memory so that receiveObject() can deserialize it later.
            reply = ArrayUtility.inputStreamToByteArray(is);
            is.close();
        }
        catch (final UnknownHostException t)
        {
            // A host that cannot be resolved gets its own message prefix; every other failure is
            // wrapped with its original message.
            throw new DataResourceException("Unable to find host: " + t.getMessage(), t);
        }
        catch (final Throwable t)
        {
            throw new DataResourceException(t.getMessage(), t);
        }
    }

    public boolean isValid()
    {
        synchronized (this) {}
        return false;
    }

    /**
     * No connection is kept between calls, so there is nothing to release here.
     */
    public void close()
    {
    }
}
