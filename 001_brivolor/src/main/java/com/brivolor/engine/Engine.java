/*
 * Base class for named engines whose settings live in an EngineInitializer. That initializer is
 * held by a companion XMLEngine or, when there is none, by a local InitializerResource;
 * getProperties, setProperties, getResource and saveProperties route to whichever is present.
 * Starting goes through startUp into reinitialize. reinitialize reloads or defaults the
 * initializer, assigns a GUID, name and working directory, registers the engine in EngineRegistry,
 * saves the settings unless they are read-only, checks the license, and calls initializeCallback;
 * startUp then calls startupCallback. The available flag, set only once all of this succeeds,
 * guards shutDown, restart and destroy. Objects carrying an Id can also be kept in an in-memory
 * cache.
 */
package com.brivolor.engine;

import com.brivolor.data.Id;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.exception.VetoException;
import com.brivolor.gui.swing.GUIUtility;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.io.FileUtility;
import com.brivolor.io.GUIDUtility;
import com.brivolor.io.memory.MemoryResource;
import com.brivolor.security.LicenseEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JFrame;

public abstract class Engine
{
	/**
	 * Read only while xmlEngine is null; every accessor checks xmlEngine first.
	 */
	protected InitializerResource initializerResource = null;
	/**
	 * True from a successful startUp until the next shutDown. It is transient, so it is excluded
	 * from serialization.
	 */
	private transient boolean available = false;
	private final static Object startCriticalSection = new Object();
	protected XMLEngine xmlEngine = null;
	private MemoryResource objectCache = new MemoryResource();

	protected Engine()
	{
	}

	protected Engine(String name) throws InitializeException
	{
		this(name, true);
	}

	/**
	 * With callStartup false nothing is created or started, so the other constructors can install
	 * an XMLEngine or properties first and then call initialize themselves.
	 */
	protected Engine(String name, boolean callStartup) throws InitializeException
	{
		if (callStartup)
		{
			// An XMLEngine gets no companion XMLEngine, since constructing one here would recurse
			// into this same constructor.
			if (!(this instanceof XMLEngine))
			{
				xmlEngine = new XMLEngine(name);
			}
			initialize(name);
		}
	}

	public HierarchyObject getCacheObject(Id id)
	{
		return (HierarchyObject) objectCache.getObject(id);
	}

	/**
	 * Null objects and objects without an Id are skipped without error.
	 */
	public void setCacheObject(HierarchyObject ho)
	{
		if (ho != null)
		{
			Id id = ho.getId();
			if (id != null)
			{
				objectCache.addObject(id, ho);
			}
		}
	}

	public Engine(String name, String xmlString) throws InitializeException
	{
		// Passing false skips the default XMLEngine so that one built from xmlString can take its
		// place before startup.
		this(name, false);
		if (!(this instanceof XMLEngine))
		{
			
			xmlEngine = new XMLEngine(name, xmlString);
		}

		initialize(name);

	}

	public Engine(String name, EngineInitializer dei) throws InitializeException
	{
		this(name, false);
		// Installing dei before initialize lets reinitialize reuse it instead of falling back to a
		// default initializer.
		setProperties(dei);
		initialize(name);
	}

	public InitializerResource getResource() throws DataResourceException
	{
		if (xmlEngine != null)
		{
			return xmlEngine.getResource();
		}
		else
		{
			return initializerResource;
		}
	}

