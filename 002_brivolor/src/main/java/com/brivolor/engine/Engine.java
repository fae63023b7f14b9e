package com.brivolor.engine;

import com.brivolor.data.Id;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.FriendlyException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.io.FileUtility;
import com.brivolor.io.GUIDUtility;
import com.brivolor.io.Log;
import com.brivolor.io.memory.MemoryResource;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.LicenseEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * The Engine abstract class is a base class used to manage the properties, xml
 * initialization, and functionality of a class hierarchy that requires individual instances
 * of the class to be initialized, managed, and shutdown usually in a server type
 * environment.<br>
 *
 */
public abstract class Engine {

    /**
     * Class constructor.<br>
     */
    protected Engine() 
    {
        super();
    }

    /**
     * Constructs the engine with the specified name and starts it up.<br>
     * @param name The name of the engine.
     * @exception com.brivolor.exception.InitializeException if one or more initialization 
     * properties are invaild.
     */
    protected Engine(String name) throws InitializeException
    {
        this(name, true);
    }

    /**
     * Constructs the engine with the specified name, optionally starting it up.<br>
     * @param name The name of the engine.
     * @param callStartup True = will call the startup method automatically.  False = 
     * will not automatically call startup.
     * @exception com.brivolor.exception.InitializeException if one or more initialization 
     * properties are invaild.
     */
    protected Engine(String name, boolean callStartup) throws InitializeException 
    {
        super();

        if (callStartup == true)
        {
			// An XMLEngine keeps its own properties and is never given an XMLEngine of its own.
			// With callStartup false, xmlEngine stays null and the calling constructor decides how
			// the properties are stored.
			if (!(this instanceof XMLEngine))
            xmlEngine = new XMLEngine(name);

            // initialize runs startUp inside the constructor, so subclass overrides such as
            // getDefaultEngineInitializer and initializeCallback run before the subclass's own
            // field initializers have run.
            initialize(name);
        }
    }

    /**
     * Looks up by the id's string form. A null id or a null string returns null.
     */
    public HierarchyObject getCacheObject(Id id)
    {
        if (id != null)
        {
            String val = id.toString();

            if (val != null)
            {
                return (HierarchyObject) objectCache.getObject(val);
            }
        }

        return null;
    }

    /**
     * Objects that are null or have no id are not cached. The id's string form is the key.
     */
    public void setCacheObject(HierarchyObject ho)
    {
        if (ho != null)
        {
            Id id = ho.getId();

            if (id != null && id.toString() != null)
            {
                objectCache.addObject(id.toString(), ho);
            }
        }
    }

    /**
     * Acts only on objects whose id has a non-null string form, which is the key.
     */
    public void removeCacheObject(HierarchyObject ho)
    {
        if (ho != null)
        {
            Id id = ho.getId();

            if (id != null)
            {
                String val = id.toString();

                if (val != null)
                {
                    objectCache.removeObject(val);
                }
            }
        }
    }

    public Object[] getAllCacheObjects()
    {
        return objectCache.getAll();
    }

    /**
     * Constructs the engine with the specified name, initialized from the specified xml.<br>
     * @param name The name of the engine.
     * @param xmlString The string containing the xml.
     * @exception com.brivolor.exception.InitializeException if one or more initialization 
     * properties are invaild.
     */
    public Engine(String name, String xmlString) throws InitializeException 
    {
        // False skips startup here so xmlEngine can be built from the supplied xml first.
        // initialize must come after that step.
        this(name, false);

        if (!(this instanceof XMLEngine))
            xmlEngine = new XMLEngine(name, xmlString);

        initialize(name);
    }

    /**
     * Constructs the engine with the specified name and properties.<br>
     * @param name The name of the engine.
     * @param dei EngineInitializer object.
     * @exception com.brivolor.exception.InitializeException if one or more initialization 
     * properties are invaild.
     */
    public Engine(String name, EngineInitializer dei) throws InitializeException
    {
        // No XMLEngine is created on this path, so the properties live in initializerResource and
        // later reloads rebuild that resource instead of rereading xml.
        this(name, false);

        setProperties(dei);

        initialize(name);
    }

