/*
 * Moves one serialized Java object at a time over a TCP socket with a length handshake. sendObject
 * serializes the object, writes its byte count, waits for the receiver to echo a four-byte int,
 * then writes the bytes in chunks. receiveObject reads the count, echoes it, reads that many bytes
 * and deserializes them. Both peers must keep this order, since each side blocks in readInt until
 * the other writes. close shuts down and clears the socket, after which isValid is false and
 * sendObject returns without sending.
 */
package com.brivolor.distributed;

import com.brivolor.exception.DataResourceException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Protocol that exchanges serialized Java objects over a socket, sending the
 * length first and then the bytes in chunks.
 */

public final class LargeBufferProtocol extends Protocol
{
  public static final transient short DEFAULT_PORT = 6727;
  /**
   * Chunk size for each write in sendObject and each read request in receiveObject, also set as
   * the socket's send and receive buffer size.
   */
  private final static int MAX_BUFFER_SIZE = 32767;
  private java.net.Socket socket = null;

  /**
   * Leaves the socket null, so sendObject returns without sending and receiveObject fails with a
   * DataResourceException.
   */
  protected LargeBufferProtocol(String value)
  {
    super(value);
  }

  /**
   * Creates the protocol using a TCP/IP Socket (Java Socket) as its means
   * of transport.
   *
   * @param socket   The socket that the protocol/client will use.
   */
  public LargeBufferProtocol(java.net.Socket socket) throws java.net.SocketException
  {
    super(null);
    
    this.socket = socket;

    final int IPTOS_LOWDELAY = 0x10;
    final int IPTOS_THROUGHPUT = 0x08;

    // The traffic class is only a hint that the network stack may ignore.
    socket.setTrafficClass(IPTOS_LOWDELAY);
    socket.setReuseAddress(true);
    // Turning off Nagle lets the four-byte length and its echo go out at once instead of waiting
    // to join later data.
    socket.setTcpNoDelay(true);
    socket.setSendBufferSize(MAX_BUFFER_SIZE);
    socket.setReceiveBufferSize(MAX_BUFFER_SIZE);
  }

  public Serializable receiveObject() throws com.brivolor.exception.DataResourceException
  {
    try
    {
      Serializable response = null;
      byte[] bytes = null;
      DataOutputStream dos = null;
      DataInputStream dis = null;
      int maxBufferSize = MAX_BUFFER_SIZE;
      int bufferSize = maxBufferSize;
      int bytesRead = 0;
      int bytesWritten = 0;

      OutputStream ros = null;
      InputStream ris = null;

      if (ris == null)
      {
        ris = socket.getInputStream();
      }

      dis = new DataInputStream(ris);

      // A big-endian four-byte count as written by writeInt; a negative count makes the array
      // allocation throw, which surfaces as a DataResourceException.
      int transferSize = dis.readInt();

      if (transferSize < bufferSize)
      {
        bufferSize = transferSize;
      }

      if (ros == null)
      {
        ros = socket.getOutputStream();
      }

      OutputStream sos = new BufferedOutputStream(ros);

      // Echo the size back to acknowledge the transfer.
      dos = new DataOutputStream(sos);
      // The echo must be flushed before the body is read, because the sender writes no payload
      // until its readInt receives this value.
      dos.writeInt(transferSize);
      dos.flush();

      bytes = new byte[transferSize];

      bufferSize = maxBufferSize;

      if (transferSize < bufferSize)
      {
        bufferSize = transferSize;
      }

      // read may return fewer bytes than asked, so bytesRead accumulates and the last request is
      // trimmed: for 40000 bytes the first request is 32767 and, if fully served, the next asks
      // for 7233. End of stream ends the loop early, leaving a short payload that fails to
      // deserialize.
      do
      {
        if (bytesRead + bufferSize > bytes.length)
        {
          bufferSize = bytes.length - bytesRead;
        }

        int bytesActuallyRead = dis.read(bytes, bytesRead, bufferSize);

        if (bytesActuallyRead < 0)
        {
          break;
        }

        bytesRead += bytesActuallyRead;
      }
      while (bytesRead < bytes.length);

      try
      {
        return com.brivolor.io.SerialUtility.deserialize(bytes);
      }
      catch (java.lang.Throwable t)
      {
        // The outer handler catches this and wraps it again, so callers get a
        // DataResourceException whose cause carries this message.
        throw new DataResourceException("LargeBufferProtocol requires serialized Java objects for communication.");
      }
    }
    catch (java.lang.Throwable t)
    {
      throw new DataResourceException(t.getMessage(), t);
    }
  }

