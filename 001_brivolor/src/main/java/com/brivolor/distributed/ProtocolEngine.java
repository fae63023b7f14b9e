package com.brivolor.distributed;

import com.brivolor.exception.InitializeException;

/**
 * The common base of the engines that carry <code>DispatchPacket</code>s over a transport
 * protocol.
 */
public abstract class ProtocolEngine extends DistributedEngine
{
	public ProtocolEngine()
	{
		super();
	}

	public ProtocolEngine(String name) throws InitializeException
	{
		super(name);
	}

	public ProtocolEngine(String name, String xmlString) throws InitializeException
	{
		super(name, xmlString);
	}

	public ProtocolEngine(String name, ProtocolEngineInitializer pei) throws InitializeException
	{
		super(name, pei);
	}
}
