package com.brivolor.data;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.DataResourceException;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

public class DatabaseEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    @Test
    public void internalEngineStampsAuditsTracksDeletesAndBacksUp() throws Exception {
        InternalDatabaseEngineInitializer ei = new InternalDatabaseEngineInitializer("Database Engine");
        ei.setAuditEngineName("Database Engine Audit Engine");
        ei.setCheckPointInterval(1000);
        EngineFolder.xml(tmp.getRoot(), "Database Engine", ei);
        InternalDatabaseEngine.main(new String[] {"CREATE CACHED TABLE t1(id char(36), name varchar(50), createTime timestamp)"});

        InternalDatabaseEngine de = new InternalDatabaseEngine("Database Engine");
        de.execute("INSERT INTO t1 (id,name) values ('a','x;y')", false);
        ValueSet[] vs = de.execute("select * from t1");
        assertEquals("x;y", vs[0].getValue("Name").toString());
        assertNotNull(((TimestampValue) vs[0].getValue("createtime")).getValue());
        try {
            de.execute("select * from t1; drop table t1");
            fail("a semicolon outside quotes passed");
        } catch (DataResourceException expected) {
        }
        de.execute("DELETE FROM t1 where id='a'", false);
        assertEquals(1, de.execute("select * from es_deleteTransaction where tableName='t1'").length);
        String xml = de.getAuditSQLDataAsXML(null);
        assertTrue(xml, xml.startsWith("<data><row>") && xml.contains("INSERT INTO t1 (id,name,createTime)"));

        File backup = new File(de.getWorkingDirectory(), "Database Engine.tar.gz");
        for (int i = 0; i < 200 && !backup.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(backup.exists());
        Thread checkPoint = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("InternalDatabaseEngineCheckPointThread Database Engine")) {
                checkPoint = t;
            }
        }
        // Shut down while a checkpoint runs in the database driver, which wraps a stop()'s ThreadDeath.
        long end = System.currentTimeMillis() + 10000;
        while (!Arrays.toString(checkPoint.getStackTrace()).contains("org.hsqldb") && System.currentTimeMillis() < end) {
        }
        de.shutDown();
        checkPoint.join(5000);
        assertFalse("the checkpoint thread outlived its engine", checkPoint.isAlive());
    }

    @Test
    public void databaseEngineMainQueriesAnHsqldbFileAndAuditsIt() throws Exception {
        DatabaseEngineInitializer ei = new DatabaseEngineInitializer("Db");
        ei.setDatabaseDriver("org.hsqldb.jdbcDriver");
        ei.setDatabaseURL("jdbc:hsqldb:file:" + tmp.getRoot() + "/db/db");
        ei.setDatabaseUser("SA");
        ei.setDatabasePassword("");
        ei.setDatabaseShutdownStatement("SHUTDOWN");
        ei.setAuditEngineName("Db Audit Engine");
        EngineFolder.xml(tmp.getRoot(), "Db", ei);
        DatabaseEngine.main(new String[] {"Db", "select count(*) as n from es_auditMethod"});

        DatabaseEngine de = new DatabaseEngine("Db");
        assertTrue(Arrays.asList(de.getTableNames()).containsAll(Arrays.asList("ES_DELETETRANSACTION", "ES_AUDITSQL", "ES_AUDITMETHOD", "ES_AUDITTRANSACTION")));
        assertTrue(de.getAuditSQLDataAsXML(null).contains("<SQLSTATEMENT>select count(*) as n from es_auditMethod</SQLSTATEMENT>"));
    }

    @Test
    public void typedParametersBindAndDeletesOfUpperCaseIdsAreRecorded() throws Exception {
        DatabaseEngineInitializer ei = new DatabaseEngineInitializer("Db");
        ei.setDatabaseDriver("org.hsqldb.jdbcDriver");
        ei.setDatabaseURL("jdbc:hsqldb:file:" + tmp.getRoot() + "/db/db");
        ei.setDatabaseUser("SA");
        ei.setDatabasePassword("");
        EngineFolder.xml(tmp.getRoot(), "Db", ei);
        DatabaseEngine de = new DatabaseEngine("Db");
        de.execute("CREATE CACHED TABLE y(id char(1), n bigint, flag boolean, d date)", false);
        de.execute("INSERT INTO y (id,n,flag,d) VALUES (?,?,?,?)", new Value[] {new StringValue("A"), new LongValue(5),
            new BooleanValue(true), new DateValue(java.sql.Timestamp.valueOf("2024-03-05 00:00:00"))}, false);
        ValueSet[] vs = de.execute("select n, flag, d from y where id='A'");
        assertEquals("5", vs[0].getValue("n").toString());
        assertEquals("true", vs[0].getValue("flag").toString());
        de.execute("DELETE FROM y WHERE id='A'", false);
        assertEquals(1, de.execute("select * from es_deleteTransaction where tableName='y'").length);
    }

    @Test
    public void oracleEngineRewritesItsSqlForHsqldbInOracleMode() throws Exception {
        assertTrue(OracleDatabaseEngine.getStaticInitializerString().contains("<className>com.brivolor.data.OracleDatabaseEngine</className>"));
        OracleDatabaseEngineInitializer ei = new OracleDatabaseEngineInitializer("Ora");
        ei.setDatabaseDriver("org.hsqldb.jdbcDriver");
        ei.setDatabaseURL("jdbc:hsqldb:mem:ora;sql.syntax_ora=true");
        EngineFolder.xml(tmp.getRoot(), "Ora", ei);
        OracleDatabaseEngine.main(new String[] {"Ora", "select top 1 objectId from es_deleteTransaction order by createTime"});

        DatabaseEngine de = (DatabaseEngine) EngineRegistry.getEngine("Ora");
        de.execute("CREATE CACHED TABLE x(id char(36), flag boolean, n bigint, lastUpdateTime datetime, createTime datetime)", false);
        de.execute("insert into x (id,flag,n) values ('a',true,5)", false);
        de.execute("insert into x (id,flag,n) values ('b',false,6)", false);
        ValueSet[] vs = de.execute("select top 1 distinct id, createTime from x where flag=true order by n");
        assertEquals(1, vs.length);
        assertEquals("a", vs[0].getValue("id").toString().trim());
        assertNotNull(((TimestampValue) vs[0].getValue("createTime")).getValue());
        vs = de.execute("select left('en,gine', 2) as l, left(left(id, 1) || 'xyz', 3) as m from x where flag=true");
        assertEquals("en", vs[0].getValue("l").toString());
        assertEquals("axy", vs[0].getValue("m").toString());
    }
}
