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
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * A DatabaseEngine encapsulates references to a pre-defined database,
 * pooled connections to the database and the execution of sql statements
 * in a database agnostic way.  An DatabaseEngine is created by passing an engine
 * name and an initializer XML string that provides the details of the
 * database.  An DatabaseEngineInitializer provides this information before
 * being XML encoded in a string.
 */
public class DatabaseEngine extends DistributedEngine {
  public static final transient String TABLE_EXISTS_MESSAGE = "table already exists";
  public static final transient String COLUMN_EXISTS_MESSAGE = "column already exists";
  public static final transient String TRIGGER_EXISTS_MESSAGE = "trigger already exists";

  /**
   * A pool of connections to the database that this engine
   * will operate on.
   */
  protected ConnectionPool connectionPool = null;

  /**
   * Creates a new DatabaseEngine.
   */
  public DatabaseEngine() {
  }

  /**
   * Creates a new DatabaseEngine.
   *
   * @param name String
   */
  public DatabaseEngine(String name) throws InitializeException {
    super(name);

    try {
      init();
    } catch (Throwable t) {
      throw new InitializeException(t.getMessage(), t);
    }
  }

  /**
   * Creates a new DatabaseEngine.
   *
   * @param name String
   */
  public DatabaseEngine(String name, String xmlString) throws InitializeException {
    super(name, xmlString);
    try {
      init();
    } catch (Throwable t) {
      throw new InitializeException(t.getMessage(), t);
    }
  }
  public String getBinaryTextSaveType(){
    return "SetString";
  }
  public boolean isLowerOnTextAllowed(){
    return true;
  }

  /**
   * returns true  specifies if this Security instance is valid for use.
   *
   */
  public boolean isLicensed() throws InitializeException {
    return true;
  }


  /**
   * Creates a new DatabaseEngine.
   *
   * @param name String
   */
  public DatabaseEngine(String name, DistributedEngineInitializer dei) throws InitializeException {
    super(name, dei);
    try {
      init();
    } catch (Throwable t) {
      throw new InitializeException(t.getMessage(), t);
    }
  }

  protected void init() throws InitializeException {
    // Initialize connection pool.
    //
    try {
      if (getDatabaseName() == null) {
        setDatabaseName(getName());
        this.saveProperties();
      }

      if (connectionPool == null) {
        connectionPool = new ConnectionPool(getDatabaseDriver(),
                                            getDatabaseURL(),
                                            getDatabaseUser(),
                                            getDatabasePassword(),
                                            getMaxConnectionPoolSize(),
                                            getInitialConnectionPoolSize(),
                                            getMaxWaitTimeForConnectionsInUse());
      }

      String auditEngineName = getAuditEngineName();
      if (auditEngineName != null && auditEngineName.length() > 0) {
        AuditEngine auditEngine = (AuditEngine) EngineRegistry.getEngine(auditEngineName);

        if (auditEngine == null) {
          LicenseEngine.addAutoLicense(auditEngineName);
          auditEngine = new AuditEngine(auditEngineName);
          auditEngine.setDatabaseEngine(this);
        }

        try {
          auditEngine.createTables();
        } catch (DataResourceException dre) {
          throw new InitializeException(dre.getMessage(), dre);
        }
      }
    } catch (Throwable t) {
      throw new InitializeException(t.getMessage(), t);
    }

    try {
      // Simple connection test
      //
      Connection conn = getConnection();
      closeConnection(conn);
    } catch (Throwable e) {
      throw new com.brivolor.exception.InitializeException(e.getMessage(), e);
    }
  }

  protected void shutDownCallback() throws com.brivolor.exception.DataResourceException {
    // Shut down the local db
    //
    String shutdownStatement = getDatabaseShutdownStatement();
    if (shutdownStatement != null && shutdownStatement.length() > 0) {
      execute(shutdownStatement, false);
    }
  }

  /**
   * Returns a connection from the connection pool.  This
   * connection may need to be closed by the caller through
   * a call to <code>closeConnection(Connection)</code>.
   *
   * @return Connection a connection from the connection pool.
   * @throws DataResourceException thrown if there are any problems.
   */
  public Connection getConnection() throws com.brivolor.exception.DataResourceException {
    try {
      // Check to see if there is an active
      // transaction on this thread.  If that is the case
      // then use that single connection.
      // Otherwise, take a connection from the pool.
      //
      LocalTransaction localTransaction = DispatchTransaction.
          getLocalTransaction();

      Connection conn = null;
      if (localTransaction == null) {
        conn = connectionPool.getConnection();
      }
      else {
        conn = localTransaction.getConnection();
      }

      return conn;
    } catch (Throwable t) {
      throw new com.brivolor.exception.DataResourceException(t.getMessage(), t);
    }
  }