    /**
     * Gets the DataResource object that manages the loading of the xml data.<br>
     * @return The DataResource object.
     * @exception com.brivolor.exception.DataResourceException This occurs if there was an error 
     * getting the resources.
     */
    public InitializerResource getResource() throws DataResourceException
    {
        if (xmlEngine != null)
            return xmlEngine.getResource();

        return initializerResource;
    }

    /**
     * Allows the sublcass the opportunity to set the DataResource 
     * reference.
     * @param resource The DataResource reference.
     * @exception com.brivolor.exception.DataResourceException 
     * This occurs if there was an error setting the resources.
     */
    protected void setResource(InitializerResource resource) 
    throws DataResourceException
    {
        if (xmlEngine != null)
            xmlEngine.setPublicResource(resource);
        else
            initializerResource = resource;
    }

    /**
     * Gets the current initialization path.<br>
     * @return The current xml initialization path.
     * @exception com.brivolor.exception.InitializeException This is thrown if there is 
     * an error getting the initialization data.
     */
    public String getInitializationDirectory() throws InitializeException
    {
        return initializationDirectory;
    }

    /**
     * Reinitializes the properties of the engine.<br>
     * @exception com.brivolor.exception.InitializeException This occurs if there was an 
     * error initializing the engine.
     */
    public void reinitializeProperties() throws InitializeException
    {
        reinitializeProperties(false);
    }
    
    /**
     * Reinitializes the properties of the engine.<br>
     * @param force True = totally reinitialize and resave, even if the original file has
     * not changed.
     * @exception com.brivolor.exception.InitializeException This occurs if there was an 
     * error initializing the engine.
     */
    public void reinitializeProperties(boolean force) throws InitializeException
    {
        synchronized (this)
        {
            if (isAvailable() == false && engineReinitializeThread == null)
                return;

            XMLEngine xml = getXMLEngine();
            
            // Unless forced, the reload is skipped when the xml at initialization directory plus
            // separator plus name is unchanged. Engines without an XMLEngine always reload.
            if (force == false && xml != null)
            {
                String wd = getInitializationDirectory();
                String nm = getName();

                if (wd != null && wd.length() > 0)
                    nm = wd + File.separator + nm;

                if (xml.hasInitializerChanged(nm) == false)
                    return;
            }

            // Allows up to 31 attempts. count is raised before each try, and the failure is
            // rethrown once count exceeds 30. Each failure is followed by a 10 ms pause, so there
            // are about 310 ms of sleeping before it gives up.
            int count = 0;

            // The engine reads as unavailable during the reload. If the last attempt fails, it
            // stays unavailable, because setAvailable(true) is never reached.
            setAvailable(false);
            
            while (true)
            {
                try
                {
                    ++count;

                    String wd = getInitializationDirectory();
                    String nm = getName();
    
                    if (wd != null && wd.length() > 0)
                        nm = wd + File.separator + nm;
                    
                    reinitializeProperties(nm);
                    
                    break;
                }
                catch (InitializeException ie)
                {
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (Throwable t) {}
                    
                    if (count > 30)
                        throw ie;
                }
            }
            
            setAvailable(true);
        }
    }

    /**
     * Reinitializes the properties of the engine.<br>
     * @param name The name of the engine.
     * @exception com.brivolor.exception.InitializeException This occurs if there was an 
     * error initializing the engine.
     */
    protected void reinitializeProperties(String name) throws InitializeException
    {
        synchronized (this)
        {
			EngineInitializer oldInitializer = null;

			try
			{
				beforeReinitializePropertiesCallback();
			}
			catch (DataResourceException des)
			{
				throw new InitializeException(des.getMessage(), des);
			}
			catch (VetoException ve)
			{
				// A veto ends the reload without an error. The properties, the polling thread and
				// the after-callback are left untouched, and the caller still marks the engine
				// available.
				return;
			}

			// Without an XMLEngine, the in-memory properties are wrapped in a new resource.
			// oldInitializer stays null on this path, so the callback receives null.
			if (getXMLEngine() == null)
            {
				EngineInitializer ie = null;

				ie = getProperties();

				InitializerResource ir = new InitializerResource();
				
				try
				{
					ir.setInitializer(ie);

					setResource(ir);
				}
				catch (DataResourceException des)
				{
					throw new InitializeException(des.getMessage(), des);
				}
            }
            else
            {
				// Captured before the xml is reread, so reinitializePropertiesCallback receives
				// the settings as they were before the reload.
				oldInitializer = getProperties();

				getXMLEngine().publicReinitialize(name);

				// A broken file comes back as a bare XMLEngineInitializer: the settings in force
				// stay, and so does the polling thread that reads the file once it is mended.
				if (getProperties() instanceof XMLEngineInitializer && oldInitializer != null)
					setProperties(oldInitializer);
            }

            // A non-positive interval stops and drops any polling thread. A positive one retunes
            // the running thread, or starts one if none exists.
            long reloadInterval = getInitializerReloadInterval();

			if (engineReinitializeThread != null)
			{
				if (reloadInterval <= 0)
				{
					engineReinitializeThread.finished();
					engineReinitializeThread = null;
				}
				else
					engineReinitializeThread.setInitInterval(reloadInterval);
			}
            else if (reloadInterval > 0)
			{
				engineReinitializeThread = new EngineReinitializeThread(this, reloadInterval);

				engineReinitializeThread.start();
			}

			try
			{
				reinitializePropertiesCallback(oldInitializer);
			}
			catch (DataResourceException des)
			{
				throw new InitializeException(des.getMessage(), des);
			}
        }
    }

