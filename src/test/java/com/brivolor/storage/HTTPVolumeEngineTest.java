/*
 * Checks HTTPVolumeEngine end to end against a local file servlet. setUp starts the servlet over a
 * temporary folder and writes HTTP engine settings that point at the servlet's actual port. The
 * test then saves, reads, sizes, dates, moves, lists and deletes bytes through the engine. It
 * checks both the engine's answers and the files the servlet keeps in that folder. tearDown stops
 * the server after each test.
 */
package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.data.Id;
import com.brivolor.data.StringId;
import com.brivolor.distributed.HyperTextTransferProtocolEngineInitializer;
import com.brivolor.io.FileUtility;
import com.brivolor.stubs.FileServletServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class HTTPVolumeEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    /**
     * Reuses the FTP volume test's identifiers, so both volume tests store under the same ids.
     */
    private static final StringId ID = FTPVolumeEngineTest.ID;
    private static final StringId ID2 = FTPVolumeEngineTest.ID2;

    private HttpServer server;
    private File folder;

    @Before
    public void setUp() throws Exception {
        // The servlet serves this folder, so the test can inspect stored files directly.
        folder = tmp.newFolder("servlet");
        // Port 0 lets the server take any free port, so httpEngine must run after start to read
        // the bound port from getAddress.
        server = FileServletServer.start(0, "fileuser", "filepass", folder);
        httpEngine(tmp.getRoot(), server);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Writes "HTTP Engine.xml" for the file servlet. */
    static void httpEngine(File dir, HttpServer server) throws Exception {
        HyperTextTransferProtocolEngineInitializer ei = new HyperTextTransferProtocolEngineInitializer("HTTP Engine");
        // The login and password below must match those given to FileServletServer.start in setUp.
        ei.setURL("http://127.0.0.1:" + server.getAddress().getPort() + "/FileServlet");
        ei.setLoginId("fileuser");
        ei.setPassword("filepass");
        EngineFolder.xml(dir, "HTTP Engine", ei);
    }

    @Test
    public void bytesAreSavedInChunksReadSizedDatedMovedListedAndDeletedThroughTheServlet() throws Exception {
        // Started without settings, the engine writes its defaults; they are an HTTP volume's.
        HTTPVolumeEngine ve = new HTTPVolumeEngine("HTTP Volume");
        ((HTTPVolumeEngineInitializer) ve.getProperties()).setHTTPEngineName("HTTP Engine");
        // A limit of 4 splits the 10-byte save below into posts of 4, 4 and 2 bytes.
        ve.setMaxPostSize(4);

        assertEquals(10, ve.saveBytes("a", ID, "0123456789".getBytes()));
        File stored = new File(folder, "HTTP Volume/files/a/" + ID);
        assertEquals("0123456789", new String(FileUtility.read(stored)));
        // After the last chunk, no partial ".writing" file is left beside the stored one.
        assertFalse(new File(stored.getPath() + ".writing").exists());
        assertEquals("0123456789", new String(ve.getBytes("a", ID)));
        // With this content, the expected "3456" is four bytes starting at index 3.
        assertEquals("3456", new String(ve.getBytes("a", ID, 4, 3)));
        assertEquals(10, ve.getByteSize("a", ID));
        // Sizes come back in input order, and ID2 was never saved, so its size reads 0 rather than
        // failing.
        assertEquals("[10, 0]", Arrays.toString(ve.getByteSizes(new String[] {"a", "a"}, new Id[] {ID, ID2}, false)));
        // The engine reports the stored file's own modification time.
        assertEquals(stored.lastModified(), ve.getLastModifiedDate("a", ID).getValue().getTime());
        assertEquals(stored.lastModified(),
                ve.getLastModifiedDates(new String[] {"a"}, new Id[] {ID}, false)[0].getValue().getTime());

        ve.moveBytes("a", "b/c", ID);
        // Only the moved path is listed, so nothing remains under "a".
        assertEquals("[b/c/" + ID + "]", Arrays.toString(ve.getPathNames()));
        assertEquals("[c]", Arrays.toString(ve.getDirectoryNames("b")));
        assertEquals("0123456789", new String(ve.getBytes("b/c", ID)));

        // After the delete the emptied b/c directory is gone as well, and a deleted file's size
        // reads 0.
        ve.deleteBytes("b/c", ID, true, true);
        assertFalse(new File(folder, "HTTP Volume/files/b/c").exists());
        assertEquals(0, ve.getByteSize("b/c", ID));
    }
}
