package com.brivolor.engine;

import com.brivolor.exception.DataResourceException;

/**
 * The EngineInitializer class is used by the Engine class along with the 
 * XMLEngine to manage the properties of a given Engine.<br>
 */
public abstract class EngineInitializer extends Initializer {

    /** 
     * Class constructor.<br>
     */
     public EngineInitializer() 
	{
		super();
		
		//derive the engine class name from the initializer class name
		String cn = getClass().getName();
		
		if (cn != null)
		{
			// The engine class name is the text before the first "Initializer"; for example,
			// a.b.FooEngineInitializer gives a.b.FooEngine. An occurrence in the package part is
			// cut there too, and a class name that starts with "Initializer" leaves the class name
			// unset.
			int ind = cn.indexOf("Initializer");
			
			if (ind > 0)
			{
				String sub = cn.substring(0, ind);
				
				setClassName(sub);
			}
		}
	}

    /** 
     * Class constructor.<br>
     * @param engineName The name of the engine.
     */
     public EngineInitializer(String engineName) 
	{
		super();
		
		//derive the engine class name from the initializer class name
		String cn = getClass().getName();
		
		if (cn != null)
		{
			int ind = cn.indexOf("Initializer");
			
			if (ind > 0)
			{
				String sub = cn.substring(0, ind);
				
				setClassName(sub);
			}
		}
		
        setEngineName(engineName);
	}

    /**
     * Sets the engine that is going to use this initializer.<br>
     * @param _owner The Engine that uses this initializer.  
     * Can be set to null to remove it.
     */
	public final void setOwner(Engine _owner)
	{
		owner = _owner;
		
		// Passing getClassName through setClassName stores the owner's runtime class name. With a
		// null owner, the stored name is kept.
		setClassName(getClassName());
	}

    /**
     * Saves the properties to the disk, using the owning Engine.<br>
     * @exception com.brivolor.exception.DataResourceException This occurs if a IOException occurs.
     */
    public void save() throws DataResourceException
    {
		// Without an owner, this does nothing.
		if (owner != null)
			owner.saveProperties();
    }

    /**
     * Returns if this initializer is read only or not.<br>
     * @return If true, this initializer is read only.  False means that this initializer 
     * can be written to.
     */
	public final boolean isReadOnly()
	{
		return readOnly;
	}

    /**
     * Sets if this initializer is read only or not.<br>
     * @param value If true, this initializer is read only.  False means that this initializer 
     * can be written to.
     */
	public final void setReadOnly(boolean value)
	{
		readOnly = value;
	}

    /**
     * Gets the name of the engine
     * @return The name of the engine.
     */
    public final String getEngineName() 
    {
        return engineName;
    }

    /**
     * Sets the name of the engine
     * @param _engineName String containing the new value
     */
    public final void setEngineName(String _engineName) 
    {
        engineName = _engineName;
    }

    /**
     * Gets the number of miliseconds that an engine has to shutdown.<br>
     * @return The number of miliseconds to wait.
     */
    public final long getShutDownTimeOut()
    {
        return shutDownTimeOut;
    }

    /**
     * Sets the number of miliseconds that an engine has to shutdown.<br>
     * @param value The number of miliseconds to wait.
     */
    public final void setShutDownTimeOut(long value)
    {
        shutDownTimeOut = value;
    }

    /**
     * Gets the name of the class to which the properties are linked.<br>
     * @return The name of the Engine Class.
     */
    public final String getClassName()
    {
		if (owner != null)
		{
			// With an owner, its runtime class name wins over the derived one and is written back
			// to className.
			String className = owner.getClass().getName();
			
			setClassName(className);
			
			return className;
		}
		
        return className;
    }

    /**
     * Sets the name of the class to which the properties are linked.  If an owner 
     * is set, the owner's class name is used instead.<br>
     * @param value The new value.
     */
    public final void setClassName(String value)
    {
		// The value is ignored while an owner is set.
		if (owner != null)
			className = owner.getClass().getName();
		else
        	className = value;
    }

    /**
     * Gets the working directory of the application.<br>
     * @return The working directory.
     */
    public final String getWorkingDirectory()
    {
        return workingDirectory;
    }

    /**
     * Sets the working directory of the application.<br>
     */
    public final void setWorkingDirectory(String value)
    {
        workingDirectory = value;
    }

    /**
     * Determines if the instance of this engine should show a gui.<br>
     * @param value True if the instance should have a gui displayed.  
     * False if there is no gui to be displayed.
     */
    public void setShowGUI(boolean value)
    {
        showGUI  = value;
    }
    
    /**
     * Determines if the instance of this engine should show a gui.<br>
     * @return True if the instance should have a gui displayed.  
     * False if there is no gui to be displayed.
     */
    public boolean getShowGUI()
    {
        return showGUI;
    }
    
    /**
     * Sets the name of the gui class used to display values 
     * for this instance.<br>
     * @param value The name of the class.
     */
    public void setGUIClassName(String value)
    {
        guiClassName = value;
    }
    
    /**
     * Gets the name of the gui class used to display values 
     * for this instance.<br>
     * @return The name of the class.
     */
    public String getGUIClassName()
    {
        return guiClassName;
    }
    
    /**
     * Gets the global unique identifier for the engine.<br>
     * @return The guid.
     */
    public String getGUID()
    {
        return guid;
    }
    
    /**
     * Sets the globaly unique identifier for the engine.<br>
     * @param value The new value.
     */
    public void setGUID(String value)
    {
        guid = value;
    }

    /**
     * Gets the name of the license engine used to manage this engine.<br>
     * @return The name of the engine.
     */
    public String getLicenseEngineName()
    {
        return licenseEngineName;
    }
    
    /**
     * Sets the name of the license engine used to manage this engine.<br>
     * @param value The name of the engine.
     */
    public void setLicenseEngineName(String value)
    {
        licenseEngineName = value;
    }

	/**
	 * Gets the period at which the properties will be reinitialized.<br>
	 * @return The polling interval in miliseconds.  If the interval is less than or equal to 0, 
	 * polling is off.
	 */
	public long getInitializerReloadInterval()
	{
		return initializerReloadInterval;
	}

	/**
	 * Allows the period at which the properties will be reinitialized to be set to a different value.<br>
	 * @param value The polling interval in miliseconds.  If the interval is set to less than or equal to 0, this will 
	 * turn the polling off.
	 */
	public void setInitializerReloadInterval(long value)
	{
		initializerReloadInterval = value;
	}

    private boolean readOnly = false;

    private String engineName = null;

    /**
     * transient, so Java serialization drops the owner. save then does nothing until setOwner runs
     * again.
     */
    private transient Engine owner = null;
    
	/**
	 * 1000 * 60 * 5 = 300,000 ms, which is five minutes.
	 */
	private long shutDownTimeOut = 1000 * 60 * 5;

    private String className = null;

    private String workingDirectory = null;
    
    boolean showGUI = false;
    
    protected String guiClassName = null;
    
    private String guid = null;
    
    /**
     * Engine.isLicensed looks up the license engine in EngineRegistry under this name.
     */
    private String licenseEngineName = "License Engine";
	
	/**
	 * 0 means no polling. Any value above 0 makes the engine run a reload thread with that period
	 * in milliseconds.
	 */
	private long initializerReloadInterval = 0;
}
