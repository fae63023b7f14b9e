/*
 * Checks FTPVolumeEngine against local SFTP and FTP servers. It saves, reads whole and in ranges,
 * sizes, dates, moves, lists and deletes bytes. It queues a delete that fails while the server is
 * down and carries it out once the server is back, and it copies a volume to a database replica.
 * Each test starts a server on a free port, writes "FTP Engine.xml" through ftpEngine, then starts
 * the volume from XML with volume(). setUp licenses the FTP engine and points user.home at a
 * temporary folder for host keys; tearDown undoes both.
 */
package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.data.StringId;
import com.brivolor.distributed.FileTransferProtocolEngineInitializer;
import com.brivolor.engine.XMLEngine;
import com.brivolor.exception.DataResourceException;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.stubs.FTPServer;
import com.brivolor.stubs.SFTPServer;

import java.io.File;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class FTPVolumeEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    /**
     * Fixed ids name the stored files, so tests can build their paths; FTPHTTPVolumeEngineTest
     * reuses ID.
     */
    static final StringId ID = new StringId("0b4c3c0e-5a57-4c52-9d8e-5c0f1d3e2a11");
    static final StringId ID2 = new StringId("8f1e7a2b-3c4d-4e5f-8a9b-0c1d2e3f4a5b");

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

    /** Writes "FTP Engine.xml" for the server at the port. */
    static void ftpEngine(File dir, int port, String user, String password, boolean sftp) throws Exception {
        FileTransferProtocolEngineInitializer ei = new FileTransferProtocolEngineInitializer("FTP Engine");
        ei.setRemoteHostName("127.0.0.1");
        ei.setRemotePort((short) port);
        ei.setLoginId(user);
        ei.setPassword(password);
        ei.setRemoteDirectory("");
        ei.setUseSFTP(sftp);
        EngineFolder.xml(dir, "FTP Engine", ei);
    }

    /**
     * Writes and starts a volume over "FTP Engine"; replicas names the volume engines that
     * replicate() copies into.
     */
    private FTPVolumeEngine volume(String name, String... replicas) throws Exception {
        FTPVolumeEngineInitializer ei = new FTPVolumeEngineInitializer(name);
        ei.setFTPEngineName("FTP Engine");
        ei.setReplicatedVolumeEngineNames(replicas);
        EngineFolder.xml(tmp.getRoot(), name, ei);
        return (FTPVolumeEngine) XMLEngine.startEngineFromXML(name);
    }

    @Test
    public void bytesAreSavedReadSizedDatedMovedListedAndDeletedOverSftp() throws Exception {
        int port = EngineFolder.freePort();
        File root = tmp.newFolder("sftp");
        SshServer server = SFTPServer.start(port, "sftpuser", "sftppass", root);
        try {
            SFTPServer.trust(server, new File(System.getProperty("user.home")));
            ftpEngine(tmp.getRoot(), port, "sftpuser", "sftppass", true);
            FTPVolumeEngine ve = volume("FTP Volume");

            // saveBytes returns 10, the number of bytes written.
            assertEquals(10, ve.saveBytes("a", ID, "0123456789".getBytes()));
            File stored = new File(root, "FTP Volume/files/a/" + ID);
            assertEquals("0123456789", new String(FileUtility.read(stored)));
            // The save leaves no ".writing" stub beside the finished file.
            assertFalse(new File(stored.getPath() + ".writing").exists());
            assertEquals("0123456789", new String(ve.getBytes("a", ID)));
            assertEquals("3456", new String(ve.getBytes("a", ID, 4, 3)));
            assertEquals(10, ve.getByteSize("a", ID));
            assertEquals(stored.lastModified() / 1000, ve.getLastModifiedDate("a", ID).getValue().getTime() / 1000);

            ve.moveBytes("a", "b/c", ID);
            assertEquals("[b/c/" + ID + "]", Arrays.toString(ve.getPathNames()));
            // Only the direct children of "b" are listed, so the result is "c", not "c/<id>".
            assertEquals("[c]", Arrays.toString(ve.getDirectoryNames("b")));
            assertEquals("0123456789", new String(ve.getBytes("b/c", ID)));

            ve.deleteBytes("b/c", ID);
            assertFalse(new File(root, "FTP Volume/files/b/c/" + ID).exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void bytesAreSavedReadSizedAndDatedOverFtp() throws Exception {
        int port = EngineFolder.freePort();
        File home = tmp.newFolder("ftp");
        FtpServer server = FTPServer.start(port, "ftpuser", "ftppass", home);
        try {
            ftpEngine(tmp.getRoot(), port, "ftpuser", "ftppass", false);
            FTPVolumeEngine ve = volume("FTP Volume");

            // Over plain FTP the stored path differs from SFTP, so it is checked on its own below.
            assertEquals(10, ve.saveBytes("a", ID, "0123456789".getBytes()));
            // An FTP upload keeps the file name only, at the top of the login's folder.
            File stored = new File(home, ID.toString());
            assertEquals("0123456789", new String(FileUtility.read(stored)));
            assertEquals("0123456789", new String(ve.getBytes("a", ID)));
            assertEquals("3456", new String(ve.getBytes("a", ID, 4, 3)));
            assertEquals(10, ve.getByteSize("a", ID));
            assertEquals(stored.lastModified() / 1000, ve.getLastModifiedDate("a", ID).getValue().getTime() / 1000);
        } finally {
            server.stop();
        }
    }

    /**
     * The server is stopped right after a save, so the delete throws DataResourceException and the
     * file stays. A new server on the same port and root lets the queued delete reach the same
     * file.
     */
    @Test
    public void aDeleteThatFailsIsQueuedAndDoneLater() throws Exception {
        int port = EngineFolder.freePort();
        File root = tmp.newFolder("sftp");
        SshServer server = SFTPServer.start(port, "sftpuser", "sftppass", root);
        SFTPServer.trust(server, new File(System.getProperty("user.home")));
        ftpEngine(tmp.getRoot(), port, "sftpuser", "sftppass", true);
        FTPVolumeEngine ve = volume("FTP Volume");
        ve.saveBytes("a", ID, "0123456789".getBytes());
        File stored = new File(root, "FTP Volume/files/a/" + ID);
        server.stop();
        try {
            ve.deleteBytes("a", ID);
            fail("a delete without a server passed");
        } catch (DataResourceException expected) {
        }
        assertTrue(stored.exists());

        // Same port and root as before; trust is repeated for the new server instance.
        server = SFTPServer.start(port, "sftpuser", "sftppass", root);
        try {
            SFTPServer.trust(server, new File(System.getProperty("user.home")));
            // Called statically, apart from ve: it returns 0 here, and the stored file is gone
            // afterwards.
            assertEquals(0, VolumeEngine.retryDeleteQueue());
            assertFalse(stored.exists());
        } finally {
            server.stop();
        }
    }

    /**
     * Two real files and one ".writing" stub are placed in the source folder before the server
     * starts.
     */
    @Test
    public void replicateCopiesEveryFileOfTheVolumeButTheStubs() throws Exception {
        int port = EngineFolder.freePort();
        File root = tmp.newFolder("sftp");
        FileUtility.write(new File(root, "Source Volume/files/a/" + ID), "first".getBytes());
        FileUtility.write(new File(root, "Source Volume/files/b/c/" + ID2), "second".getBytes());
        FileUtility.write(new File(root, "Source Volume/files/b/c/" + ID2 + ".writing"), "stub".getBytes());
        SshServer server = SFTPServer.start(port, "sftpuser", "sftppass", root);
        try {
            SFTPServer.trust(server, new File(System.getProperty("user.home")));
            ftpEngine(tmp.getRoot(), port, "sftpuser", "sftppass", true);
            DatabaseVolumeEngineInitializer replica = new DatabaseVolumeEngineInitializer("Replica Volume");
            replica.setDatabaseEngineName("Volume Database");
            EngineFolder.xml(tmp.getRoot(), "Replica Volume", replica);
            DatabaseVolumeEngine dve = (DatabaseVolumeEngine) XMLEngine.startEngineFromXML("Replica Volume");
            // The replica's tables must exist before replicate() writes into them.
            dve.createTables();
            FTPVolumeEngine ve = volume("Source Volume", "Replica Volume");

            // The stub is skipped, so the reported count is "2", not "3".
            assertEquals("2", ve.replicate());
            assertEquals("first", new String(dve.getBytes("a", ID)));
            assertEquals("second", new String(dve.getBytes("b/c", ID2)));
        } finally {
            server.stop();
        }
    }
}