    protected XMLEngine getXMLEngine()
    {
        return xmlEngine;
    }

    protected void setXMLEngine(XMLEngine value)
    {
        xmlEngine = value;
    }

    /**
     * Reinitializes the engine.<br>
     * @param name The name of the engine.
     * @exception com.brivolor.exception.InitializeException This occurs if there was an 
     * error initializing the engine.
     */
    protected void reinitialize(String name) throws InitializeException
    {
        try
        {
	        EngineInitializer ie = null;

			// Read before the resource is cleared. On the path without an XMLEngine, these are the
			// properties carried into the new resource.
			ie = getProperties();

			setAvailable(false);
			
			setResource(null);
			
			if (getXMLEngine() == null)
            {
				InitializerResource ir = new InitializerResource();
				
                ir.setInitializer(ie);
				
                setResource(ir);
            }
            else
                getXMLEngine().publicReinitialize(name);

            //set the directory to work in when starting...
            if (initializationDirectory == null)
            {
                // Set only on the first start; later restarts keep this value even when called
                // with a different path. An empty directory part falls back to the XML directory,
                // and a null one stays null.
                initializationDirectory = FileUtility.getFilePath(name);

                if (initializationDirectory != null && 
                    initializationDirectory.length() <= 0)
                {
                    initializationDirectory = XMLEngine.getXMLDirectory();
                }
            }

            // From here on, name is only the file-name part, which becomes the registered engine
            // name.
            name = FileUtility.getFileName(name);

            ie = null;

            ie = getProperties();

            // A missing initializer, or one still of the generic XMLEngineInitializer type, is
            // replaced by this engine's default. A subclass must return a non-null default or
            // startup fails.
            if (ie == null || ie instanceof XMLEngineInitializer)
            {
                if (name != null)
                    ie = getDefaultEngineInitializer(name);
                else
                    ie = getDefaultEngineInitializer();

                if (ie == null)
                    throw new InitializeException("The " + getClass().toString() + " class does not return a valid default engine initializer.", null);
            }
			
			// The owner is set before storing so the initializer's class name becomes this
			// engine's runtime class.
			ie.setOwner(this);

            setProperties(ie);
			
			// A GUID is generated only when none is stored, so once saved it stays the same across
			// restarts.
			String guid = getGUID();
			
			if (guid == null)
				setGUID(GUIDUtility.generateGUIDString());

            // setName also registers the engine in EngineRegistry under the new name.
            setName(name);
			
            setWorkingDirectory();
			
            // Saving happens before the license check, so the properties are written even when
            // startup then fails for lack of a license.
            if (isReadOnly() == false)
                saveProperties();

            // initializeCallback runs only for a licensed engine. On any failure in this method,
            // available stays false.
            boolean lic = isLicensed();

			if (lic == false)
                throw new InitializeException("'" + name + "' does not have a valid license.");

            initializeCallback();
			
			setAvailable(true);
        }
        catch (InitializeException t)
        {
            // An InitializeException is logged and rethrown as is. Any other Throwable, errors
            // included, is logged and wrapped.
            log(t);

            throw t;
        }
        catch (Throwable t)
        {
            log(t);

            throw new InitializeException(t.getMessage(), t);
        }
    }