  protected void initializeCallback() throws com.brivolor.exception.InitializeException {

  }

  /**
   * Closes the given connection if the connection is not associated
   * with a transaction and returns the connection to the connection
   * pool.
   *
   * @param conn Connection the connection to close.
   */
  public void closeConnection(Connection conn) {
    connectionPool.close(conn);
  }

  /**
   * Sets the database name propery.
   *
   * @param value String the database name.
   */
  public void setDatabaseName(String value) {
    ( (DatabaseEngineInitializer) getProperties()).setDatabaseName(value);
  }

  /**
   * Returns the database name property.
   *
   * @return String the database name.
   */
  public String getDatabaseName() {
    return ( (DatabaseEngineInitializer) getProperties()).getDatabaseName();
  }

  /**
   * Sets a reference to the engine name of the audit engine
   * that should monitor activity of this engine.
   *
   * @param value String the name of the audit engine.
   */
  public void setAuditEngineName(String value) {
    ( (DatabaseEngineInitializer) getProperties()).setAuditEngineName(value);
  }

  /**
   * Retrieves the name of the audit engine that
   * should monitor activity of this engine.
   *
   * @return String the name of the audit engine.
   */
  public String getAuditEngineName() {
    return ( (DatabaseEngineInitializer) getProperties()).getAuditEngineName();
  }

  /**
   * Sets the database driver propery.
   *
   * @param value String the database driver.
   */
  public void setDatabaseDriver(String value) {
    ( (DatabaseEngineInitializer) getProperties()).setDatabaseDriver(value);
  }

  /**
   * Returns the database driver property.
   *
   * @return String the database driver.
   */
  public String getDatabaseDriver() {
    return ( (DatabaseEngineInitializer) getProperties()).getDatabaseDriver();
  }

  /**
   * Sets the database url propery.
   *
   * @param value String the database url.
   */
  public void setDatabaseURL(String value) {
    ( (DatabaseEngineInitializer) getProperties()).setDatabaseURL(value);
  }

  /**
   * Returns the database url property.
   *
   * @return String the database url.
   */
  public String getDatabaseURL() {
    return ( (DatabaseEngineInitializer) getProperties()).getDatabaseURL();
  }

  /**
   * Sets the database user propery.
   *
   * @param value String the database user.
   */
  public void setDatabaseUser(String value) {
    ( (DatabaseEngineInitializer) getProperties()).setDatabaseUser(value);
  }

  /**
   * Returns the database user property.
   *
   * @return String the database user.
   */
  public String getDatabaseUser() {
    return ( (DatabaseEngineInitializer) getProperties()).getDatabaseUser();
  }

  /**
   * Sets the database password propery.
   *
   * @param value String the database password.
   */
  public void setDatabasePassword(String value) {
    ( (DatabaseEngineInitializer) getProperties()).setDatabasePassword(value);
  }

  /**
   * Returns the database password property.
   *
   * @return String the database password.
   */
  public String getDatabasePassword() {
    return ( (DatabaseEngineInitializer) getProperties()).getDatabasePassword();
  }

  /**
   * Sets the database shutdown statement property.
   *
   * @param value String the database shutdown statement.
   */
  public void setDatabaseShutdownStatement(String value) {
    ( (DatabaseEngineInitializer) getProperties()).setDatabaseShutdownStatement(
        value);
  }

  /**
   * Returns the database shutdown statement property.
   *
   * @return String the database shutdown statement.
   */
  public String getDatabaseShutdownStatement() {
    return ( (DatabaseEngineInitializer) getProperties()).getDatabaseShutdownStatement();
  }

  /**
   * Sets the maximum database connection pool size
   * propery.
   *
   * @param value int the maximum database connection pool size.
   */
    public void setMaxConnectionPoolSize(int value) {
        ((DatabaseEngineInitializer) getProperties()).setMaxConnectionPoolSize(value);
    }

  /**
   * Returns the maximum database connection pool size
   * property.
   *
   * @return int the maximum database connection pool size.
   */
    public int getMaxConnectionPoolSize() {
        return ((DatabaseEngineInitializer) getProperties()).getMaxConnectionPoolSize();
    }

