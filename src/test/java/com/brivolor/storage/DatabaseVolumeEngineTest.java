package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.data.StringId;
import com.brivolor.engine.XMLEngine;

import org.junit.Rule;
import org.junit.Test;

public class DatabaseVolumeEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    @Test
    public void bytesAreKeptInTheTableAndCopiedToTheReplica() throws Exception {
        DatabaseVolumeEngineInitializer primary = new DatabaseVolumeEngineInitializer("Primary Volume");
        primary.setDatabaseEngineName("Volume Database");
        primary.setReplicatedVolumeEngineNames(new String[] {"Replica Volume"});
        EngineFolder.xml(tmp.getRoot(), "Primary Volume", primary);
        DatabaseVolumeEngineInitializer replica = new DatabaseVolumeEngineInitializer("Replica Volume");
        replica.setDatabaseEngineName("Volume Database");
        EngineFolder.xml(tmp.getRoot(), "Replica Volume", replica);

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
