/*
 * Tests DirectoryImportEngine copying or moving files into an output folder under numbered names
 * that share one extension. setUp licenses the engine and writes its XML with out as the output
 * folder and dat as the extension, and tearDown removes the licence.
 */
package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngine;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class DirectoryImportEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private File dir;

    private File out;

    @Before
    public void setUp() throws Exception {
        LicenseEngine.addAutoLicense("Directory Import Engine");
        dir = tmp.getRoot();
        out = new File(dir, "out");
        DirectoryImportEngineInitializer ei = new DirectoryImportEngineInitializer("Directory Import Engine");
        ei.setOutputDirectory(out.getPath());
        ei.setAutoRenameFileNameExtension("dat");
        EngineFolder.xml(dir, "Directory Import Engine", ei);
    }

    @After
    public void tearDown() {
        LicenseEngine.removeAutoLicense("Directory Import Engine");
    }

    private String file(String name, String text) throws Exception {
        File f = new File(dir, name);
        FileUtility.write(f, text.getBytes());
        return f.getPath();
    }

    @Test
    public void mainCopiesTheFilesNumberedAfterTheHighestInTheOutputFolder() throws Exception {
        // An existing Imported_7.dat makes numbering continue from 8, even though the new files
        // are named imported_ in lower case.
        FileUtility.write(new File(out, "Imported_7.dat"), "old".getBytes());
        String a = file("a.txt", "one");
        String b = file("b.bin", "two");

        DirectoryImportEngine.main(new String[] {"Directory Import Engine", a, b});

        // Inputs are numbered in order, so a gets 8 and b gets 9, both ending in dat whatever
        // their own extension.
        assertEquals("one", new String(FileUtility.read(new File(out, "imported_8.dat").getPath())));
        assertEquals("two", new String(FileUtility.read(new File(out, "imported_9.dat").getPath())));
        // main copies here, so both sources remain.
        assertTrue(new File(a).exists() && new File(b).exists());
    }

    @Test
    public void movedFilesTakeTheirTextCompanionsAlong() throws Exception {
        DirectoryImportEngine ie = new DirectoryImportEngine("Directory Import Engine");
        ie.setMoveFiles(true);
        String a = file("a.tif", "page");
        String t = file("a.tif.txt", "route=billing");

        // The second array gives each file's companion by position. The result holds each imported
        // file's new path.
        String[] done = ie.importFiles(new String[] {a}, new String[] {t});

        String moved = new File(out, "imported_1.dat").getPath();
        assertArrayEquals(new String[] {moved}, done);
        assertEquals("page", new String(FileUtility.read(moved)));
        // The companion moves with its file, taking the new name with .txt appended, so
        // imported_1.dat gets imported_1.dat.txt.
        assertEquals("route=billing", new String(FileUtility.read(moved + ".txt")));
        assertFalse(new File(a).exists() || new File(t).exists());
    }
}