  /**
   * Sets the initial database connection pool size
   * propery.
   *
   * @param value int the initial database connection pool size.
   */
  public void setInitialConnectionPoolSize(int value) {
      ((DatabaseEngineInitializer) getProperties()).setInitialConnectionPoolSize(value);
  }

  /**
   * Returns the initial database connection pool size
   * property.
   *
   * @return int the initial database connection pool size.
   */
  public int getInitialConnectionPoolSize() {
      return ((DatabaseEngineInitializer) getProperties()).getInitialConnectionPoolSize();
  }

  /**
   * Sets the max time database connections that are in use
   * before they are forceably reclaimed.
   *
   * @param value long the max time that connections
   * can be in use before they are forceably reclaimed.
   */
  public void setMaxWaitTimeForConnectionsInUse(long value) {
      ((DatabaseEngineInitializer) getProperties()).setMaxWaitTimeForConnectionsInUse(value);
  }

  /**
   * Returns the time database connections can be in use
   * before they are forceably reclaimed.
   *
   * @return long the max time that connections
   * can be in use before they are forceably reclaimed.
   */
  public long getMaxWaitTimeForConnectionsInUse() {
    return ( (DatabaseEngineInitializer) getProperties()).
        getMaxWaitTimeForConnectionsInUse();
  }

  /**
   * The main method initializes a specified engine
   * and, if available, executes a specified stored procedure.
   *
   * @param args String[] args[0] specifies the name of the DatabaseEngine.
   * args[1] specifies an optional stored procedure to run.
   */
  public static void main(String[] args) {
    DatabaseEngine engine = null;
    try {
      LicenseEngine.addAutoLicense(args[0]);
      engine = new DatabaseEngine(args[0]);

      // Check to see if we were requested to
      // execute a stored procedure or sql statement.
      //
      if (args != null && args.length > 1) {
        ValueSet[] valueSets = engine.execute(args[1]);
        if (valueSets != null) {
          for (int i = 0; i < valueSets.length; i++) {
            Engine.log(valueSets[i]);
          }
        }
      }
    }
    catch (Throwable t) {
      Engine.log(t);
    } finally {
      // Shut down the database engine
      //
      if (engine != null) {
        try {
          engine.shutDown();
        } catch (Throwable t) {
          Engine.log(t);
        }
      }
    }
  }

  /**
   * Executes the SQL statement provided in the sql parameter using the
   * inlined values provided in the values array.  This method accomodates
   * the use of blob/clob fields.  This method also allows the caller to
   * specify whether a result set is expected for this statement.
   *
   * @param sql String the sql statement to execute.
   * @param values Value[] the sql value instances in the order of the question
   * marks in the sql statement.
   * @param returnsResultSet boolean true if the caller expects a resultset.
   * @return ValueSet[] the value sets (rows) of data returned for the sql
   * statement.
   * @throws DataResourceException thrown if there are any problems.
   */
  public ValueSet[] execute(String sql,
                            Value[] values,
                            boolean returnsResultSet) throws
      DataResourceException {
    return execute(sql, values, returnsResultSet, true);
  }

