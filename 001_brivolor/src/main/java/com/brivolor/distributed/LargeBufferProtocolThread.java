/*
 * Serves one accepted socket until something fails. Each pass reads a request, unwraps serialized
 * bytes and self-extracting compression, and hands any DispatchPacket to the network engine. The
 * answer is written back in the same form the request came in. Replies are sent from the finally
 * block. On failure, the thrown exception is returned to the caller, whose callRemote unwraps byte
 * arrays and rethrows Throwables, and the loop ends.
 */
package com.brivolor.distributed;

import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.io.CompressionType;
import com.brivolor.io.CompressionUtility;
import com.brivolor.io.SelfExtractingCompressor;
import com.brivolor.io.SerialUtility;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
* Handle incoming <code>DispatchPacket</code> objects received over the
* <code>LargeBufferProtocol</code>.
* 
*
*/

// This protocol depends on getting serial objects from a secure source,
// since this protocol does not implement self-verification.
public final class LargeBufferProtocolThread extends ProtocolThread
{

	private Socket receiveSocket = null;
	private NetworkEngine networkEngine = null;
	private boolean closeOnSingleTransfer = false;

	public LargeBufferProtocolThread(NetworkEngine networkEngine,Socket receiveSocket)
	{
		this.networkEngine = networkEngine;
		this.receiveSocket = receiveSocket;
	}

	public void run()
	{
		LargeBufferProtocol protocol = null;
		while (true)
		{
			Serializable obj = null;
			try
			{
				// A fresh protocol object wraps the same socket on each pass, so the connection
				// itself stays open across requests.
				protocol = new LargeBufferProtocol(receiveSocket);
				obj = protocol.receiveObject();
				Serializable result = null;
				boolean compressingStream = false;
				CompressionType compressionLevel = CompressionUtility.getDefaultCompressionLevel();
				String clientName = null;
				Serializable newMsg = null;
				Serializable msg = obj;
				if (msg instanceof byte[]) msg = SerialUtility.deserialize((byte[]) msg);
				// A compressed request gets a compressed reply, and compressingStream carries that
				// choice down to the reply step.
				if (msg instanceof SelfExtractingCompressor)
				{
					System.out.println("Received - " + msg.toString());
					compressingStream = true;
					SelfExtractingCompressor cobj = (SelfExtractingCompressor) msg;
					newMsg = cobj.decompressSelf();
					cobj = null;
				}
				else
				{
					newMsg = msg;
				}

				if (newMsg instanceof DispatchPacket)
				{
					if (networkEngine == null)
					{
						throw new DataResourceException(
							"There is no NetworkEngine set for the remote LargeBufferProtocolThread!");
					}
					// Any message that is not a DispatchPacket leaves result null, and that null
					// result is still sent back.
					result = networkEngine.call((DispatchPacket) newMsg);
				}

				msg = null;

				if (compressingStream == true)
				{
					Serializable newResult =
						CompressionUtility.compress(result, compressionLevel);
					System.out.println("Sent - " + newResult.toString());
					result = null;
					obj = newResult;
				}
				else
				{
					// Plain replies go out as a serialized byte array, which callRemote turns back
					// into an object in its unwrap loop.
					result = SerialUtility.serialize(result);
					obj = result;
				}
				if (closeOnSingleTransfer == true)
				{
					protocol.close();
				}
			}
			catch (Throwable ex)
			{
				String ms = ex.getMessage();
				boolean creset = false;
				if (ms != null)
				{
					// A connection reset is logged as the client's host name and address
					// disconnecting, not as a stack trace.
					if (ms.toLowerCase().indexOf("connection reset") >= 0)
					{
						creset = true;
						SocketAddress sa = receiveSocket.getRemoteSocketAddress();
						if (sa instanceof InetSocketAddress)
						{
							InetSocketAddress ia = (InetSocketAddress) sa;
							String hn = ia.getHostName();
							InetAddress ian = ia.getAddress();
							String ch = null;
							if (ian != null)
								ch = ian.getHostAddress();
							Engine.log("Client host name '" + hn + "' and address '" + ch + "' disconnected.");
						}
					}
				}
				if (creset == false)
				{
					Engine.log(ex);
				}
				obj = ex;
				try
				{
					if (protocol != null)
					{
						// The error goes back to the caller before the connection closes.
						protocol.sendObject(obj);
						protocol.close();
						// Clearing protocol keeps the finally block from sending the exception a
						// second time.
						protocol = null;
					}
				}
				catch (Throwable t2)
				{
					Engine.log(t2);
				}
				break;
			}
			finally
			{
				try
				{
					// This send delivers the normal reply. If it fails, the protocol is closed and
					// the loop ends.
					if (protocol != null)
						protocol.sendObject(obj);
				}
				catch (Throwable t)
				{
					Engine.log(t);
					try
					{
						if (protocol != null)
							protocol.close();
					}
					catch (Throwable t3)
					{
						Engine.log(t3);
					}
					break;
				}
			}
			try
			{
				// Short pause before reading the next request on this connection.
				Thread.sleep(10);
			}
			catch (Throwable t)
			{
				Engine.log(t);
			}
		}
	}

}
