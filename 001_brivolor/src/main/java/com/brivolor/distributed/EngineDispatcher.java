/*
 * Static entry point for dispatching a packet; the private constructor leaves dispatch as the only
 * way in.
 */
package com.brivolor.distributed;

import com.brivolor.exception.DataResourceException;

/**
 * Dispatches packets to engines.  Currently the packet is
 * returned unchanged.
 *
 */
public final class EngineDispatcher {

	private static Object criticalSection = new Object();

	private LoadBalanceEngine lbe = null;

	private static com.brivolor.io.memory.MemoryResource engines = new com.brivolor.io.memory.MemoryResource();

	// ----------------------------------------------------------

	private EngineDispatcher() {
	}


	// ----------------------------------------------------------
	public static DispatchPacket dispatch(DispatchPacket dp) throws DataResourceException
	{
		// No engine is called, so results, transactions and call exceptions stay as the caller
		// left them.
		return (dp);
	}
}
