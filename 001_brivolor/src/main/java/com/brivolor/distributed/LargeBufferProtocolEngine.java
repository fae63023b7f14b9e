package com.brivolor.distributed;

import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.SerialUtility;
import com.brivolor.io.xml.XMLUtility;

import java.io.IOException;
import java.io.Serializable;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
* The <code>LargeBufferProtocolEngine</code> processes incoming and outgoing requests using the 
* <code>LargeBufferProtocol</code> at the protocol level.  It uses standard sockets for the
* <b>insecure</b> transport of remote requests.
*
*/
// Standard SocketProtocol without RSA / DES encryption.
public class LargeBufferProtocolEngine extends ProtocolEngine implements ClientProtocolEngineInterface
{

    /**
    * This class's default constructor does not perform any initialization.
    */
	public LargeBufferProtocolEngine() {}

    /**
    * Starts an engine from default properties and adds that engine to the global registry.  
    * <code>LargeBufferProtocolEngine</code> will also start listening if listenOnStartup is set.
    *
    * @param name The lookup name of the engine.
    * @exception InitializeException The engine could not be started.
    */
	public LargeBufferProtocolEngine(String name)
		throws InitializeException
	{
		super(name);	
		
        if (getListenOnStartup() == true)
            startListening();
 	}

    /**
    * Starts an engine with the specified properties and adds that engine to the global registry.  
    *
    * @param name The lookup name of the engine.
    * @param value The properties of the engine. It should be a valid XML representation 
    *              of <code>LargeBufferProtocolEngineInitializer</code>.
    * @exception InitializeException The engine could not be started.
    */
	public LargeBufferProtocolEngine(String name, String value)
		throws InitializeException
	{
		super(name, value);	
        if (getListenOnStartup() == true)		
        	startListening();
 	}

    /**
    * Starts an engine with the specified properties and adds that engine to the global registry.  
    *
    * @param name The lookup name of the engine.
    * @param dei The object properties of the engine.  <code>LargeBufferProtocolEngineInitializer</code> is required.
    * @exception InitializeException The engine could not be started.
    */
	public LargeBufferProtocolEngine(String name, ProtocolEngineInitializer dei)
		throws InitializeException
	{
		super(name, dei);
        if (getListenOnStartup() == true)
            startListening();
	}

	protected void initializeCallback() throws InitializeException
	{
	}

    /**
    * The <code>ClientProtocolEngineInterface</code> requires all implementers have the ability to perform license checks.
	* This server side implementation does not perform license checks, and always returns true.
	*
	* @return true
    * @exception InitializeException something went wrong during the license process.
    * @see com.brivolor.distributed.ClientProtocolEngineInterface#isLicensed()
    */
	public boolean isLicensed() throws InitializeException
	{
		return true;
	}

	protected EngineInitializer getDefaultEngineInitializer(String engineName)
        throws InitializeException
	{
		return new LargeBufferProtocolEngineInitializer(engineName);
	}

    /**
    * Sets the port this protocol engine will listen for incoming connections.
    * @param value The port.
    */
	public void setPort(int value)
	{
		((LargeBufferProtocolEngineInitializer) getProperties()).setPort(value);
	}

    /**
    * Gets the port this protocol engine will listen for incoming connections.
    * @return the port.
    */
	public int getPort()
	{
		return ((LargeBufferProtocolEngineInitializer) getProperties()).getPort();
	}

    /**
    * Sets the remote port for this protocol engine to connect and initiate connections to.
    * @param value The remote port.
    */
	public void setRemotePort(int value)
	{
		((LargeBufferProtocolEngineInitializer) getProperties()).setRemotePort(value);
	}

    /**
    * Gets the remote port for this protocol engine.
    * @return the remote port.
    */
	public int getRemotePort()
	{
		return ((LargeBufferProtocolEngineInitializer) getProperties()).getRemotePort();
	}

    /**
    * Sets the name of <code>NetworkEngine</code> that will process remoting requests.  This is really the only piece of the puzzle that makes this protocol engine do anything useful.
    * Any incoming remoting requests will be passed off to the network engine.
    * @param value The engine's name.
    */
	public void setLocalNetworkEngineName(String value)
	{
		((LargeBufferProtocolEngineInitializer) getProperties()).setLocalNetworkEngineName(value);
	}

    /**
    * Gets the name of <code>NetworkEngine</code> that will process remoting requests.  This is really the only piece of the puzzle that makes this protocol engine do anything useful.
    * Incoming remoting requests should be passed off to the the local network engine.
    *
    * @return The name of the local network engine.
    */
	public String getLocalNetworkEngineName()
	{
		return ((LargeBufferProtocolEngineInitializer) getProperties()).getLocalNetworkEngineName();
	}

