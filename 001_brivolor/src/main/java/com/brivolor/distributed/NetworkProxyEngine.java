/*
 * Forwards method calls to a network engine by wrapping each call in a DispatchPacket, and starts
 * an HTTP protocol engine for proxied registration. The default initializer ties this engine to a
 * network engine and a license engine by name. The static helper builds a matching set of client
 * and server initializers and writes them as XML. On the client side, calls go through a network
 * engine to a proxy network engine, which dials the remote host and port. On the server side, a
 * large buffer engine listens on that same port.
 */
package com.brivolor.distributed;

import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.gui.swing.GUIEngine;
import com.brivolor.io.SerialUtility;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.security.LicenseEngineInitializer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
* A subclass of the DistributedEngine class that registers an
* account through a proxy.
*
*/
public class NetworkProxyEngine extends DistributedEngine{

	public NetworkProxyEngine(){
		super();
	}
	public NetworkProxyEngine( String engineName ) throws InitializeException{
		super(engineName);
	}
	public NetworkProxyEngine(String engineName, String engineInitializerXML) throws InitializeException {
		super(engineName, engineInitializerXML);
	}
	public NetworkProxyEngine( String engineName, DistributedEngineInitializer initializer ) throws InitializeException
	{
		super(engineName, initializer);
	}
	protected void initializeCallback() throws InitializeException{
	}

	/**
	 * Engines refer to each other by name, so these two names must match the engine names in the
	 * other initializers that are loaded.
	 */
	protected EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException {
		NetworkProxyEngineInitializer nei= new NetworkProxyEngineInitializer(  name );
		nei.setNetworkEngineName( "Network Engine" );
		nei.setLicenseEngineName( "License Engine" );
		return nei;
	}

	/**
	 * Targets the network engine this engine was initialized with.
	 */
	public Serializable callNetworkEngine( DispatchType dt, String method, Serializable[] params )
		throws DataResourceException{
		return callNetworkEngine(dt, method, params, getNetworkEngine() );
	}
	/**
	 * The packet records this engine as the caller, so the receiving side can tell where the
	 * dispatch came from. The result or any DataResourceException from the static call is passed
	 * back unchanged.
	 */
	public Serializable callNetworkEngine( DispatchType dt, String method, Serializable[] params, NetworkEngine ne )
		throws DataResourceException{
		DispatchPacket dp = new DispatchPacket( );
		dp.setMethodName( method );
		dp.setArguments( params);
		dp.setDispatchType( dt );
		dp.setCallingEngine( this );
		return NetworkEngine.callNetworkEngine( dp, ne );
	}
	/**
	 * Builds a throwaway instance with the no-argument constructor only to read its default
	 * initializer, then XML-encodes it. Any BaseException, from either step, yields null.
	 */
	public static String getStaticInitializerString( ){
		try{
			EngineInitializer ei=null;
			ei = new NetworkProxyEngine().getDefaultEngineInitializer( );
			return XMLUtility.encode(ei);
		}catch( BaseException ie ){
			return null;
		}
	}
	/**
	 * Returns true without consulting any license engine.
	 */
	public boolean isLicensed()
	throws InitializeException{
		return true;
	}
	/**
	 * Same path as getStaticInitializerString but returns the initializer object, or null on a
	 * BaseException.
	 */
	public static EngineInitializer getStaticInitializer( ){
		try{
			EngineInitializer ei=null;
			ei = new NetworkProxyEngine().getDefaultEngineInitializer( );
			return ei;
		}catch( BaseException ie ){
			return null;
		}
	}
	/**
	 * The engine is created only from its name, which must equal the engine name given to the htt
	 * initializer in generateLicenseProxyXMLFiles.
	 */
	public void startProxy()
	throws InitializeException{
			new HyperTextTransferProtocolEngine("Brivolor Software Proxy Register Hyper Text Transfer Protocol Engine");
	}
	/**
	 * The single argument is the engine name used to load this engine's initializer. Both engine
	 * names are passed to LicenseEngine.addAutoLicense before any engine is constructed.
	 */
	public static void main( String args[]) {
		String usage="Usage: java com.brivolor.distributed.NetworkProxyEngine <ENGINE_NAME>";

		if( args != null && args.length > 0 ){
			LicenseEngine.addAutoLicense( "Network Engine");
			LicenseEngine.addAutoLicense( "Large Buffer Protocol Engine");
			try{
				NetworkProxyEngine ne = new NetworkProxyEngine( args[0]);
				ne.startProxy();
			}catch( Throwable t ){
				// Any Throwable is caught here, logged, and then shown to the user in a dialog.
				Engine.log(t);
				GUIEngine.showFriendlyErrorDialog(t, "the ES License Proxy Engine");
			}
		}else{
			Engine.log(usage);
		}

	}
	public static String getVersion(){
		return "1.0.0";
	}

