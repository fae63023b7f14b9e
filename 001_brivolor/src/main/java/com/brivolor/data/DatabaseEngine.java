/*
 * Runs SQL against a JDBC database through a ConnectionPool built from the engine's initializer
 * properties, and turns result rows into ValueSet arrays of typed Value objects. Every constructor
 * and each restart after shutDownCallback call init, which builds the pool, wires an optional
 * AuditEngine and creates the es_deleteTransaction table. The string execute overloads all end in
 * one five-argument method. That method rejects unquoted semicolons, stamps createTime or
 * lastUpdateTime into insert and update text, copies the ids of rows about to be deleted into
 * es_deleteTransaction, and retries when cursors run out. A per-thread batch flag sends updates
 * into a LocalTransaction statement, which commitBatchStatement or rollbackBatchStatement later
 * ends, and report methods expose audit data and folder tables as XML.
 */
package com.brivolor.data;

import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.ActiveThread;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.hierarchy.HierarchyIcon;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.io.ArrayUtility;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.storage.AuditEngine;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The DatabaseEngine provides data access to a JDBC compliant database
 * through a pool of JDBC connections.
 */
public class DatabaseEngine extends DistributedEngine
{
    /**
     * Lower-case fragments that the is...ExistsMessage tests look for in lower-cased driver
     * messages. Each of the four "already exists" fragments contains EXISTS_MESSAGE, so a test
     * that accepts EXISTS_MESSAGE also accepts all of them.
     */
    public static final transient String TABLE_EXISTS_MESSAGE = "table already exists";
    public static final transient String COLUMN_EXISTS_MESSAGE = "column already exists";
    public static final transient String INDEX_EXISTS_MESSAGE = "index already exists";
    public static final transient String TRIGGER_EXISTS_MESSAGE = "trigger already exists";
    public static final transient String TOO_MANY_OPEN_CURSORS_MESSAGE = "too many open cursors";
    public static final transient String EXISTS_MESSAGE = " already exists";

    /**
     * Used by every connection path. It is null before init runs and again after shutDownCallback
     * completes its shutdown statement. While it is null, getConnection throws
     * DataResourceException and closeConnection cannot be used.
     */
    protected ConnectionPool connectionPool = null;

    // Set once the engine has been shut down, so that starting it up again builds a new pool.
    private boolean stopped = false;
    
    /**
     * Keys are the threads that have turned batching on. Only the presence of a key is ever read,
     * never the stored value, and every access is synchronized on the map itself.
     */
    private HashMap batchEnabled = new HashMap();
    
    /**
     * Needed by the framework, do not call directly.
     */
    public DatabaseEngine()
    {
        // Leaves the engine without a pool because init is not called. The static initializer
        // helpers below use it only to reach getDefaultEngineInitializer.
        super();
    }

    /**
     * Constructor of the DatabaseEngine class.
     * 
     * @param name The name of the DatabaseEngine instance.
     * @throws InitializeException If there is an error creating the DataBase Engine.
     */
    public DatabaseEngine(String name) throws InitializeException
    {
        super(name);
        
        // init runs only after the superclass constructor has loaded the properties, because it
        // reads the database settings and the audit engine name from them.
        try
        {
            init();
        }
        catch(ThreadDeath tdd)
        {
            // ThreadDeath is rethrown untouched so that stopping the thread is not turned into an
            // InitializeException.
            throw tdd;
        }
        catch(Throwable t)
        {
            // Any other failure, checked or unchecked, becomes an InitializeException that keeps
            // the cause and its message.
            throw new com.brivolor.exception.InitializeException(t.getMessage(),t);
        }
    }
    
    /**
     * Constructor of the DatabaseEngine class.
     * 
     * @param name The name of the DatabaseEngine instance.
     * @param xmlString The XML initializer string.
     * @throws InitializeException If there is an error creating the DataBase Engine.
     */
    public DatabaseEngine(String name, String xmlString) 
            throws InitializeException
    {
        super(name, xmlString);
        
        try
        {
            // Same start-up sequence as the name-only constructor; the superclass constructor
            // reads the settings from xmlString first.
            init();
        }
        catch(ThreadDeath tdd)
        {
            throw tdd;
        }
        catch(Throwable t)
        {
            throw new com.brivolor.exception.InitializeException(t.getMessage(),t);
        }
    }

    /**
     * Lists base tables across all catalogs and schemas: the pattern "%" matches every name and
     * the type filter leaves out views and system tables. A connection is borrowed for the call
     * and handed back to the pool in the finally block, even when reading metadata fails. Any
     * SQLException becomes a DataResourceException.
     */
    public String[] getTableNames() throws DataResourceException
    {
        try
        {
            Connection conn = this.getConnection();

            try
            {
                DatabaseMetaData dbmd = conn.getMetaData();

                String[] types =
                {
                    "TABLE"
                };

                ResultSet resultSet = dbmd.getTables(null, null, "%", types);

                ArrayList names = new ArrayList();

                try
                {
                    while (resultSet.next())
                    {
                        // Column 3 of a JDBC getTables result is TABLE_NAME.
                        String tableName = resultSet.getString(3);
                        names.add(tableName);

                    }
                }
                finally
                {
                    resultSet.close();
                }

                // A database with no tables gives an empty array, not null.
                return (String[]) names.toArray(new String[0]);
            }
            finally
            {
                this.closeConnection(conn);
            }
        }
        catch (SQLException e)
        {
            throw new DataResourceException(e.getMessage(),e);
        }
    }

    /**
     * Used to get the correct method used to save binary or text data 
     * to a TEXT or BLOB field.
     * 
     * @return The method name as a string. This method will either be: 
     * 
     * SetBytes or SetString
     */
    public String getBinaryTextSaveType()
    {
        // This class answers SetString, so text and binary fields are meant to be written with the
        // string setter.
        return "SetString";
    }
    
    /**
     * This class answers true.
     */
    public boolean isLowerOnTextAllowed()
    {
        return true;
    }

    /**
     * Check if this engine is licensed.
     * 
     * @return Always true.
     * @throws InitializeException Declared for subclasses.
     */
    public boolean isLicensed()
            throws InitializeException
    {
        // This class answers true without checking anything; the declared exception exists only so
        // subclasses can throw it.
        return true;
    }

    public DatabaseEngine(String name, DistributedEngineInitializer dei) 
            throws InitializeException
    {
        super(name, dei);
        
        try
        {
            // Same start-up sequence as the other constructors, but the settings come from an
            // initializer object that is already built.
            init();
        }
        catch(ThreadDeath tdd)
        {
            throw tdd;
        }
        catch(Throwable t)
        {
            throw new com.brivolor.exception.InitializeException(t.getMessage(),t);
        }
    }

