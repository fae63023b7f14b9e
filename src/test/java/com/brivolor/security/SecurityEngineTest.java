/*
 * Checks SecurityEngine against its database. The first test saves a file through a StorageEngine
 * on the security engine's database, captures what SecurityEngine.main prints, then reads
 * permissions from rows inserted into es_functions. The second test lists the allowed function
 * names and evicts a cached object. Each engine name is put on LicenseEngine's auto-licence list
 * only while that engine is built and used, and is removed in finally so later tests find the list
 * unchanged.
 */
package com.brivolor.security;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.data.EmptyId;
import com.brivolor.data.GUIDId;
import com.brivolor.data.IntValue;
import com.brivolor.data.StringValue;
import com.brivolor.data.Value;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.io.GUIDUtility;
import com.brivolor.storage.StorageEngine;
import com.brivolor.storage.StorageEngineInitializer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;

public class SecurityEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    @Test
    public void mainListsTheStorageFilesAndPermissionsComeFromTheFunctionsTable() throws Exception {
        // a storage engine on the security engine's database makes the storage tables there
        StorageEngineInitializer si = new StorageEngineInitializer("Storage Engine");
        si.setDatabaseEngineName(new SecurityEngineInitializer().getDatabaseEngineName());
        EngineFolder.xml(tmp.getRoot(), "Storage Engine", si);
        LicenseEngine.addAutoLicense("Storage Engine");
        try {
            StorageEngine se = new StorageEngine("Storage Engine");
            HierarchyFile hf = new HierarchyFile(new EmptyId(), "report.txt");
            // The folder returned by saveFolder becomes the parent, so the file is saved under the
            // folder as it was stored.
            hf.setParent(se.saveFolder(new HierarchyFolder(new EmptyId(), "Inbox")));
            hf.setBytes("report".getBytes());
            se.saveFile(hf);
        } finally {
            LicenseEngine.removeAutoLicense("Storage Engine");
        }

        PrintStream out = System.out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Standard output goes to a buffer only while main runs. The finally restores it even if
        // main throws, so the rest of the run's output is not swallowed.
        System.setOut(new PrintStream(bos, true));
        try {
            SecurityEngine.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(bos.toString(), bos.toString().contains("NAME: 'report.txt'"));

        // After main, the security engine is expected to be registered under this name. The cast
        // fails if an engine of another type is registered there.
        SecurityEngine sec = (SecurityEngine) EngineRegistry.getEngine("Security Web Service Security Engine");
        String insert = "INSERT INTO es_functions (id,name,permission) VALUES (?,?,?)";
        // A permission of 1 reads back as allowed and 0 as denied, as the asserts below show.
        sec.getDatabaseEngine().execute(insert, new Value[] {new StringValue("1"), new StringValue("saveFile"), new IntValue(1)}, false);
        sec.getDatabaseEngine().execute(insert, new Value[] {new StringValue("2"), new StringValue("deleteFile"), new IntValue(0)}, false);
        assertTrue(sec.hasPermission("alice", "saveFile"));
        assertFalse(sec.hasPermission("alice", "deleteFile"));
        // A name containing a single quote has no row. It must simply yield false, without the
        // quote breaking the lookup.
        assertFalse(sec.hasPermission("alice", "o'clock"));
    }

    @Test
    public void permissionsListOnlyTheAllowedFunctions() throws Exception {
        LicenseEngine.addAutoLicense("Permission Engine");
        try {
            SecurityEngine sec = new SecurityEngine("Permission Engine");
            String insert = "INSERT INTO es_functions (id,name,permission) VALUES (?,?,?)";
            sec.getDatabaseEngine().execute(insert, new Value[] {new StringValue("1"), new StringValue("saveFile"), new IntValue(1)}, false);
            sec.getDatabaseEngine().execute(insert, new Value[] {new StringValue("2"), new StringValue("deleteFile"), new IntValue(0)}, false);
            assertEquals("saveFile", sec.getPermissions("alice"));
            HierarchyFile hf = new HierarchyFile(new GUIDId(GUIDUtility.generateGUIDString()), "report.txt");
            // The file is only placed in the engine's cache, so getObject returning null shows
            // that deleteObject evicted it.
            sec.setCacheObject(hf);
            sec.deleteObject(hf);
            assertNull(sec.getObject(hf.getId()));
        } finally {
            LicenseEngine.removeAutoLicense("Permission Engine");
        }
    }
}