	/**
	*
	* Creates the xml config files necessary
	*
	*/
	public static void generateLicenseProxyXMLFiles(
		LicenseEngineInitializer lei,
		String remoteHostname,
		int remotePort,
		String outputDirectory ) throws DataResourceException{
		// client

		// enable the proxy for the client
		lei.setUseProxy( true );
		// The client license engine now reaches the network through "Client Network Engine", whose
		// initializer is written below.
		lei.setNetworkEngineName( "Client Network Engine" );

		// These three blocks are cleared on the caller's lei before it is copied further down, so
		// the server copy starts without them as well.
		lei.setRegBlock( null );
		lei.setEnvBlock( null );
		lei.setGUID( null );


		NetworkProxyEngineInitializer snpe = (NetworkProxyEngineInitializer) NetworkProxyEngine.getStaticInitializer();
		snpe.setNetworkEngineName( "Server Network Engine" );
		snpe.setEngineName( "Server Proxy Network Engine" );

		NetworkEngineInitializer nei = (NetworkEngineInitializer) NetworkEngine.getStaticInitializer( );
		nei.setEngineName( "Client Network Engine" );
		nei.setProxyNetworkEngineName( "Client Proxy Network Engine" );
		// Client chain: "Client Network Engine" uses "Client Proxy Network Engine" as its proxy,
		// and each of the two uses its own large buffer protocol engine.
		String[] pes1 = { "Client Large Buffer Protocol Engine"};
		nei.setProtocolEngineNames( pes1 );

		NetworkEngineInitializer cnei = (NetworkEngineInitializer) NetworkEngine.getStaticInitializer( );
		cnei.setEngineName( "Client Proxy Network Engine" );
		cnei.setProxyNetworkEngineName( null );
		String[] pes2 = { "Client Proxy Large Buffer Protocol Engine"};
		cnei.setProtocolEngineNames( pes2 );

		// The direct client protocol engine neither listens nor has a remote host, so outbound
		// traffic depends on the proxy path set up next.
		LargeBufferProtocolEngineInitializer clb= (LargeBufferProtocolEngineInitializer)LargeBufferProtocolEngine.getStaticInitializer( );
		clb.setEngineName( "Client Large Buffer Protocol Engine" );
		clb.setListenOnStartup( false );
		clb.setRemoteHostName( null );
		clb.setRemotePort( 0 );
		clb.setPort( (short) 0 );

		LargeBufferProtocolEngineInitializer cplb= (LargeBufferProtocolEngineInitializer)LargeBufferProtocolEngine.getStaticInitializer( );
		cplb.setEngineName( "Client Proxy Large Buffer Protocol Engine" );
		cplb.setListenOnStartup( false );
		// Only this engine knows the remote endpoint; remotePort must equal the port the server
		// large buffer engine listens on.
		cplb.setRemoteHostName( remoteHostname );
		cplb.setRemotePort( remotePort );
		cplb.setPort( (short) 0 );


		// server

		NetworkEngineInitializer snei = (NetworkEngineInitializer) NetworkEngine.getStaticInitializer( );
		snei.setEngineName( "Server Network Engine" );
		snei.setProxyNetworkEngineName( null );
		String[] pes3 = { "Server Large Buffer Protocol Engine"};
		snei.setProtocolEngineNames( pes3 );

		LargeBufferProtocolEngineInitializer splb=
			(LargeBufferProtocolEngineInitializer)LargeBufferProtocolEngine.getStaticInitializer( );
		splb.setEngineName( "Server Large Buffer Protocol Engine" );
		splb.setLocalNetworkEngineName( "Server Network Engine" );
		splb.setListenOnStartup( true );
		splb.setRemoteHostName( null );
		splb.setRemotePort( 0 );
		// Listening on remotePort is what the client proxy large buffer engine connects to.
		splb.setPort( remotePort );

		HyperTextTransferProtocolEngineInitializer htt =
			(HyperTextTransferProtocolEngineInitializer)HyperTextTransferProtocolEngine.getStaticInitializer( );
		// Both HTTP initializers share the URL and the network engines and differ only in engine
		// name. htt's name is the one startProxy constructs.
		htt.setURL( "http://www.vendor.example/RegisterServlet" );
		htt.setNetworkEngineName( "Server Network Engine" );
		htt.setEngineName( "Brivolor Software Proxy Register Hyper Text Transfer Protocol Engine" );
		htt.setLocalNetworkEngineName( "Server Network Engine" );

		HyperTextTransferProtocolEngineInitializer htts =
			(HyperTextTransferProtocolEngineInitializer)HyperTextTransferProtocolEngine.getStaticInitializer( );
		htts.setURL( "http://www.vendor.example/RegisterServlet" );
		htts.setNetworkEngineName( "Server Network Engine" );
		htts.setEngineName( "Brivolor Software Register Hyper Text Transfer Protocol Engine" );
		htts.setLocalNetworkEngineName( "Server Network Engine" );


		// Client and server files go to separate subdirectories under outputDirectory.
		String coutputDir=outputDirectory+File.separator+"client";
		String soutputDir=outputDirectory+File.separator+"server";

		LicenseEngineInitializer slei = null;
		try{
			// A serialized deep copy lets the server version change without altering lei, which is
			// written for the client. An IOException from the copy is rethrown as
			// DataResourceException.
			slei = (LicenseEngineInitializer)SerialUtility.copy( lei );

			// remove ids from copy
			slei.setGUID( null );
			slei.setUseProxy( false );
			slei.setNetworkEngineName( "Server Network Engine" );

		} catch ( java.io.IOException ioe ){
			throw new DataResourceException( ioe.getMessage( ), ioe);
		}
		// Five initializers go to the client directory and six to the server directory. Each is
		// written under its engine name, which is how engines later find one another.
		XMLEngine.writeEngineInitializer( lei.getEngineName( ),  lei, coutputDir);
		XMLEngine.writeEngineInitializer( nei.getEngineName(), nei, coutputDir);
		XMLEngine.writeEngineInitializer( cnei.getEngineName(), cnei, coutputDir);
		XMLEngine.writeEngineInitializer( clb.getEngineName(), clb, coutputDir);
		XMLEngine.writeEngineInitializer( cplb.getEngineName(), cplb, coutputDir);
		XMLEngine.writeEngineInitializer( splb.getEngineName(), splb, soutputDir);
		XMLEngine.writeEngineInitializer( snei.getEngineName(), snei, soutputDir);
		XMLEngine.writeEngineInitializer( snpe.getEngineName(), snpe, soutputDir);
		XMLEngine.writeEngineInitializer( htt.getEngineName(), htt, soutputDir);
		XMLEngine.writeEngineInitializer( htts.getEngineName(), htts, soutputDir);
		XMLEngine.writeEngineInitializer( slei.getEngineName(), slei, soutputDir);
	}
}
