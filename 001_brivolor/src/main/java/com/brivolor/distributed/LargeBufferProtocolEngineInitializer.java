package com.brivolor.distributed;

/**
* An <code>EngineInitializer</code> for remoting using the large buffer protocol.
*
*/
public class LargeBufferProtocolEngineInitializer extends ProtocolEngineInitializer
{

  private int port = LargeBufferProtocol.DEFAULT_PORT; // default port
  private boolean autoBindPort = false;
  private boolean listenOnStartup = false;
  private String remoteHostName = null;
  private int remotePort = LargeBufferProtocol.DEFAULT_PORT;
	
  /**
  * This class's default constructor does not perform any initialization.
  */
  public LargeBufferProtocolEngineInitializer()
  {

  }

  /**
  * This constructor sets the specified engine name.  This constructor need
  * to be used by XML-parsing utilities to encode and decode LargeBufferProtocolEngineInitializer.
  *
  * @param engineName
  */
  public LargeBufferProtocolEngineInitializer(String engineName)
  {
    super(engineName);
  }
	
  /**
  * This property tells the server listening socket what port to bind to.
  * The default is 6727
  *
  * @returns port
  */
  public int getPort()
  {
  	return port;
  }
	
  /**
  * This property tells the server listening socket what port to bind to.
  * The default is 6727
  */
  public void setPort(int value)
  {
  	port = value;
  }

  /**
  * Automatically try a different port if the configured port isn't available.
  * The default is false.
  *
  * @returns autoBindPort
  */
  public boolean getAutoBindPort()
  {
    return autoBindPort;
  }

  /**
  * Automatically try a different port if the configured port isn't available.
  * The default is false.
  *
  * @param value whether or not to automatically increment the configured port
  *        if can't bind on the original port.
  */
  public void setAutoBindPort(boolean value)
  {
    autoBindPort = value;
  }
	
  /**
  * This property tells the service to start listening for socket connections 
  * once initialization ends.  By default, listening sockets are not automatically started.
  * They have to be started manually.
  *
  * @param value A boolean value.
  */
  public void setListenOnStartup(boolean value)
  {
  	this.listenOnStartup = value;
  }

  /**
  * This property tells the service to start listening for socket connections 
  * once initialization ends.  By default, listening sockets are not automatically started.
  * They have to be started manually.
  *
  * @return A boolean value.
  */
  public boolean getListenOnStartup()
  {
  	return listenOnStartup;
  }

  /**
  * This property can be used when connecting to another service that has 
  * an IP address in this machine's host table that is not recognizable to
  * this machine.  For example, a remote server has one address, and in
  * this server's host table the address is a different one.  We'd never
  * know how to get to that server.
  *
  * This property will be used to replace the actual remote IP discovered
  * through remoting.
  *
  * The default is '' or null.
  *
  * @return The remote host name.
  *
  */
  public String getRemoteHostName()
  {
    return remoteHostName;
  }

  /**
  * This property can be used when connecting a "client" to another "server" service that has 
  * an IP address in this machine's host table that is not recognizable to
  * this machine.  For example, a remote server has one address, and in
  * this server's host table the address is a different one.  We'd never
  * know how to get to that server.
  *
  * This property will be used to replace the actual remote IP discovered
  * through remoting.
  *
  * The default is '' or null.
  *
  * @param value The remote host name.
  *
  */
  public void setRemoteHostName(String value)
  {
  	this.remoteHostName = value;
  }

  /**
  * The default remote port is 6727
  *
  * @return The remote port.
  *
  */
  public int getRemotePort()
  {
    return remotePort;
  }

  /**
  * The default remote port is 6727
  *
  * @param value The remote port.
  *
  */
  public void setRemotePort(int value)
  {
  	this.remotePort = value;
  }
}
