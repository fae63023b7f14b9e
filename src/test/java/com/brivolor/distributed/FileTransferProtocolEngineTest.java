package com.brivolor.distributed;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.engine.EngineRegistry;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.stubs.FTPServer;
import com.brivolor.stubs.SFTPServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class FileTransferProtocolEngineTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private final String userHome = System.getProperty("user.home");

    @Before
    public void setUp() throws Exception {
        LicenseEngine.addAutoLicense("FTP Engine");
        // SFTP trusts the host keys in user.home/.ssh/known_hosts
        System.setProperty("user.home", tmp.newFolder("home").getPath());
    }

    @After
    public void tearDown() {
        EngineRegistry.destroyAll();
        LicenseEngine.removeAutoLicense("FTP Engine");
        System.setProperty("user.home", userHome);
    }

    /** The threads of open SFTP sessions. */
    private static List<Thread> sessionThreads() {
        List<Thread> threads = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("Connect thread")) {
                threads.add(t);
            }
        }
        return threads;
    }

    private File settings(int port, String user, String password, boolean sftp) throws Exception {
        FileTransferProtocolEngineInitializer ei = new FileTransferProtocolEngineInitializer("FTP Engine");
        ei.setRemoteHostName("127.0.0.1");
        ei.setRemotePort((short) port);
        ei.setLoginId(user);
        ei.setPassword(password);
        ei.setRemoteDirectory("/in/");
        ei.setUseSFTP(sftp);
        EngineFolder.xml(tmp.getRoot(), "FTP Engine", ei);
        File file = tmp.newFile("ftpe-" + System.nanoTime() + ".txt");
        FileUtility.write(file, "file over the wire".getBytes());
        return file;
    }

    @Test
    public void mainSendsOverFtpAndNumbersNamesPastExistingFiles() throws Exception {
        int port = EngineFolder.freePort();
        File home = tmp.newFolder("ftp");
        new File(home, "in").mkdir();
        FtpServer server = FTPServer.start(port, "ftpuser", "ftppass", home);
        try {
            File file = settings(port, "ftpuser", "ftppass", false);
            assertFalse("the stored password was not hidden",
                    new String(FileUtility.read(new File(tmp.getRoot(), "FTP Engine.xml"))).contains("ftppass"));
            FileTransferProtocolEngine.main(new String[] {"FTP Engine", "send", file.getPath()});
            assertEquals("file over the wire", new String(FileUtility.read(new File(home, "in/" + file.getName()))));

            FileTransferProtocolEngine ne = new FileTransferProtocolEngine("FTP Engine");
            ne.setUseRemoteFileName(true);
            ne.setDetectExistingRemoteFileNames(true);
            ne.setRemoteFileName("scan.txt");
            FileUtility.write(new File(home, "in/1_scan.txt"), "older".getBytes());
            ne.sendFiles(new String[] {file.getPath()});
            assertEquals("file over the wire", new String(FileUtility.read(new File(home, "in/2_scan.txt"))));
            ne.sendFile("/dir/bytes.txt", "raw bytes".getBytes());
            assertEquals("raw bytes", new String(FileUtility.read(new File(home, "bytes.txt"))));
        } finally {
            server.stop();
        }
    }

    @Test
    public void mainSendsAndReceivesOverSftpAndTheVolumeCallsWork() throws Exception {
        int port = EngineFolder.freePort();
        File root = tmp.newFolder("sftp");
        new File(root, "in").mkdir();
        SshServer server = SFTPServer.start(port, "sftpuser", "sftppass", root);
        File received = null;
        try {
            File file = settings(port, "sftpuser", "sftppass", true);
            FileTransferProtocolEngine.main(new String[] {"FTP Engine", "send", file.getPath()});
            assertFalse("sent to a server whose host key is not known", new File(root, "in/" + file.getName()).exists());
            SFTPServer.trust(server, new File(System.getProperty("user.home")));
            FileTransferProtocolEngine.main(new String[] {"FTP Engine", "send", file.getPath()});
            assertEquals("file over the wire", new String(FileUtility.read(new File(root, "in/" + file.getName()))));
            // receive writes into the current directory under the remote file's name
            received = new File(file.getName()).getAbsoluteFile();
            FileTransferProtocolEngine.main(new String[] {"FTP Engine", "receive", file.getName()});
            assertEquals("file over the wire", new String(FileUtility.read(received)));
            // a failed download still shuts the engine down, so the program can exit
            FileTransferProtocolEngine.main(new String[] {"FTP Engine", "receive", "missing.txt"});
            for (int i = 0; !sessionThreads().isEmpty(); i++) {
                assertTrue("the SFTP session stayed open", i < 50);
                Thread.sleep(100);
            }

            FileTransferProtocolEngine ne = new FileTransferProtocolEngine("FTP Engine");
            ne.setRemoteDirectory("");
            ne.sendFile("/vol/a/b.txt", "volume bytes".getBytes());
            for (Thread t : sessionThreads()) {
                assertTrue("the SFTP session does not hold the program open", t.isDaemon());
            }
            assertEquals("[/vol/a/b.txt]", Arrays.toString(ne.getPathNames("/vol")));
            ne.moveFile("/vol/a/b.txt", "/vol/c/b.txt");
            assertEquals("volume bytes", new String(ne.getFile("/vol/c/b.txt")));
            ne.deleteFile("/vol/c/b.txt");
            assertEquals(0, ne.getPathNames("/vol").length);
        } finally {
            server.stop();
            if (received != null) {
                received.delete();
            }
        }
    }
}
