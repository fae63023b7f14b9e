package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.Screens;
import com.brivolor.data.DatabaseEngine;
import com.brivolor.data.DatabaseEngineInitializer;
import com.brivolor.data.GUIDId;
import com.brivolor.data.ValueSet;
import com.brivolor.distributed.FileTransferProtocolEngineInitializer;
import com.brivolor.distributed.HyperTextTransferProtocolEngineInitializer;
import com.brivolor.email.EmailEngineInitializer;
import com.brivolor.gui.swing.BaseTabbedPane;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.imaging.ImageFormat;
import com.brivolor.imaging.TestFiles;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngine;
import com.brivolor.soap.SOAPEngineInitializer;
import com.brivolor.stubs.FTPServer;
import com.brivolor.stubs.MailServer;
import com.brivolor.stubs.StorageWebServiceServer;
import com.icegreen.greenmail.util.GreenMail;
import com.sun.net.httpserver.HttpServer;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import javax.mail.internet.MimeMultipart;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class PrinterDriverEngineTest {

    /**
     * The name is used for the settings file and for PrinterDrivers.release in tearDown.
     */
    static final String NAME = "Printer Driver Engine";

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private File dir;

    private File out;

    private String png;

    private String pdf;

    /** What the Java listener named by interfaceClass heard. */
    static final List<String> heard = new ArrayList<String>();

    /**
     * Public and static with a default constructor, because the engine is given only its class
     * name through setInterfaceClass.
     */
    public static class Listener implements PrinterDriverEngineInterface {

        public void beforeFilesPrinted(String[] fileNames) {
            heard.add("before " + fileNames.length);
        }

        public void afterFilePrinted(String[] fileNames, int documentIndex, String outputFileName) {
            // Only the file name is kept, since the out folder's location changes from run to run.
            heard.add("after " + documentIndex + " " + new File(outputFileName).getName());
        }

        public void filesPrinted(String[] outputFileNames) {
            heard.add("printed " + outputFileNames.length);
        }
    }

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        out = new File(dir, "out");
        // heard is static, so it is emptied before each test.
        heard.clear();
        png = TestFiles.png(dir, "a.png", TestFiles.image(BufferedImage.TYPE_INT_RGB, 40, 30));
        pdf = new File(dir, "doc.pdf").getPath();
        // A one-page PDF, so the PNG and this PDF print as printed_1 and printed_2.
        FileUtility.write(pdf, TestFiles.pdf("one page"));
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones.
        PrinterDrivers.release(NAME);
    }

    @Test
    public void printFilesReencodesAndDeliversToEveryConfiguredSubEngine() throws Exception {
        // The interface class is set and the settings are written again, so the engine built later
        // sees the listener.
        PrinterDriverEngineInitializer pi = PrinterDrivers.configuration(dir, NAME, out);
        pi.setInterfaceClass(Listener.class.getName());
        EngineFolder.xml(dir, NAME, pi);

        GreenMail smtp = MailServer.start(0, "mailer", "s3cret");
        // The FTP port is chosen beforehand, because it goes straight into the FTP settings; the
        // other servers take port 0 and report back the port they bound.
        int ftpPort = EngineFolder.freePort();
        File ftpHome = new File(dir, "ftp");
        // The FTP settings upload into /in/, so that directory must exist in the server's home.
        new File(ftpHome, "in").mkdirs();
        FtpServer ftp = FTPServer.start(ftpPort, "ftpuser", "ftppass", ftpHome);
        final List<String> posts = new ArrayList<String>();
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/print", exchange -> {
            // Decoding the body as ISO-8859-1 maps each byte to one char, so the raw file bytes
            // can be matched in the checks below.
            posts.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1")));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
        });
        final List<String> envelopes = new ArrayList<String>();
        web.createContext("/soap", exchange -> {
            byte[] envelope = exchange.getRequestBody().readAllBytes();
            envelopes.add(new String(envelope));
            // The envelope is echoed back as the response, and each call is kept for the checks
            // below.
            exchange.sendResponseHeaders(200, envelope.length);
            exchange.getResponseBody().write(envelope);
            exchange.close();
        });
        web.start();
        // The licence is granted before the StorageEngine is built and withdrawn in finally.
        LicenseEngine.addAutoLicense("Storage Engine");
        StorageEngine se = new StorageEngine("Storage Engine");
        // seed returns the capture queue's id and a folder type id, used in the remote storage
        // settings and checked at the end.
        String[] queueAndType = RemoteStorageEngineTest.seed(se);
        ServerSocket storage = StorageWebServiceServer.start(0, se, null);
        try {
            // Each sub-engine is saved under the name pi gives for it, so the printer engine finds
            // these settings.
            EmailEngineInitializer ei = new EmailEngineInitializer(pi.getEmailEngineName());
            ei.setSMTPServerName("127.0.0.1");
            ei.setSMTPPort(smtp.getSmtp().getPort());
            ei.setDefaultSendTo(new String[] {"archive@example.com"});
            ei.setDefaultSentFrom("printer@example.com");
            ei.setDefaultSubject("Printed");
            ei.setDefaultMessageBody("The printed pages.");
            EngineFolder.xml(dir, pi.getEmailEngineName(), ei);

            FileTransferProtocolEngineInitializer fi = new FileTransferProtocolEngineInitializer(pi.getFTPEngineName());
            fi.setRemoteHostName("127.0.0.1");
            fi.setRemotePort((short) ftpPort);
            fi.setLoginId("ftpuser");
            fi.setPassword("ftppass");
            fi.setRemoteDirectory("/in/");
            EngineFolder.xml(dir, pi.getFTPEngineName(), fi);

            HyperTextTransferProtocolEngineInitializer hi = new HyperTextTransferProtocolEngineInitializer(pi.getHTTPEngineName());
            hi.setURL("http://127.0.0.1:" + web.getAddress().getPort() + "/print");
            EngineFolder.xml(dir, pi.getHTTPEngineName(), hi);

            SOAPEngineInitializer si = new SOAPEngineInitializer(pi.getSOAPEngineName());
            // The SOAP engine sends through its own HTTP engine, "Echo HTTP", which points at the
            // echoing /soap context.
            si.setHTTPEngineName("Echo HTTP");
            si.setHost("127.0.0.1");
            EngineFolder.xml(dir, pi.getSOAPEngineName(), si);
            HyperTextTransferProtocolEngineInitializer sh = new HyperTextTransferProtocolEngineInitializer("Echo HTTP");
            sh.setURL("http://127.0.0.1:" + web.getAddress().getPort() + "/soap");
            EngineFolder.xml(dir, "Echo HTTP", sh);

            DatabaseEngineInitializer dbi = new DatabaseEngineInitializer("Print Database");
            dbi.setDatabaseDriver("org.hsqldb.jdbcDriver");
            // nanoTime gives each run its own in-memory database, so the table created below never
            // already exists.
            dbi.setDatabaseURL("jdbc:hsqldb:mem:print" + System.nanoTime());
            dbi.setDatabaseUser("SA");
            dbi.setDatabasePassword("");
            EngineFolder.xml(dir, "Print Database", dbi);
            DatabaseEngine db = new DatabaseEngine("Print Database");
            // The column names match the ones given to the database import settings just below.
            db.execute("CREATE TABLE printed (bytes varbinary(100000), name varchar(50), ext varchar(10))", false);
            DatabaseImportEngineInitializer di = new DatabaseImportEngineInitializer(pi.getDatabaseImportEngineName());
            di.setDatabaseEngineName("Print Database");
            di.setDatabaseTableName("printed");
            di.setDatabaseFileBytesColumn("bytes");
            di.setDatabaseFileNamePrefixColumn("name");
            di.setDatabaseFileNameExtensionColumn("ext");
            EngineFolder.xml(dir, pi.getDatabaseImportEngineName(), di);

            RemoteStorageEngineInitializer ri = new RemoteStorageEngineInitializer(pi.getRemoteStorageEngineName());
            ri.setHost("127.0.0.1:" + storage.getLocalPort());
            ri.setWebServicePath(StorageWebServiceServer.PATH);
            ri.setCaptureQueue(queueAndType[0]);
            ri.setFolderType(queueAndType[1]);
            ri.setLoginId("scanner");
            ri.setPassword("s3cret");
            EngineFolder.xml(dir, pi.getRemoteStorageEngineName(), ri);

            new PrinterDrivers.Licensed(NAME).printFiles(new String[] {png, pdf});

            File one = new File(out, "printed_1.png");
            byte[] oneBytes = FileUtility.read(one.getPath());
            // The PNG keeps its 40-pixel width when re-encoded.
            assertEquals(40, ImageIO.read(one).getWidth());
            // The PDF page is also written out as a PNG.
            assertNotNull(ImageIO.read(new File(out, "printed_2.png")));
            // The expected order is "before" with the input count, "after" once per output with a
            // 0-based index, then "printed" with the output count.
            assertEquals(Arrays.asList("before 2", "after 0 printed_1.png", "after 1 printed_2.png", "printed 2"), heard);

            ValueSet[] rows = db.execute("select * from printed order by name");
            // One row per output, with the name and the extension stored in separate columns.
            assertEquals(2, rows.length);
            assertEquals("printed_1", rows[0].getValue("name").toString());
            assertEquals("png", rows[0].getValue("ext").toString());

            // Waits up to 5 s for the single mail. Both outputs are attached to it, from body part
            // 1 onwards.
            assertTrue(smtp.waitForIncomingEmail(5000, 1));
            MimeMultipart mail = (MimeMultipart) smtp.getReceivedMessages()[0].getContent();
            assertEquals("printed_1.png", mail.getBodyPart(1).getFileName());
            assertEquals("printed_2.png", mail.getBodyPart(2).getFileName());

            // The FTP copy is byte-for-byte the local output.
            assertArrayEquals(oneBytes, FileUtility.read(new File(ftpHome, "in/printed_1.png").getPath()));
            assertTrue(new File(ftpHome, "in/printed_2.png").exists());

            // Four posts: a "before" event, one post per file, and an "after" event, all sharing
            // one transaction_guid.
            assertEquals(4, posts.size());
            // The regex keeps only the value of transaction_guid from the first post.
            String guid = posts.get(0).replaceAll(".*transaction_guid=([^&]*).*", "$1");
            assertTrue(posts.get(0), posts.get(0).contains("transaction_event=before"));
            assertTrue(posts.get(1), posts.get(1).contains("transaction_file_path=printed_1.png") && posts.get(1).contains(guid));
            // The file's raw bytes appear as the field's value, ended by "&".
            assertTrue(posts.get(1).contains("transaction_file=" + new String(oneBytes, "ISO-8859-1") + "&"));
            assertTrue(posts.get(2), posts.get(2).contains("transaction_file_path=printed_2.png"));
            assertTrue(posts.get(3), posts.get(3).contains("transaction_event=after") && posts.get(3).contains(guid));

            // One SOAP call per file, each naming the full local output path.
            assertEquals(2, envelopes.size());
            assertTrue(envelopes.get(0), envelopes.get(0).contains(new File(out, "printed_1.png").getPath() + "</fileName>"));
            assertTrue(envelopes.get(1), envelopes.get(1).contains(new File(out, "printed_2.png").getPath() + "</fileName>"));

            // The upload creates one folder in the capture queue, named by a date and time in the
            // pattern checked below. That folder has the seeded type and holds both outputs, with
            // bytes equal to the local files.
            HierarchyObject[] dated = se.getFolder(new GUIDId(queueAndType[0]), null, true, false).getChildren();
            assertEquals(1, dated.length);
            assertTrue(dated[0].getName(), dated[0].getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
            HierarchyFolder uploaded = se.getFolder(dated[0].getId(), null, true, false);
            assertEquals(queueAndType[1], uploaded.getFolderType().getId().toString());
            HierarchyObject[] files = uploaded.getChildren();
            assertEquals(2, files.length);
            for (int i = 0; i < files.length; i++) {
                assertEquals("printed_" + (i + 1) + ".png", files[i].getName());
                assertArrayEquals(FileUtility.read(new File(out, files[i].getName()).getPath()), se.getFileBytes(files[i].getId().toString()));
            }
        } finally {
            // All servers are stopped in finally, so a failure does not leave their ports bound.
            storage.close();
            LicenseEngine.removeAutoLicense("Storage Engine");
            smtp.stop();
            ftp.stop();
            web.stop(0);
        }
    }

    /** Started by hand the engine is refused; a licensed product's engine then stops at the demo check. */
    @Test(timeout = 60000)
    public void mainStopsAtTheDemoLicenceAndDeletesThePrintedFiles() throws Exception {
        PrinterDrivers.configuration(dir, NAME, out);
        // A companion text file beside the input, which must be deleted with it.
        String text = png + ".txt";
        FileUtility.write(text, "route".getBytes());

        FutureTask<Void> run = Screens.open(() -> {
            // main takes the settings path, folder plus engine name, followed by the files to
            // print.
            PrinterDriverEngine.main(new String[] {new File(dir, NAME).getPath(), png});
            return null;
        });
        final Dialog d = Screens.dialog("Error");
        // The message is read before disposing, because closing the dialog lets main go on and
        // return.
        String shown = Screens.find(d, JTextComponent.class, null).getText();
        SwingUtilities.invokeAndWait(() -> d.dispose());
        // get rethrows anything main threw, so main must also end normally within 20 s.
        run.get(20, TimeUnit.SECONDS);

        assertTrue(shown, shown.contains("The demo has expired"));
        // The input, its companion text and the out folder must all be gone.
        assertFalse(new File(png).exists() || new File(text).exists() || out.exists());
    }

    @Test(timeout = 60000)
    public void theSettingsShowEveryVisibleTabAndSaveWhatWasChanged() throws Exception {
        PrinterDriverEngineInitializer pi = PrinterDrivers.configuration(dir, NAME, out);
        // Hides the FTP tab, then writes the settings again so the engine is built with it hidden.
        pi.setFTPEngineTabVisible(false);
        EngineFolder.xml(dir, NAME, pi);
        final PrinterDriverEngine pde = new PrinterDriverEngine(NAME);

        FutureTask<Void> shown = Screens.open(() -> {
            pde.showPropertiesDialog();
            return null;
        });
        final Dialog d = Screens.dialog("ES Printer Driver Settings");
        final List<String> tabs = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            BaseTabbedPane pane = Screens.find(d, BaseTabbedPane.class, null);
            // The panel's area in the parent's coordinates; every tab must fit inside it.
            Rectangle panel = new Rectangle(pane.getParent().getSize());
            // The whole dialog must fit in 1024x768.
            assertTrue(d.getSize().toString(), d.getWidth() <= 1024 && d.getHeight() <= 768);
            for (int i = 0; i < pane.getTabCount(); i++) {
                pane.setSelectedIndex(i);
                Rectangle tab = SwingUtilities.convertRectangle(pane, pane.getSelectedComponent().getBounds(), pane.getParent());
                // A tab that is not showing or is clipped gets " hidden" after its title, which
                // would break the list checked below.
                tabs.add(pane.getTitleAt(i) + (pane.getSelectedComponent().isShowing() && panel.contains(tab) ? "" : " hidden"));
            }
            String about = Screens.find(Screens.find(pane, PrinterDriverAboutPanel.class, null), JTextComponent.class, null).getText();
            assertTrue(about, about.contains("Version " + PrinterDriverEngine.getVersion()));
            // The first combo box in the pane selects the image format.
            Screens.find(pane, JComboBox.class, null).setSelectedItem(ImageFormat.JPEG.toString());
            Screens.find(pane, JCheckBox.class, "Email Engine").setSelected(false);
            Screens.find(d, JOptionPane.class, null).setValue("OK");
        });
        shown.get(20, TimeUnit.SECONDS);

        // FTP is absent because its tab was hidden, and no tab is marked hidden.
        assertEquals(Arrays.asList("Image", "Engines", "Email", "HTTP", "Database", "SOAP", "Storage", "About"), tabs);
        String saved = new String(FileUtility.read(new File(dir, NAME + ".xml").getPath()));
        // Hiding a tab leaves its engine in use: useFTPEngine stays true, while only the unticked
        // email engine turns false.
        assertTrue(saved, saved.contains("<useEmailEngine>false</useEmailEngine>") && saved.contains("<useFTPEngine>true</useFTPEngine>"));
        // The format is saved in the image directory import engine's own settings file, not in the
        // printer engine's.
        saved = new String(FileUtility.read(new File(dir, pi.getImageDirectoryImportEngineName() + ".xml").getPath()));
        assertTrue(saved, saved.contains("<encodeFormat>JPEG</encodeFormat>"));
    }
}