  /**
   * Executes the SQL statement provided in the sql parameter using the
   * inlined values provided in the values array.  This method accomodates
   * the use of blob/clob fields.  This method also allows the caller to
   * specify whether a result set is expected for this statement.
   *
   * @param sql String the sql statement to execute.
   * @param values Value[] the sql value instances in the order of the question
   * marks in the sql statement.
   * @param returnsResultSet boolean true if the caller expects a resultset.
   * @param audit boolean true if the execution is to be audited (to capture any changes to data).
   * @return ValueSet[] the value sets (rows) of data returned for the sql
   * statement.
   * @throws DataResourceException thrown if there are any problems.
   */
  public ValueSet[] execute(String sql,
                            Value[] values,
                            boolean returnsResultSet, boolean audit) throws
      DataResourceException {
    ResultSet rs = null;
    Connection conn = null;
    PreparedStatement stat = null;
    boolean closeConnection = true;
    AuditEngine ae = null;
    if (audit) {
      ae = this.getAuditEngine();
    }

    try {
      conn = getConnection();
      stat = conn.prepareStatement(sql);
      if (values != null && values.length > 0) {
        for (int i = 0; i < values.length; i++) {
          if (values[i] instanceof StringValue) {
            StringValue sv = (StringValue) values[i];
            stat.setString(i + 1, sv.getValue());
          } else if (values[i] instanceof IntValue) {
            IntValue sv = (IntValue) values[i];
            stat.setInt(i + 1, sv.getValue());
          } else if (values[i] instanceof ByteArrayValue) {
            ByteArrayValue sv = (ByteArrayValue) values[i];
            stat.setBytes(i + 1, sv.getValue());
          } else if (values[i] instanceof TimestampValue) {
            TimestampValue sv = (TimestampValue) values[i];
            stat.setTimestamp(i + 1, sv.getValue());
          } else if (values[i] instanceof DateValue) {
            DateValue sv = (DateValue) values[i];
            stat.setObject(i + 1, sv.getValue());
          } else if (values[i] instanceof ShortValue) {
            ShortValue sv = (ShortValue) values[i];
            stat.setObject(i + 1, sv.getValue());
          } else if (values[i] instanceof BooleanValue) {
            BooleanValue sv = (BooleanValue) values[i];
            stat.setObject(i + 1, sv.getValue());
          } else if (values[i] instanceof ByteValue) {
            ByteValue sv = (ByteValue) values[i];
            stat.setObject(i + 1, sv.getValue());
          }
        }
      }

      ActiveThread activeThread = EngineRegistry.getActiveThread();
      String userId = null;
      String ipAddress = null;
      if (activeThread != null) {
        userId = activeThread.getLoginId();
        ipAddress = activeThread.getRemoteIPAddress();
      }
      if (!returnsResultSet) {
        stat.execute();
        if (audit && ae != null) {
          ae.auditSQL(this.getName(), sql, userId, ipAddress);
        }
        return new ValueSet[0];
      } else {
        rs = stat.executeQuery();
        if (audit && ae != null) {
          ae.auditSQL(this.getName(), sql, userId, ipAddress);
        }

        try {
          ResultSetMetaData md = getMetaData(rs);

          Value[] vals = null;
          ValueSet[] vs = new ValueSet[1];
          int vsCount = 0;
          int count = 0;

          int columnType = 0;
          String columnName = null;

          try {
            int columnCount = md.getColumnCount();

            while (rs.next()) {
              if (vsCount >= vs.length) {
                vs = (ValueSet[]) ArrayUtility.increaseArraySize(vs, 2);
              }

              vals = new Value[columnCount];
              vs[vsCount] = new ValueSet();
              for (int i = 1; i <= columnCount; i++) {
                columnType = md.getColumnType(i);
                columnName = md.getColumnName(i);

                if (columnType == Types.CHAR ||
                    columnType == Types.VARCHAR || columnType == Types.LONGVARCHAR) {
                  vals[count] = new StringValue(rs.getString(i));
                  vals[count].setName(columnName);
                }

                //INTEGER
                else if (columnType == Types.INTEGER) {
                  vals[count] = new IntValue(rs.getInt(i));
                  vals[count].setName(columnName);
                }

                //DATE
                else if (columnType == Types.TIMESTAMP) {
                  vals[count] = new TimestampValue(rs.getTimestamp(i));
                  vals[count].setName(columnName);
                }

                //Date
                else if (columnType == Types.DATE) {
                  java.sql.Date dt = rs.getDate(i);
                  if (dt != null) {
                    vals[count] = new DateValue(new Timestamp(dt.getTime()));
                  }
                  else {
                    vals[count] = new DateValue(null);
                  }
                  vals[count].setName(columnName);
                }

                //BINARY, LOB and ARRAY
                else if (columnType == Types.BINARY
                         || columnType == Types.BLOB
                         ||
                         columnType == Types.LONGVARBINARY
                         || columnType == Types.VARBINARY
                         || columnType == Types.ARRAY
                         || columnType == Types.CLOB                    ) {
                  vals[count] = new ByteArrayValue(rs.getBytes(i));
                  vals[count].setName(columnName);
                }
                count++;
              }
              vs[vsCount].setValues(vals);
              vsCount++;
              count = 0;
            }

            if (vsCount < vs.length) {
              vs = (ValueSet[]) ArrayUtility.changeArraySizeTo(vs, vsCount);
            }

            return (vs);
          } catch (Throwable t) {
            throw new DataResourceException(t.getMessage(), t);
          }
        } catch (DataResourceException se) {
          String msg = se.getMessage();
          if (msg != null) {
            if (msg.equalsIgnoreCase("General errorresult set is closed")) {
              // Register this connection as a transaction/listener so
              // that it is not closed here.
              //
              DispatchTransaction dp = DispatchTransaction.
                  registerTransaction(connectionPool, conn);
              if (dp != null) {
                closeConnection = false;
              }
              return new ValueSet[0];
            } else {
              throw se;
            }
          } else {
            throw se;
          }
        }
      }
    } catch (Throwable t) {
      throw new DataResourceException(t.getMessage(), t);
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (Throwable t) {
        Engine.log(t);
      }

      try {
        if (stat != null) {
          stat.close();
        }
      } catch (Throwable t) {
        Engine.log(t);
      }

      try {
        if (conn != null && closeConnection) {
          closeConnection(conn);
        }
      } catch (Throwable t) {
        Engine.log(t);
      }
    }
  }

