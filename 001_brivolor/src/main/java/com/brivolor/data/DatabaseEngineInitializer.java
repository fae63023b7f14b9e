package com.brivolor.data;

import com.brivolor.distributed.DistributedEngineInitializer;

/** Initializer settings for the database engine.
 *
 */
public class DatabaseEngineInitializer extends DistributedEngineInitializer
{

	/**
	 * Settings for the database engine. The fixed serialVersionUID keeps earlier serialized
	 * initializers readable.
	 */
	static final long serialVersionUID = 5110349369812109545L;

	private String databaseName = null;
	/**
	 * The defaults allow at most 100 pooled connections with none opened up front, the same as
	 * ConnectionPool's DEFAULT_MAX_CONNECTIONS and DEFAULT_INITIAL_CONNECTIONS.
	 */
	private int maxConnectionPoolSize = ConnectionPool.DEFAULT_MAX_CONNECTIONS;
	private int initialConnectionPoolSize = ConnectionPool.DEFAULT_INITIAL_CONNECTIONS;
	private String databaseDriver = null;
	private String databaseURL = null;
	private String databaseUser = null;
	private String databasePassword = null;
        /**
         * Statement text for shutting the database down. It is null unless set.
         */
        private String databaseShutdownStatement = null;
	private String auditEngineName = null;
        /**
         * In milliseconds: 15 x 1000 x 2 = 30000, the same default wait ConnectionPool uses while
         * the database reports it is in use.
         */
        private long maxWaitTimeForConnectionsInUse = 15L * 1000L * 2L /* 30 seconds */;

        public DatabaseEngineInitializer()
        {
            super();
        }
	public DatabaseEngineInitializer(String engineName)
	{
		super(engineName);
	}

	/**
	 * Gets the databaseName attribute of the DatabaseEngineInitializer object
	 *
	 * @return   The databaseName value
	 */
	public String getDatabaseName()
	{
		return databaseName;
	}

	/**
	 * Sets the databaseName attribute of the DatabaseEngineInitializer object
	 *
	 * @param value  The new databaseName value
	 */
	public void setDatabaseName(String value)
	{
		databaseName = value;
	}

	/**
	 * Gets the databaseDriver attribute of the DatabaseEngineInitializer object
	 *
	 * @return   The databaseDriver value
	 */
	public String getDatabaseDriver()
	{
		return this.databaseDriver;
	}

	/**
	 * Sets the databaseDriver attribute of the DatabaseEngineInitializer object
	 *
	 * @param value  The new databaseDriver value
	 */
	public void setDatabaseDriver(String value)
	{
		this.databaseDriver = value;
	}

	/**
	 * Gets the databaseURL attribute of the DatabaseEngineInitializer object
	 *
	 * @return   The databaseURL value
	 */
	public String getDatabaseURL()
	{
		return this.databaseURL;
	}

	/**
	 * Sets the databaseURL attribute of the DatabaseEngineInitializer object
	 *
	 * @param value  The new databaseURL value
	 */
	public void setDatabaseURL(String value)
	{
		this.databaseURL = value;
	}

	/**
	 * Gets the databaseUser attribute of the DatabaseEngineInitializer object
	 *
	 * @return   The databaseUser value
	 */
	public String getDatabaseUser()
	{
		return this.databaseUser;
	}

	/**
	 * Sets the databaseUser attribute of the DatabaseEngineInitializer object
	 *
	 * @param value  The new databaseUser value
	 */
	public void setDatabaseUser(String value)
	{
		this.databaseUser = value;
	}

	/**
	 * Gets the databasePassword attribute of the DatabaseEngineInitializer object
	 *
	 * @return   The databasePassword value
	 */
	public String getDatabasePassword()
	{
		return this.databasePassword;
	}

	/**
	 * Sets the databasePassword attribute of the DatabaseEngineInitializer object
	 *
	 * @param value  The new databasePassword value
	 */
	public void setDatabasePassword(String value)
	{
		this.databasePassword = value;
	}
        
	/**Gets the databaseShutdownStatement attribute of the DatabaseEngineInitializer object
	 *
	 * @return   The databaseShutdownStatement value
	 */
	public String getDatabaseShutdownStatement()
	{
          return this.databaseShutdownStatement;
	}
        
        	/**Sets the databaseShutdownStatement attribute of the DatabaseEngineInitializer object
	 *
	 * @param value  The new databaseShutdownStatement value
	 */
	public void setDatabaseShutdownStatement(String value)
	{
		this.databaseShutdownStatement = value;
	}
	/**
	 * Gets the maxConnectionPoolSize attribute of the DatabaseEngineInitializer
	 * object
	 *
	 * @return   The maxConnectionPoolSize value
	 */
	public int getMaxConnectionPoolSize()
	{
		return this.maxConnectionPoolSize;
	}

	/**
	 * Sets the maxConnectionPoolSize attribute of the DatabaseEngineInitializer
	 * object
	 *
	 * @param value  The new maxConnectionPoolSize value
	 */
	public void setMaxConnectionPoolSize(int value)
	{
		// Not range-checked here. Any int is stored as given.
		this.maxConnectionPoolSize = value;
	}

	/**
	 * Gets the initialConnectionPoolSize attribute of the
	 * DatabaseEngineInitializer object
	 *
	 * @return   The initialConnectionPoolSize value
	 */
	public int getInitialConnectionPoolSize()
	{
		return this.initialConnectionPoolSize;
	}

	/**
	 * Sets the initialConnectionPoolSize attribute of the
	 * DatabaseEngineInitializer object
	 *
	 * @param value  The new initialConnectionPoolSize value
	 */
	public void setInitialConnectionPoolSize(int value)
	{
		// Not range-checked here. Any int is stored as given.
		this.initialConnectionPoolSize = value;
	}

	/**
	 * Gets the auditEngineName attribute of the DatabaseEngineInitializer object
	 *
	 * @return   The auditEngineName value
	 */
        
	public String getAuditEngineName()
	{
		return auditEngineName;
	}

	/**
	 * Sets the auditEngineName attribute of the DatabaseEngineInitializer object
	 *
	 * @param value  The new auditEngineName value
	 */
	public void setAuditEngineName(String value)
	{
		auditEngineName = value;
	}
        
        /**
         * In milliseconds, matching the default above.
         */
        public long getMaxWaitTimeForConnectionsInUse()
        {
                return this.maxWaitTimeForConnectionsInUse;
        }
        
        /**
         * Stored as given, with no check for zero or negative values.
         */
        public void setMaxWaitTimeForConnectionsInUse(long value)
        {
                this.maxWaitTimeForConnectionsInUse = value;
        }
}
