package com.brivolor.distributed;

import com.brivolor.data.DatabaseEngine;
import com.brivolor.data.Id;
import com.brivolor.data.InternalDatabaseEngine;
import com.brivolor.data.Value;
import com.brivolor.data.ValueSet;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.storage.StorageEngine;

/**
* This is the load balancing engine.  It tracks distributed objects in an embedded database.
*
*/
public class LoadBalanceEngine extends DistributedEngine
{
	private DatabaseEngine databaseEngine = null;

    /**
    * This class's default constructor does not perform any initialization.
    */

	public LoadBalanceEngine()
	{
		super();
	}

    /**
    * Starts an engine from default properties and adds that engine to the global registry.
    *
    * @param name The lookup name of the engine.
    * @exception InitializeException The engine could not be started.
    */
	public LoadBalanceEngine(String name )
		throws InitializeException
	{
		super(name);
	}

	/**
	* Starts an engine with the specified properties and adds that engine to the global registry.
	*
    * @param name The lookup name of the engine.
    * @param value The properties of the engine.  It should be a valid XML representation
    *              of <code>LoadBalanceEngineInitializer</code>.
	* @exception InitializeException The engine could not be started.
	*/
	public LoadBalanceEngine(String name, String value )
		throws InitializeException
	{
        super(name, value);
	}

	/**
	* Starts an engine with the specified properties and adds that engine to the global registry.
	*
    * @param name The lookup name of the engine.
    * @param dei The object properties of the engine.  <code>LoadBalanceEngineInitializer</code> is required.
	* @exception InitializeException The engine could not be started.
	*/
	public LoadBalanceEngine(String name, DistributedEngineInitializer dei) throws InitializeException
	{
        super(name, dei);
	}

	/**
	 *	Sets the name of the embedded database engine.
	 *  @param value The embedded database engine's name.
	 */
	public void setDatabaseEngineName(String value)
	{
    	((LoadBalanceEngineInitializer)getProperties()).setDatabaseEngineName(value);
	}

	/**
	*	Gets the name of the embedded database engine.
	*
	* @return The database engine's name.
	*/
	public String getDatabaseEngineName()
	{
		return ((LoadBalanceEngineInitializer)getProperties()).getDatabaseEngineName();
	}


	/**
	 *	Sets the name of the embedded remoting protocol engine.
	 *
	 *  @param value The embedded remoting protocol engine's name.
	 */
	public void setRemoteProtocolEngineName(String value)
	{
    	((LoadBalanceEngineInitializer)getProperties()).setRemoteProtocolEngineName(value);
	}

	/**
	*	Gets the name of the embedded remoting protocol engine.
	*
	* @return The remoting protocol engine's name.
	*/
	public String getRemoteProtocolEngineName()
	{
		return ((LoadBalanceEngineInitializer)getProperties()).getRemoteProtocolEngineName();
	}

    /**
	 *	Sets whether the nodes managed by the engine will replicate content when inserting and/or 
     *  deleting objects.
	 */
	public void setReplicationEnabled(boolean value)
	{
    	((LoadBalanceEngineInitializer)getProperties()).setReplicationEnabled(value);
	}

	/**
	 *	Returns whether nodes configured for replication should replicate content.
	 */
	public boolean isReplicationEnabled()
	{
		return ((LoadBalanceEngineInitializer)getProperties()).isReplicationEnabled();
	}

    /**
	 *	Sets whether saves are allowed.
	 */
	public void setAllowSaves(boolean value)
	{
    	((LoadBalanceEngineInitializer)getProperties()).setAllowSaves(value);
	}

	/**
	 *	Gets whether saves are allowed.
	 */
	public boolean getAllowSaves()
	{
		return ((LoadBalanceEngineInitializer)getProperties()).getAllowSaves();
	}

    /**
	 *	Sets whether deletes are allowed.
	 */
	public void setAllowDeletes(boolean value)
	{
    	((LoadBalanceEngineInitializer)getProperties()).setAllowDeletes(value);
	}

	/**
	 *	Gets whether deletes are allowed.
	 */
	public boolean getAllowDeletes()
	{
		return ((LoadBalanceEngineInitializer)getProperties()).getAllowDeletes();
	}

    /**
	 *	Sets the allowSaveFailure flag.
	 */
	public void setAllowSaveFailure(boolean value)
	{
    	((LoadBalanceEngineInitializer)getProperties()).setAllowSaveFailure(value);
	}

	/**
	 *	Gets the allowSaveFailure flag.
	 */
	public boolean getAllowSaveFailure()
	{
		return ((LoadBalanceEngineInitializer)getProperties()).getAllowSaveFailure();
	}

    /**
	 *	Sets the allowDeleteFailure flag.
	 */
	public void setAllowDeleteFailure(boolean value)
	{
    	((LoadBalanceEngineInitializer)getProperties()).setAllowDeleteFailure(value);
	}

	/**
	 *	Gets the allowDeleteFailure flag.
	 */
	public boolean getAllowDeleteFailure()
	{
		return ((LoadBalanceEngineInitializer)getProperties()).getAllowDeleteFailure();
	}
	
	/**
	 *	An array of publishers for subscription synchronization.
	 */
	public void setPublishers(String[] values)
	{
    	((LoadBalanceEngineInitializer)getProperties()).setPublishers(values);
	}

	/**
	 *	An array of publishers for subscription synchronization.
	 */
	public String[] getPublishers()
	{
		return ((LoadBalanceEngineInitializer)getProperties()).getPublishers();	
	}
	
	/**
	 *	An array of subscribers for publication synchronization.
	 */
	public void setSubscribers(String[] values)
	{
    	((LoadBalanceEngineInitializer)getProperties()).setSubscribers(values);
	}