    /**
     * Builds runtime state from the properties in a fixed order: default database name, connection
     * pool, audit engine, then the es_deleteTransaction table and its indexes. startupCallback
     * reruns it after a shutdown, so each step tolerates work already done. A pool that is still
     * set is reused, an audit engine already in the registry is reused, and an "already exists"
     * error from the DDL is ignored.
     */
    protected void init()
            throws InitializeException
    {
        try
        {
            // A missing database name falls back to the engine name and is saved, so later loads
            // of the properties see it.
            if (getDatabaseName()==null)
            {
                setDatabaseName(getName());
                saveProperties();
            }
            
            // The pool is created only when it is absent. For example, a restart after a shutdown
            // whose statement threw keeps the old pool, because shutDownCallback then never
            // cleared it.
            if (connectionPool == null)
            {
                connectionPool = new ConnectionPool(this.getDatabaseDriver(), this.getDatabaseURL(), this.getDatabaseUser(), this.getDatabasePassword(), this.getMaxConnectionPoolSize(), this.getInitialConnectionPoolSize(), this.getMaxWaitTimeForConnectionsInUse());
            }

            String eme = this.getAuditEngineName();

            // Auditing is optional; a null or empty name skips the whole audit set-up.
            if (eme != null && eme.length() > 0)
            {

                AuditEngine em = (AuditEngine) EngineRegistry.getEngine(eme);

                // No engine is registered under that name yet, so it is licensed automatically and
                // created here with that name.
                if (em == null)
                {
                    LicenseEngine.addAutoLicense(eme);

                    em = new AuditEngine(eme);

                }

                // The audit engine writes through this engine, so it is bound here before its
                // tables are created.
                em.setDatabaseEngine(this);

                try
                {
                    em.createTables();
                }
                catch (DataResourceException dre)
                {
                    // A failure to create the audit tables ends init, and the outer catch passes
                    // it on as an InitializeException.
                    throw new com.brivolor.exception.InitializeException(dre.getMessage(),dre);
                }
            }
        }
        catch(ThreadDeath tdd)
        {
            throw tdd;
        }
        catch(Throwable t)
        {
            throw new com.brivolor.exception.InitializeException(t.getMessage(),t);
        }
        
        String sql;
        
        String sql2;
        
        try
        {
            // Borrowing one connection and returning it at once checks that the pool can reach the
            // database before any DDL runs. A failure here ends init with an InitializeException.
            Connection conn = this.getConnection();

            this.closeConnection(conn);

            // This table receives the rows that the five-argument execute copies just before it
            // runs a "delete from" statement.
            sql = "CREATE CACHED TABLE es_deleteTransaction(" +
                    "objectId char(36)," + // the id of the deleted record
                    "tableName varchar(255)," + // the name of the table
                    "createTime timestamp)"; // the time the delete occurred
            
            // Placeholder so that sql2 is definitely assigned; the index statements are built only
            // inside the next try.
            sql2 = null;
        }
        catch(Throwable e)
        {
            throw new InitializeException(e.getMessage(),e);
        }
            
        try
        {
            // All four statements share one try. When the table already exists, its error skips
            // the three index statements as well. They go through execute with auditing and delete
            // logging left on, but no rewrite applies to CREATE text.
            this.execute(sql,false);
            
            sql2 = "CREATE INDEX deleteTransactionIndex1 on es_deleteTransaction(objectId)";
            
            this.execute(sql2,false);
            
            sql2 = "CREATE INDEX deleteTransactionIndex2 on es_deleteTransaction(tableName)";
            
            this.execute(sql2,false);
            
            sql2 = "CREATE INDEX deleteTransactionIndex3 on es_deleteTransaction(createTime)";
            
            this.execute(sql2,false);
        }
        catch (DataResourceException t)
        {
            String msg = t.getMessage();
            
            // Only "already exists" messages are forgiven, which lets a restart rerun init against
            // an existing schema; any other DDL error aborts start-up.
            if (!isTableExistsMessage(msg))
            {
                throw new InitializeException(t.getMessage(),t);    
            }
        }
    }
        
    /**
     * Tears down in order: destroy the audit engine, run the optional shutdown statement, drop the
     * pool, then mark the engine stopped. Errors in the first two steps are caught and dropped, so
     * the stopped flag is set whether or not they succeed.
     */
    protected void shutDownCallback()
            throws DataResourceException
    {
        try
        {
            AuditEngine ae = this.getAuditEngine();
            
            if (ae != null)
            {
                ae.destroy();
            }
        }
        catch(Throwable t)
        {
            // ignore errors or null pointers, just attempting to clean up.
        }
        
        try
        {
            // The shutdown statement runs through execute on a pool connection, so it must run
            // before the pool reference is cleared.
            String ss = this.getDatabaseShutdownStatement();

            if (ss != null && ss.length() > 0)
            {
                this.execute(ss,false);
            }

            // This line is skipped when the shutdown statement throws, which leaves the pool in
            // place for the next init to reuse.
            this.connectionPool = null;
        }
        catch(Throwable t)
        {
            // ignore errors or null pointers, just attempting to clean up.
        }
        // startupCallback reads this flag to decide whether init must run again.
        stopped = true;
    } 

    /**
     * A restart drops the connection pool in shutDownCallback, so the startUp after it sets the
     * engine up again as its constructors do.
     */
    protected void startupCallback()
            throws DataResourceException
    {
        try
        {
            // Only a start after shutDownCallback reruns init; the first startUp leaves the
            // constructor's set-up alone. The flag is cleared before init runs, so an init that
            // fails is not tried again on the next startUp.
            if (stopped)
            {
                stopped = false;
                init();
            }
        }
        catch(InitializeException ie)
        {
            // Restart failures reach the caller as DataResourceException, the type this callback
            // declares.
            throw new DataResourceException(ie.getMessage(), ie);
        }
    }

    /**
     * Called by other functions to create a new database connection.
     * 
     * @return The new JDBC Connection.
     * @throws DataResourceException Thrown if there is an error creating the new connection.
     */    
    public Connection getConnection()
            throws DataResourceException
    {
        // The pool is null after a completed shutdown or when init never built it. Both cases give
        // a DataResourceException rather than a NullPointerException.
        if (this.connectionPool != null)
        {
            try
            {
                return connectionPool.getConnection();
            }
            catch(ThreadDeath tdd)
            {
                throw tdd;
            }
            catch(Throwable t)
            {
                throw new com.brivolor.exception.DataResourceException(t.getMessage(),t);
            }
        }
        else
        {
            throw new com.brivolor.exception.DataResourceException("There is no connection pool instance.");
        }
    }
    
    /**
     * Get the local transaction of the current thread, creating one with a
     * new connection if there is none yet.
     */
    public LocalTransaction getLocalTransaction()
            throws DataResourceException
    {
        try
        {
            // DispatchTransaction tracks one transaction per thread. A thread reuses its existing
            // transaction, so all the statements it batches share one connection.
            LocalTransaction lt = DispatchTransaction.getLocalTransaction();
            
            if (lt == null)
            {
                Connection conn = this.getConnection();
                
                // The new connection stays with the transaction until commitBatchStatement or
                // rollbackBatchStatement removes the transaction and returns the connection to the
                // pool.
                lt = DispatchTransaction.addLocalTransaction(connectionPool, conn, Thread.currentThread(), null);
            }
            
            return lt;
        }
        catch(ThreadDeath tdd)
        {
            throw tdd;
        }
        catch(Throwable t)
        {
            throw new com.brivolor.exception.DataResourceException(t.getMessage(),t);
        }
    }

    /**
     * Called after the initialize method in order to allow subclasses to load
     * any other components.
     * 
     * @throws InitializeException Thrown if there is an error initializing.
     */    
    protected void initializeCallback()
            throws InitializeException
    {
        // needed by derived classes.
    }

    /**
     * Close the current connection.
     * 
     * @param conn The opened connnect to the database.
     */    
    public void closeConnection(Connection conn)
    {
        // Requires the pool to be present; once shutDownCallback has cleared it, this call fails
        // with a NullPointerException.
        this.connectionPool.close(conn);
    }

    /**
     * Set the name of the database.
     * 
     * @param value The name of the database.
     */    
    public void setDatabaseName( String value )
    {
        ((DatabaseEngineInitializer) this.getProperties()).setDatabaseName(value);
    }

    /**
     * Get the name of the database.
     * 
     * @return The name of the database.
     */  
    public String getDatabaseName()
    {
        // Every property accessor casts getProperties to DatabaseEngineInitializer. The engine
        // must therefore run with that initializer type, which getDefaultEngineInitializer
        // supplies.
        return ((DatabaseEngineInitializer) this.getProperties()).getDatabaseName();
    }
    
    /**
     * Set the name of the optional AuditEngine instance to use for auditing.
     * Audited events include DatabaseEngine.execute(String sql) methods.
     * 
     * @param value The name of the registered AuditEngine to use 
     * with this DatabaseEngine instance.
     */
    public void setAuditEngineName(String value)
    {
        ((DatabaseEngineInitializer) this.getProperties()).setAuditEngineName(value);
    }

    /**
     * Get the name of the optional AuditEngine instance to use for auditing.
     * 
     * @return The name of the registered AuditEngine to use 
     * with this DatabaseEngine instance.
     */
    public String getAuditEngineName()
    {
        // getAuditEngine reads this name on every statement, so changing it redirects later
        // auditing. Only init, however, binds the audit engine to this engine and creates its
        // tables.
        return ((DatabaseEngineInitializer) this.getProperties()).getAuditEngineName();
    }
    
    /**
     * Set the name of the database driver.
     * 
     * @param value The name of the database driver.
     */
    public void setDatabaseDriver( String value )
    {
        ((DatabaseEngineInitializer) this.getProperties()).setDatabaseDriver(value);
    }

