/*
 * Tests the remote storage engine against a real storage engine served by a local web service.
 * setUp seeds a user, the capture queue Scans and two folder types: Invoice, used for capture, and
 * Archive, which is not. It then starts the service on a free port and writes the remote engine's
 * XML pointing at that port. The tests cover main uploading files in a child JVM, SQL and method
 * calls through the service, refusal of a wrong password, and the settings panel reloading its
 * lists. tearDown closes the server socket and takes the storage engine off the auto-licence list.
 */
package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.Screens;
import com.brivolor.data.EmptyId;
import com.brivolor.data.GUIDId;
import com.brivolor.data.MD5SumUtility;
import com.brivolor.data.StringValue;
import com.brivolor.data.ValueSet;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.DataResourceException;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.hierarchy.HierarchyFolderType;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.hierarchy.HierarchySecurityUser;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.stubs.StorageWebServiceServer;

import java.awt.Dialog;
import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class RemoteStorageEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private StorageEngine se;

    private ServerSocket server;

    private String queue;

    private String type;

    /** The stand-in on a storage engine with a user, a capture queue and a folder type for capture. */
    @Before
    public void setUp() throws Exception {
        // The licence goes on before the storage engine is constructed.
        LicenseEngine.addAutoLicense("Storage Engine");
        se = new StorageEngine("Storage Engine");
        // seed answers the queue id first and the capture folder type id second.
        String[] ids = seed(se);
        queue = ids[0];
        type = ids[1];
        // Archive is saved with capture use off, so queries and lists limited to capture types
        // leave it out. That is why the tests see one capture type, and two once Receipt is added.
        saveType(se, "Archive", false);
        // Port 0 lets the system pick a free port. The server must start before xml() runs,
        // because the host string reads its port.
        server = StorageWebServiceServer.start(0, se, null);
        xml("Remote Storage Engine", "s3cret");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        LicenseEngine.removeAutoLicense("Storage Engine");
    }

    /**
     * Gives the storage engine the user "scanner" (password "s3cret"), the capture queue "Scans" and
     * the folder type "Invoice" for capture; answers the ids of the queue and the type.
     */
    static String[] seed(StorageEngine se) throws Exception {
        HierarchySecurityUser user = new HierarchySecurityUser(new EmptyId(), "Scanner");
        user.setLoginId("scanner");
        user.setPassword("s3cret");
        se.saveObject(user);
        HierarchyFolder scans = new HierarchyFolder(new EmptyId(), "Scans");
        // The parent is given by id only. Filing Scans under the admin capture queues folder makes
        // it a capture queue.
        scans.setParent(new HierarchyFolder(GUIDId.ID_ADMIN_CAPTURE_QUEUES));
        // The returned array's order, queue id then type id, is what setUp relies on.
        return new String[] {se.saveObject(scans).getId().toString(), saveType(se, "Invoice", true)};
    }

    private static String saveType(StorageEngine se, String name, boolean capture) throws Exception {
        HierarchyFolderType hft = new HierarchyFolderType(new EmptyId(), name);
        hft.setCaptureUse(capture);
        // Answers the id the storage engine assigned on save, as a string, for use in XML settings
        // and comparisons.
        return se.saveObject(hft).getId().toString();
    }

    /**
     * The name doubles as engine name and XML file name. Taking the password as a parameter lets
     * tests write a wrong one or a hashed one.
     */
    private RemoteStorageEngineInitializer xml(String name, String password) throws Exception {
        RemoteStorageEngineInitializer ei = new RemoteStorageEngineInitializer(name);
        // The host is built from the server's actual bound port.
        ei.setHost("127.0.0.1:" + server.getLocalPort());
        ei.setLoginId("scanner");
        ei.setPassword(password);
        ei.setCaptureQueue(queue);
        ei.setFolderType(type);
        EngineFolder.xml(tmp.getRoot(), name, ei);
        return ei;
    }

    private String file(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileUtility.write(f, text.getBytes());
        // Returns the path, since main and importFiles take file paths.
        return f.getPath();
    }

    @Test
    public void mainUploadsTheFilesIntoADatedFolderOfTheCaptureQueue() throws Exception {
        // main runs in a separate JVM on the test classpath, with the test folder as its working
        // directory so it finds the engine XML by name. The add-exports flag opens java.desktop's
        // sun.awt.datatransfer package to the unnamed module, and all output goes to main.log.
        Process p = new ProcessBuilder("java", "--add-exports", "java.desktop/sun.awt.datatransfer=ALL-UNNAMED", "-cp",
            System.getProperty("java.class.path"), RemoteStorageEngine.class.getName(), "Remote Storage Engine",
            file("a.txt", "first page"), file("b & c.txt", "second page")).directory(tmp.getRoot())
            .redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "main.log")).start();
        // waitFor with a timeout returns false if the child is still running after 90 seconds,
        // which fails the test.
        assertTrue(p.waitFor(90, TimeUnit.SECONDS));

        HierarchyObject[] dated = se.getFolder(new GUIDId(queue), null, true, false).getChildren();
        // One run creates exactly one subfolder in the queue for all its files.
        assertEquals(1, dated.length);
        // The subfolder's name is a timestamp with date and time separated by a space.
        assertTrue(dated[0].getName(), dated[0].getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        HierarchyFolder folder = se.getFolder(dated[0].getId(), null, true, false);
        // The subfolder gets the folder type set in the XML, Invoice.
        assertEquals("Invoice", folder.getFolderType().getName());
        HierarchyObject[] files = folder.getChildren();
        assertEquals(2, files.length);
        // The children come back in upload order, a.txt first.
        HierarchyFile a = se.getFile(files[0].getId(), new String[] {"bytes"});
        HierarchyFile bc = se.getFile(files[1].getId(), new String[] {"bytes"});
        assertEquals("a.txt", a.getOriginalFileName());
        assertEquals("first page", new String(a.getBytes()));
        // A name with a space and an ampersand survives the service round trip unchanged.
        assertEquals("b & c.txt", bc.getName());
        assertEquals("second page", new String(bc.getBytes()));
    }

    @Test
    public void sqlAndMethodsAnswerThroughTheServiceAndAWrongPasswordIsRefused() throws Exception {
        RemoteStorageEngine rse = new RemoteStorageEngine("Remote Storage Engine");
        // Only Invoice has captureUse set, so exactly one row comes back.
        String sql = "SELECT name FROM es_folderType WHERE captureUse=1";
        ValueSet[] vs = rse.executeSQL(sql);
        assertEquals(1, vs.length);
        assertEquals("Invoice", vs[0].getValue("name").toString());
        assertEquals("Invoice", rse.executeSQLAsXMLValueSet(sql)[0].getValue("name").toString());
        // The service's ping method answers the string true.
        assertEquals("true", rse.callMethod("ping", new String[0]));
        // An empty timestamp lists every incremental table, including folder types; a timestamp
        // far in the future lists none.
        assertTrue(Arrays.asList(rse.getUpdatedSynchronizeIncrementalTables("")).contains("ES_FOLDERTYPE"));
        assertEquals(0, rse.getUpdatedSynchronizeIncrementalTables("2999-01-01 00:00:00").length);
        try {
            // SQL the database rejects arrives as a DataResourceException, and its message carries
            // the remote exception's package name.
            rse.executeSQL("SELECT nothing FROM es_none");
            fail("SQL the database refuses gave an answer");
        } catch (DataResourceException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("com.brivolor.exception"));
        }

        // A second engine with its own XML file points at the same service but uses a wrong
        // password.
        xml("Wrong Remote Storage Engine", "guess");
        RemoteStorageEngine wrong = new RemoteStorageEngine("Wrong Remote Storage Engine");
        try {
            wrong.importFiles(new String[] {file("a.txt", "page")});
            fail("a wrong password was let in");
        } catch (DataResourceException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("password is incorrect"));
        }
        // The refused import leaves the capture queue with no children.
        assertEquals(0, se.getFolder(new GUIDId(queue), null, true, false).getChildCount());
    }

    @Test
    public void settingsScreenRefreshesItsListsFromTheServiceAndHandsBackTheChoice() throws Exception {
        // The XML holds the MD5 sum of the password. The panel must hand back that same sum, not
        // hash it again.
        final RemoteStorageEngineInitializer ei = xml("Remote Storage Engine", MD5SumUtility.getSum("s3cret".getBytes()));
        // showDialog blocks until the dialog closes, so it runs on a background task.
        FutureTask<EngineInitializer> shown = Screens.open(() -> RemoteStorageEnginePanel.showDialog(null, ei));
        final Dialog d = Screens.dialog("ES Remote Storage Engine Settings");
        final RemoteStorageEnginePanel panel = Screens.find(d, RemoteStorageEnginePanel.class, null);
        // the screen fills its lists as it opens; Refresh fetches them again
        for (int i = 0; i < 200 && panel.folderTypeTextField.getItemCount() < 1; i++) {
            Thread.sleep(50);
        }
        // Receipt is saved after that first load, so only the Refresh click can make it appear.
        String receipt = saveType(se, "Receipt", true);
        SwingUtilities.invokeAndWait(() -> panel.refreshButton.doClick());
        // Two capture folder types, Invoice and Receipt; Archive is left out because it is not
        // used for capture.
        assertEquals(2, panel.folderTypeTextField.getItemCount());
        assertEquals(1, panel.captureQueueTextField.getItemCount());
        assertEquals("Scans", ((StringValue) panel.captureQueueTextField.getItemAt(0)).getValue());
        SwingUtilities.invokeAndWait(() -> {
            // Index 1 is Receipt, which the returned folder type id confirms.
            panel.folderTypeTextField.setSelectedIndex(1);
            Screens.find(d, JOptionPane.class, null).setValue("OK");
        });

        RemoteStorageEngineInitializer back = (RemoteStorageEngineInitializer) shown.get(10, TimeUnit.SECONDS);
        // The queue, login and password come back unchanged; only the folder type was changed.
        assertEquals(queue, back.getCaptureQueue());
        assertEquals(receipt, back.getFolderType());
        assertEquals("scanner", back.getLoginId());
        assertEquals(MD5SumUtility.getSum("s3cret".getBytes()), back.getPassword());
    }
}