    /**
     * Fills in a working directory only when none is stored, joining the XML directory with the
     * engine name. A failing XML directory lookup is ignored rather than stopping startup.
     */
    protected void setWorkingDirectory()
    {
        String wd = getWorkingDirectory();
        
        if (wd == null)
        {
            String startingDir = "";

            try
            {
                startingDir = XMLEngine.getXMLDirectory();
            }
            catch (IOException ioe) {}

            String dir = startingDir + File.separator + getName();
            
            setWorkingDirectory(dir);
        }
    }

    /**
     * Checks and counts one demo use. A registered license engine of the configured name is
     * restarted first; otherwise a new one is built from the name. A use is counted only when the
     * demo has not expired, and a registered engine of the wrong type is an error.
     */
    protected void useDemoLicense()
        throws DataResourceException
    {
        String le = getProperties().getLicenseEngineName();
        
        if (le == null)
            throw new DataResourceException("A valid license engine name must be specified for '" + getName() + "'");

        Engine e = EngineRegistry.getEngine(le);
        
        LicenseEngine lee = null;

		if (e instanceof LicenseEngine)
        {
			lee = (LicenseEngine) e;

			lee.restart();

			if (lee.hasDemoLicenseExpired())
				throw new FriendlyException("The demo has expired.  Please contact Brightfield Labs to purchase the product.");

			lee.incrementDemoLicenseUses();
        }
        else
        {
            if (e != null)
                throw new DataResourceException(le + " is not an valid License Engine");
            
            try
            {
                lee = new LicenseEngine(le);

 				if (lee.hasDemoLicenseExpired())
					throw new FriendlyException("The demo has expired.  Please contact Brightfield Labs to purchase the product.");

				lee.incrementDemoLicenseUses();
           }
            catch (InitializeException ie)
            {
                throw new DataResourceException(ie.getMessage(), ie);
            }
        }
    }

    /**
     * This determines if the engine is licensed or not.<br>
     * @return true = licensed.  false = not licensed.
     * @exception com.brivolor.exception.InitializeException 
     * This occurs if there was an error initializing the license engine.
     */
    public boolean isLicensed() throws InitializeException
    {
        // A license engine needs no license for itself.
        if (this instanceof LicenseEngine)
            return true;

        if (LicenseEngine.isAutoLicensed(getName()))
            return true;

        // Without a registered engine of the configured name, a new LicenseEngine is built. A
        // registered engine of another type raises an exception rather than returning false.
        String le = getProperties().getLicenseEngineName();
        
        if (le == null)
            throw new InitializeException("A valid license engine name must be specified for '" + getName() + "'");

        Engine e = EngineRegistry.getEngine(le);
        
        LicenseEngine lee = null;
        
        if (e instanceof LicenseEngine)
            lee = (LicenseEngine) e;
        else
        {
            if (e != null)
                throw new InitializeException(le + " is not an valid License Engine");
            
            try
            {
                lee = new LicenseEngine(le);
            }
            catch (InitializeException ie)
            {
                throw ie;
            }
        }
        
        try
        {
            return lee.isLicensed(getName());
        }
        catch (DataResourceException dre)
        {
            throw new InitializeException(dre.getMessage(), dre);
        }
    }

    /**
     * Returns if this initializer is read only or not.<br>
     * @return If true, this initializer is read only.  False means that this initializer 
     * can be written to.
     */
	public final boolean isReadOnly()
	{
		return getProperties().isReadOnly();
	}

    /**
     * Sets if this initializer is read only or not.<br>
     * @param value If true, this initializer is read only.  False means that this initializer 
     * can be written to.
     */
	public final void setReadOnly(boolean value)
	{
		getProperties().setReadOnly(value);
	}

    /**
     * Indicates if the engine is currently available.<br>
     * @return True = available.  False = not available.
     */
	public final boolean isAvailable()
	{
		return available;
	}

    /**
     * Provides the subclass an opportunity to shut down.  This method should be overriden if additional
     * shutdown steps are needed.<br>
     * @exception com.brivolor.exception.DataResourceException 
     * This occurs if there was an error shutting down.
     */
    protected void shutDownCallback() throws DataResourceException
    {

    }