	protected void setResource(InitializerResource resource) throws DataResourceException
	{
		if (xmlEngine != null)
		{
			xmlEngine.setPublicResource(resource);
		}
		else
		{
			initializerResource = resource;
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
	 * The current initializer is captured before setResource(null) discards it, then placed in a
	 * fresh InitializerResource, or the XMLEngine reloads itself. Name, GUID and working directory
	 * are set before saveProperties and isLicensed, which read them. Every failure is logged and
	 * surfaces as InitializeException, with available left false.
	 */
	protected void reinitialize(String name) throws InitializeException
	{
		try
		{
			EngineInitializer ie = null;
			ie = getProperties();
			setAvailable(false);
			setResource(null);
			if (getXMLEngine() == null)
			{
				// initializerResource is only used by Engines without an
				// XMLEngine
				InitializerResource ir = new InitializerResource();
				ir.setInitializer(ie);
				setResource(ir);
			}
			else
			{
				getXMLEngine().publicReinitialize(name);
			}
			// The same FileUtility.getFileName step that setName applies, so the default lookup
			// and the stored name agree.
			name = FileUtility.getFileName(name);
			// Fall back to the default initializer when none or only a
			// generic XML initializer is loaded.
			ie = null;
			ie = getProperties();
			if ((ie == null) || (ie instanceof XMLEngineInitializer))
			{
				if (name != null)
				{
					ie = getDefaultEngineInitializer(name);
				}
				else
				{
					// Without a name, this falls back to getName(), which reads the initializer
					// installed just above.
					ie = getDefaultEngineInitializer();
				}

				if (ie == null)
				{
					throw new InitializeException("The " + this.getClass().toString() + " class does not return a valid default engine initializer.", null);
				}
			}
			// Links the initializer back to this engine before it is stored.
			ie.setOwner(this);
			setProperties(ie);

			// An existing GUID is kept; only a missing one is generated.
			String guid = getGUID();
			if (guid == null)
			{
				setGUID(GUIDUtility.generateGUIDString());
			}
			setName(name);
			setWorkingDirectory();
			// Settings of a read-only engine are not saved.
			if (!isReadOnly())
			{
				saveProperties();
			}
			boolean lic = isLicensed();
			if (!lic)
			{
				throw new InitializeException("'" + name + "' does not have a valid license.");
			}
			// initializeCallback runs only after the license check has passed.
			initializeCallback();
			setAvailable(true);
		}
		catch (InitializeException t)
		{
			// Rethrown as is, so its message is not wrapped a second time.
			Engine.log(t);
			throw t;
		}
		catch (Throwable t)
		{
			Engine.log(t);
			throw new InitializeException(t.getMessage(), t);
		}
	}

	/**
	 * Defaults the working directory to the XML directory plus the engine name. If the XML
	 * directory cannot be read, the prefix is empty, so the name "mail" gives File.separator +
	 * "mail".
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
			catch (IOException ioe)
			{
			}
			String dir = startingDir + File.separator + getName();
			setWorkingDirectory(dir);
		}
	}

	/**
	 * Uses the license engine named in the properties. A registered one is restarted first; when
	 * none is registered, a new LicenseEngine is constructed. An expired demo raises
	 * FriendlyException, otherwise one demo use is counted.
	 */
	protected void useDemoLicense() throws DataResourceException
	{
		String le = this.getProperties().getLicenseEngineName();
		if (le == null)
		{
			throw new DataResourceException("A valid license engine name must be specified for '" + this.getName() + "'");
		}
		Engine e = EngineRegistry.getEngine(le);
		LicenseEngine lee = null;
		if (e instanceof LicenseEngine)
		{
			lee = (LicenseEngine) e;
			lee.restart();
			if (lee.hasDemoLicenseExpired())
			{
				throw new com.brivolor.exception.FriendlyException("The demo has expired.  Please contact Brivolor Software to purchase the product.");
			}
			lee.incrementDemoLicenseUses();
		}
		else
		{
			if (e != null)
			{
				throw new DataResourceException(le + " is not an valid License Engine");
			}
			else
			{
				try
				{
					lee = new LicenseEngine(le);
					if (lee.hasDemoLicenseExpired())
					{
						throw new com.brivolor.exception.FriendlyException("The demo has expired.  Please contact Brivolor Software to purchase the product.");
					}
					lee.incrementDemoLicenseUses();
				}
				catch (InitializeException ie)
				{
					throw new DataResourceException(ie.getMessage(), ie);
				}
			}
		}
	}

	/**
	 * License engines themselves and auto-licensed names pass without any lookup. Otherwise the
	 * named LicenseEngine, taken from the registry or newly constructed, decides. A missing name
	 * or a registered engine of another type raises InitializeException.
	 */
	public boolean isLicensed() throws InitializeException
	{
		if (this instanceof LicenseEngine)
		{
			return true;
		}
		if (LicenseEngine.isAutoLicensed(getName()))
		{
			return true;
		}
		String le = this.getProperties().getLicenseEngineName();
		if (le == null)
		{
			throw new InitializeException("A valid license engine name must be specified for '" + this.getName() + "'");
		}
		Engine e = EngineRegistry.getEngine(le);
		LicenseEngine lee = null;
		if (e instanceof LicenseEngine)
		{
			lee = (LicenseEngine) e;
		}
		else
		{
			if (e != null)
			{
				throw new InitializeException(le + " is not an valid License Engine");
			}
			else
			{
				try
				{
					lee = new LicenseEngine(le);
				}
				catch (InitializeException ie)
				{
					throw ie;
				}
			}
		}
		try
		{
			return lee.isLicensed(this.getName());
		}
		catch (DataResourceException dre)
		{
			throw new InitializeException(dre.getMessage(), dre);
		}
	}

	public final boolean isReadOnly()
	{
		return getProperties().isReadOnly();
	}

	public final void setReadOnly(boolean value)
	{
		getProperties().setReadOnly(value);
	}

	public final boolean isAvailable()
	{
		return available;
	}

	protected abstract void initializeCallback() throws InitializeException;

	protected void shutDownCallback() throws DataResourceException
	{
	}

	protected void startupCallback() throws DataResourceException
	{
	}

	/**
	 * Shuts down only when running, so restarting a stopped engine simply starts it.
	 */
	public final void restart() throws DataResourceException
	{
		if (isAvailable())
		{
			shutDown();
		}
		startUp();
	}

	/**
	 * available is cleared before shutDownCallback, so a failing callback still leaves the engine
	 * marked stopped. Stopping an engine that is already stopped throws.
	 */
	public final void shutDown() throws DataResourceException
	{
		try
		{
			synchronized (this)
			{
				if (!isAvailable())
				{
					throw new DataResourceException("The engine called '" + getName() + "' is already stopped.");
				}
				setAvailable(false);
				int count = 0;
				long startTime = System.currentTimeMillis();
				long maxTime = getShutDownTimeOut();
				shutDownCallback();
				Engine.log(getName() + " has successfully stopped.");
			}
		}
		catch (DataResourceException dre)
		{
			Engine.log(dre);
			throw dre;
		}
		// Runs outside the lock, and only after a successful shutdown.
		System.gc();
	}

	public final void startUp() throws DataResourceException
	{
		startUp(getName());
	}

	/**
	 * Holds this engine's monitor for the whole check-and-start, so two threads cannot both start
	 * it. A null name or an engine that is already running is rejected.
	 */
	public void startUp(String name) throws DataResourceException
	{
		try
		{
			if (name == null)
			{
				Class cls = getClass();
				throw new DataResourceException("The engine to start of class type '" + cls.getName() + "' must have a valid name.");
			}
			synchronized (this)
			{
				if (isAvailable())
				{
					throw new DataResourceException("The engine called '" + name + "' is already started.");
				}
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
				catch (DataResourceException sce)
				{
					// reinitialize has already set available to true, so it is reset here when the
					// startup callback fails.
					setAvailable(false);
					throw sce;
				}
				setAvailable(true);
				Engine.log(name + " has successfully started.");
			}
		}
		catch (DataResourceException dre)
		{
			Engine.log(dre);
			throw dre;
		}
	}

	public final long getShutDownTimeOut()
	{
		return getProperties().getShutDownTimeOut();
	}

	public final void setShutDownTimeOut(long value)
	{
		getProperties().setShutDownTimeOut(value);
	}

	public final String getWorkingDirectory()
	{
		return getProperties().getWorkingDirectory();
	}

	public final void setWorkingDirectory(String value)
	{
		getProperties().setWorkingDirectory(value);
	}

	public final void setAvailable(boolean value)
	{
		available = value;
	}

	/**
	 * Null while no initializer is installed, e.g. for an engine built with Engine() before it is
	 * first started.
	 */
	public final String getName()
	{
		if (getProperties() != null)
		{
			return getProperties().getEngineName();
		}

		return null;
	}

	/**
	 * Rejects a null or empty name. Otherwise it deregisters under any old name, stores the
	 * file-name form, and registers again.
	 */
	protected final void setName(String _name) throws InitializeException
	{
		if ((_name == null) || (_name.length() == 0))
		{
			throw new InitializeException("A valid name must be supplied.");
		}
		String oldName = getName();
		if (oldName != null)
		{
			EngineRegistry.deregister(this);
		}
		String newName = FileUtility.getFileName(_name);
		getProperties().setEngineName(newName);
		EngineRegistry.register(this);
	}

	/**
	 * Without an XMLEngine, the current initializer is set again with the flag true; setProperties
	 * makes the same call with false.
	 */
	public void saveProperties() throws DataResourceException
	{
		if (xmlEngine != null)
		{
			xmlEngine.saveProperties();
		}
		else
		{
			initializerResource.setInitializer(initializerResource.getInitializer(), true);
		}
	}

	/**
	 * Errors are logged and swallowed, so callers get no sign that the initializer was not stored.
	 * Without an XMLEngine, the first call creates the local InitializerResource.
	 */
	public void setProperties(EngineInitializer ie)
	{
		try
		{
			if (xmlEngine != null)
			{
				xmlEngine.getResource().setInitializer(ie);
			}
			else
			{
				if (initializerResource == null)
				{
					InitializerResource ir = new InitializerResource();
					ir.setInitializer(ie);
					setResource(ir);
				}
				else
				{
					initializerResource.setInitializer(ie, false);
				}
			}
		}
		catch (DataResourceException dre)
		{
			Engine.log(dre);
		}
	}

	/**
	 * Returns null instead of throwing on a resource error. A FileNotFoundException cause is
	 * logged as a message only; any other cause is logged with its full exception.
	 */
	public EngineInitializer getProperties()
	{
		if (xmlEngine != null)
		{
			try
			{
				return xmlEngine.getResource().getInitializer();
			}
			catch (DataResourceException dre)
			{
				Engine.log(dre);
				return null;
			}
		}
		else if (initializerResource == null)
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
			if (t instanceof FileNotFoundException)
			{
				Engine.log(dre.getMessage());
			}
			else
			{
				Engine.log(dre);
			}
			return null;
		}
	}

	/**
	 * Same as initialize, but every failure is logged instead of thrown.
	 */
	protected void initializeNoException(String strNewEngineName)
	{
		try
		{
			initialize(strNewEngineName);
		}
		catch (Throwable objThrowable)
		{
			Engine.log(objThrowable);
		}
	}

	/**
	 * Turns startUp's DataResourceException into the InitializeException the constructors declare.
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
	 * All log overloads hand the value, and endline where given, to the io Log class.
	 */
	public static void log(byte[] value, boolean endline)
	{
		com.brivolor.io.Log.put(value, endline);
	}

	public static void log(byte[] value)
	{
		com.brivolor.io.Log.put(value);
	}

	public static void log(Object value)
	{
		com.brivolor.io.Log.put(value);
	}

	public static void log(Object value, boolean endline)
	{
		com.brivolor.io.Log.put(value, endline);
	}

	protected EngineInitializer getDefaultEngineInitializer() throws InitializeException
	{
		return getDefaultEngineInitializer(getName());
	}

	protected abstract EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException;

	/**
	 * Collecting a running engine shuts it down and deregisters it through destroy.
	 */
	protected void finalize() throws Throwable
	{
		destroy();
	}

	/**
	 * Each step is attempted on its own; a failed shutdown is printed and deregistration still
	 * runs.
	 */
	public void destroy()
	{
		try
		{
			if (isAvailable())
			{
				shutDown();
			}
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

	/**
	 * Acts through the static registry, so the result does not depend on this instance.
	 */
	public void destroyAllEngines()
	{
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

	public String toString()
	{
		return getName();
	}

	/**
	 * Acts only when showGUI is set and a display is available. It instantiates the configured
	 * EngineGUIInterface class by reflection, shows it over a temporary maximized frame, and
	 * stores and saves the initializer the GUI returns. It returns null when no GUI is shown.
	 * VetoException passes through; every other failure, including the NullPointerExceptions
	 * raised for bad configuration, becomes DataResourceException.
	 */
	protected EngineInitializer checkForGUIDisplay() throws DataResourceException, VetoException
	{
		try
		{
			EngineInitializer settings = null;

			boolean showGUI = getShowGUI();

			boolean headless = GUIUtility.isHeadless();

			if (showGUI && (!headless))
			{
				String className = getGUIClassName();
				if (className == null)
				{
					throw new NullPointerException("A valid gui classname must be supplied to display a user interface.");
				}
				Class cls = Class.forName(className);
				Object gui = cls.newInstance();
				if (!(gui instanceof EngineGUIInterface))
				{
					throw new NullPointerException("A valid EngineGUIInterface classname must be supplied to display a user interface.");
				}
				EngineGUIInterface ui = (EngineGUIInterface) gui;

				ui.setInitializer(getProperties());

				JFrame jf = new JFrame();
				jf.setName("ES " + getName());

				jf.setTitle(jf.getName());
				jf.pack();
				GUIUtility.maximizeFrame(jf);
				jf.setVisible(true);

				GUIUtility.setFocus(jf);

				try
				{
					ui.showGUI(jf, true);
				}
				finally
				{
					// The frame is disposed even when the GUI throws.
					jf.dispose();
				}

				settings = ui.getInitializer();
				if (settings == null)
				{
					throw new NullPointerException("A valid EngineInitializer must be supplied from the gui.");
				}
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

	/**
	 * Default answers: no object is present and none can be saved.
	 */
	public boolean hasObject(Id value) throws DataResourceException
	{
		return false;
	}

	public boolean canSaveObject(HierarchyObject value) throws DataResourceException
	{
		return false;
	}

	public static String getVersion()
	{
		return "1.0.0";
	}

}
