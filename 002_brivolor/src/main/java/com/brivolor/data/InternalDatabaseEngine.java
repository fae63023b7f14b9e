/*
 * Sets up a database engine that fills in default connection settings for an embedded HSQLDB
 * database and then runs the base engine setup. Each constructor that takes a path runs init, logs
 * any InitializeException and rethrows it to the caller. When the stored password was missing or
 * empty, init replaces it after setup with a generated GUID. The class also supplies a default
 * initializer, and a static helper that returns that initializer as XML.
 */
package com.brivolor.data;

import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.GUIDUtility;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.security.LicenseEngine;

public class InternalDatabaseEngine extends DatabaseEngine {

    /**
     * This constructor does not call init, so no defaults are written and no database work is
     * done.
     */
    public InternalDatabaseEngine() {
        super();
    }

    public InternalDatabaseEngine(String xmlFilePath)
            throws InitializeException {
        super(xmlFilePath);
        try {
            // Initialization failures are logged and passed on to the caller.
            init();
        } catch (InitializeException exc) {
            Engine.log(exc);
            throw exc;
        }
    }

    /**
     * Same as the path-only constructor, except that the given xml string is also passed to the
     * base constructor.
     */
    public InternalDatabaseEngine(String xmlFilePath, String xml)
            throws InitializeException {
        super(xmlFilePath, xml);
        try {
            init();
        } catch (InitializeException exc) {
            Engine.log(exc);
            throw exc;
        }
    }

    public InternalDatabaseEngine(String xmlFilePath,
                                  DistributedEngineInitializer initializer)
            throws InitializeException {
        super(xmlFilePath, initializer);
        try {
            init();
        } catch (InitializeException exc) {
            Engine.log(exc);
            throw exc;
        }
    }

    /**
     * Each missing setting gets a default and is saved at once, so the defaults persist even if a
     * later step fails. The database name is set before the URL because the URL is built from it.
     */
    protected void init() throws InitializeException {
        try {
            boolean setSAPassword = false;
            if (getDatabaseName() == null) {
                setDatabaseName(this.getName());
                saveProperties();
            }
            if (getDatabaseDriver() == null) {
                setDatabaseDriver("org.hsqldb.jdbcDriver");
                saveProperties();
            }
            if (getDatabaseURL() == null) {
                // For example, a working directory of "/work" and a database name of "db" give
                // "jdbc:hsqldb:/work/db".
                setDatabaseURL("jdbc:hsqldb:" + getWorkingDirectory() + "/" +
                               getDatabaseName());
                saveProperties();
            }
            if (getDatabaseUser() == null) {
                setDatabaseUser("sa");
                saveProperties();
            }
            // A null password and an empty one are both stored as "", and both are flagged for
            // replacement once setup has finished.
            if (getDatabasePassword() == null ||
                "".equals(getDatabasePassword())) {
                setDatabasePassword("");
                saveProperties();
                setSAPassword = true;
            }
            if (getDatabaseShutdownStatement() == null) {
                setDatabaseShutdownStatement("SHUTDOWN COMPACT");
                saveProperties();
            }
            super.init();

            // Replace the empty SA password with a generated one now that the engine is initialized.
            if (setSAPassword) {
                // The new password is set on the SA account, saved to the properties, then given
                // to the connection pool, so connections opened later use it.
                String pwd = GUIDUtility.generateGUIDString();
                execute("ALTER USER SA SET PASSWORD '" + pwd + "'", false);
                setDatabasePassword(pwd);
                saveProperties();
                connectionPool.setPassword(pwd);
            }
        } catch (Throwable exc) {
            // Any Throwable, including runtime errors, is wrapped in an InitializeException that
            // keeps the original message and cause.
            throw new InitializeException(exc.getMessage(), exc);
        }
    }

    protected void shutDownCallback() throws DataResourceException {
        super.shutDownCallback();
    }

    protected void initializeCallback() throws InitializeException {
        super.initializeCallback();
    }

    /**
     * Registers a license for "Database Engine", builds the engine under that name and runs the
     * first argument as a statement if one is given. Every failure is only logged, never rethrown.
     */
    public static void main(String[] args) {
        try {
            LicenseEngine.addAutoLicense("Database Engine");
            InternalDatabaseEngine ie = new InternalDatabaseEngine("Database Engine");
            if (args != null && args.length > 0) {
                ie.execute(args[0]);
            }
        } catch (Throwable t) {
            Engine.log(t);
        }
    }

    protected EngineInitializer getDefaultEngineInitializer(String xmlFilePath) throws
            InitializeException {
        InternalDatabaseEngineInitializer nei =
                new InternalDatabaseEngineInitializer(xmlFilePath);
        // The audit engine name is the path plus a suffix, so a path of "Database Engine" gives
        // "Database Engine Audit Engine".
        nei.setAuditEngineName(xmlFilePath + " Audit Engine");
        nei.setNetworkEngineName("Network Engine");
        nei.setInitializerReloadInterval(30000L);
        return nei;
    }

    /**
     * Uses the no-argument constructor, so init is not run. Returns null if building or encoding
     * the initializer throws a BaseException.
     */
    public static String getStaticInitializerString() {
        try {
            EngineInitializer ei = null;
            InternalDatabaseEngine engine = new InternalDatabaseEngine();
            ei = engine.getDefaultEngineInitializer();
            return XMLUtility.encode(ei);
        } catch (BaseException ie) {
            return null;
        }
    }

    public static String getVersion() {
        return "1.1.0";
    }

}