    /**
     * Get the name of the database driver.
     *
     * @return The name of the database driver.
     */
    public String getDatabaseDriver()
    {
        // The driver, URL, user and password are passed to ConnectionPool when init builds it.
        // Changes made through these setters take effect only when a later init builds a new pool.
        return ((DatabaseEngineInitializer) this.getProperties()).getDatabaseDriver();
    }

    /**
     * Set the URL of the database.
     * 
     * @param value The URL of the database.
     */
    public void setDatabaseURL( String value )
    {
        ((DatabaseEngineInitializer) this.getProperties()).setDatabaseURL(value);
    }

    /**
     * Get the URL of the database.
     * 
     * @return The URL of the database.
     */
    public String getDatabaseURL()
    {
        return ((DatabaseEngineInitializer) this.getProperties()).getDatabaseURL();
    }

    /**
     * Set the name of the user used to log into the database.
     * 
     * @param value The name of the user used to log into the database.
     */
    public void setDatabaseUser( String value )
    {
        ((DatabaseEngineInitializer) this.getProperties()).setDatabaseUser(value);
    }

    /**
     * Get the name of the user used to log into the database.
     *
     * @return The name of the user used to log into the database.
     */
    public String getDatabaseUser()
    {
        return ((DatabaseEngineInitializer) this.getProperties()).getDatabaseUser();
    }

    /**
     * Set the password for the user used to log into the database.
     * 
     * @param value The password for the user used to log into the database.
     */
    public void setDatabasePassword( String value )
    {
        ((DatabaseEngineInitializer) this.getProperties()).setDatabasePassword(value);
    }

    /**
     * Get the password for the user used to log into the database.
     * 
     * @return The password for the user used to log into the database.
     */
    public String getDatabasePassword()
    {
        return ((DatabaseEngineInitializer) this.getProperties()).getDatabasePassword();
    }

    /**
     * Set the String used to shutdown the database if needed.
     * 
     * @param value The String used to shutdown the database.
     */
    public void setDatabaseShutdownStatement( String value )
    {
        ((DatabaseEngineInitializer) this.getProperties()).setDatabaseShutdownStatement(value);
    }

    /**
     * Get the String used to shutdown the database if needed.
     * 
     * @return The String used to shutdown the database.
     */
    public String getDatabaseShutdownStatement()
    {
        return ((DatabaseEngineInitializer) this.getProperties()).getDatabaseShutdownStatement();
    }

    /**
     * Set the maximum size of the connection pool. This specifies the maximum 
     * number of connections to allow for this engine.
     * 
     * @param value The maximum number of connections.
     */
    public void setMaxConnectionPoolSize( int value )
    {
        ((DatabaseEngineInitializer) this.getProperties()).setMaxConnectionPoolSize(value);
    }

    /**
     * Get the maximum size of the connection pool. This specifies the maximum 
     * number of connections to allow for this engine.
     * 
     * @return The maximum number of connections.
     */
    public int getMaxConnectionPoolSize()
    {
        // Passed to ConnectionPool as its upper bound when init builds the pool.
        return ((DatabaseEngineInitializer) this.getProperties()).getMaxConnectionPoolSize();
    }

    /**
     * Set the initial size of the connection pool. This is the number
     * of connections created on the database up front.
     * 
     * @param value The number of database connections to create.
     */
    public void setInitialConnectionPoolSize( int value )
    {
        ((DatabaseEngineInitializer) this.getProperties()).setInitialConnectionPoolSize(value);
    }

    /**
     * Get the initial size of the connection pool. This is the number
     * of connections created on the database up front.
     * 
     * @return The number of database connections to create.
     */
    public int getInitialConnectionPoolSize()
    {
        // Passed to ConnectionPool at init as the number of connections to open at the start.
        return ((DatabaseEngineInitializer) this.getProperties()).getInitialConnectionPoolSize();
    }

    public void setMaxWaitTimeForConnectionsInUse( long value )
    {
        ((DatabaseEngineInitializer) this.getProperties()).setMaxWaitTimeForConnectionsInUse(value);
    }

    public long getMaxWaitTimeForConnectionsInUse()
    {
        // Passed to ConnectionPool at init; the pool decides how it uses this wait limit.
        return ((DatabaseEngineInitializer) this.getProperties()).getMaxWaitTimeForConnectionsInUse();
    }
        
    /**
     * Main method use to test this class.
     * 
     * @param args Arguments passed from the command line. 
     */
    public static void main( String[] args )
    {
        // Command-line check: args[0] names the engine, which is licensed automatically and built.
        // An optional args[1] runs as a query, and each returned row is logged. A built engine is
        // shut down in the finally block, and a missing args[0] is caught and logged like any
        // other error.
        DatabaseEngine ie = null;
        
        try
        {
            LicenseEngine.addAutoLicense(args[0]);
            
            ie = new DatabaseEngine(args[0]);
            
            if (args != null && args.length > 1)
            {
                // execute(String) treats the text as a query, so args[1] must return a result set.
                ValueSet[] vs = ie.execute(args[1]);
                
                if (vs != null)
                {
                    for (int i=0; i<vs.length; i++)
                    {
                        // Each row is passed to Engine.log as a whole ValueSet.
                        Engine.log(vs[i]);
                    }
                }
            }
        }
        catch(Throwable t)
        {
            Engine.log(t);
        }
        finally
        {
            if (ie != null)
            {
                try
                {
                    ie.shutDown();
                }
                catch(Throwable t2)
                {
                    Engine.log(t2);
                }
            }
        }
    }

    /**
     * Execute a stored procedure or execute a select statement and return the 
     * results of the execution.
     * 
     * @param sql The statement to execute. Used for both stored procedures and
     * straight select statements.
     * @param values An array of values for use in stored procedures.
     * @param returnsResultSet True is the execution returns a result set, false
     * if it is only returning an exit code.
     * @return The result of the execution. Will only be set of returnsResults is set to true.
     * @throws DataResourceException Thrown if there is an error performing the execution.
     */
    public ValueSet[] execute( String sql, Value[] values, boolean returnsResultSet ) throws DataResourceException
    {
        // Auditing is on by default.
        return execute(sql,values,returnsResultSet,true);
    }
           