    /**
     * Provides the subclass an opportunity to startup.  This method should be overriden if additional
     * startup steps need to be initialized.<br>
     * @exception com.brivolor.exception.DataResourceException 
     * This occurs if there was an error starting up.
     */
    protected void startupCallback() throws DataResourceException
    {

    }

    /**
     * Indicates that an attempt to update the initializer is being requested.<br>
     * @param oldInitializer The old EngineInitializer.
     * @exception com.brivolor.exception.DataResourceException This occurs if there was an 
     * error indicating that an update request is being made.
     */
    protected void reinitializePropertiesCallback(EngineInitializer oldInitializer) 
	throws DataResourceException
    {
    }

    /**
     * Indicates that an attempt to update the initializer is being requested.<br>
     * @exception com.brivolor.exception.DataResourceException This occurs if there was an 
     * error indicating that an update request is being made.
     */
    protected void beforeReinitializePropertiesCallback() 
	throws VetoException, DataResourceException
    {
    }

    /**
     * Shuts down the engine if it is available and starts it up again.<br>
     * @exception com.brivolor.exception.DataResourceException If there's an error shutting down or starting up.
     */
    public final void restart() throws DataResourceException
    {
		// shutDown throws on an engine that is already stopped, so it is called only when the
		// engine is available.
		if (isAvailable())
			shutDown();

		startUp();
    }

    /**
     * Performs a shutdown of the engine if it is available.<br>
     * @exception com.brivolor.exception.DataResourceException This occurs if there was an 
     * error shutting down the engine.
     */
    public final void shutDown() throws DataResourceException
    {
        try
        {
            synchronized (this)
            {
	            // The polling thread is stopped first, even when the engine turns out to be
	            // already stopped and an exception follows.
	            if (engineReinitializeThread != null)
	            {   
					engineReinitializeThread.finished();
		
					engineReinitializeThread = null;
	            }

				if (isAvailable() == false)
                    throw new DataResourceException("The engine called '" + getName() + "' is already stopped.");

            	// Marked unavailable before shutDownCallback, so the engine stays unavailable even
            	// if the callback throws.
            	setAvailable(false);

				int count = 0;

                long startTime = System.currentTimeMillis();

                long finalTimeOut = getShutDownTimeOut();

                shutDownCallback();
	
                log(getName() + " has successfully stopped at " + Engine.getTimeString() + ".");
            }
        }
        catch (DataResourceException dre)
        {
            log(dre);

            throw dre;
        }

        // Reached only after a successful shutdown; a failure is logged and rethrown before this
        // point.
        System.gc();
    }

