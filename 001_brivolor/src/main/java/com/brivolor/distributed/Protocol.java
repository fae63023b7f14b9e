package com.brivolor.distributed;

/**
 * The common base of the channels that send and receive objects over a transport.
 */
public abstract class Protocol
{
    protected Protocol(String name)
    {
    }
}
