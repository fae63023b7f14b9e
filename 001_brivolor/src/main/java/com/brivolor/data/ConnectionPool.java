package com.brivolor.data;

import com.brivolor.engine.Engine;
import com.brivolor.exception.DataResourceSQLException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;

/** * Class for pooling connections.
 */
public final class ConnectionPool {
	/**
	 * Upper bound on idle connections kept by close. With 0, every returned connection is closed
	 * instead of pooled.
	 */
	private int maxConnections = 0;

	private int initialConnections = 0;
        
        /**
         * 15 x 1000 x 2 = 30000 ms, how long getNewConnection keeps retrying while the database
         * reports it is in use.
         */
        private long maxWaitTimeForConnectionsInUse = 15L * 1000L *2L /* 30 seconds*/;

	/** * Default pool limits.
	 */
	public static final int DEFAULT_MAX_CONNECTIONS = 100;
	public static final int DEFAULT_INITIAL_CONNECTIONS = 0;
	/** * Flag indicating the connection pool's initialized */
	private boolean initialized = false;
	/** * Arraylist of connections. */
	private ArrayList cons = null;
	/** * Driver url */
	private String driverUrl = null;
	/** * User name */
	private String userName = null;
	/** * Password */
	private String password = null;
	/** * Driver to use to create a database connection */
	private String databaseDriver = null;

	/**
	 * Passes a limit of 0, so this pool never keeps returned connections.
	 */
	public ConnectionPool(String databaseDriver, String driverUrl,
			String userName, String password) {
		this(databaseDriver, driverUrl, userName, password, 0);
	}

	public ConnectionPool(String databaseDriver, String driverUrl,
			String userName, String password, int _maxConnections) {
		this.databaseDriver = databaseDriver;
		this.driverUrl = driverUrl;
		this.userName = userName;
		this.password = password;
		// A negative limit is clamped to 0.
		if (_maxConnections < 0) {
			_maxConnections = 0;
		}
		maxConnections = _maxConnections;
	}

	public ConnectionPool(String databaseDriver, String driverUrl,
			String userName, String password, int _maxConnections,
			int _initialConnections) throws DataResourceSQLException,
			SQLException {
		this.databaseDriver = databaseDriver;
		this.driverUrl = driverUrl;
		this.userName = userName;
		this.password = password;
		this.initialConnections = _initialConnections;
		if (_maxConnections < 0) {
			_maxConnections = 0;
		}
		this.maxConnections = _maxConnections;
		// Connections are opened up front only for a positive initial count. Otherwise
		// getConnection creates the list when first called.
		if (this.initialConnections > 0) {
			preLoadConnections();
		}
	}
        
        public ConnectionPool(String databaseDriver, String driverUrl,
                        String userName, String password, int _maxConnections,
                        int _initialConnections, long _maxWaitTimeForConnectionsInUse) throws DataResourceSQLException,
                        SQLException {
                this.databaseDriver = databaseDriver;
                this.driverUrl = driverUrl;
                this.userName = userName;
                this.password = password;
                this.initialConnections = _initialConnections;
                if (_maxConnections < 0) {
                        _maxConnections = 0;
                }
                this.maxConnections = _maxConnections;
                this.maxWaitTimeForConnectionsInUse = _maxWaitTimeForConnectionsInUse;
                if (this.initialConnections > 0) {
                        preLoadConnections();
                }
        }

	/** * Sets the userName attribute of the ConnectionPool object */
	public void setUserName(String value) {
		userName = value;
	}

	/** * Sets the password attribute of the ConnectionPool object */
	public void setPassword(String value) {
		this.password = value;
	}

	/** * Create initial connections. */
	private void preLoadConnections() throws DataResourceSQLException,
			SQLException {
		synchronized (this) {
			cons = new ArrayList(initialConnections);
			for (int i = 0; i < initialConnections; i++) {
				cons.add(this.getNewConnection());
			}
		}
	}