    public static String getTimeString()
    {
        // Long date with medium time in the default locale, used in the start and stop log lines.
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM).format(new Date());
    }

    /**
     * Performs a startup of the engine if it is not available.<br>
     * @exception com.brivolor.exception.DataResourceException This occurs if there was an 
     * error initializing the engine.
     */
    public final void startUp() throws DataResourceException
    {
		// Rebuilds the full path the same way reinitializeProperties does; for example, directory
		// conf and name Alpha give conf, the separator, then Alpha.
		String wd = null;

		try
		{
			wd = getInitializationDirectory();
		}
		catch (InitializeException ie)
		{
			throw new DataResourceException(ie.getMessage(), ie);
		}

		String nm = getName();

		if (wd != null && wd.length() > 0)
			nm = wd + File.separator + nm;

		startUp(nm);
    }

    /**
     * Performs a startup for the engine.<br>
     * @param name The name of the engine.
     * @exception com.brivolor.exception.DataResourceException This occurs if there was an error initializing the engine.
     */
    public void startUp(String name) throws DataResourceException
    {
        try
        {
	        if (name == null)
            {
                Class cls = getClass();
                
                throw new DataResourceException("The engine to start of class type '" +
                                                cls.getName() +
                                                "' must have a valid name.");
            }
    
            //prevent others from coming in here as well...
            synchronized (this)
            {
                if (isAvailable() == true)
                    throw new DataResourceException("The engine called '" + name + "' is already started.");
    
                try
                {
                    reinitialize(name);
                }
                catch (InitializeException ie)
                {
                    throw new DataResourceException(ie.getMessage(), ie);
                }

                try
                {
                    startupCallback();
                }
                catch (DataResourceException dre)
                {
                    setAvailable(false);

                    throw dre;
                }
                catch (RuntimeException re)
                {
                    setAvailable(false);

                    throw re;
                }
    
                setAvailable(true);
    
                log(name + " has successfully started at " + Engine.getTimeString() + ".");
	
				// The polling thread is started only when none is running and the interval is
				// above 0.
				long init = getInitializerReloadInterval();
				
				if (init > 0)
				{
					synchronized (this)
					{
						if (engineReinitializeThread == null)
						{
							engineReinitializeThread = new EngineReinitializeThread(this, init);

							engineReinitializeThread.start();
						}
					}
				}
            }
        }
        catch (DataResourceException dre)
        {
            log(dre);

            throw dre;
        }
    }

    /**
     * Gets the number of miliseconds that an engine has to shutdown.<br>
     * @return The number of miliseconds to wait.
     */
    public final long getShutDownTimeOut()
    {
        return getProperties().getShutDownTimeOut();
    }

    /**
     * Sets the number of miliseconds that an engine has to shutdown.<br>
     * @param value The number of miliseconds to wait.
     */
    public final void setShutDownTimeOut(long value)
    {
        getProperties().setShutDownTimeOut(value);
    }

    /**
     * Gets the working directory of the application.<br>
     * @return The working directory.
     */
    public final String getWorkingDirectory()
    {
        return getProperties().getWorkingDirectory();
    }

    /**
     * Sets the working directory of the application.<br>
     */
    public final void setWorkingDirectory(String value)
    {
        getProperties().setWorkingDirectory(value);
    }

	/**
	 * Gets the period at which the properties will be reinitialized.<br>
	 * @return The polling interval in miliseconds.  If the interval is less than or equal to 0, 
	 * polling is off.
	 */
	public final long getInitializerReloadInterval()
	{
		return getProperties().getInitializerReloadInterval();
	}

	/**
	 * Allows the period at which the properties will be reinitialized to be set to a different value.<br>
	 * @param value The polling interval in miliseconds.  If the interval is set to less than or equal to 0, this will 
	 * turn the polling off.
	 */
	public final void setInitializerReloadInterval(long value)
	{
		getProperties().setInitializerReloadInterval(value);
	}

    /**
     * Sets whether or not the engine has been initialized and should be made available.<br>
     * @param value True = available.  False = not available.
     */
	public final void setAvailable(boolean value)
	{
		available = value;
	}

    /**
     * Gets the name of the engine.<br>
     * @return The name of the engine.
     */
    public final String getName()
    {
        return getName(true);
    }

    /**
     * Gets the name of the engine.<br>
     * @param synchronize If true, the method will be synchronized.
     * @return The name of the engine.
     */
    public final String getName(boolean synchronize)
    {
        EngineInitializer ei = getProperties(synchronize);
        
        if (ei != null)
            return ei.getEngineName();
        
        return null;
    }

    /**
     * Sets the name of the engine.<br>
     * @param _name The name of the engine.
     */
    protected final void setName(String _name)
    throws InitializeException
    {
        // Rejects null or empty names. The engine is deregistered before the name changes and
        // registered again afterwards, so each registry call sees the name current at that moment.
        if (_name == null || _name.length() == 0)
            throw new InitializeException("A valid name must be supplied.");

        String oldName = getName();

        if (oldName != null)
            EngineRegistry.deregister(this);

        // Any directory part is stripped, so the stored name is a bare file name.
        String newName = FileUtility.getFileName(_name);

        getProperties().setEngineName(newName);

        EngineRegistry.register(this);
    }

    /**
     * Saves the properties to the disk.<br>
     * @exception com.brivolor.exception.DataResourceException This occurs if a IOException occurs.
     */
    public void saveProperties() throws DataResourceException
    {
        synchronized (this)
        {
            if (xmlEngine != null)
                xmlEngine.saveProperties();
            else
		    {
                // Without an XMLEngine, the current initializer is stored back with the flag set
                // to true, where setProperties passes false.
                initializerResource.setInitializer(
																				initializerResource.getInitializer(),
																				true);
		    }
        }
    }

    /**
     * Sets the properties of this object to the EngineInitializer specified.<br>
     * @param ie The EngineInitializer.
     */
    public void setProperties(EngineInitializer ie)
    {
        synchronized (this)
        {
            try
            {
				// With an XMLEngine, an XMLEngineInitializer is logged as a warning but still
				// stored. A DataResourceException is logged, not thrown, so callers cannot tell
				// from here whether the set took effect.
				if (xmlEngine != null)
                {
					if (ie instanceof XMLEngineInitializer)
					{
						DataResourceException dre = new DataResourceException("WARNING: Invalid XMLEngineInitializer being set as the properties: "
																																+ XMLUtility.encode(ie));

						log(dre);
					}

					xmlEngine.getResource().setInitializer(ie);
                }
                else if (initializerResource == null)
				{
					InitializerResource ir = new InitializerResource();
					
					ir.setInitializer(ie);
					
                    setResource(ir);
				}
                else
				    initializerResource.setInitializer(ie, false);
            }
            catch (DataResourceException dre)
            {
                log(dre);
            }
        }
    }

    /**
     * Gets the properties of this object.<br>
     * @return The EngineInitializer object.
     */
    public EngineInitializer getProperties()
    {
        return getProperties(true);
    }

    /**
     * Gets the properties of this object.<br>
     * @param synchronize If true, the method will be synchronized.
     * @return The EngineInitializer object.
     */
    public EngineInitializer getProperties(boolean synchronize)
    {
		// With synchronize true, the read happens under this engine's monitor; false reads without
		// taking it.
		if (synchronize)
		{
		    synchronized (this)
		    {
		        return getProperties(false);
		    }
		}

        // Returns null, after logging, when the read fails or no resource exists.
        if (xmlEngine != null)
        {
            try
            {
                return xmlEngine.getResource().getInitializer();
            }
            catch (DataResourceException dre)
            {
                log(dre);

                return null;
            }
        }
            
        if (initializerResource == null)
		{
			return null;
		}

        try
		{
			return initializerResource.getInitializer();
		}
        catch (DataResourceException dre)
        {
			Throwable t = dre.getCause();
			
			// A missing file is logged by message only; other failures are logged in full.
			if (t instanceof FileNotFoundException)
				log(dre.getMessage());
			else
				log(dre);

            return null;
        }
    }

    /**
     * Initializes the engine with the specified name.  Exceptions will be caught and logged.<br>
     * @param strNewEngineName The name of the engine.
     */
    protected void initializeNoException(String strNewEngineName)
    {
        try
        {
            // Catches every Throwable, errors included, so callers never see a failed start.
            initialize(strNewEngineName);
        }
        catch (Throwable objThrowable)
        {
            log(objThrowable);
        }
    }

    /**
     * Initializes the engine with the specified name.<br>
     * @param name The name of the engine.
     */
    protected void initialize(String name) throws InitializeException
    {
        try
        {
            startUp(name);
        }
        catch (DataResourceException dre)
        {
            throw new InitializeException(dre.getMessage(), dre);
        }
    }

    /**
     * Logs the output.<br>
     * @param value The bytes.
     * @param endline If true, a new line character will be written after the value is written.
     */
	public static void log(byte[] value, boolean endline)
	{
		Log.put(value, endline);
	}

    /**
     * Logs the output.<br>
     * @param value The bytes.
     */
	public static void log(byte[] value)
	{
		Log.put(value);
	}

    /**
     * Logs the output.<br>
     * @param value The object.
     */
	public static void log(Object value)
	{
		Log.put(value);
	}

    /**
     * Logs the output.<br>
     * @param value The object.
     * @param endline If true, a new line character will be written after the character representation 
     * of the object is written.
     */
	public static void log(Object value, boolean endline)
	{
		Log.put(value, endline);
	}

    /**
     * Logs the output at a level ("debug", "info", "warning", "error"). It is written only when the
     * engine's log levels hold that level or "all".<br>
     * @param value The object.
     * @param level The level of the output.
     */
	public void log(Object value, String level)
	{
		EngineInitializer ei = getProperties(false);
		String[] levels = (ei == null) ? new String[] {"all"} : ei.getLogLevels();

		for (int i = 0; levels != null && i < levels.length; i++)
		{
			if ("all".equalsIgnoreCase(levels[i]) || levels[i].equalsIgnoreCase(level))
			{
				log(value);
				return;
			}
		}
	}

    /**
     * Sets the previously determined value to the actual globals. <br>
     * @exception com.brivolor.exception.InitializeException This occurs if a InitializeException occurs.
     */
    protected abstract void initializeCallback()
    throws InitializeException;

    /**
     * Gets the default properties for this type of engine. <br>
     * @return The default properties.
     * @exception com.brivolor.exception.InitializeException This occurs if a InitializeException occurs.
     */
    protected EngineInitializer getDefaultEngineInitializer()
        throws InitializeException
    {
        return getDefaultEngineInitializer(getName());
    }

    /**
     * Gets the default properties for this type of engine. <br>
     * @param name The name of the engine.
     * @return The default properties.
     * @exception com.brivolor.exception.InitializeException This occurs if a InitializeException occurs.
     */
    protected abstract EngineInitializer getDefaultEngineInitializer(String name)
        throws InitializeException;

    protected void finalize() throws Throwable 
    {
        destroy();
    }

    /**
     * Shuts down if running, then deregisters. A failure in either step is printed and does not
     * stop the other. This also runs from finalize when the engine is collected.
     */
    public void destroy()
    {
        try
        {
            if (isAvailable())
                shutDown();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        try
        {
            EngineRegistry.deregister(this);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        System.gc();
    }

    public void destroyAllEngines()
    {
        // Acts on every engine in EngineRegistry, this one included.
        EngineRegistry.destroyAll();
    }
    
    public void setShowGUI(boolean value)
    {
        getProperties().setShowGUI(value);
    }
    
    public boolean getShowGUI()
    {
        return getProperties().getShowGUI();
    }
    
    public void setGUIClassName(String value)
    {
        getProperties().setGUIClassName(value);
    }
    
    public String getGUIClassName()
    {
        return getProperties().getGUIClassName();
    }
    
    public void setGUID(String value)
    {
        getProperties().setGUID(value);
    }
    
    public String getGUID()
    {
        return getProperties().getGUID();
    }
    
    /**
     * Shows the configured GUI only when showGUI is set and the environment is not headless;
     * returns null when nothing was shown. The class needs a public no-argument constructor and
     * must implement EngineGUIInterface. The settings it returns replace the current ones and are
     * saved.
     */
    protected EngineInitializer checkForGUIDisplay() throws DataResourceException, VetoException
    {
        try
        {
            EngineInitializer settings = null;
            
            boolean showGUI = getShowGUI();
            
            boolean headless = GUIUtility.isHeadless();

            if (showGUI == true && headless == false)
            {
                String className = getGUIClassName();
                
                if (className == null)
                    throw new NullPointerException("A valid gui classname must be supplied to display a user interface.");
                
                Class cls = Class.forName(className);
                
                Object gui = cls.newInstance();
                
                if (gui instanceof EngineGUIInterface == false)
                    throw new NullPointerException("A valid EngineGUIInterface classname must be supplied to display a user interface.");
                
                EngineGUIInterface ui = (EngineGUIInterface) gui;
                
                ui.setInitializer(getProperties());
                
                ui.showGUI(null, true);
                
                settings = ui.getInitializer();
                
                if (settings == null)
                    throw new NullPointerException("A valid EngineInitializer must be supplied from the gui.");
                
                setProperties(settings);
                
                saveProperties();
            }
            
            return settings;
        }
        catch (VetoException t)
        {
            throw t;
        }
        catch (Throwable t)
        {
            throw new DataResourceException(t.getMessage(), t);
        }
    }

    public String toString()
    {
        // Returns null when no properties are loaded.
        return getName();
    }

	public boolean hasObject(Id value) throws DataResourceException
	{
		return false;
	}

	public boolean canSaveObject(HierarchyObject value)
	throws DataResourceException
	{
		return false;
	}

	public static String getVersion()
	{
		return "1.0.5"; 
	}

    protected InitializerResource initializerResource = null;

    /**
     * transient, so Java serialization does not carry it, and every engine starts unavailable.
     */
    private transient boolean available = false;

    /**
     * Set once on the first start by reinitialize and used to rebuild the full initializer path.
     */
    protected transient String initializationDirectory = null;

    protected XMLEngine xmlEngine = null;

    private MemoryResource objectCache = new MemoryResource();

	private EngineReinitializeThread engineReinitializeThread = null;
}