    /**
     * Execute a stored procedure or execute a select statement and return the 
     * results of the execution.
     * 
     * @param sql The statement to execute. Used for both stored procedures and
     * straight select statements.
     * @param values An array of values for use in stored procedures.
     * @param returnsResultSet True is the execution returns a result set, false
     * if it is only returning an exit code.
     * @param audit True to create an AuditSQL record, false to skip auditing.
     * @return The result of the execution. Will only be set if returnsResults is set to true.
     * @throws DataResourceException Thrown if there is an error performing the execution.
     */
    public ValueSet[] execute( String sql, Value[] values,
            boolean returnsResultSet, boolean audit ) throws DataResourceException
    {
        // Binds values by position and runs the statement once. It skips the semicolon check, the
        // timestamp rewriting, the delete logging and the retry that the string overloads apply.
        // Value i goes to JDBC parameter i+1, and a Value whose type is not listed below is left
        // unbound.
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stat = null;
        boolean closeConnection = true;
        
        AuditEngine ae = null;
        
        // The audit engine is looked up once before the statement runs. auditSQL is called only
        // after the statement succeeds.
        if (audit)
        {
            ae = this.getAuditEngine();
        }
        
        try
        {
            conn = getConnection();

            stat = conn.prepareStatement(sql);

            if (values != null && values.length > 0)
            {
                // Example: values {StringValue "a", IntValue 5} set parameter 1 with setString and
                // parameter 2 with setInt.
                for (int i = 0; i < values.length; i++)
                {

                    if (values[i] instanceof StringValue)
                    {
                        StringValue sv = (StringValue) values[i];

                        stat.setString(i + 1, sv.getValue());
                    }
                    else
                    {
                        if (values[i] instanceof IntValue)
                        {
                            IntValue sv = (IntValue) values[i];
                            stat.setInt(i + 1, sv.getValue());
                        }
                        else
                        {
                            if (values[i] instanceof ByteArrayValue)
                            {
                                ByteArrayValue sv = (ByteArrayValue) values[i];

                                stat.setBytes(i + 1, sv.getValue());
                            }
                            else
                            {
                                if (values[i] instanceof TimestampValue)
                                {
                                    TimestampValue sv = (TimestampValue) values[i];

                                    stat.setTimestamp(i + 1, sv.getValue());
                                }
                                else if (values[i] instanceof DateValue)
                                {
                                    stat.setTimestamp(i + 1, ((DateValue) values[i]).getValue());
                                }
                                else if (values[i] instanceof LongValue)
                                {
                                    stat.setLong(i + 1, ((LongValue) values[i]).getValue());
                                }
                                else if (values[i] instanceof ShortValue)
                                {
                                    stat.setShort(i + 1, ((ShortValue) values[i]).getValue());
                                }
                                else if (values[i] instanceof FloatValue)
                                {
                                    stat.setFloat(i + 1, ((FloatValue) values[i]).getValue());
                                }
                                else if (values[i] instanceof DoubleValue)
                                {
                                    stat.setDouble(i + 1, ((DoubleValue) values[i]).getValue());
                                }
                                else if (values[i] instanceof ByteValue)
                                {
                                    stat.setByte(i + 1, ((ByteValue) values[i]).getValue());
                                }
                                else if (values[i] instanceof BooleanValue)
                                {
                                    stat.setBoolean(i + 1, ((BooleanValue) values[i]).getValue());
                                }
                            }
                        }
                    }
                }
            }

            // The login id and remote address of the active request thread go into the audit
            // record; both stay null when no ActiveThread is registered.
            ActiveThread td = EngineRegistry.getActiveThread();
            
            String userId = null;
            String ipAddress = null;
            
            if (td != null)
            {
                userId = td.getLoginId();
                ipAddress = td.getRemoteIPAddress();
            }

            // Updates return an empty array, never null, so callers can loop over the result
            // without checking.
            if (!returnsResultSet)
            {
                stat.execute();
                
                if (audit)
                {
                    if (ae != null) 
                    { 
                        ae.auditSQL(this.getName(),sql, userId, ipAddress);
                    }
                }
                
                return new ValueSet[0];
            }

            rs = stat.executeQuery();
            
            if (audit)
            {
                if (ae != null) 
                { 
                    ae.auditSQL(this.getName(),sql, userId, ipAddress);
                }
            }
            
            try
            {
                // Each row becomes a ValueSet whose Values carry the column labels as names. This
                // overload maps fewer SQL types than the string overload. NUMERIC, BIGINT,
                // SMALLINT, FLOAT, DOUBLE, TINYINT, BIT and BOOLEAN columns fall through to
                // StringValue here.
                ResultSetMetaData md = getMetaData(rs);

                Value[] vals = null;

                // The array starts with room for one row and grows through ArrayUtility when full.
                // The trim after the loop cuts it to the row count, so a query that returns no
                // rows gives an empty array.
                ValueSet[] vs = new ValueSet[1];

                int vsCount = 0;

                int count = 0;

                int ct = 0;
                
                String cn = null;

                try
                {
                    int cc = md.getColumnCount();

                    while (rs.next())
                    {
                        if (vsCount >= vs.length)
                        {
                            vs = (ValueSet[]) ArrayUtility
                                    .increaseArraySize(vs, 2);
                        }

                        // count is the 0-based slot in vals, while i is the 1-based JDBC column
                        // index; count is reset to zero after each row.
                        vals = new Value[cc];
                        
                        vs[vsCount] = new ValueSet();
                        
                        for (int i = 1; i <= cc; i++)
                        {
                            ct = md.getColumnType(i);
                            
                            cn = md.getColumnLabel(i);

                            if ((ct == Types.VARCHAR) || (ct==Types.CHAR) || (ct == Types.LONGVARCHAR))
                            {
                                vals[count] = new StringValue(rs.getString(i));
                                
                                vals[count].setName(cn);
                            }
                            else
                            {
                                if (ct == Types.INTEGER)
                                {
                                    vals[count] = new IntValue(rs.getInt(i));
                                    
                                    vals[count].setName(cn);
                                }
                                else
                                {
                                    if (ct == Types.TIMESTAMP)
                                    {
                                        vals[count] = new TimestampValue(rs
                                                .getTimestamp(i));
                                        
                                        vals[count].setName(cn);
                                    }
                                    else
                                    {
                                        if (ct == Types.DATE)
                                        {
                                            // A DATE is widened to a Timestamp with the same
                                            // millisecond value. SQL NULL gives a DateValue
                                            // holding null rather than a null array entry.
                                            java.sql.Date dt = rs.getDate(i);
                                            
                                            if (dt != null)
                                            {
                                                vals[count] = new DateValue(new Timestamp(dt.getTime()));
                                            }
                                            else
                                            {
                                                vals[count] = new DateValue((Timestamp)null);
                                            }
                                            
                                            vals[count].setName(cn);
                                        }
                                        else
                                        {
                                            // CLOB and ARRAY columns are read with getBytes along
                                            // with the binary types.
                                            if ((ct == Types.BINARY)
                                                    || (ct == Types.LONGVARBINARY) || (ct==Types.VARBINARY)
                                                    || (ct == Types.BLOB) || (ct==Types.CLOB)
                                                    || (ct == Types.ARRAY))
                                            {
                                                vals[count] = new ByteArrayValue(rs.getBytes(i));
                                                
                                                vals[count].setName(cn);
                                            }
                                            else
                                            {
                                                vals[count] = new StringValue(rs.getString(i));
                                                
                                                vals[count].setName(cn);
                                            }
                                        }
                                    }
                                }
                            }

                            count++;
                        }

                        vs[vsCount].setValues(vals);
                        
                        vsCount++;

                        count = 0;
                    }

                    // A partly filled array is cut to exactly vsCount entries. For example, 3 rows
                    // in a larger array give a length-3 result.
                    if (vsCount < vs.length)
                    {
                        vs = (ValueSet[]) ArrayUtility.changeArraySizeTo(vs,
                                vsCount);
                    }

                    return vs;
                }
                catch(ThreadDeath tdd)
                {
                    throw tdd;
                }
                catch(Throwable t)
                {
                    throw new DataResourceException(t.getMessage(),t);
                }
            }
            catch(DataResourceException se)
            {
                String msg = se.getMessage();

                // The wrapped driver message must equal this exact text, ignoring case; anything
                // else is rethrown.
                if (msg != null && msg.equalsIgnoreCase(
                        "General errorresult set is closed"))
                {
                    // A closed result set is tolerated; the connection is handed
                    // to a dispatch transaction instead of being closed here.

                    DispatchTransaction dp = DispatchTransaction.
                            registerTransaction(connectionPool, conn);

                    // When no dispatch transaction takes the connection, closeConnection stays
                    // true and the finally block returns it to the pool as usual.
                    if (dp != null)
                    {
                        closeConnection = false;
                    }

                    return new ValueSet[0];
                }
                else
                {
                    throw se;
                }
            }
        }
        catch(ThreadDeath tdd)
        {
            throw tdd;
        }
        catch(Throwable t)
        {
            throw new DataResourceException(t.getMessage(),t);
        }
        finally
        {
            // Cleanup runs in reverse order of acquisition: result set, statement, then
            // connection. Each step logs its own failure so that the later steps still run.
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
            }
            catch(ThreadDeath tdd)
            {
                throw tdd;
            }
            catch(Throwable t)
            {
                this.log(t,"warning");
            }

            try
            {
                if (stat != null)
                {
                    stat.close();
                }
            }
            catch(ThreadDeath tdd)
            {
                throw tdd;
            }
            catch(Throwable t)
            {
                this.log(t,"warning");
            }

            try
            {
                // A connection handed to a dispatch transaction above is not returned to the pool
                // here.
                if (conn != null && closeConnection)
                {
                    closeConnection( conn );
                }
            }
            catch(ThreadDeath tdd)
            {
                throw tdd;
            }
            catch(Throwable t)
            {
                this.log(t,"warning");
            }
        }
    }

    public static boolean isDocumentIndexNotPossibleExistsMessage(String msg)
    {
        // This class answers false for every message.
        return false;
    }
    
    /**
     * The message is lower-cased first, so the match ignores case. Because TABLE_EXISTS_MESSAGE
     * contains EXISTS_MESSAGE, any message with " already exists" matches; for example "Index FOO
     * already exists" also counts as a table message. Null gives false.
     */
    public static boolean isTableExistsMessage( String msg )
    {
        if (msg == null)
        {
            return false;
        }
        
        msg = msg.toLowerCase();
        
        if (msg.indexOf(EXISTS_MESSAGE) >= 0 ||
                msg.indexOf(TABLE_EXISTS_MESSAGE) >= 0)
        {
            return true;   
        }
        
        return false;
    }
    
    public static boolean isTooManyOpenCursorsMessage( String msg )
    {
        // This class answers false for every message, so this test treats nothing as a
        // cursor-limit error. The five-argument execute looks for ora-01000 on its own.
        return false;
    }
    
    /**
     * Matches any " already exists" text, so messages about tables, columns and triggers also
     * count as index messages.
     */
    public static boolean isIndexExistsMessage( String msg )
    {        
        if (msg == null)
        {
            return false;
        }
        
        msg = msg.toLowerCase();
        
        if (msg.indexOf(EXISTS_MESSAGE) >= 0)
        {
            return true;   
        }
        
        return false;
    }
    
    /**
     * Narrower than the other tests: the message must contain "trigger already exists", so a bare
     * " already exists" gives false.
     */
    public static boolean isTriggerExistsMessage( String msg  )
    {
        if (msg == null)
        {
            return false;
        }
        
        msg = msg.toLowerCase();
        
        if (msg.indexOf(TRIGGER_EXISTS_MESSAGE) >= 0)
        {
            return true;   
        }
        
        return false;
    }
    
    /**
     * Accepts the same messages as isTableExistsMessage, since COLUMN_EXISTS_MESSAGE also contains
     * EXISTS_MESSAGE.
     */
    public static boolean isColumnExistsMessage( String msg )
    {
        if (msg == null)
        {
            return false;
        }
        
        msg = msg.toLowerCase();
        
        if (msg.indexOf(EXISTS_MESSAGE) >= 0 ||
                msg.indexOf(COLUMN_EXISTS_MESSAGE) >= 0)
        {
            return true;   
        }
        
        return false;
    }
    
    /**
     * Passes the request to the configured audit engine. It returns null when auditing is not set
     * up, and xmlParameters is forwarded without being read here.
     */
    public String getAuditMethodDataAsXML(String xmlParameters)
        throws DataResourceException
    {
        AuditEngine ae = this.getAuditEngine();
        
        if (ae != null)
        {
            return ae.getAuditMethodDataAsXML(xmlParameters);
        }
        
        return null;
    }
    
    /**
     * Same delegation as getAuditMethodDataAsXML, for the SQL audit records that execute writes
     * through auditSQL.
     */
    public String getAuditSQLDataAsXML(String xmlParameters)
        throws DataResourceException
    {
        AuditEngine ae = this.getAuditEngine();
        
        if (ae != null)
        {
            return ae.getAuditSQLDataAsXML(xmlParameters);
        }
        
        return null;
    }
    
    /**
     * Same delegation, for transaction audit data; null when no audit engine is configured.
     */
    public String getAuditTransactionDataAsXML(String xmlParameters)
        throws DataResourceException
    {
        AuditEngine ae = this.getAuditEngine();
        
        if (ae != null)
        {
            return ae.getAuditTransactionDataAsXML(xmlParameters);
        }
        
        return null;
    }
    
    /**
     * Builds a fixed list of five report entries, three audit reports and two folder reports. Each
     * entry is named by its GUIDId type string, and every entry gets the admin report icon.
     */
    public HierarchyObject[] getReports()
    {
        ArrayList reports = new ArrayList();

        GUIDId id = GUIDId.ID_REPORT_AUDIT_METHOD;

        reports.add(new HierarchyObject(id, id.getTypeString()));
        
        id = GUIDId.ID_REPORT_AUDIT_TRANSACTION;
        
        reports.add(new HierarchyObject(id, id.getTypeString()));
        
        id = GUIDId.ID_REPORT_AUDIT_SQL;
            
        reports.add(new HierarchyObject(id, id.getTypeString()));
        
        id = GUIDId.ID_REPORT_FOLDER;
        
        reports.add(new HierarchyObject(id, id.getTypeString()));
        
        id = GUIDId.ID_REPORT_FOLDER_TYPE;
        
        reports.add(new HierarchyObject(id, id.getTypeString()));
        
        HierarchyObject[] hos = (HierarchyObject[]) reports.toArray(new HierarchyObject[0]);
        
        for (int i=0; i<hos.length; i++)
        {
            hos[i].setIconId(HierarchyIcon.ID_ADMIN_ICON_REPORT);
        }
        
        return hos;
    }
    
    /**
     * Compares reportName, ignoring case, with the type strings of the five ids that getReports
     * lists. An unknown name returns null, while a null name throws.
     */
    public GUIDId getReportId(String reportName)
        throws DataResourceException
    {
        if (reportName == null)
        {
            throw new DataResourceException("A valid report name must be provided.");
        }
        
        if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_AUDIT_METHOD.getTypeString()))
        {
            return GUIDId.ID_REPORT_AUDIT_METHOD;
        }
        else if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_AUDIT_TRANSACTION.getTypeString()))
        {
            return GUIDId.ID_REPORT_AUDIT_TRANSACTION;
        }
        else if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_AUDIT_SQL.getTypeString()))
        {
            return GUIDId.ID_REPORT_AUDIT_SQL;
        }
        else if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_FOLDER.getTypeString()))
        {
            return GUIDId.ID_REPORT_FOLDER;
        }
        else if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_FOLDER_TYPE.getTypeString()))
        {
            return GUIDId.ID_REPORT_FOLDER_TYPE;
        }
        
        return null;
    }
    
    /**
     * The three audit reports are delegated and give null when no audit engine is configured. The
     * two folder reports run a query and are serialized here, and any other name throws.
     */
    public String getReportDataAsXML(String reportName, String xmlParameters)
        throws DataResourceException
    {
        if (reportName == null)
        {
            throw new DataResourceException("A valid report name must be provided.");
        }
        
        String sql = null;
        
        if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_AUDIT_METHOD.getTypeString()))
        {
            return this.getAuditMethodDataAsXML(xmlParameters);
        }
        else if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_AUDIT_SQL.getTypeString()))
        {
            return this.getAuditSQLDataAsXML(xmlParameters);
        }
        else if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_AUDIT_TRANSACTION.getTypeString()))
        {
            return this.getAuditTransactionDataAsXML(xmlParameters);
        }
        else if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_FOLDER.getTypeString()))
        {
            sql = "select * from es_folder order by name";
        }
        else if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_FOLDER_TYPE.getTypeString()))
        {
            sql = "select * from es_folderType order by name";
        }
        else
        {
            throw new DataResourceException("There is no report for '"+reportName+"'.");
        }
        
        // Runs through execute(String), so the query is audited like any other statement.
        ValueSet[] vs = this.execute(sql);
        
        // Output shape: one <data> element holding one <row> per ValueSet, with each column as an
        // element named by its label. Example: a folder row with name A&B gives
        // <row>...<name>A&amp;B</name></row>.
        StringBuffer sb = new StringBuffer();
        
        sb.append("<data>");
        
        if (vs != null)
        {
            for (int i=0; i<vs.length; i++)
            {
                sb.append("<row>");
                
                Value[] va = vs[i].getValues();
                
                if (va != null)
                {
                    for (int j=0; j<va.length; j++)
                    {
                        sb.append("<");
                        // Element names are the column labels as the driver returns them; only the
                        // element text goes through escapeXml.
                        sb.append(va[j].getName());
                        sb.append(">");
                        sb.append(escapeXml(va[j].toString()));
                        sb.append("</");
                        sb.append(va[j].getName());
                        sb.append(">");
                    }
                }
                
                sb.append("</row>");
            }
        }
        
        sb.append("</data>");
        
        return sb.toString();
    }
        
    /**
     * & is replaced first so that the entities added for < and > are not escaped a second time;
     * quotes are left as they are. Example: a<b&c becomes a&lt;b&amp;c. Null comes back as null.
     */
    private static String escapeXml(String value)
    {
        if (value == null)
        {
            return value;
        }
        
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
        
    /**
     * Looks the engine up in EngineRegistry on every call, with no cached reference. It gives null
     * when no name is set or when the registry holds nothing under that name.
     */
    public AuditEngine getAuditEngine()
    {
        AuditEngine auditEngine = null;

        String name = this.getAuditEngineName();

        if (name != null && name.length() > 0)
        {
            auditEngine = (AuditEngine) EngineRegistry.getEngine(this.
                    getAuditEngineName());

            return auditEngine;
        }

        return null;
    }

    /**
     * Execute a straight select statement and return the results of the execution.
     * 
     * @param sql The statement to execute. Used for both stored procedures and
     * select statements.
     * @return The result of the execution.
     * @throws DataResourceException Thrown if there is an error performing the execution.
     */
    public ValueSet[] execute( String sql ) throws DataResourceException
    {
        // Treated as a query, so the text must return a result set.
        return execute(sql,true);
    }

    /**
     * Execute a straight select statement and return the results of the execution.
     * 
     * @param sql The statement to execute. Used for both stored procedures and
     * select statements.
     * @param returnsResultSet True is the execution returns a result set, false
     * if it is only returning an exit code.
     * @return The result of the execution. Will only be set if returnsResults is set to true.
     * @throws DataResourceException Thrown if there is an error performing the execution.
     */
    public ValueSet[] execute( String sql, boolean returnsResultSet )
            throws DataResourceException
    {
        // Auditing is on by default.
        return execute(sql, returnsResultSet, true);
    }
    
    /**
     * Rejects text that has a semicolon outside single-quoted literals. Each quote flips the
     * in-literal state, so an escaped quote '' flips it twice and leaves it unchanged. Example:
     * select 'a;b' from t passes, while select 1 from t; delete from t logs a warning and throws.
     * Text without any semicolon skips the scan.
     */
    private void sqlInjectionDetection(String sql)
        throws DataResourceException
    {
        if (sql != null && sql.contains(";"))
        {
            boolean insideQuote = false;
            
            for (int i=0; i<sql.length(); i++)
            {
                if (sql.charAt(i)=='\'')
                {
                    if (insideQuote)
                    {
                        insideQuote = false;
                    }
                    else
                    {
                        insideQuote = true;
                    }
                }
                else
                {
                    if (sql.charAt(i)==';' && insideQuote==false)
                    {                    
                        String pre = "A semi-colon (;) cannot be used because of potential SQL security issues.";
                        this.log(pre,"warning");  
                        throw new DataResourceException(pre);
                    }
                }
            }            
        }
    }
    
    private Statement getStatement(Connection conn)
        throws SQLException
    {
        // A plain statement with the driver's default result set type and concurrency.
        return conn.createStatement();
    }

    public static java.sql.Timestamp getCurrentTime()
    {
        // Its toString form, yyyy-mm-dd hh:mm:ss.fffffffff, is the text that execute passes to
        // fixDate and writes into createTime and lastUpdateTime.
        return new Timestamp(System.currentTimeMillis());
    }

    /**
     * Ends the current thread's batch. It runs every statement that execute queued in batch mode,
     * closes the statement, detaches the thread's LocalTransaction and returns its connection to
     * the pool, even when execution fails. The result holds one JDBC update count per queued
     * statement, in queue order.
     */
    public int[] commitBatchStatement()
        throws DataResourceException
    {
        try
        {
            LocalTransaction lt = this.getLocalTransaction();
            
            Connection conn = lt.getConnection();
            
            try
            {
                Statement stat = lt.getStatement();
                
                // With no batch under way, getLocalTransaction has just created a fresh
                // transaction. The finally block still removes it and returns its connection
                // before this exception reaches the caller.
                if (stat == null) 
                { 
                    throw new DataResourceException("There are no batch statements for the current thread."); 
                }
                try
                {
                    return stat.executeBatch();
                }
                finally
                {
                    stat.close();
                }
            }
            finally
            {
                DispatchTransaction.removeLocalTransaction(lt.getThreadUsed());
                this.connectionPool.close(conn);
            }
        }
        catch(SQLException sql)
        {
            throw new DataResourceException(sql.getMessage(),sql);
        }
    }
    
    /**
     * Drops the thread's queued statements by closing the statement without executing it. It then
     * detaches the transaction and returns its connection, as commitBatchStatement does.
     */
    public void rollbackBatchStatement()
        throws DataResourceException
    {
        try
        {
            LocalTransaction lt = this.getLocalTransaction();
            
            Connection conn = lt.getConnection();
            
            try
            {
                Statement stat = lt.getStatement();
                
                if (stat == null) 
                { 
                    throw new DataResourceException("There are no batch statements for the current thread."); 
                }
                
                stat.close();
            }
            finally
            {
                DispatchTransaction.removeLocalTransaction(lt.getThreadUsed());
                this.connectionPool.close(conn);
            }
        }
        catch(SQLException sql)
        {
            throw new DataResourceException(sql.getMessage(),sql);
        }
    }
    
    /**
     * Hook for subclasses to convert a timestamp string into the
     * database's date literal format.
     */
    protected String fixDate( String value )
    {        
        // Returning the text unchanged keeps its length equal to the input, and equal length is
        // how execute decides to wrap the value in single quotes. An override that changes the
        // length must supply its own quoting.
        return value;      
    }
    
    /**
     * Turns batching on or off for the calling thread only. While it is on, update statements sent
     * through the overloads that choose the batch flag themselves are queued instead of run.
     * Turning it off does not end a batch that is already queued; commitBatchStatement or
     * rollbackBatchStatement does that.
     */
    public void setBatchEnabled(boolean value)
    {
        synchronized(this.batchEnabled)
        {
            Thread td = Thread.currentThread();
            
            if (value==true)
            {
                this.batchEnabled.put(td, batchEnabled);
            }
            else
            {
                this.batchEnabled.remove(td);
            }
        }
    }
    
    public boolean isBatchEnabled()
    {
        Thread td = Thread.currentThread();
            
        synchronized(this.batchEnabled)
        {
            if (batchEnabled.containsKey(td))
            {
                return true;
            }
            
            return false;
        }
    }
            
    public ValueSet[] execute( String sql, boolean returnsResultSet, boolean audit )
        throws DataResourceException
    {
        // Delete logging is on by default.
        return execute(sql,returnsResultSet,audit,true);
    }
            
    public ValueSet[] execute( String sql, boolean returnsResultSet, boolean audit, boolean deleteTransaction )
        throws DataResourceException
    {
        boolean batch = false;
            
        // Queries never use the batch, so a thread with batching on can still read; only
        // statements without a result set pick up the per-thread flag.
        if (!returnsResultSet)
        {
            batch = this.isBatchEnabled();
        }
        
        return execute(sql,returnsResultSet,audit,deleteTransaction,batch);
    }
    
    public ValueSet[] execute( String sql, boolean returnsResultSet, boolean audit, boolean deleteTransaction, boolean batch )
        throws DataResourceException
    {
        // This check runs before the try, so the caller gets a NullPointerException rather than a
        // DataResourceException.
        if (sql == null) { throw new NullPointerException("A valid sql statement must be provided."); }

        ResultSet rs = null;
        Connection conn = null;
        Statement stat = null;
        boolean closeConnection = true;
        String recordDeleteSql = null;
        
        // Runs before the try, so a rejected statement is never rewritten or audited, and its
        // error does not carry the engine name or the SQL.
        sqlInjectionDetection(sql);
        
        try
        {
            if (!returnsResultSet)
            {
                String sl = sql.toLowerCase();

                // Rewriting applies only to statements without a result set. The first 12
                // lower-cased characters must start with "insert into", so a statement shorter
                // than 12 characters is left as written.
                if (sql.length() >= 12 && sl.substring(0, 12).
                                            indexOf("insert into") == 0)
                {
                    // A statement that names es_audit anywhere, such as a write to an audit table,
                    // is left as written.
                    if (sl.indexOf("es_audit") < 0)
                    {
                        String ct = getCurrentTime().toString();
                        
                        String currentTime = fixDate(ct);

                        // The column list must end just before ") values (", and the last
                        // character of the statement, taken to be ")", is replaced. Example:
                        // INSERT INTO t (a) VALUES (1) becomes INSERT INTO t (a,createTime) VALUES
                        // (1,'T'), with T the current time text. Text with other spacing, such as
                        // ")values(", runs unchanged.
                        int valuesIndex = sl.indexOf( ") values (" );

                        if (valuesIndex > 0)
                        {
                            StringBuffer sb = new StringBuffer();

                            sb.append(sql.substring(0, valuesIndex));
                            sb.append(",createTime");
                            sb.append(sql.substring(valuesIndex, sql.length() - 1));
                            sb.append(",");
                            // Quotes are added only when fixDate kept the length, as the base
                            // fixDate does; a changed length means fixDate returned a literal that
                            // needs no quotes.
                            if (ct.length()==currentTime.length()) { sb.append("'"); }
                            sb.append(currentTime);
                            if (ct.length()==currentTime.length()) { sb.append("'"); }
                            sb.append(")");

                            sql = sb.toString();
                        }
                    }
                }
                else
                {
                    // "update " is 7 characters and is checked within the first 8. The stamp goes
                    // in after the first " set " found in the lower-cased text. Example: UPDATE t
                    // SET a=1 WHERE id=2 becomes UPDATE t SET lastUpdateTime='T',a=1 WHERE id=2.
                    if (sql.length() >= 8 && sl.substring(0, 8).indexOf("update ") == 0)
                    {
                        if (sl.indexOf("es_audit") < 0)
                        {
                            String ct = getCurrentTime().toString();
                        
                            String currentTime = fixDate(ct);

                            int valuesIndex = sl.indexOf( " set " );

                            if (valuesIndex > 0)
                            {
                                StringBuffer sb = new StringBuffer();

                                sb.append(sql.substring(0, valuesIndex + 5));
                                sb.append("lastUpdateTime=");
                                if (ct.length()==currentTime.length()) { sb.append("'"); }
                                sb.append(currentTime);
                                if (ct.length()==currentTime.length()) { sb.append("'"); }
                                sb.append(",");
                                sb.append(sql.substring(valuesIndex + 5));

                                sql = sb.toString();
                            }
                        }
                    }
                    else
                    {
                        if (sql.length() >= 13 && sl.substring(0, 13).indexOf("delete from ") == 0)
                        {
                            // Delete logging skips es_deleteTransaction itself, so clearing that
                            // table does not log into it. The deleteTransaction flag can also turn
                            // logging off.
                            if (sl.indexOf("es_audit") < 0 && sl.indexOf("es_deletetransaction") < 0 && deleteTransaction)
                            {                               
                                // "delete from " is 12 characters, so the table name starts at
                                // index 12 and ends at the next space. Example: delete from orders
                                // where id=5 gives tableName orders and recordDeleteSql INSERT
                                // INTO es_deleteTransaction SELECT id,'orders',? FROM orders where
                                // id=5. The table needs an id column, and its name is stored in
                                // lower case.
                                int end = sl.indexOf(' ', 13);

                                String tableName = null;

                                if (end < 0)
                                {
                                    tableName = sl.substring(12);
                                }
                                else
                                {
                                    tableName = sl.substring(12, end);
                                }

                                String transformedSql = "SELECT id,'" + 
                                        tableName + "',?" +
                                        " FROM " + sql.substring(12);
                                
                                recordDeleteSql = "INSERT INTO es_deleteTransaction " +
                                        transformedSql;
                            } 
                        }
                    }
                }
            }
            
            // The audit engine is looked up once, outside the retry loop.
            AuditEngine ae = null;
            
            if (audit)
            {
                ae = this.getAuditEngine();
            }
            
            ActiveThread td = EngineRegistry.getActiveThread();
            
            String userId = null;
            
            String ipAddress = null;
            
            if (td != null)
            {
                userId = td.getLoginId();
                ipAddress = td.getRemoteIPAddress();
            }

            // Ten attempts in all. Only the cursor-limit error on a non-batch statement leads to
            // another attempt; every other outcome returns, breaks out or throws on the current
            // pass.
            int maxTries = 10;
            
            for (int i=0; i<maxTries; i++)
            {
                
                // In batch mode the thread's LocalTransaction supplies the connection and one
                // shared statement. That statement is created on the first batched call and reused
                // until commit or rollback.
                if (batch)
                {
                    LocalTransaction lt = this.getLocalTransaction();
                    
                    conn = lt.getConnection();
                    
                    stat = lt.getStatement();
                    
                    if (stat == null) 
                    { 
                        stat = getStatement(conn); 
                    
                        lt.setStatement(stat);
                    }
                }
                else
                {
                    conn = this.getConnection();
                    
                    stat = getStatement(conn);
                }

                try
                {   
                    if (!returnsResultSet)
                    {  
                        // The log copy runs before the delete, while the rows still exist. It
                        // executes at once on the same connection even in batch mode, where the
                        // delete itself is only queued.
                        if (recordDeleteSql != null)
                        {
                            PreparedStatement stat2 = conn.prepareStatement(recordDeleteSql);

                            try
                            {
                                // The ? in recordDeleteSql receives the time of this attempt.
                                stat2.setTimestamp(1, new Timestamp(System.currentTimeMillis()));

                                stat2.executeUpdate();
                            }
                            finally
                            {

                                stat2.close();
                            }
                        }
                        
                        if (!batch)
                        {
                            stat.executeUpdate(sql);  
                        }
                        else
                        {
                            stat.addBatch(sql);
                        }

                        // Auditing follows a successful run or, in batch mode, a successful
                        // queueing; a statement that throws is not audited.
                        if (audit)
                        {
                            if (ae != null) 
                            { 
                                ae.auditSQL(this.getName(),sql, userId, ipAddress);
                            }
                        }

                        return new ValueSet[0];
                    }
                    else
                    {
                        // Only a direct call of this overload can get here, since the other
                        // overloads never pass batch=true together with a query.
                        if (batch)
                        {
                            throw new DataResourceException("The batch parameter can only be set to true when performing an update, delete, or insert.");
                        }

                        rs = stat.executeQuery(sql);
                        
                        if (audit)
                        {
                            if (ae != null) 
                            { 
                                ae.auditSQL(this.getName(),sql, userId, ipAddress);
                            }
                        }

                        // Leaves the loop with rs open; the conversion below reads it and the
                        // finally block closes it.
                        break;
                    }
                }
                catch(java.sql.SQLException sqe)
                {
                    // ORA-01000 (too many open cursors): drop the statement and
                    // connection and try again.
                    
                    String msg = sqe.getMessage();
                              
                    // The text is matched anywhere in the driver message, ignoring case. Batch
                    // statements are never retried, since closing their statement would drop the
                    // queued work.
                    if (!batch && msg != null && msg.toLowerCase().indexOf("ora-01000") >= 0)
                    {
                        if (i < maxTries - 1)
                        {
                            try
                            {
                                stat.close();

                                stat = null;
                            }
                            catch(ThreadDeath tdd)
                            {
                                throw tdd;
                            }
                            catch(Throwable t)
                            {
                                this.log(t,"error");
                            }

                            try
                            {
                                // The connection is closed through JDBC rather than returned to
                                // the pool. conn is set to null so that the next attempt borrows a
                                // fresh one and the finally block does not hand back a closed one.
                                conn.close();

                                conn = null;
                            }
                            catch(ThreadDeath tdd)
                            {
                                throw tdd;
                            }
                            catch(Throwable t)
                            {
                                this.log(t,"error");
                            }
                            
                        }
                        else
                        {
                            // The failure on the tenth attempt is rethrown and then wrapped below
                            // with the engine name and the SQL.
                            throw sqe;
                        }
                    }
                    else
                    {
                        throw sqe;
                    }
                }
            }
            
            try
            {
                // Same row building as the prepared overload, with more types mapped: NUMERIC to
                // IntValue, BIGINT to LongValue, SMALLINT to ShortValue, and FLOAT, DOUBLE,
                // TINYINT, BIT or BOOLEAN to their matching Value types. Any type not listed
                // becomes a StringValue.
                ResultSetMetaData md = getMetaData(rs);

                Value[] vals = null;

                ValueSet[] vs = new ValueSet[1];

                int vsCount = 0;

                int count = 0;

                int ct = 0;

                String cn = null; 

                try
                {
                    int cc = md.getColumnCount();

                    while (rs.next())
                    {
                        if (vsCount >= vs.length)
                        {
                            vs = (ValueSet[]) ArrayUtility
                                    .increaseArraySize(vs, 2);
                        }

                        vals = new Value[cc];
                        
                        vs[vsCount] = new ValueSet();

                        for (int i = 1; i <= cc; i++)
                        {
                            ct = md.getColumnType(i);
                            
                            cn = md.getColumnLabel(i);
                            
                            if ((ct == Types.VARCHAR) || (ct==Types.CHAR) || (ct == Types.LONGVARCHAR))
                            {
                                vals[count] = new StringValue(rs.getString(i));
                                
                                vals[count].setName(cn);
                            }
                            else
                            {
                                if (ct == Types.INTEGER)
                                {
                                    vals[count] = new IntValue(rs.getInt(i));
                                    
                                    vals[count].setName(cn);
                                }
                                else
                                {
                                    // NUMERIC columns are read through getInt, and IntValue holds
                                    // an int, so a value such as 12.75 keeps no fractional part.
                                    if (ct == Types.NUMERIC)
                                    {
                                        vals[count] = new IntValue(rs.getInt(i));
                                        
                                        vals[count].setName(cn);
                                    }
                                    else
                                    {
                                        if (ct == Types.BIGINT)
                                        {
                                            vals[count] = new LongValue(rs.getLong(i));
                                            
                                            vals[count].setName(cn);
                                        }
                                        else
                                        {
                                            if (ct == Types.SMALLINT)
                                            {
                                                vals[count] = new ShortValue(rs.getShort(i));
                                                
                                                vals[count].setName(cn);
                                            }
                                            else
                                            {
                                                if (ct == Types.FLOAT)
                                                {
                                                    vals[count] = new FloatValue(rs.getFloat(i));
                                                    
                                                    vals[count].setName(cn);
                                                }
                                                else
                                                {
                                                    if (ct == Types.DOUBLE)
                                                    {
                                                        vals[count] = new DoubleValue(rs.getDouble(i));
                                                        
                                                        vals[count].setName(cn);
                                                    }
                                                    else
                                                    {
                                                        if (ct == Types.TINYINT)
                                                        {
                                                            vals[count] = new ByteValue(rs.getByte(i));
                                                            
                                                            vals[count].setName(cn);
                                                        }
                                                        else
                                                        {
                                                            if (ct == Types.BIT || ct == Types.BOOLEAN)
                                                            {
                                                                vals[count] = new BooleanValue(rs.getBoolean(i));

                                                                vals[count].setName(cn);
                                                            }
                                                            else
                                                            {
                                                                if (ct == Types.TIMESTAMP)
                                                                {
                                                                    vals[count] = new TimestampValue(rs.getTimestamp(i));
                                                                    vals[count].setName(cn);
                                                                }
                                                                else
                                                                {
                                                                    if (ct == Types.DATE)
                                                                    {
                                                                        java.sql.Date dt = rs.getDate(i);

                                                                        if (dt != null)
                                                                        {
                                                                            vals[count] = new DateValue(new Timestamp(dt.getTime()));
                                                                        }
                                                                        else
                                                                        {
                                                                            vals[count] = new DateValue((Timestamp)null);
                                                                        }

                                                                        vals[count].setName(cn);
                                                                    }
                                                                    else
                                                                    {
                                                                        if ((ct == Types.BINARY)
                                                                                || (ct == Types.LONGVARBINARY) || (ct==Types.VARBINARY)
                                                                                || (ct == Types.BLOB) || (ct==Types.CLOB)
                                                                                || (ct == Types.ARRAY))
                                                                        {
                                                                            vals[count] = new ByteArrayValue(rs.getBytes(i));
                                                                            vals[count].setName(cn);
                                                                        }
                                                                        else
                                                                        {
                                                                            vals[count] = new StringValue(rs.getString(i));
                                                                            vals[count].setName(cn);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            count++;
                        }

                        vs[vsCount].setValues(vals);
                        
                        vsCount++;

                        count = 0;
                    }

                    // Cuts the array to the number of rows read; a query that returns no rows
                    // gives an empty array.
                    if (vsCount < vs.length)
                    {
                        vs = (ValueSet[]) ArrayUtility.changeArraySizeTo(vs,
                                vsCount);
                    }

                    return vs;
                }
                catch(ThreadDeath tdd)
                {
                    throw tdd;
                }
                catch(Throwable t)
                {
                    throw new DataResourceException(t.getMessage(),t);
                }
            }
            catch(DataResourceException se)
            {
                String m = se.getMessage();

                // Only this exact message, ignoring case, is tolerated; any other conversion error
                // is rethrown.
                if (m != null && m.equalsIgnoreCase(
                        "General errorresult set is closed"))
                {
                    // A closed result set is tolerated; the connection is handed
                    // to a dispatch transaction instead of being closed here.

                    DispatchTransaction dp = DispatchTransaction.
                            registerTransaction(connectionPool, conn);

                    if (dp != null)
                    {
                        closeConnection = false;
                    }

                    return new ValueSet[0];
                }
                else
                {
                    throw se;
                }
            }
        }
        catch(ThreadDeath tdd)
        {
            throw tdd;
        }
        catch(Throwable t)
        {
            if (t != null)
            {
                // The message names the engine and gives the SQL as it stood after rewriting, for
                // example with the added createTime column.
                throw new DataResourceException("Error in '"+this.getName()+"'. Message: "+t.getMessage()+". SQL statement: "+sql,t);
            }

            throw new DataResourceException("An unknown null error occurred! ",t);
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
            }
            catch(ThreadDeath tdd)
            {
                throw tdd;
            }
            catch(Throwable t)
            {
                this.log(t,"warning");
            }

            try
            {
                // In batch mode the statement and connection stay open for later calls;
                // commitBatchStatement or rollbackBatchStatement closes them.
                if (!batch)
                {
                    if (stat != null)
                    {
                        stat.close();
                    }
                }
            }
            catch(ThreadDeath tdd)
            {
                throw tdd;
            }
            catch(Throwable t)
            {
                this.log(t,"warning");
            }

            try
            {
                // A connection handed to a dispatch transaction, or one owned by the thread's
                // batch, is left open here.
                if (conn != null && !batch && closeConnection)
                {
                    closeConnection( conn );
                }
            }
            catch(ThreadDeath tdd)
            {
                throw tdd;
            }
            catch(Throwable t)
            {
                this.log(t,"warning");
            }
        }
    }

    /**
     * Defaults for a new engine. The audit engine is named after this one, so "Orders" gives
     * "Orders Audit Engine", and init then creates and wires it unless the name is cleared. The
     * reload interval is 30 * 1000 = 30000.
     */
    protected EngineInitializer getDefaultEngineInitializer(String name)
            throws InitializeException
    {
        DatabaseEngineInitializer nei = new DatabaseEngineInitializer(name);

        nei.setAuditEngineName(name + " Audit Engine");

        nei.setNetworkEngineName("Network Engine");

        nei.setInitializerReloadInterval( 30 * 1000 );

        return nei;
    }

    public static String getStaticInitializerString()
    {
        EngineInitializer ei = null;

        try
        {
            // Calls the inherited no-argument getDefaultEngineInitializer on an engine that has no
            // pool and encodes the result as XML; a BaseException gives null.
            ei = (new DatabaseEngine()).getDefaultEngineInitializer();

            return XMLUtility.encode(ei);
        }
        catch (BaseException ie)
        {
        }

        return null;
    }

    public static EngineInitializer getStaticInitializer()
    {
        EngineInitializer ei = null;

        try
        {
            // named as the settings screen names the engine it connects, so its audit engine has a name too
            ei = (new DatabaseEngine()).getDefaultEngineInitializer("Database Engine");

            // Returns the initializer object itself, unencoded; a BaseException gives null.
            return ei;
        }
        catch (BaseException ie)
        {
        }

        return null;
    }

    public static final ResultSetMetaData getMetaData(ResultSet rs) throws DataResourceException
    {
        // A null rs fails inside the try, and the resulting NullPointerException reaches the
        // caller as a DataResourceException.
        try
        {
            return rs.getMetaData();
        }
        catch(ThreadDeath tdd)
        {
            throw tdd;
        }
        catch(Throwable t)
        {
            throw new DataResourceException(t.getMessage(),t);
        }
    }

    /**
     * The current version of this engine.
     * 
     * @return The version as a String.
     */    
    public static String getVersion()
    {
        return "1.1.5";
    }
}
