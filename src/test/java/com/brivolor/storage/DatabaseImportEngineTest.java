/*
 * Tests DatabaseImportEngine storing files as rows of an HSQLDB file database under the temporary
 * folder. main runs in a child JVM through Licensed. The engine is then called directly with
 * abortOnError off, and two tests drive the settings dialog. The URL turns off the write delay and
 * the lock file, and this JVM shuts the database down before the child opens the same files.
 */
package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.Screens;
import com.brivolor.data.DatabaseEngineInitializer;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngine;

import java.awt.Component;
import java.awt.Dialog;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class DatabaseImportEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    /** DatabaseImportEngine.main behind the licence check: the engine name goes on the auto-licence list first. */
    public static class Licensed {
        public static void main(String[] args) {
            // In the child process args[0] is the engine name. It is licensed first, then main
            // gets the same arguments.
            LicenseEngine.addAutoLicense(args[0]);
            DatabaseImportEngine.main(args);
        }
    }

    private String url() {
        // The same URL serves the test's connections, the engine's XML and the child, so all of
        // them reach one database under scans/db.
        return "jdbc:hsqldb:file:" + tmp.getRoot() + "/scans/db;hsqldb.write_delay=false;hsqldb.lock_file=false";
    }

    private Connection connect() throws Exception {
        return DriverManager.getConnection(url(), "SA", "");
    }

    private String file(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileUtility.write(f, text.getBytes());
        return f.getPath();
    }

    @Test
    public void mainInsertsEachFileMovesItAndReportsAMissingOne() throws Exception {
        try (Connection c = connect()) {
            // The columns match the ones named in the import settings below. bytes holds up to 100
            // bytes.
            c.createStatement().execute("CREATE TABLE scans (bytes varbinary(100), prefix varchar(50), ext varchar(10), taken timestamp)");
            // Shutdown closes the database files before the child process opens them.
            c.createStatement().execute("SHUTDOWN");
        }
        DatabaseEngineInitializer dei = new DatabaseEngineInitializer("Scans Database Engine");
        dei.setDatabaseDriver("org.hsqldb.jdbcDriver");
        dei.setDatabaseURL(url());
        dei.setDatabaseUser("SA");
        dei.setDatabasePassword("");
        EngineFolder.xml(tmp.getRoot(), "Scans Database Engine", dei);
        DatabaseImportEngineInitializer ei = new DatabaseImportEngineInitializer("Database Import Engine");
        ei.setDatabaseEngineName("Scans Database Engine");
        ei.setDatabaseTableName("scans");
        ei.setDatabaseFileBytesColumn("bytes");
        ei.setDatabaseFileNamePrefixColumn("prefix");
        ei.setDatabaseFileNameExtensionColumn("ext");
        ei.setDatabaseTimestampColumn("taken");
        // With moving on, the imported files must be gone from their paths afterwards, as asserted
        // below.
        ei.setMoveFiles(true);
        EngineFolder.xml(tmp.getRoot(), "Database Import Engine", ei);
        String a = file("letter.txt", "dear sir");
        String b = file("scan.tif", "II*");
        // This path is never created, so main has to report it rather than import it.
        String missing = new File(tmp.getRoot(), "missing.pdf").getPath();

        File log = new File(tmp.getRoot(), "main.log");
        // The child uses whatever java is on the path, runs in the temporary folder where the
        // engine XML lies, and writes all its output to main.log.
        Process p = new ProcessBuilder("java", "--add-exports", "java.desktop/sun.awt.datatransfer=ALL-UNNAMED", "-cp",
            System.getProperty("java.class.path"), Licensed.class.getName(), "Database Import Engine", a, b, missing)
            .directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(log).start();
        // Fails unless the child ends within 90 seconds.
        assertTrue(p.waitFor(90, TimeUnit.SECONDS));
        String out = new String(FileUtility.read(log.getPath()));

        try (Connection c = connect()) {
            // Ordering by prefix puts letter before scan. The prefix and extension are the file
            // name split at its dot, and exactly two rows exist because the missing file adds
            // none.
            ResultSet rs = c.createStatement().executeQuery("SELECT * FROM scans ORDER BY prefix");
            assertTrue(out, rs.next());
            assertEquals("letter", rs.getString("prefix"));
            assertEquals("txt", rs.getString("ext"));
            assertEquals("dear sir", new String(rs.getBytes("bytes")));
            assertNotNull(rs.getTimestamp("taken"));
            assertTrue(out, rs.next());
            assertEquals("scan", rs.getString("prefix"));
            assertEquals("II*", new String(rs.getBytes("bytes")));
            assertFalse(rs.next());
            c.createStatement().execute("SHUTDOWN");
        }
        // Both imported files were moved away from their original paths.
        assertFalse(new File(a).exists() || new File(b).exists());
        assertTrue(out, out.contains("missing.pdf"));

        LicenseEngine.addAutoLicense("Database Import Engine");
        try {
            DatabaseImportEngine e = new DatabaseImportEngine("Database Import Engine");
            // With abortOnError off, a failing file does not stop the import. The result has one
            // entry per input in order: again.txt for the imported file and null for the missing
            // path.
            e.setAbortOnError(false);
            assertArrayEquals(new String[] {"again.txt", null}, e.importFiles(new String[] {file("again.txt", "x"), missing}));
        } finally {
            LicenseEngine.removeAutoLicense("Database Import Engine");
        }
    }

    @Test
    public void settingsScreenHandsBackTheTableAndColumns() throws Exception {
        final DatabaseImportEngineInitializer ei = new DatabaseImportEngineInitializer("Database Import Engine");
        ei.setDatabaseEngineName("Scans Database Engine");
        ei.setDatabaseTableName("scans");
        // Opened off this thread. The FutureTask yields the initializer the dialog hands back.
        FutureTask<EngineInitializer> shown = Screens.open(() -> DatabaseImportEnginePanel.showDialog(null, ei));
        final Dialog d = Screens.dialog("ES Database Settings");
        SwingUtilities.invokeAndWait(() -> {
            Screens.type(d, "Database Table Name:", "letters");
            Screens.type(d, "Database File Bytes Column:", "content");
            Screens.type(d, "Database Timestamp Column:", "received");
            // Finds the panel inside the dialog to reach its check boxes.
            DatabaseImportEnginePanel p = Screens.find(d, DatabaseImportEnginePanel.class, null);
            for (Component c : p.getComponents()) {
                // Clicks only the check boxes that the panel reports at a point 5 pixels inside
                // their corner, so a box covered by another component is left alone. The asserts
                // below expect abort-on-error to end up off and show-GUI on.
                if (c instanceof JCheckBox && p.getComponentAt(c.getX() + 5, c.getY() + 5) == c) ((JCheckBox) c).doClick();
            }
            // Closes the option pane with OK as its chosen value.
            Screens.find(d, JOptionPane.class, null).setValue("OK");
        });

        DatabaseImportEngineInitializer back = (DatabaseImportEngineInitializer) shown.get(10, TimeUnit.SECONDS);
        // The engine name was not typed, so it comes back from the initializer passed in.
        assertEquals("Scans Database Engine", back.getDatabaseEngineName());
        assertEquals("letters", back.getDatabaseTableName());
        assertEquals("content", back.getDatabaseFileBytesColumn());
        assertEquals("received", back.getDatabaseTimestampColumn());
        assertFalse(back.getAbortOnError());
        assertTrue(back.getShowGUI());
    }

    @Test
    public void settingsScreenSavesTheDatabaseSettingsUnderTheNamedEngine() throws Exception {
        final DatabaseImportEngineInitializer ei = new DatabaseImportEngineInitializer("Database Import Engine");
        ei.setDatabaseEngineName("Scans Database Engine");
        FutureTask<EngineInitializer> shown = Screens.open(() -> DatabaseImportEnginePanel.showDialog(null, ei));
        final Dialog d = Screens.dialog("ES Database Settings");
        SwingUtilities.invokeAndWait(() -> {
            Screens.type(d, "Database URL:", url());
            Screens.find(d, JOptionPane.class, null).setValue("OK");
        });
        shown.get(10, TimeUnit.SECONDS);

        // The URL typed in the dialog is saved in the XML of the database engine named in the
        // import settings, and no file is written under the name Database Engine.
        File saved = new File(tmp.getRoot(), "Scans Database Engine.xml");
        assertTrue(saved.exists() && new String(FileUtility.read(saved.getPath())).contains(url()));
        assertFalse(new File(tmp.getRoot(), "Database Engine.xml").exists());
    }
}