	/**
	 *	An array of subscribers for publication synchronization.
	 */
	public String[] getSubscribers()
	{
		return ((LoadBalanceEngineInitializer)getProperties()).getSubscribers();
	}

	protected void initializeCallback() throws InitializeException
	{
		try
		{
			databaseEngine = new InternalDatabaseEngine(getDatabaseEngineName());

            createTables();
		}
		catch (Throwable dre)
		{
			throw new InitializeException(dre.getMessage(),dre);
		}
	}

	public DatabaseEngine getDatabaseEngine()
	{
        databaseEngine = (DatabaseEngine) EngineRegistry.getEngine( getDatabaseEngineName() );
		return databaseEngine;
	}

	private void createTables() throws DataResourceException
	{
		try
		{
			String sql = null;

			//
			// Create the es_loadBalanceObjects table.
			//

			sql = "CREATE CACHED TABLE es_loadBalanceObjects(id char(36) primary key,objectId char(36),networkEngineId char(36),remoteEngineId char(36),createTime timestamp,lastUpdateTime datetime)";
			try
			{
				getDatabaseEngine().execute(sql);
				// Index the lookup columns.
				sql = "CREATE INDEX documentIndex100 on es_loadBalanceObjects(objectId)";
				getDatabaseEngine().execute(sql);
				sql = "CREATE INDEX documentIndex110 on es_loadBalanceObjects(networkEngineId)";
				getDatabaseEngine().execute(sql);
				sql = "CREATE INDEX documentIndex120 on es_loadBalanceObjects(remoteEngineId)";
				getDatabaseEngine().execute(sql);
			}
			catch (DataResourceException t)
			{
				String msg = t.getMessage();
				if (!DatabaseEngine.isTableExistsMessage(msg))
				{
					throw t;
				}
				StorageEngine.addLastUpdateTimeColumn(getDatabaseEngine(), "es_loadBalanceObjects");
			}

            //
			// Create the es_loadBalanceRemoteEngine table.
			//

			sql = "CREATE CACHED TABLE es_loadBalanceRemoteEngine(id char(36) primary key,remoteEngineId char(36),acceptSave int,createTime timestamp,lastUpdateTime datetime)";
			try
			{
				getDatabaseEngine().execute(sql);
				sql = "CREATE INDEX documentIndex200 on es_loadBalanceRemoteEngine(remoteEngineId)";
				getDatabaseEngine().execute(sql);
				sql = "CREATE INDEX documentIndex210 on es_loadBalanceRemoteEngine(acceptSave)";
				getDatabaseEngine().execute(sql);
			}
			catch (DataResourceException t)
			{
				String msg = t.getMessage();
				if (!DatabaseEngine.isTableExistsMessage(msg))
				{
					throw t;
				}
				StorageEngine.addLastUpdateTimeColumn(getDatabaseEngine(), "es_loadBalanceRemoteEngine");
			}

		}
		catch (Throwable se)
		{
			throw new DataResourceException(se.getMessage(),se);
		}
	}

	protected void shutDownCallback() throws DataResourceException
	{
		if (databaseEngine != null)
		{
			databaseEngine.shutDown();
			databaseEngine = null;
		}
	}

	protected EngineInitializer getDefaultEngineInitializer(String engineName) throws InitializeException
	{
		LoadBalanceEngineInitializer nei = new LoadBalanceEngineInitializer(engineName);
		nei.setNetworkEngineName("Network Engine");
		return nei;
	}

	public static String getStaticInitializerString()
	{
		try
		{
			EngineInitializer ei = null;
			ei = new LoadBalanceEngine().getDefaultEngineInitializer();
			return XMLUtility.encode(ei);
		}
		catch (BaseException ie)
		{
			ie.printStackTrace();
			return null;
		}
	}
	
	public boolean hasObject(Id objectId) throws DataResourceException
	{
		if (objectId == null)
			return false;

		String sql = null;
		
		sql = "SELECT * from es_loadBalanceObjects where id = '" + objectId.toString() + "'";

		ValueSet[] vs = getDatabaseEngine().execute(sql);
		if (vs.length > 0)
		{
			Value val = vs[0].getValue("id");
			if (val != null)
				return true;
		}

		return false;
	}
	
	private Object SUB_CRITICAL_SECTION = new Object();
	public void pushToSubscribers(Engine sourceEngine) throws DataResourceException
	{
		synchronized(SUB_CRITICAL_SECTION)
		{
			String[] subs = getSubscribers();
			if (subs == null || subs.length <= 0) return;
			for (int i = 0; i < subs.length; i++)
			{
				Engine eng = EngineRegistry.getEngineByGUID(subs[i]);
				if (eng != null && eng instanceof DistributedEngine == true)
				{
					DistributedEngine de = (DistributedEngine) eng;
					if (de.isLocal() == false)
					{
						de.getNetworkEngine();
					}
				}
			}
		}
	}
	
	private Object PUB_CRITICAL_SECTION = new Object();
	public void pullFromPublishers(Engine destinationEngine) throws DataResourceException
	{
		synchronized(PUB_CRITICAL_SECTION)
		{
			String[] pubs = getPublishers();
			if (pubs == null || pubs.length <= 0) return;
			for (int i = 0; i < pubs.length; i++)
			{
				Engine eng = EngineRegistry.getEngineByGUID(pubs[i]);
				if (eng != null && eng instanceof DistributedEngine == true)
				{
					DistributedEngine de = (DistributedEngine) eng;
					if (de.isLocal() == false)
					{
						de.getNetworkEngine();
					}
				}
			}
		}
	}
	
	public static String getVersion()
	{
		return "1.0.0";
	}

}