    /**
    * Sets the remote host name.
    * @param value The remote address for this protocol engine to connect to.
    */
	public void setRemoteHostName(String value)
	{
		((LargeBufferProtocolEngineInitializer) getProperties()).setRemoteHostName(value);
	}

    /**
    * Gets the remote host name.
    * @return The remote address for this protocol engine to connect to.
    */
	public String getRemoteHostName()
	{
		return ((LargeBufferProtocolEngineInitializer) getProperties()).getRemoteHostName();
	}

    /**
    * Sets the flag that tells this engine to attempt to allocate a new open port if the original port cannot be bound.
    * @param value The value of autoBindPort.
    */
	public void setAutoBindPort(boolean value)
	{
        ((LargeBufferProtocolEngineInitializer) getProperties()).setAutoBindPort(value);
	}

    /**
    * Whether this protocol engine will allocate a new open port if the defined port cannot be bound.
    *
    * @return The value of autoBindPort.
    */
	public boolean getAutoBindPort()
	{
		return ((LargeBufferProtocolEngineInitializer) getProperties()).getAutoBindPort();
	}

    /**
    * Sets the flag indicating the socket should begin listening immediately.
    * @param value The value of listenOnStartup.
    */
	public void setListenOnStartup(boolean value)
	{
        ((LargeBufferProtocolEngineInitializer) getProperties()).setListenOnStartup(value);
	}

    /**
    * Gets the flag indicating the socket should begin listening immediately.
    * @return The value of listenOnStartup.
    */
	public boolean getListenOnStartup()
	{
		return ((LargeBufferProtocolEngineInitializer) getProperties()).getListenOnStartup();
    }

    /**
    * Gets the <code>EngineInitializer</code> for this engine.
    */
	public static EngineInitializer getStaticInitializer()
	{
		try
		{
            EngineInitializer ei = null;
            ei = new LargeBufferProtocolEngine().getDefaultEngineInitializer();
			return ei;
		}
		catch (BaseException ie)
		{
			return null;
		}
	}

    /**
    * Gets the XML encoded <code>EngineInitializer</code> for this engine.
    */
	public static String getStaticInitializerString()
	{
		try
		{
            EngineInitializer ei = null;
            ei = new LargeBufferProtocolEngine().getDefaultEngineInitializer();
			return XMLUtility.encode(ei);
		}
		catch (BaseException ie)
		{
			return null;
		}
	}

    /**
    * A fully qualified host/address URL for this protocol engine.  Other VM's can use this URL to remote to this engine.
    *
    * @return a URL for this protocol engine.
    * @exception DataResourceException The URL could not be created.
    */
	public String getLocalURL() throws DataResourceException
	{
		String fullURL = null;
		String hostName = getLocalHostName();
		fullURL = "lbp://" + hostName + ":" + getPort();
		return fullURL;
	}

    private final void startListening() throws InitializeException
    {
		try
		{
			bind();
		}
		catch (Throwable t)
		{
			throw new InitializeException(t.getMessage(),t);
		}
    }

    /**
    * Gets the current host name for the system.
    * @return The name of this machine.
    * @exception DataResourceException
    */
	public static final String getLocalHostName() throws DataResourceException
	{
		try
		{
			InetAddress ia = InetAddress.getLocalHost();
			String hostName = ia.getHostName();
			return hostName;
		}
		catch (Throwable t)
		{
			throw new DataResourceException(t.getMessage(),t);		
		}
	}

	private volatile ServerSocket serverSocket = null;
	private Thread socketThread = null;
	protected void shutDownCallback() throws DataResourceException
	{
		if (serverSocket != null)
		{
			try { serverSocket.close(); }
			catch (Throwable t) { log(t,"warning"); }
			serverSocket = null;
			if (socketThread != null)
			{
				try { socketThread.interrupt(); }
				catch (Throwable t) { log(t,"warning"); }
				socketThread = null;
			}
		}	
	}

