/*
 * Tests DatabaseVolumeEngine keeping bytes in a table of its database engine and copying them to
 * the replica volumes named in its settings. The volume helper writes the settings XML, with the
 * abort flag edited in, before the engine is constructed, and createTables runs before the first
 * save. Replication shows in a read that still works after the primary table is emptied, and in a
 * failing replica that only the strict volume reports. The last test has an internal database
 * checkpoint store its backup in a volume.
 */
package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.data.InternalDatabaseEngine;
import com.brivolor.data.InternalDatabaseEngineInitializer;
import com.brivolor.data.StringId;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.io.FileUtility;
import com.brivolor.io.xml.XMLUtility;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;

public class DatabaseVolumeEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    /**
     * A fixed id, so each test stores and reads under a known key.
     */
    private static final StringId ID = new StringId("6af3d672-ff65-4748-b693-042486579acc");

    /** Writes the settings of a database volume in "Volume Database" with the replicas and abort flag. */
    private void volume(String name, boolean abortOnSaveFailure, String... replicas) throws Exception {
        DatabaseVolumeEngineInitializer ei = new DatabaseVolumeEngineInitializer(name);
        ei.setDatabaseEngineName("Volume Database");
        ei.setReplicatedVolumeEngineNames(replicas);
        // The abort flag is set by replacing its encoded false value in the XML text with the
        // wanted one.
        String xml = XMLUtility.encode(ei).replace("<abortReplicationOnSaveBytesFailure>false<",
                "<abortReplicationOnSaveBytesFailure>" + abortOnSaveFailure + "<");
        FileUtility.write(new File(tmp.getRoot(), name + ".xml"), xml.getBytes());
    }

    @Test
    public void bytesAreKeptInTheTableAndCopiedToTheReplica() throws Exception {
        volume("Primary Volume", false, "Replica Volume");
        volume("Replica Volume", false);

        DatabaseVolumeEngine dve = new DatabaseVolumeEngine("Primary Volume");
        dve.createTables();

        // saveBytes returns the number of bytes stored: 5 for the five-letter ASCII text.
        assertEquals(5, dve.saveBytes("a", ID, "bytes".getBytes()));
        assertEquals("bytes", new String(dve.getBytes("a", ID)));
        assertEquals(5, dve.getByteSize("a", ID));
        // Returns 3 bytes starting at offset 1, so bytes gives yte.
        assertEquals("yte", new String(dve.getBytes("a", ID, 3, 1)));
        assertNotNull(dve.getLastModifiedDate("a", ID));

        // The primary's table is named es_ plus the engine name without spaces. The bytes are
        // still readable after it is emptied, which shows the read falls back to the replica.
        dve.getDatabaseEngine().execute("DELETE FROM es_PrimaryVolume", false);
        assertEquals("bytes", new String(dve.getBytes("a", ID)));

        // The delete must reach the replica too, or the read below would still find the bytes
        // there.
        dve.deleteBytes("a", ID);
        try {
            dve.getBytes("a", ID);
            fail("the bytes were still there");
        } catch (DataResourceException expected) {
        }
    }

    @Test
    public void aFailingReplicaFailsTheSaveOnlyWhenTheAbortFlagIsSet() throws Exception {
        // The replica has no XML, so it cannot start and every save to it fails.
        volume("Lenient Volume", false, "Broken Replica");
        volume("Strict Volume", true, "Broken Replica");
        DatabaseVolumeEngine lenient = new DatabaseVolumeEngine("Lenient Volume");
        lenient.createTables();
        DatabaseVolumeEngine strict = new DatabaseVolumeEngine("Strict Volume");
        strict.createTables();

        // The lenient volume reports success with its byte count despite the broken replica.
        assertEquals(5, lenient.saveBytes("", ID, "bytes".getBytes()));
        try {
            strict.saveBytes("", ID, "bytes".getBytes());
            fail("the failed replica was not reported");
        } catch (DataResourceException expected) {
            // The message begins by saying the primary save worked, and the read below confirms
            // the bytes were kept.
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("saveBytes succeeded for volume engine 'Strict Volume' but failed"));
        }
        assertEquals("bytes", new String(strict.getBytes("", ID)));
    }

    @Test
    public void aVolumeWithNoXMLStartsOnItsDefaultsAndAgainFromTheXMLItWrote() throws Exception {
        // No XML exists for New Volume, so the engine starts on defaults. The lines below show it
        // wrote XML from which startEngineFromXML can start it again with the saved bytes.
        DatabaseVolumeEngine dve = new DatabaseVolumeEngine("New Volume");
        dve.createTables();
        dve.saveBytes("", ID, "bytes".getBytes());

        DatabaseVolumeEngine again = (DatabaseVolumeEngine) XMLEngine.startEngineFromXML("New Volume");
        assertEquals("bytes", new String(again.getBytes("", ID)));
    }

    @Test
    public void aCheckpointHandsTheBackupToTheVolume() throws Exception {
        volume("Backup Volume", false);
        InternalDatabaseEngineInitializer ei = new InternalDatabaseEngineInitializer("Docs");
        ei.setCheckPointInterval(0);
        // Replication on checkpoint into Backup Volume makes the checkPoint call below store the
        // backup in that volume.
        ei.setReplicateOnCheckPoint(true);
        ei.setReplicateVolumeEngine("Backup Volume");
        EngineFolder.xml(tmp.getRoot(), "Docs", ei);
        InternalDatabaseEngine docs = new InternalDatabaseEngine("Docs");
        docs.execute("CREATE CACHED TABLE t1(id char(36))", false);

        docs.checkPoint();

        // The archive in the working directory is compared byte for byte with what the volume
        // holds under the id Docs.tar.gz.
        byte[] backup = FileUtility.read(new File(docs.getWorkingDirectory(), "Docs.tar.gz"));
        DatabaseVolumeEngine volume = (DatabaseVolumeEngine) XMLEngine.startEngineFromXML("Backup Volume");
        assertArrayEquals(backup, volume.getBytes("", new StringId("Docs.tar.gz")));
    }
}
