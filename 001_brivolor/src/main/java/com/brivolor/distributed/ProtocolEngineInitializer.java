package com.brivolor.distributed;

/**
 * Settings shared by the protocol engines: the local <code>NetworkEngine</code> that incoming
 * requests are handed to.
 */
public abstract class ProtocolEngineInitializer extends DistributedEngineInitializer
{
    private String localNetworkEngineName = null;

    public ProtocolEngineInitializer()
    {
        super();
    }

    public ProtocolEngineInitializer(String engineName)
    {
        super(engineName);
    }

    public String getLocalNetworkEngineName()
    {
        return (localNetworkEngineName);
    }

    public void setLocalNetworkEngineName(String value)
    {
        this.localNetworkEngineName = value;
    }
}
