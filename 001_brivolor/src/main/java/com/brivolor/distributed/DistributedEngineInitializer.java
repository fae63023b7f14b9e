/*
 * Holds the two settings a distributed engine reads through its properties: the name of the
 * network engine it uses, and whether to fetch its own properties from that engine. They default
 * to null and false.
 */
package com.brivolor.distributed;

import com.brivolor.engine.EngineInitializer;

public abstract class DistributedEngineInitializer extends EngineInitializer
{
    private String networkEngineName = null;
    /**
     * While false, reinitialize does not ask the network engine for remote properties.
     */
    private boolean settingsFromNetworkEngine = false;


    public DistributedEngineInitializer()
    {
        super();
    }

    public DistributedEngineInitializer(String engineName)
    {
        super(engineName);
    }
    

    public String getNetworkEngineName()
    {
        return (networkEngineName);
    }
    

    public void setNetworkEngineName(String value)
    {
        this.networkEngineName = value;
    }

 
    public boolean getSettingsFromNetworkEngine()
    {
        return (settingsFromNetworkEngine);
    }
    

    public void setSettingsFromNetworkEngine(boolean value)
    {
        this.settingsFromNetworkEngine = value;
    }
}