  /**
   * Returns true if the given exception message indicates that the requested changes
   * cannot be completed since text data is already being used for a index.
   * @param msg String
   * @return boolean
   */
  public static boolean isDocumentIndexNotPossibleExistsMessage(String msg) {
      msg = msg.toLowerCase();
      if(msg.indexOf("is of a type that is invalid for use as a key column in an documentindex") >= 0) {
          return true;
      }
      return false;
  }


  /**
   * Returns true if the given exception message indicates that
   * the table being created already exists.
   *
   * @param msg String the message to examine.
   * @return boolean true if the message indicates that the
   * table already exists.
   */
  public static boolean isTableExistsMessage(String msg) {
    if (msg == null) {
      return false;
    }

    msg = msg.toLowerCase();
    if (msg.indexOf(TABLE_EXISTS_MESSAGE) >= 0 ||
        msg.indexOf("there is already an object named") >= 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns true if the given exception message indicates that
   * the trigger being created already exists.
   *
   * @param msg String the message to examine.
   * @return boolean true if the message indicates that the
   * trigger already exists.
   */
  public static boolean isTriggerExistsMessage(String msg) {
    if (msg == null) {
      return false;
    }

    msg = msg.toLowerCase();
    if (msg.indexOf(TRIGGER_EXISTS_MESSAGE) >= 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns true if the given exception message indicates that
   * the column being created already exists.
   *
   * @param msg String the message to examine.
   * @return boolean true if the message indicates that the
   * column already exists.
   */
  public static boolean isColumnExistsMessage(String msg) {
    // Two different message texts are accepted.
    if (msg == null) {
      return false;
    }

    msg = msg.toLowerCase();
    if (msg.indexOf(COLUMN_EXISTS_MESSAGE) >= 0 ||
        msg.indexOf("column names in each table must be unique.") >= 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns the audit report data in XML format.
   * @param xmlParameters String the SearchRequest in XML format.
   * @exception DataResourceException generated if there are any problems.
   * @return String the report data in XML format.
   */
  public String getAuditMethodDataAsXML(String xmlParameters) throws
      DataResourceException {
    AuditEngine ae = getAuditEngine();
    if (ae != null) {
      return ae.getAuditMethodDataAsXML(xmlParameters);
    }
    return null;
  }

  /**
   * Returns the audit report data in XML format.
   * @param xmlParameters String the SearchRequest in XML format.
   * @exception DataResourceException generated if there are any problems.
   * @return String the report data in XML format.
   */
  public String getAuditSQLDataAsXML(String xmlParameters) throws
      DataResourceException {
    AuditEngine ae = getAuditEngine();
    if (ae != null) {
      return ae.getAuditSQLDataAsXML(xmlParameters);
    }
    return null;
  }

  /**
   * Returns the audit report data in XML format.
   * @param xmlParameters String the SearchRequest in XML format.
   * @exception DataResourceException generated if there are any problems.
   * @return String the report data in XML format.
   */
  public String getAuditTransactionDataAsXML(String xmlParameters) throws
      DataResourceException {
    AuditEngine ae = getAuditEngine();
    if (ae != null) {
      return ae.getAuditTransactionDataAsXML(xmlParameters);
    }
    return null;
  }

  /**
   * Returns the ids of all reports that are provided by this engine.
   * @return HierarchyObject[] each of the report ids and their attributes.
   */
  public HierarchyObject[] getReports() {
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

    HierarchyObject[] hos = (HierarchyObject[]) reports.toArray(new
        HierarchyObject[0]);
    for (int i = 0; i < hos.length; i++) {
      hos[i].setIconId(HierarchyIcon.ID_ADMIN_ICON_REPORT);
    }

    return hos;
  }

  /**
   * Returns the ids of the report that matches the given name.
   * @exception DataResourceException generated if no report name is given.
   * @param reportName String the name of the report.
   * @return GUIDId the guid identifier for the report with the given name,
   * or null if no report has that name.
   */
  public GUIDId getReportId(String reportName) throws DataResourceException {
    if (reportName == null) {
      throw new DataResourceException("A valid report name must be provided.");
    }

    if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_AUDIT_METHOD.
                                    getTypeString())) {
      return GUIDId.ID_REPORT_AUDIT_METHOD;
    } else if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_AUDIT_TRANSACTION.
                                           getTypeString())) {
      return GUIDId.ID_REPORT_AUDIT_TRANSACTION;
    } else if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_AUDIT_SQL.
                                           getTypeString())) {
      return GUIDId.ID_REPORT_AUDIT_SQL;
    } else if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_FOLDER.
                                           getTypeString())) {
      return GUIDId.ID_REPORT_FOLDER;
    } else if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_FOLDER_TYPE.
                                           getTypeString())) {
      return GUIDId.ID_REPORT_FOLDER_TYPE;
    }

    // If we get here then no report was found.
    //
    return null;
  }

  /**
   * Returns the report out in an xml format.  The
   * "xmlParameters" string is parsed for different fields based
   * on the reportName.
   *
   * @param reportName String name of the report to run.
   * @param xmlParameters String a set of name/value pairs in an xml format.
   * @return String an xml string containing the output for the specified report.
   * @throws DataResourceException thrown if there any problems.
   */
  public String getReportDataAsXML(String reportName, String xmlParameters) throws
      DataResourceException {

    if (reportName == null) {
      throw new DataResourceException("A valid report name must be provided.");
    }

    String sql = null;
    if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_AUDIT_METHOD.
                                    getTypeString())) {
      return getAuditMethodDataAsXML(xmlParameters);
    } else if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_AUDIT_SQL.
                                           getTypeString())) {
      return getAuditSQLDataAsXML(xmlParameters);
    } else if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_AUDIT_TRANSACTION.
                                           getTypeString())) {
      return getAuditTransactionDataAsXML(xmlParameters);
    } else if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_FOLDER.
                                           getTypeString())) {
      sql = "select * from es_folder order by name";
    } else if (reportName.equalsIgnoreCase(GUIDId.ID_REPORT_FOLDER_TYPE.
                                           getTypeString())) {
      sql = "select * from es_folderType order by name";
    } else {
      throw new DataResourceException("There is no report for '" + reportName +
                                      "'.");
    }

    // execute the sql
    //
    ValueSet[] valueSets = execute(sql);
    StringBuffer sb = new StringBuffer();
    sb.append("<data>");

    if (valueSets != null) {
      for (int i = 0; i < valueSets.length; i++) {
        sb.append("<row>");
        Value[] rowValues = valueSets[i].getValues();

        if (rowValues != null) {
          for (int j = 0; j < rowValues.length; j++) {
            sb.append("<");
            sb.append(rowValues[j].getName());
            sb.append(">");
            sb.append(escapeXmlText(rowValues[j].toString()));
            sb.append("</");
            sb.append(rowValues[j].getName());
            sb.append(">");
          }
        }
        sb.append("</row>");
      }
    }
    sb.append("</data>");

    return (sb.toString());
  }

  private static String escapeXmlText(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer out = new StringBuffer(s.length());
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      if (c == '&') {
        out.append("&amp;");
      } else if (c == '<') {
        out.append("&lt;");
      } else if (c == '>') {
        out.append("&gt;");
      } else if (c == '"') {
        out.append("&quot;");
      } else if (c == '\'') {
        out.append("&apos;");
      } else {
        out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * Retrieves the AuditEngine that monitors the activity
   * of this engine.
   *
   * @return AuditEngine the engine that monitors the
   * activity of this engine.
   */
  public AuditEngine getAuditEngine() {
    String name = getAuditEngineName();
    if (name != null && name.length() > 0) {
      return (AuditEngine) EngineRegistry.getEngine(
          getAuditEngineName());
    } else {
      return null;
    }
  }

  /**
   * Executes the SQL statement provided in the sql parameter.  Assumes
   * a result set is expected and thus executes the statement
   * as an executeQuery.
   *
   * @param sql String the sql statement to execute.
   * @return ValueSet[] the value sets (rows) of data returned for the sql
   * statement.
   * @throws DataResourceException thrown if there are any problems.
   */
  public ValueSet[] execute(String sql) throws DataResourceException {
    return execute(sql, true);
  }

  /**
   * Executes the SQL statement provided in the sql parameter.
   *
   * @param sql String the sql statement to execute.
   * @param returnsResultSet boolean true if the caller expects a resultset.
   * @return ValueSet[] the value sets (rows) of data returned for the sql
   * statement.
   * @throws DataResourceException thrown if there are any problems.
   */
  public ValueSet[] execute(String sql,
                            boolean returnsResultSet) throws
      DataResourceException {
    return execute(sql, returnsResultSet, true);
  }
  /**
   * Checks for potential SQL injection through multiple statements in a vendor-agnostic way.
   * @param sql String
   * @throws DataResourceException
   */
  private void sqlInjectionDetection(String sql) throws DataResourceException {
    if(sql != null && sql.contains(";")) {
      boolean insideQuote = false;
      for(int i = 0; i < sql.length(); i++) {
        if(sql.charAt(i) == '\'') {
          if(insideQuote) {
            insideQuote = false;
          } else {
            insideQuote = true;
          }
        } else {
          if(sql.charAt(i) == ';') {
            if(!insideQuote) {
              String pre = "A semi-colon (;) cannot be used because of potential SQL security issues.";
              Engine.log(pre);
              throw new DataResourceException(pre);
            }
          }
        }
      }
    }
  }
  public static Timestamp getCurrentTime() {
    return new Timestamp(System.currentTimeMillis());
  }
  /**
   * Executes the SQL statement provided in the sql parameter.
   *
   * @param sql String the sql statement to execute.
   * @param returnsResultSet boolean true if the caller expects a resultset.
   * @param audit boolean true if auditing is to be performed.
   * @return ValueSet[] the value sets (rows) of data returned for the sql
   * statement.
   * @throws DataResourceException thrown if there are any problems.
   */
  public ValueSet[] execute(String sql,
                            boolean returnsResultSet, boolean audit) throws
      DataResourceException {
    if (sql == null) {
      throw new NullPointerException("A valid sql statement must be provided.");
    }

    ResultSet rs = null;
    Connection conn = null;
    Statement stat = null;
    boolean closeConnection = true;

    // Check for potential SQL Injection.
    //
    sqlInjectionDetection(sql);

    try {
      if (!returnsResultSet) {
        String lowerSql = sql.toLowerCase();
        if(sql.length() >= 12) {
          if (lowerSql.substring(0, 12).indexOf("insert into") == 0) {
            if(lowerSql.indexOf("es_audit") < 0) {
              String currentTime = getCurrentTime().toString();
              int valuesIndex = lowerSql.indexOf(") values (");
              if (valuesIndex > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append(sql.substring(0, valuesIndex));
                sb.append(",createTime");
                sb.append(sql.substring(valuesIndex, sql.length() - 1));
                sb.append(",'");
                sb.append(currentTime);
                sb.append("')");
                sql = sb.toString();
              }
            }
          }
        }
      }

      // Check for an audit engine for the
      // purpose of auditing the specified sql if audit
      // is true.
      //
      AuditEngine ae = null;
      if (audit) {
        ae = getAuditEngine();
      }

      conn = getConnection();
      stat = conn.createStatement();
      ActiveThread activeThread = EngineRegistry.getActiveThread();
      String userId = null;
      String ipAddress = null;
      if (activeThread != null) {
        userId = activeThread.getLoginId();
        ipAddress = activeThread.getRemoteIPAddress();
      }
      if (!returnsResultSet) {
        stat.execute(sql);
        if (audit && ae != null) {
          ae.auditSQL(this.getName(), sql, userId, ipAddress);
        }
        return new ValueSet[0];
      } else {
        rs = stat.executeQuery(sql);
        if (audit && ae != null) {
          ae.auditSQL(this.getName(), sql, userId, ipAddress);
        }

        try {
          ResultSetMetaData md = getMetaData(rs);

          Value[] vals = null;
          ValueSet[] vs = new ValueSet[1];
          int vsCount = 0;
          int count = 0;

          int columnType = 0;
          String columnName = null;

          try {
            int columnCount = md.getColumnCount();

            while (rs.next()) {
              if (vsCount >= vs.length) {
                vs = (ValueSet[]) ArrayUtility.increaseArraySize(vs, 2);
              }

              vals = new Value[columnCount];
              vs[vsCount] = new ValueSet();
              for (int i = 1; i <= columnCount; i++) {
                columnType = md.getColumnType(i);
                columnName = md.getColumnName(i);

                if (columnType == Types.CHAR ||
                    columnType == Types.VARCHAR || columnType == Types.LONGVARCHAR) {
                  vals[count] = new StringValue(rs.getString(i));
                  vals[count].setName(columnName);
                }
                //INTEGER
                else if (columnType == Types.INTEGER) {
                  vals[count] = new IntValue(rs.getInt(i));
                  vals[count].setName(columnName);
                }

                //SMALL INTEGER
                else if (columnType == Types.SMALLINT) {
                  vals[count] = new ShortValue(rs.getShort(i));
                  vals[count].setName(columnName);
                }

                //BYTE INTEGER
                else if (columnType == Types.TINYINT) {
                  vals[count] = new ByteValue(rs.getByte(i));
                  vals[count].setName(columnName);
                }

                // Boolean
                else if (columnType == Types.BIT || columnType == Types.BOOLEAN) {
                  vals[count] = new BooleanValue(rs.getBoolean(i));
                  vals[count].setName(columnName);
                }

                //DATE
                else if (columnType == Types.TIMESTAMP) {
                  vals[count] = new TimestampValue(rs.getTimestamp(i));
                  vals[count].setName(columnName);
                }

                //Date
                else if (columnType == Types.DATE) {
                  java.sql.Date dt = rs.getDate(i);
                  if (dt != null) {
                    vals[count] = new DateValue(new Timestamp(dt.getTime()));
                  }
                  else {
                    vals[count] = new DateValue(null);
                  }
                  vals[count].setName(columnName);
                }

                //BINARY, LOB and ARRAY
                else if (columnType == Types.BINARY
                         || columnType == Types.BLOB
                         || columnType == Types.LONGVARBINARY
                         || columnType == Types.VARBINARY
                         || columnType == Types.ARRAY
                         || columnType == Types.CLOB                    ) {
                  vals[count] = new ByteArrayValue(rs.getBytes(i));
                  vals[count].setName(columnName);
                }

                // Any other type is read as text
                else {
                  vals[count] = new StringValue(rs.getString(i));
                  vals[count].setName(columnName);
                }
                count++;
              }
              vs[vsCount].setValues(vals);
              vsCount++;
              count = 0;
            }

            if (vsCount < vs.length) {
              vs = (ValueSet[]) ArrayUtility.changeArraySizeTo(vs, vsCount);
            }

            return (vs);
          } catch (Throwable t) {
            throw new DataResourceException(t.getMessage(), t);
          }
        } catch (DataResourceException se) {
          if ("General errorresult set is closed".equalsIgnoreCase(se.getMessage())) {
            // Register this connection as a transaction/listener so
            // that it is not closed here.
            //
            DispatchTransaction dp = DispatchTransaction.registerTransaction(
                connectionPool, conn);
            if (dp != null) {
              closeConnection = false;
            }
            return new ValueSet[0];
          } else {
            throw se;
          }
        }
      }
    } catch (Throwable t) {
      throw new DataResourceException(t.getMessage(), t);
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (Throwable t) {
        Engine.log(t);
      }

      try {
        if (stat != null) {
          stat.close();
        }
      } catch (Throwable t) {
        Engine.log(t);
      }

      try {
        if (conn != null && closeConnection) {
          closeConnection(conn);
        }
      } catch (Throwable t) {
        Engine.log(t);
      }
    }
  }

  protected EngineInitializer getDefaultEngineInitializer(String name) throws
      InitializeException {
    DatabaseEngineInitializer initializer = new DatabaseEngineInitializer(name);
    initializer.setAuditEngineName(name + " Audit Engine");
    initializer.setNetworkEngineName("Network Engine");
    initializer.setInitializerReloadInterval(30000L);

    return initializer;
  }

  public static String getStaticInitializerString() {
    try {
      EngineInitializer ei = null;
      ei = new DatabaseEngine().getDefaultEngineInitializer();
      return XMLUtility.encode(ei);
    } catch (BaseException e) {
      return null;
    }
  }

  public static EngineInitializer getStaticInitializer() {
    try {
      EngineInitializer ei = null;
      ei = new DatabaseEngine().getDefaultEngineInitializer();
      return ei;
    } catch (BaseException e) {
      return null;
    }
  }

  public static final ResultSetMetaData getMetaData(ResultSet rs) throws
      DataResourceException {
    try {
      return rs.getMetaData();
    } catch (Throwable t) {
      throw new DataResourceException(t.getMessage(), t);
    }
  }

  public static String getVersion() {
    return "1.1.5";
  }
}
