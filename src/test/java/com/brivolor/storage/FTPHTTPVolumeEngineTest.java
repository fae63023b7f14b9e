/*
 * Checks a volume engine that writes through the FTP engine over SFTP and reads through the HTTP
 * engine. Both servers serve one folder, so bytes written one way are seen the other way. setUp
 * licenses the FTP engine and moves user.home to a temporary folder, and tearDown restores both.
 * The engine configurations come from helpers in FTPVolumeEngineTest and HTTPVolumeEngineTest; the
 * test then saves, reads whole and in a range, sizes, dates, moves, lists and deletes.
 */
package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.data.StringId;
import com.brivolor.engine.XMLEngine;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.stubs.FileServletServer;
import com.brivolor.stubs.SFTPServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Arrays;

import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class FTPHTTPVolumeEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private static final StringId ID = FTPVolumeEngineTest.ID;

    /**
     * Read when the instance is built, before setUp replaces the property, so tearDown can put it
     * back.
     */
    private final String userHome = System.getProperty("user.home");

    @Before
    public void setUp() throws Exception {
        LicenseEngine.addAutoLicense("FTP Engine");
        // SFTP trusts the host keys in user.home/.ssh/known_hosts
        System.setProperty("user.home", tmp.newFolder("home").getPath());
    }

    @After
    public void tearDown() {
        LicenseEngine.removeAutoLicense("FTP Engine");
        System.setProperty("user.home", userHome);
    }

    @Test
    public void bytesAreWrittenOverSftpAndReadSizedAndDatedOverHttp() throws Exception {
        // The SFTP server writes into the folder that the file servlet serves.
        File root = tmp.newFolder("files");
        // SFTP needs a known port before the engine XML names it; the HTTP server binds port 0 and
        // is handed whole to httpEngine.
        int port = EngineFolder.freePort();
        SshServer sftp = SFTPServer.start(port, "sftpuser", "sftppass", root);
        HttpServer http = FileServletServer.start(0, "fileuser", "filepass", root);
        try {
            // Must run after setUp has moved user.home and before the engine first connects.
            SFTPServer.trust(sftp, new File(System.getProperty("user.home")));
            FTPVolumeEngineTest.ftpEngine(tmp.getRoot(), port, "sftpuser", "sftppass", true);
            HTTPVolumeEngineTest.httpEngine(tmp.getRoot(), http);
            FTPHTTPVolumeEngineInitializer ei = new FTPHTTPVolumeEngineInitializer("FTP HTTP Volume");
            ei.setFTPEngineName("FTP Engine");
            ei.setHTTPEngineName("HTTP Engine");
            EngineFolder.xml(tmp.getRoot(), "FTP HTTP Volume", ei);
            FTPHTTPVolumeEngine ve = (FTPHTTPVolumeEngine) XMLEngine.startEngineFromXML("FTP HTTP Volume");

            assertEquals(10, ve.saveBytes("a", ID, "0123456789".getBytes()));
            // Bytes land under <volume name>/files/<path>/<id> in the served folder.
            File stored = new File(root, "FTP HTTP Volume/files/a/" + ID);
            assertEquals("0123456789", new String(FileUtility.read(stored)));
            assertEquals("0123456789", new String(ve.getBytes("a", ID)));
            // Of "0123456789", reading from offset 3 for 4 bytes gives "3456".
            assertEquals("3456", new String(ve.getBytes("a", ID, 4, 3)));
            assertEquals(10, ve.getByteSize("a", ID));
            // Both sides are cut to whole seconds, so a date sent without milliseconds still
            // matches.
            assertEquals(stored.lastModified() / 1000, ve.getLastModifiedDate("a", ID).getValue().getTime() / 1000);

            ve.moveBytes("a", "b/c", ID);
            // The listing holds only the moved path, so the old "a" entry is gone.
            assertEquals("[b/c/" + ID + "]", Arrays.toString(ve.getPathNames()));
            assertEquals("0123456789", new String(ve.getBytes("b/c", ID)));

            ve.deleteBytes("b/c", ID);
            assertFalse(new File(root, "FTP HTTP Volume/files/b/c/" + ID).exists());
            // A deleted entry reports size 0 instead of throwing.
            assertEquals(0, ve.getByteSize("b/c", ID));
        } finally {
            // Stopped in finally so a failed assertion does not leave the servers bound.
            http.stop(0);
            sftp.stop();
        }
    }
}