  public void sendObject(Serializable object) throws com.brivolor.exception.DataResourceException
  {
    try
    {
      int maxBufferSize = MAX_BUFFER_SIZE;
      int bufferSize = maxBufferSize;
      int bytesRead = 0;
      int bytesWritten = 0;

      byte[] bytes = com.brivolor.io.SerialUtility.serialize(object);

      OutputStream os = null;
      InputStream is = null;

      if (os == null)
      {
        // A cleared socket, after close or from the string constructor, turns the send into a
        // silent no-op.
        if (socket == null)
        {
          return;
        }

        os = socket.getOutputStream();
      }

      BufferedOutputStream bos = new BufferedOutputStream(os);

      os = bos;

      DataOutputStream dos = new DataOutputStream(os);

      dos.writeInt(bytes.length);
      dos.flush();

      if (is == null)
      {
        if (socket == null)
        {
          return;
        }

        is = socket.getInputStream();
      }

      // The acknowledgement is read through these streams; the send blocks until the receiver
      // echoes, and the echoed value is not compared with the length sent.
      BufferedInputStream bis = new BufferedInputStream(is);
      DataInputStream dis = new DataInputStream(bis);

      // Wait for the receiver to acknowledge the size.
      dis.readInt();

      // Writes chunks of at most MAX_BUFFER_SIZE and flushes after each except the last, which the
      // final flush covers: 70000 bytes go out as 32767, 32767 and 4466. An empty payload makes
      // one zero-length write.
      do
      {
        int bytesToWrite = bytes.length;

        if (bytesToWrite > bufferSize)
        {
          bytesToWrite = bufferSize;
        }

        if ((bytesWritten + bytesToWrite) > bytes.length)
        {
          bytesToWrite = bytes.length - bytesWritten;
        }

        dos.write(bytes, bytesWritten, bytesToWrite);

        bytesWritten += bytesToWrite;

        if (bytesWritten >= bytes.length)
        {
          break;
        }

        dos.flush();
      }
      while (true);

      dos.flush();
    }
    catch (java.lang.Throwable t)
    {
      throw new DataResourceException(t.getMessage(), t);
    }
  }

  /**
   * Returns if the connection is valid and functional.
   *
   * @return true if the socket connection is valid and functional, false otherwise.
   */
  public boolean isValid()
  {
    // Only checks that a socket is held and does no I/O, so it stays true until close runs.
    synchronized (this)
    {
      if (socket == null)
      {
        return false;
      }

      return true;
    }
  }

  /**
   * Closes the connection that the protocol is currently connected to.
   */
  public void close()
  {
    // Each teardown step ignores its own failure so the later steps still run; closing a socket
    // stream closes the socket, so the shutdown calls that follow may throw and are ignored.
    if (socket != null)
    {
      try
      {
        InputStream is = socket.getInputStream();

        if (is != null)
        {
          is.close();
        }

        OutputStream os = socket.getOutputStream();

        if (os != null)
        {
          os.close();
        }
      }
      catch (java.lang.Throwable e)
      {
      }
    }

    if (socket != null && !socket.isInputShutdown())
    {
      try
      {
        socket.shutdownInput();
      }
      catch (java.lang.Throwable e)
      {
      }
    }

    if (socket != null && !socket.isOutputShutdown())
    {
      try
      {
        socket.shutdownOutput();
      }
      catch (java.lang.Throwable e)
      {
      }
    }

    if (socket != null)
    {
      try
      {
        socket.close();
      }
      catch (java.lang.Throwable e)
      {
      }
    }

    socket = null;
  }
}
