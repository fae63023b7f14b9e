package com.brivolor.distributed;

/**
 * Holds the settings of the <code>NetworkProxyEngine</code>: the network engine and the license
 * engine it uses.
 */
public class NetworkProxyEngineInitializer extends DistributedEngineInitializer
{
    public NetworkProxyEngineInitializer()
    {
        super();
    }

    public NetworkProxyEngineInitializer(String engineName)
    {
        super(engineName);
    }
}