	/**
	 * * Closes a connection by returning the connection to the pool. If
	 * insufficient space for returned connection, releases the returned
	 * connection.
	 */
	public final void close(Connection connection) {
		// A connection is kept only if it is still open and the pool holds fewer than
		// maxConnections. Otherwise the finally block closes it. If isClosed throws, the reference
		// stays non-null, so it is closed too.
		try {
			if (connection != null && !connection.isClosed()) {
				synchronized (this) {
					if (cons.size() < maxConnections) {
						// We have available space for returned connection.
						// Add connection to the pool list.
						cons.add(connection);
						// Set connection to null so it is not released.
						connection = null;
					}
				}
			}
		} catch (SQLException sqe) {
		} finally {
			// If connection was not returned in the pool, release it or release
			// if connection is closed.
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException sqe2) {
					sqe2.printStackTrace();
				}
			}
		}
	}

	/** * Get a connection from the pool. */
	public Connection getConnection() throws SQLException,
			DataResourceSQLException {
		synchronized (this) {
			Connection conn = null;
			if (cons == null) {
				cons = new ArrayList();
			}
			// Last in, first out: the most recently returned connection is handed out first.
			if (cons.size() <= 0) {
				conn = getNewConnection();
			} else {
				conn = (Connection) cons.get(cons.size() - 1);
				cons.remove(cons.size() - 1);
				// A pooled connection that has been closed is dropped, and the call recurses to
				// take the next one, or opens a new one once the list is empty. This works because
				// the monitor is reentrant.
				if (conn.isClosed()) {
					conn = getConnection();
				}
			}
			return conn;
		}
	}

	/** * Internal method to create a new connection. */
	private Connection getNewConnection() throws SQLException,
			DataResourceSQLException {
		synchronized (this) {
			// The driver class is loaded on the first new connection. initialized is set only if
			// loading succeeds.
			if (!initialized) {
				loadDatabaseDriver(databaseDriver);
			}
			Connection conn = null;
			// Try to connect using driver url and given user name and password.
			// While the database is in use by another process, retry until the
			// wait time runs out; otherwise throw the SQL Exception.
			long timerStart = 0;
			// Only the "already in use by another process" message is retried, once a second. Any
			// other SQLException is thrown at once. The clock starts at the first such failure, so
			// the 30000 ms default allows about 30 retries before that exception is rethrown.
			while (true) {
				try {
					conn = DriverManager.getConnection(driverUrl, userName,
							password);
                                        break;
				} catch (SQLException se) {  
                                    	String v = se.getMessage();
						// The message is lowercased, so the match ignores case.
						if (v != null && v.toLowerCase().indexOf("the database is already in use by another process") >= 0) {
							if (timerStart == 0) {
								timerStart = System.currentTimeMillis();
							}
							// A failed or interrupted sleep is logged, and retrying goes on.
							try {					
								Thread.sleep(1000);                               
							} catch (Throwable t) {
								Engine.log("Error trying to get database connection.  Trying again.  Detailed message: " +t.getMessage());
								
							}
							if (System.currentTimeMillis() - timerStart > maxWaitTimeForConnectionsInUse) { 
								throw se;
							}							
						} else {
							throw se;
						}
					
				}
			}
			return conn;
		}
	}

	private void loadDatabaseDriver(String driver)
			throws DataResourceSQLException {
		loadDatabaseDriver(driver, true);
	}

	private void loadDatabaseDriver(String driver, boolean tryDataSource)
			throws DataResourceSQLException {
		try {
			Class.forName(driver);
			initialized = true;
		} catch (java.lang.ClassNotFoundException cnfe) {
			throw new DataResourceSQLException("Database class '" + driver
					+ "' does not exist.  Driver load failed.");
		}
	}

	/**
	 * Closes only the idle connections still in the list. Connections handed out are not tracked
	 * here.
	 */
	protected void finalize() throws Throwable {
		if (cons != null) {
			Connection conn = null;
			for (int i = 0; i < cons.size(); i++) {
				conn = (Connection) cons.get(i);
				try {
					conn.close();
				} catch (Throwable t) {
				}
			}
		}
	}
}
