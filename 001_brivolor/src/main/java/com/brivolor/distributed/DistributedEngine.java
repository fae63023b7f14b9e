package com.brivolor.distributed;

import com.brivolor.exception.DataResourceException;
import com.brivolor.io.FileUtility;

/**
 * Instances of this class are engines that talk to the network.
 * They can either talk to a remote location or the database and/or
 * a file system.
 *
 */
public abstract class DistributedEngine extends com.brivolor.engine.Engine {

	private boolean local = true;

	public DistributedEngine() {
		super();
	}

	public DistributedEngine(java.lang.String name) throws com.brivolor.exception.InitializeException {
		super(name);
	}

	public DistributedEngine(java.lang.String name, java.lang.String xmlString) throws com.brivolor.exception.InitializeException {
		super(name, xmlString);
	}

    public DistributedEngine(java.lang.String name, DistributedEngineInitializer dei) throws com.brivolor.exception.InitializeException 
    {
        super(name, false);
        this.setProperties(dei);

        initialize(name);
    }


	public boolean isLocal()
	{
		return local;
	}

	private void setLocal(boolean value)
	{
		local = value;
	}


	// ----------------------------------------------------------------------
	protected DispatchPacket call(DispatchPacket dp) throws DataResourceException
	{
        NetworkEngine ne = this.getNetworkEngine();
        return (ne.call(dp));
	}


	public void setDatabaseData(ReplicationPacket rp) throws DataResourceException {
	}

	/**
	 * The name this engine is licensed under: its engine name.
	 */
	public String getLicenseName()
	{
		return getName();
	}

	
	/**
	 * Refresh this engine from it's persistent state.  This is the
	 * method to call if the persistent store has been updated via 
	 * the database or the administrator interface.
	 * <p>
	 * The refresh feature is nice because it allows an administrator
	 * to change certain properties of an engine without the engine
	 * losing track of the state it has attained in memory.
	 *
	 * @access public
	 * @param name The name of the file or XML string (if XML)
	 *
	 * @throws InitializeException An error occurred during initialization
	 *
	 * @see InitializeException
	 */
    public void reinitialize(java.lang.String name) throws com.brivolor.exception.InitializeException {
        try {
            com.brivolor.engine.EngineInitializer ie = null;

			ie = getProperties();

			setAvailable(false);
			setResource(null);

			if (getXMLEngine() == null)
			{
				com.brivolor.engine.InitializerResource ir = new com.brivolor.engine.InitializerResource();
				ir.setInitializer(ie);
				setResource(ir);
			}
			else
			{
				getXMLEngine().publicReinitialize(name);
			}

			name = FileUtility.getFileName(name);

			ie = null;
			ie = getProperties();

			if (ie == null || ie instanceof com.brivolor.engine.XMLEngineInitializer)
			{
				if (name != null)
					ie = getDefaultEngineInitializer(name);
				else
					ie = getDefaultEngineInitializer();

				if (ie == null)
					throw new com.brivolor.exception.InitializeException("The " + this.getClass().toString() + " class does not return a valid default engine initializer.", null);
			}
			ie.setOwner(this);

			setProperties(ie);

			java.lang.String guid = getGUID();
			if (guid == null)
				setGUID(com.brivolor.io.GUIDUtility.generateGUIDString());
			setName(name);

			setWorkingDirectory();

			if (!isReadOnly())
				saveProperties();

			if (!(this instanceof com.brivolor.distributed.NetworkEngine))
			{
				java.lang.String networkEngineName = getNetworkEngineName();
				if (networkEngineName != null)
				{
					com.brivolor.engine.Engine networkEngine = com.brivolor.engine.EngineRegistry.getEngine(networkEngineName);
					if (networkEngine == null)
						networkEngine = new com.brivolor.distributed.NetworkEngine(networkEngineName);

					if (getSettingsFromNetworkEngine())
					{
						com.brivolor.distributed.DispatchPacket dp = new com.brivolor.distributed.DispatchPacket();
						dp.setDispatchType(com.brivolor.distributed.DispatchType.GET);
						dp.setMethodName("getXMLProperties");
						java.io.Serializable[] pars = new java.io.Serializable[1];
						pars[0] = name;
						dp.setArguments(pars);
						dp.setCallingEngine(this);

						try
						{
							java.io.Serializable res = com.brivolor.distributed.NetworkEngine.callNetworkEngine(dp, (com.brivolor.distributed.NetworkEngine)networkEngine);
							if (res instanceof com.brivolor.distributed.DistributedEngineInitializer)
							{
								com.brivolor.distributed.DistributedEngineInitializer di = (com.brivolor.distributed.DistributedEngineInitializer)res;
								di.setReadOnly(true);
								setProperties(di);
							}
						}
						catch (com.brivolor.exception.DataResourceException des)
						{
							throw new com.brivolor.exception.DataResourceException("An error occurred while attempting to obtain remote settings for '" + name + "': " + des.getMessage(), des);
						}
					}
				}
			}


            boolean lic = isLicensed();

            if (!lic)
            {
				throw new com.brivolor.exception.InitializeException("'" + name + "' does not have a valid license.");
            }

			initializeCallback();

			setAvailable(true);
		} catch (com.brivolor.exception.InitializeException t) {
			log(t);
			throw t;
		} catch (java.lang.Throwable t) {
			log(t);
			throw new com.brivolor.exception.InitializeException(t.getMessage(), t);
		}
    }


    /**
     * Get the NetworkEngine instance specified in the initializer for this DistributedEngine.
     *
     * @access public
     * @return NetworkEngine
     *
     * @throws DataResourceException
     *             An error occurred
     *
     * @see DataResourceException
     */
    public NetworkEngine getNetworkEngine() throws DataResourceException 
    {
        return (NetworkEngine.getNetworkEngine(this.getNetworkEngineName()));
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //
    // Property Accessors
    //
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------


    public String getNetworkEngineName()
    {
        return (((DistributedEngineInitializer)this.getProperties()).getNetworkEngineName());
    }

    public void setNetworkEngineName(String value)
    {
        ((DistributedEngineInitializer)this.getProperties()).setNetworkEngineName(value);
    }        

    public boolean getSettingsFromNetworkEngine()
    {
        return (((DistributedEngineInitializer)this.getProperties()).getSettingsFromNetworkEngine());
    }

    public void setSettingsFromNetworkEngine(boolean value)
    {
        ((DistributedEngineInitializer)this.getProperties()).setSettingsFromNetworkEngine(value);
    }        


}
