package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.data.StringId;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.engine.XMLEngine;
import com.brivolor.io.FileUtility;
import com.brivolor.io.xml.XMLUtility;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseVolumeEngineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        EngineRegistry.destroyAll();
    }

    @Test
    public void bytesAreKeptInTheTableAndCopiedToTheReplica() throws Exception {
        XMLEngine.setXMLDirectory(tmp.getRoot().getPath());
        DatabaseVolumeEngineInitializer primary = new DatabaseVolumeEngineInitializer("Primary Volume");
        primary.setDatabaseEngineName("Volume Database");
        primary.setReplicatedVolumeEngineNames(new String[] {"Replica Volume"});
        FileUtility.write(new File(tmp.getRoot(), "Primary Volume.xml"), XMLUtility.encode(primary).getBytes());
        DatabaseVolumeEngineInitializer replica = new DatabaseVolumeEngineInitializer("Replica Volume");
        replica.setDatabaseEngineName("Volume Database");
        FileUtility.write(new File(tmp.getRoot(), "Replica Volume.xml"), XMLUtility.encode(replica).getBytes());

        DatabaseVolumeEngine dve = new DatabaseVolumeEngine("Primary Volume");
        dve.createTables();
        ((DatabaseVolumeEngine) XMLEngine.startEngineFromXML("Replica Volume")).createTables();

        StringId id = new StringId("6af3d672-ff65-4748-b693-042486579acc");
        assertEquals(5, dve.saveBytes("a", id, "bytes".getBytes()));
        assertEquals("bytes", new String(dve.getBytes("a", id)));

        dve.getDatabaseEngine().execute("DELETE FROM es_PrimaryVolume", false);
        assertEquals("bytes", new String(dve.getBytes("a", id)));

        dve.deleteBytes("a", id);
        try {
            dve.getBytes("a", id);
            fail("the bytes were still there");
        } catch (com.brivolor.exception.DataResourceException expected) {
        }
    }
}
