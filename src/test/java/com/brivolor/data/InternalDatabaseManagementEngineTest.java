package com.brivolor.data;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.io.FileUtility;
import com.brivolor.io.Log;
import com.brivolor.security.LicenseEngine;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

public class InternalDatabaseManagementEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    @After
    public void tearDown() {
        Log.setLogAll(false);
    }

    @Test
    public void mainInsertsIndexesFlushesReloadsAndSelects() throws Exception {
        File dir = tmp.getRoot();
        XMLEngine.setXMLDirectory(dir.getPath());
        InternalDatabaseManagementEngineInitializer ei = new InternalDatabaseManagementEngineInitializer("Store");
        ei.setDatabaseDirectory(new File(dir, "database").getPath());
        EngineFolder.xml(dir, "Store", ei);
        FileUtility.write(new File(dir, "database/es_folderTypeDynamicName.metadata"), ("CREATE CACHED TABLE es_folderTypeDynamicName (id char(36) primary key,"
                + "folderTypeId char(36),dynamicNameId char(36),createTime timestamp(26),lastUpdateTime timestamp(26))").getBytes());
        Log.initialize(new File(dir, "logs/store.log").getPath());
        Log.setLogAll(true);
        InternalDatabaseManagementEngine.main(new String[] {"Store"});

        assertTrue(new File(dir, "database/es_foldertypedynamicname.indexmetadata").exists());
        assertTrue(new File(dir, "database/es_foldertypedynamicname-49.data").exists());
        assertTrue(new File(dir, "database/es_foldertypedynamicname-4.indexdata").exists());
        String log = new String(FileUtility.read(new File(dir, "logs").listFiles()[0]));
        assertTrue(log, log.contains("The select returned 1 row(s)."));

        Object store = EngineRegistry.getEngine("Store");
        call(store, "create", "CREATE CACHED TABLE t (id char(2),name varchar(9),n char(2))", true);
        call(store, "insert", "insert into t (name,id,n) values ('a','1','3')");
        call(store, "insert", "insert into t (id,name) values ('2','b')");
        call(store, "insert", "insert into t (id,name,n) values ('3','c','1')");
        assertEquals(3, select(store, "select * from t").length);
        ValueSet[] vs = select(store, "select name from t where n>'2' or name='b'");
        assertEquals(2, vs.length);
        assertEquals(1, vs[0].getValues().length);
        vs = select(store, "select * from t where id<>'2' and n<'2'");
        assertEquals(1, vs.length);
        assertEquals("c", vs[0].getValue("NAME").toString());
    }

    @Test
    public void selectsQualifiedFieldsAndFieldListsAndKeepsDoubledQuotes() throws Exception {
        File dir = tmp.getRoot();
        InternalDatabaseManagementEngineInitializer ei = new InternalDatabaseManagementEngineInitializer("Store");
        ei.setDatabaseDirectory(new File(dir, "database").getPath());
        EngineFolder.xml(dir, "Store", ei);
        LicenseEngine.addAutoLicense("Store");
        Object store = new InternalDatabaseManagementEngine("Store");
        call(store, "create", "CREATE CACHED TABLE t (id char(2),name varchar(9))", true);
        call(store, "insert", "insert into t (id,name) values ('1','it''s')");
        call(store, "insert", "insert into t (id,name) values ('2','b')");
        assertEquals(1, select(store, "select t.name from t where id='2'").length);
        ValueSet[] vs = select(store, "select id, name from t where name='it''s'");
        assertEquals(1, vs.length);
        assertEquals("it's", vs[0].getValue("NAME").toString());
    }

    private static ValueSet[] select(Object store, String sql) throws Exception {
        return (ValueSet[]) call(store, "select", sql);
    }

    private static Object call(Object store, String name, Object... args) throws Exception {
        for (Method m : InternalDatabaseManagementEngine.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(store, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
