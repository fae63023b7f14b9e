/*
 * Exercises an engine's life cycle against XML settings kept in a per-test EngineFolder. The tests
 * cover starting from XML, registration in EngineRegistry, saving the GUID and logging the start,
 * and the licence check. They also cover the periodic reload of changed or broken XML, stopping
 * and a failed start, and how the cache and the registry match keys. Each test first writes the
 * engine's XML into the folder and only then builds or starts the engine that reads it.
 */
package com.brivolor.engine;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.data.GUIDId;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.io.FileUtility;
import com.brivolor.io.Log;
import com.brivolor.security.LicenseEngine;
import com.brivolor.security.LicenseEngineInitializer;
import com.brivolor.security.SecurityEngine;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class EngineTest {

    /**
     * The rule gives each test its own root folder, and setUp copies it into dir before each test
     * body runs.
     */
    @Rule
    public EngineFolder tmp = new EngineFolder();

    private File dir;

    @Before
    public void setUp() {
        dir = tmp.getRoot();
    }

    @Test
    public void engineStartsFromXmlRegistersSavesAndLogs() throws Exception {
        // The XML has to exist before the start, because startEngineFromXML builds the engine from
        // the file under that name.
        EngineFolder.xml(dir, "License Engine", new LicenseEngineInitializer("License Engine"));
        // Logging goes to a file under the test folder so the start message can be read back after
        // the try block.
        Log.initialize(new File(dir, "logs/engine.log").getPath());
        Log.setLogAll(true);
        try {
            Engine e = XMLEngine.startEngineFromXML("License Engine");
            assertTrue(e instanceof LicenseEngine);
            assertTrue(e.isAvailable());
            assertSame(e, EngineRegistry.getEngine("License Engine"));
            String saved = new String(FileUtility.read(new File(dir, "License Engine.xml")));
            // Starting writes the settings back to the file, now holding the GUID the engine was
            // given.
            assertTrue(saved.contains("<guid>" + e.getGUID() + "</guid>"));
        } finally {
            // Log-all is switched off in finally so a failing assertion does not leave it on for
            // the tests that follow.
            Log.setLogAll(false);
        }
        // Exactly one log file is expected in the logs folder, and it must hold the success line.
        File[] logs = new File(dir, "logs").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(FileUtility.read(logs[0])).contains("License Engine has successfully started"));
    }

    @Test
    public void licenceGateStopsAnEngineThatIsNotAutoLicensed() throws Exception {
        try {
            // With no licence, the constructor itself throws InitializeException, and its message
            // quotes the engine name.
            new SecurityEngine("Gate Engine");
            fail("started without a licence");
        } catch (InitializeException ie) {
            assertEquals("'Gate Engine' does not have a valid license.", ie.getMessage());
        }
        // The registry is emptied before the same engine name is used a second time; registering a
        // name twice throws, as the last test shows.
        EngineRegistry.destroyAll();
        LicenseEngine.addAutoLicense("Gate Engine");
        try {
            assertTrue(new SecurityEngine("Gate Engine").isAvailable());
        } finally {
            // The auto-licence is removed in finally so later tests still see this name as
            // unlicensed.
            LicenseEngine.removeAutoLicense("Gate Engine");
        }
    }

    @Test
    public void engineTakesItsChangedXmlAtTheReloadInterval() throws Exception {
        LicenseEngineInitializer lei = new LicenseEngineInitializer("License Engine");
        // A 200 ms reload interval keeps the polling loops below short.
        lei.setInitializerReloadInterval(200);
        EngineFolder.xml(dir, "License Engine", lei);
        Engine e = new LicenseEngine("License Engine");
        assertFalse(((LicenseEngineInitializer) e.getProperties()).getUseProxy());

        Thread.sleep(50);
        LicenseEngineInitializer changed = (LicenseEngineInitializer) XMLEngine.getEngineInitializerFromXML("License Engine");
        changed.setUseProxy(true);
        EngineFolder.xml(dir, "License Engine", changed);

        // The loop polls every 50 ms for up to 5 seconds instead of sleeping a fixed time, so it
        // ends as soon as the reload lands; the assertion after it reports a timeout.
        long end = System.currentTimeMillis() + 5000;
        while (!((LicenseEngineInitializer) e.getProperties()).getUseProxy() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(((LicenseEngineInitializer) e.getProperties()).getUseProxy());

        // a broken file keeps the settings in force, and the reload goes on until the file is good again
        FileUtility.write(new File(dir, "License Engine.xml"), "<com.brivolor.security.LicenseEngineInitializer>".getBytes());
        // One second is five reload intervals of 200 ms, enough time for the broken file to have
        // been read and refused.
        Thread.sleep(1000);
        assertTrue(((LicenseEngineInitializer) e.getProperties()).getUseProxy());
        changed.setUseProxy(false);
        EngineFolder.xml(dir, "License Engine", changed);
        // The same poll, now waiting for the flag to return to false once the valid file is back.
        end = System.currentTimeMillis() + 5000;
        while (((LicenseEngineInitializer) e.getProperties()).getUseProxy() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(((LicenseEngineInitializer) e.getProperties()).getUseProxy());
    }

    @Test
    public void engineThatIsStoppedOrFailsToStartStaysUnavailable() throws Exception {
        EngineFolder.xml(dir, "License Engine", new LicenseEngineInitializer("License Engine"));
        // A one-element array lets the anonymous subclass read a flag that the test changes later.
        final boolean[] refuse = {false};
        Engine e = new LicenseEngine("License Engine") {
            protected void startupCallback() throws DataResourceException {
                if (refuse[0])
                    throw new DataResourceException("not now");
            }
        };
        // After a shutdown, reinitializeProperties(true) must not make the engine available again.
        e.shutDown();
        e.reinitializeProperties(true);
        assertFalse(e.isAvailable());

        refuse[0] = true;
        try {
            // A throwing startupCallback makes startUp fail, and the engine must stay unavailable
            // afterwards.
            e.startUp();
            fail("started although the start failed");
        } catch (DataResourceException dre) {
            assertFalse(e.isAvailable());
        }
        refuse[0] = false;
        // Once the refusal is lifted, the same engine object starts normally.
        e.startUp();
        assertTrue(e.isAvailable());
    }

    @Test
    public void cacheAndRegistryKeepTheirKeys() throws Exception {
        EngineFolder.xml(dir, "License Engine", new LicenseEngineInitializer("License Engine"));
        Engine e = new LicenseEngine("License Engine");

        HierarchyFolder folder = new HierarchyFolder();
        GUIDId id = new GUIDId("6af3d672-ff65-4748-b693-042486579acc");
        folder.setId(id);
        e.setCacheObject(folder);
        // The lookup uses a new GUIDId with the same text, so the cache must match ids by value,
        // not by object identity.
        assertSame(folder, e.getCacheObject(new GUIDId("6af3d672-ff65-4748-b693-042486579acc")));
        e.removeCacheObject(folder);
        assertNull(e.getCacheObject(id));

        try {
            // The engine is already in the registry here, as the catch block shows, so a second
            // register throws and leaves exactly one entry.
            EngineRegistry.register(e);
            fail("registered twice");
        } catch (InitializeException ie) {
            assertSame(e, EngineRegistry.getEngine("License Engine"));
            assertEquals(1, EngineRegistry.getEngines().length);
        }
    }
}
