package com.brivolor.distributed;

/**
 * A server thread that serves one connection of a protocol engine.
 */
public abstract class ProtocolThread extends Thread
{
}
