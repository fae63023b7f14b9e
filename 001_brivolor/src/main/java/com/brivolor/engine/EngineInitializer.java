package com.brivolor.engine;

import com.brivolor.exception.DataResourceException;

/**
 * Serializable JavaBean class used to provide access to configurable properties of an engine. These
 * include things like engine name, class name, working directory and shutdown timeout. It is also used
 * to determine if the engine requires a GUI (and what type) or not.
 */
public abstract class EngineInitializer extends Initializer
{
	private static final long serialVersionUID = 868637638640977800L;
	
	private String engineName = null; 	//the name of the engine
	private boolean readOnly = false;	//whether it is read only or not
	/**
	 * Transient, so a deserialized initializer has no owner and getClassName falls back to the
	 * stored className.
	 */
	private transient Engine owner = null; 	//the engine to which this belongs
	/**
	 * 300000 ms is 5 minutes.
	 */
	private long shutDownTimeOut = 300000;	//shutdown timeout (5 mins default)
	
	private String className = null; 		//the name of the engine class hosting a delegate
	private String workingDirectory = null; //working directory for all File. *.

	boolean showGUI = false; 			//should the delegate run in GUI mode
	protected String guiClassName = null; //the GUI class to use

	private String guid = null;
	private String licenseEngineName = "License Engine";
	
	private long initializerReloadInterval = 0;	//the interval in ms for the initializer to be re-checked
	private String[] enginesToStart = null;
	
	private String[] logLevels = new String[]{"all"};	//default is all log levels

	/**
	 * Define the initializer.
	 */
	public EngineInitializer()
	{
		//determine the className
		String cn = getClass().getName(); 
		if (cn != null)
		{
			// The engine class name is this class's name cut at the first "Initializer", e.g.
			// com.x.MailEngineInitializer gives com.x.MailEngine.
			int ind = cn.indexOf("Initializer"); 
			// A name without "Initializer" (-1) or starting with it (0) leaves className null.
			if (ind > 0)
			{
				String sub = cn.substring(0, ind); 
				setClassName(sub);
			}
		}
	}
	
	/**
	 * Instantiate an initializer for a particular engine.
	 * @param engineName
	 */
	public EngineInitializer(String engineName)
	{
		//determine the className
		String cn = getClass().getName(); 
		if (cn != null)
		{
			// Same derivation as the no-argument constructor, done before the engine name is set.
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
	 * Assign the engine to which this class is related (as well as the class name).
	 * @param _owner
	 */
	public final void setOwner(Engine _owner)
	{
		owner = _owner; 
		// With owner now set, getClassName returns the owner's class name, and storing it keeps
		// className right after serialization drops the owner.
		setClassName(getClassName());
	}
	
	/**
	 * Ask the owning engine, if any, to save its properties.
	 * @throws DataResourceException
	 */
	public void save() throws DataResourceException
	{
		// Without an owner, save does nothing and throws nothing.
		if (owner != null)
			owner.saveProperties();
	}
	
	//final methods
	/**
	 * Whether the initializer is read-only.
	 * @return
	 */
	public final boolean isReadOnly() 
	{
		return readOnly; 
	}
	
	/**
	 * Set the readOnly nature of the initializer.
	 * @param _readOnly
	 */
	public final void setReadOnly(boolean _readOnly)
	{
		readOnly = _readOnly;
	}
	
	/**
	 * The name of the engine according to which it is managed and references.
	 * @return
	 */
	public final String getEngineName() 
	{
		return engineName; 
	}
	
	/**
	 * Set the name of the engine.
	 * @param _engineName
	 */
	public final void setEngineName(String _engineName)
	{
		engineName = _engineName;
	}
	
	/**
	 * Get the time allowed in millis before the system determines the shut down has failed.
	 * @return
	 */
	public final long getShutDownTimeOut()
	{
		return shutDownTimeOut;
	}
	
	/**
	 * Over-ride the shutdown timeout period in millis.
	 * @param _shutDownTimeOut
	 */
	public final void setShutDownTimeOut(long _shutDownTimeOut)
	{
		shutDownTimeOut = _shutDownTimeOut;
	}

	/**
	 * Returns the fully-qualified name of the class of the underlying Engine, taken from
	 * the owner when one is set.
	 * @return
	 */
	public final String getClassName()
	{
		if (owner != null)
		{
			// An owner always wins over any stored or derived name, and the field is refreshed to
			// match.
			String className = owner.getClass().getName(); 
			setClassName(className);
			return className;
		}
		else
			return className;
	}
	
	/**
	 * The name of the engine class that this initializer is charged with
	 * configuring. If an owner is set, its class name is used instead.
	 * @param _className
	 */
	public final void setClassName(String _className)
	{
		// The argument is ignored while an owner is set.
		if (owner != null)
			className = owner.getClass().getName();
		else 
			className = _className;
	}

	/**
	 * The working directory used by the engine.
	 * @return
	 */
	public final String getWorkingDirectory()
	{
		return workingDirectory;
	}

	/**
	 * Set the working directory for the engine.
	 * @param _workingDirectory
	 */
	public final void setWorkingDirectory(String _workingDirectory)
	{
		workingDirectory = _workingDirectory;
	}
	
	/**
	 * Whether the delegate needs a gui.
	 * @param _showGUI
	 */
	public void setShowGUI(boolean _showGUI)
	{
		showGUI = _showGUI;
	}
	
	public boolean getShowGUI()
	{
		return showGUI;
	}
	
	/**
	 * Set up the GUI Class.
	 * @param _guiClassName
	 */
	public void setGUIClassName(String _guiClassName)
	{
		guiClassName = _guiClassName;
	}
	
	public String getGUIClassName()
	{
		return guiClassName;
	}

	
	public String getGUID()
	{
		return guid;
	}
	
	public void setGUID(String _guid)
	{
		guid = _guid;
	}
	
	/**
	 * The name of the license engine.
	 * @return
	 */
	public String getLicenseEngineName()
	{
		return licenseEngineName;
	}
	
	/**
	 * Set the name of the license engine (default is "License Engine").
	 * @param _licenseEngineName
	 */
	public void setLicenseEngineName(String _licenseEngineName)
	{
		licenseEngineName = _licenseEngineName;
	}
	
	/**
	 * The interval in milliseconds at which the engine will reload its initializer from storage.
	 * @return
	 */
	public long getInitializerReloadInterval()
	{
		return initializerReloadInterval;
	}
	
	/**
	 * Set the interval in milliseconds at which the engine will reload its initializer from storage.
	 * @param _initializerReloadInterval
	 */
	public void setInitializerReloadInterval(long _initializerReloadInterval)
	{
		initializerReloadInterval = _initializerReloadInterval;
	}
	
	/**
	 * The list of engines that this engine should run.
	 * @param _enginesToStart
	 */
	public void setEnginesToStart(String[] _enginesToStart)
	{
		enginesToStart = _enginesToStart;
	}
	
	public String[] getEnginesToStart()
	{
		return enginesToStart;
	}
	
	public String[] getLogLevels() 
	{
		return logLevels;
	}

	public void setLogLevels(String[] _logLevels) 
	{
		logLevels = _logLevels;
	}
}