	private LargeBufferProtocol clientSocket = null;
    /**
    * Calls a remote <code>DispatchPacket</code>.
    * @param dp The packet to dispatch.
    * @return The result from the remote call.
    * @exception DataResourceException An error occured while dispatching the packet.
    */
	public DispatchPacket callRemote(DispatchPacket dp) throws DataResourceException
	{
		DispatchPacket res = null;

		if (clientSocket == null)
		{
			Socket newSocket = null;
			try
			{		
				String remoteHost = getRemoteHostName();
                int remotePort = getRemotePort();
                newSocket = new Socket(remoteHost,remotePort);
				clientSocket = new LargeBufferProtocol(newSocket);
			}
			catch (SocketException se)
			{
				throw new DataResourceException(se.getMessage(),se);
			}
			catch (IOException se)
			{
				throw new DataResourceException(se.getMessage(),se);
			}
		}

		try
		{
			clientSocket.sendObject(dp);
		}
		catch(DataResourceException des)
		{
			closeClientSocket();
			throw new DataResourceException("An error occurred while sending to remote protocol engine: " + des.getMessage(),des);
		}
		catch(Throwable des)
		{
			closeClientSocket();
			throw new DataResourceException("An error occurred while sending to remote protocol engine: " + des.getMessage(),des);
		}

		try
		{
			Serializable s = clientSocket.receiveObject();
			// Unwrap serialized byte arrays until a packet or another reply is reached.
			while (true)
			{
				if (s instanceof byte[])
				{
					try
					{
						s = SerialUtility.deserialize((byte[]) s);
					}
					catch (Throwable t)
					{
						throw new DataResourceException(t.getMessage(),t);
					}
					continue;
				}
				if (s instanceof DispatchPacket)
				{
					res = (DispatchPacket) s;
				}
				else if (s instanceof Throwable)
				{
					throw new DataResourceException(((Throwable) s).getMessage(), (Throwable) s);
				}
				break;
			}
		}
		catch(DataResourceException des)
		{
			// The far side closes the connection after it answers an error.
			closeClientSocket();
			throw new DataResourceException("An error occurred while receiving from remote protocol engine: " + des.getMessage(),des);
		}
		catch(Throwable des)
		{
			closeClientSocket();
			throw new DataResourceException("An error occurred while receiving from remote protocol engine: " + des.getMessage(),des);
		}

		return res;
	}

	private void closeClientSocket()
	{
		if (clientSocket != null)
			clientSocket.close();
		clientSocket = null;
	}

    // Listen only on one socket.
	private final void bind() throws InitializeException
	{
		try
		{
			int newPort = getPort();
			int startPort = newPort;
			while (true)
			{
				try
				{
					serverSocket = new ServerSocket(newPort, Integer.MAX_VALUE);
                    break;
				}
				catch (BindException be)
				{
					if (getAutoBindPort() == true)
					{
						// Wrap around after the highest port and stop once back at the start port.
						if (newPort == 65535) newPort = 0;
						newPort++;
						if (newPort > 0 && newPort != startPort)
						{
							setPort(newPort);
							continue;
						}
						else
							throw new InitializeException("'" + getName() + "' could not bind on port '" + getPort() + "': " + be.getMessage(),be);
					}
					else
						throw new InitializeException("'" + getName() + "' could not bind on port '" + getPort() + "': " + be.getMessage(),be);
				}
                catch (IOException e)
                {
                    throw new InitializeException(e.getMessage(), e);
                }
			}

			//bind to the network engine
			final String networkEngineName = getLocalNetworkEngineName();
			if (networkEngineName == null)
			{
				throw new InitializeException("There is no local network engine name set for the engine '" + getName() + "'.");
			}
			Engine ne = EngineRegistry.getEngine(networkEngineName);
			NetworkEngine networkEngine = null;
			if (ne instanceof NetworkEngine)
			{
				networkEngine = (NetworkEngine) ne;
			}
			else
			{
				ne = XMLEngine.startEngineFromXML(networkEngineName);
				if (ne instanceof NetworkEngine)
					networkEngine = (NetworkEngine) ne;
				else
					throw new InitializeException("'" + networkEngineName + "' is not a NetworkEngine.");
			}
            final NetworkEngine finalNe = networkEngine;

			log("Socket bound as " + getLocalURL(),"info");
			Thread td = new Thread()
			{
                public void run()
                {
				    Socket receiveSocket = null;
                    NetworkEngine networkEngine = finalNe;
				    // shutDownCallback closes the socket and clears it, which ends the loop.
				    while(serverSocket != null)
				    {
					    try
					    {
						    receiveSocket = serverSocket.accept();
						    LargeBufferProtocolThread lbpt = new LargeBufferProtocolThread(networkEngine, receiveSocket);
						    lbpt.start();
					    }
					    catch(Throwable t)
					    {
						    log(t,"error");
					    }
				    }
                }
			};
			socketThread = td;
			td.start();
		}
		catch (Throwable uhe)
		{
			if (serverSocket != null)
			{
				try { serverSocket.close(); }
				catch (Throwable t) { log(t,"warning"); }
				serverSocket = null;
			}
			throw new InitializeException(uhe.getMessage(),uhe);
		}
	}

}
