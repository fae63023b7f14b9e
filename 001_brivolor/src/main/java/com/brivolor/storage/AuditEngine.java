/*
 * Writes and reads audit records in three tables of the database behind a DatabaseEngine, which
 * setDatabaseEngine must supply before any other call, since every method goes through it.
 * createTables issues the three CREATE statements and ignores the error DatabaseEngine reports for
 * a table that already exists. auditSQL inserts one row with a new GUID and the current time. The
 * three report methods select every row of their table in createTime order and render the rows as
 * XML. Only SQL records are written here; the method and transaction tables are only created and
 * read.
 */
package com.brivolor.storage;

import com.brivolor.data.DatabaseEngine;
import com.brivolor.data.StringValue;
import com.brivolor.data.TimestampValue;
import com.brivolor.data.Value;
import com.brivolor.data.ValueSet;
import com.brivolor.distributed.DistributedEngine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.GUIDUtility;
import com.brivolor.io.xml.XMLUtility;

/**
 * The AuditEngine keeps the audit records of a DatabaseEngine (SQL statements, method calls
 * and object transactions) in es_audit tables of that same database.
 */
public class AuditEngine extends DistributedEngine
{
    /**
     * Null until setDatabaseEngine is called; every method below dereferences it, so calling one
     * earlier throws NullPointerException.
     */
    private DatabaseEngine databaseEngine = null;

    /**
     * Needed by the framework, do not call directly.
     */
    public AuditEngine()
    {
    }

    /**
     * Passes only the engine name up to DistributedEngine; the database engine still has to be set
     * afterwards.
     */
    public AuditEngine(String name) throws InitializeException
    {
        super(name);
    }

    /**
     * Set the DatabaseEngine whose database holds the audit tables.
     */
    public void setDatabaseEngine(DatabaseEngine value)
    {
        databaseEngine = value;
    }

    /**
     * Create the audit tables; tables that already exist are left as they are.
     */
    public void createTables() throws DataResourceException
    {
        // All three tables share id, engineName, userId, ipAddress and createTime; ids are
        // 36-character GUID strings like the one auditSQL generates.
        createTable("CREATE CACHED TABLE es_auditSQL(id char(36), engineName varchar(255), sqlStatement longvarchar, userId varchar(255), ipAddress varchar(255), createTime timestamp)");
        createTable("CREATE CACHED TABLE es_auditMethod(id char(36), engineName varchar(255), methodName varchar(255), userId varchar(255), ipAddress varchar(255), createTime timestamp)");
        createTable("CREATE CACHED TABLE es_auditTransaction(id char(36), engineName varchar(255), objectId char(36), action varchar(255), userId varchar(255), ipAddress varchar(255), createTime timestamp)");
    }

    /**
     * Runs one CREATE statement. A failure whose message DatabaseEngine recognizes as "table
     * exists" is swallowed, so createTables can run on every start; any other failure propagates.
     */
    private void createTable(String sql) throws DataResourceException
    {
        try
        {
            databaseEngine.execute(sql, false, false);
        }
        catch (DataResourceException t)
        {
            if (!DatabaseEngine.isTableExistsMessage(t.getMessage()))
            {
                throw t;
            }
        }
    }

    /**
     * Write an audit record of an SQL statement. The record itself is not audited.
     */
    public void auditSQL(String engineName, String sql, String userId, String ipAddress)
            throws DataResourceException
    {
        // The values follow the column list of the INSERT below: id, engine, statement, user,
        // address, time.
        Value[] values = {new StringValue(GUIDUtility.generateGUIDString()), new StringValue(engineName), new StringValue(sql),
                new StringValue(userId), new StringValue(ipAddress), new TimestampValue(DatabaseEngine.getCurrentTime())};

        databaseEngine.execute("INSERT INTO es_auditSQL (id,engineName,sqlStatement,userId,ipAddress,createTime) VALUES (?,?,?,?,?,?)", values, false, false);
    }

    /**
     * The report parameters are not used: every record is returned.
     */
    public String getAuditMethodDataAsXML(String xmlParameters) throws DataResourceException
    {
        return getDataAsXML("select * from es_auditMethod order by createTime");
    }

    /**
     * Like the method report, this ignores its parameters and returns every row.
     */
    public String getAuditSQLDataAsXML(String xmlParameters) throws DataResourceException
    {
        return getDataAsXML("select * from es_auditSQL order by createTime");
    }

    public String getAuditTransactionDataAsXML(String xmlParameters) throws DataResourceException
    {
        return getDataAsXML("select * from es_auditTransaction order by createTime");
    }

    /**
     * Builds <data><row><col>value</col>...</row>...</data>, with each element named after the
     * Value's column name and only the text encoded. An empty table gives <data></data>; one row
     * with id x gives <data><row><id>x</id>...</row></data>.
     */
    private String getDataAsXML(String sql) throws DataResourceException
    {
        ValueSet[] vs = databaseEngine.execute(sql, true, false);

        StringBuffer sb = new StringBuffer("<data>");

        for (int i=0; i<vs.length; i++)
        {
            sb.append("<row>");

            Value[] va = vs[i].getValues();

            for (int j=0; j<va.length; j++)
            {
                sb.append("<" + va[j].getName() + ">");
                // Each value is written through toString, so a timestamp appears in the form its
                // Value class prints.
                sb.append(XMLUtility.encodeString(va[j].toString()));
                sb.append("</" + va[j].getName() + ">");
            }

            sb.append("</row>");
        }

        sb.append("</data>");

        return sb.toString();
    }

    /**
     * Nothing is set up at start; the tables exist only once createTables has been called.
     */
    protected void initializeCallback() throws InitializeException
    {
    }

    /**
     * Supplies an AuditEngineInitializer as this engine's default properties.
     */
    protected EngineInitializer getDefaultEngineInitializer(String name) throws InitializeException
    {
        return new AuditEngineInitializer(name);
    }
}
