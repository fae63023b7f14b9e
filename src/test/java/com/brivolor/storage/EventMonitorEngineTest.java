/*
 * Checks the event monitor three ways. Run as its own process with -process, it creates and seeds
 * its event tables in the storage engine's database. A storage engine whose monitor has no licence
 * refuses every save with the licence message. A before-action event that throws stops both the
 * save and the after-action event. Each test writes engine XML into the rule's folder before
 * starting engines, and takes back each auto-licence it adds in a finally block.
 */
package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.data.DatabaseEngine;
import com.brivolor.data.EmptyId;
import com.brivolor.data.ValueSet;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.exception.DataResourceException;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.imaging.TestFiles;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngine;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;

public class EventMonitorEngineTest {

    /**
     * A fresh root folder per test; its root holds the engine XML files that the engines are
     * started from by name.
     */
    @Rule
    public EngineFolder tmp = new EngineFolder();

    @Test
    public void mainProcessStartsOnItsStorageEngineAndSeedsTheEventTables() throws Exception {
        File dir = tmp.getRoot();
        EventMonitorEngineInitializer emi = new EventMonitorEngineInitializer("Event Monitor Engine");
        emi.setStorageEngineName("Storage Engine");
        emi.setDatabaseEngineName("Database Engine");
        EngineFolder.xml(dir, "Event Monitor Engine", emi);
        // the program ends without shutting its database down, so every statement is written at once
        FileUtility.write(new File(dir, "Database Engine.xml"), ("<com.brivolor.data.InternalDatabaseEngineInitializer>"
            + "<className>com.brivolor.data.InternalDatabaseEngine</className><databaseURL>jdbc:hsqldb:file:" + dir.getPath()
            + "/db/events;hsqldb.write_delay=false</databaseURL></com.brivolor.data.InternalDatabaseEngineInitializer>").getBytes());

        // TestFiles.run starts main in a separate JVM inside dir and returns its exit code, so 0
        // means the -process run ended without error.
        assertEquals(0, TestFiles.run(dir, EventMonitorEngine.class, "-process", "out", "Event Monitor Engine"));

        // the tables are in the storage engine's database, which the program left in the folder
        LicenseEngine.addAutoLicense("Storage Engine");
        try {
            // Built only for its side effect: once it has started, "Database Engine" can be
            // fetched from EngineRegistry.
            new StorageEngine("Storage Engine");
            DatabaseEngine de = (DatabaseEngine) EngineRegistry.getEngine("Database Engine");
            // Joins each event to its type and keeps only those whose type class is OCREvent;
            // exactly one seeded event matches.
            ValueSet[] vs = de.execute("SELECT es_event.name FROM es_event, es_eventType WHERE es_event.eventTypeId=es_eventType.id"
                + " AND es_eventType.className='com.brivolor.storage.OCREvent'");
            assertEquals(1, vs.length);
            assertEquals("Tesseract OCR Processing", vs[0].getValue("name").toString());
            // Two seeded action links exist; these are the es_actionEvent rows that EventFixture
            // deletes when keepSeed is false.
            assertEquals(2, de.execute("SELECT id FROM es_actionEvent").length);
        } finally {
            // Auto-licences are held through static LicenseEngine calls, so they outlive the test
            // unless removed here.
            LicenseEngine.removeAutoLicense("Storage Engine");
        }
    }

    @Test
    public void everySaveStopsAtTheLicenceOfAnUnlicensedMonitor() throws Exception {
        // Only the storage engine is licensed, and the monitor's initializer names no storage or
        // database engine.
        StorageEngineInitializer sei = new StorageEngineInitializer("Storage Engine");
        sei.setEventMonitorEngineName("Event Monitor Engine");
        EngineFolder.xml(tmp.getRoot(), "Storage Engine", sei);
        EngineFolder.xml(tmp.getRoot(), "Event Monitor Engine", new EventMonitorEngineInitializer("Event Monitor Engine"));
        LicenseEngine.addAutoLicense("Storage Engine");
        try {
            StorageEngine se = new StorageEngine("Storage Engine");
            // Two rounds show that the refusal is not one-time: the second save still stops at the
            // same licence check.
            for (int i = 0; i < 2; i++) {
                try {
                    se.saveFolder(new HierarchyFolder(new EmptyId(), "Inbox"));
                    fail("the unlicensed monitor ran");
                } catch (DataResourceException e) {
                    assertEquals("'Event Monitor Engine' does not have a valid license.", e.getMessage());
                }
            }
        } finally {
            LicenseEngine.removeAutoLicense("Storage Engine");
        }
    }

    @Test
    public void aFailingEventStopsTheActionAndItsErrorReachesTheCaller() throws Exception {
        // With the seed cleared, only the two events linked below run on a save.
        EventFixture f = new EventFixture(tmp.getRoot(), false);
        try {
            File log = new File(tmp.getRoot(), "saves.log");
            WriteToLogEventEntity w = new WriteToLogEventEntity();
            w.setLogFileName(log.getPath());
            w.setTextToWrite("saved %name%");
            // the workflow route event refuses any source that is not a route event
            f.link("Route check", WorkflowRouteEvent.class, null, "saveFile", true);
            f.link("Log saves", WriteToLogEvent.class, w, "saveFile", false);
            try {
                // The before-action route event throws, so the save fails with its message.
                f.save("a.txt", "text".getBytes(), null);
                fail("the save went through");
            } catch (DataResourceException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("is not supported as a workflow route event"));
            }
            // An empty es_file shows that the failing before-event stopped the save itself, and
            // the missing log shows that the after-event never ran.
            assertEquals(0, f.eme.executeSQL("SELECT id FROM es_file").length);
            assertFalse(log.exists());
        } finally {
            f.stop();
        }
    }
}
