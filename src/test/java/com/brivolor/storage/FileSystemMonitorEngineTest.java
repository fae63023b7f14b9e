/*
 * Checks the file system monitor with a printer driver that writes each image page as
 * printed_N.png into out. The monitor is run three ways: as main in its own JVM with -process on a
 * folder, watching a temporary folder for new job folders marked for processing, and opening the
 * driver's settings from the tray menu. job() builds two images and one text file, and
 * assertPrinted checks that exactly two pages came out in page-name order. tearDown releases the
 * driver and removes the monitor's licence after every test.
 */
package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.Screens;
import com.brivolor.engine.XMLEngine;
import com.brivolor.imaging.TestFiles;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngine;

import java.awt.Dialog;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class FileSystemMonitorEngineTest {

    static final String NAME = "File System Monitor Engine";

    /**
     * Used both as the driver's engine name and as a licence name.
     */
    static final String DRIVER = "Printer Driver Engine";

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private File dir;

    private File out;

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        out = new File(dir, "out");
    }

    @After
    public void tearDown() {
        PrinterDrivers.release(DRIVER);
        LicenseEngine.removeAutoLicense(NAME);
    }

    /** A folder of print job pages: two images and a file that is no image. */
    private static File job(File folder) throws Exception {
        folder.mkdirs();
        // page2 is written first, 30 wide, and page1 second, 40 wide; assertPrinted's widths show
        // that pages print by name, not by write order.
        TestFiles.png(folder, "page2.png", TestFiles.image(BufferedImage.TYPE_INT_RGB, 30, 40));
        TestFiles.png(folder, "page1.png", TestFiles.image(BufferedImage.TYPE_INT_RGB, 40, 30));
        FileUtility.write(new File(folder, "notes.txt"), "not a page".getBytes());
        return folder;
    }

    private void assertPrinted() throws Exception {
        assertEquals(40, ImageIO.read(new File(out, "printed_1.png")).getWidth());
        assertEquals(30, ImageIO.read(new File(out, "printed_2.png")).getWidth());
        // Exactly two outputs, so notes.txt yielded no page.
        assertEquals(2, out.list().length);
    }

    @Test
    public void mainProcessHandsTheFolderToThePrinterDriver() throws Exception {
        File pages = job(new File(dir, "pages"));

        // NAME goes first in the arguments to this class's main, which forwards them all to
        // FileSystemMonitorEngine.main.
        assertEquals(0, TestFiles.run(dir, FileSystemMonitorEngineTest.class, NAME, "-process", pages.getPath()));

        assertPrinted();
        // -process prints from the folder and leaves its pages in place.
        assertTrue("-process deleted the pages", new File(pages, "page1.png").exists());
    }

    /**
     * In its own JVM, started in the folder: main, with the printer driver begun behind its demo
     * check.
     */
    public static void main(String[] args) throws Exception {
        // user.dir is the folder the child JVM was started in, where the test wrote its files.
        File folder = new File(System.getProperty("user.dir"));
        PrinterDrivers.configuration(folder, DRIVER, new File(folder, "out"));
        new PrinterDrivers.Licensed(DRIVER);
        FileSystemMonitorEngine.main(args);
    }

    /**
     * The watch folder is the temp directory's es_image_printer_driver by default; the monitor takes
     * a new folder whose marker says process, leaves one whose marker does not (and, with
     * deleteParentDirectory, the watch folder that still holds it), and leaves no auto-licence
     * behind for a printer driver named by its path.
     */
    @Test(timeout = 60000)
    public void theMonitorPrintsANewFolderMarkedForProcessing() throws Exception {
        PrinterDrivers.configuration(dir, DRIVER, out);
        // Removing first clears any leftover licence, so the driver is auto-licensed only while it
        // is constructed.
        LicenseEngine.removeAutoLicense(DRIVER);
        LicenseEngine.addAutoLicense(DRIVER);
        new PrinterDrivers.Licensed(DRIVER);
        LicenseEngine.removeAutoLicense(DRIVER);
        LicenseEngine.addAutoLicense(NAME);
        FileSystemMonitorEngineInitializer fi = new FileSystemMonitorEngineInitializer(NAME);
        // A unique name from nanoTime keeps runs from sharing a watch folder in the shared temp
        // directory.
        fi.setDocumentIndexSubDir("es_monitor_test_" + System.nanoTime());
        // The driver is named by its file path, not by its engine name.
        fi.setPrinterDriverEngineName(new File(dir, DRIVER).getPath());
        fi.setQuitAfterProcess(true);
        fi.setDeleteParentDirectory(true);
        EngineFolder.xml(dir, NAME, fi);
        FileSystemMonitorEngine fsm = new FileSystemMonitorEngine(NAME);
        File watch = new File(FileUtility.getTempDirectory(), fi.getDocumentIndexSubDir());
        assertEquals(watch.getPath(), fsm.getDocumentIndexDirectory());
        try {
            File waiting = job(new File(watch, "waiting"));
            // The marker says "wait", so the monitor leaves this job; the staged job's marker says
            // "Process".
            FileUtility.write(new File(waiting, fi.getDocumentIndexFileName()), "wait".getBytes());
            fsm.startFileSystemMonitor(false);
            // Built outside the watch folder and moved in by rename, so the job appears complete
            // at once.
            File staged = job(new File(dir, "staged"));
            FileUtility.write(new File(staged, fi.getDocumentIndexFileName()), "Process".getBytes());
            assertTrue(staged.renameTo(new File(watch, "job")));

            // Waits until the job folder is gone and the second page exists; the 60-second test
            // timeout ends a hang.
            while (new File(watch, "job").exists() || !new File(out, "printed_2.png").exists()) {
                Thread.sleep(100);
            }
            // Holding fsm's lock waits out any synchronized monitor method still running before
            // the pages are checked.
            synchronized (fsm) {
                assertPrinted();
            }
            // deleteParentDirectory is on, yet the watch folder stays because "waiting" is still
            // inside it.
            assertTrue("the watch folder went with a folder still in it", watch.isDirectory());
            assertTrue(new File(waiting, "page1.png").exists());
            assertFalse(LicenseEngine.isAutoLicensed(DRIVER));
        } finally {
            // The watch folder is in the shared temp directory, outside the rule's folder, so it
            // is removed here.
            if (watch.exists()) {
                FileUtility.delete(watch, true);
            }
        }
    }

    @Test(timeout = 60000)
    public void theTraySettingsItemOpensThePrinterDriversSettings() throws Exception {
        PrinterDrivers.configuration(dir, DRIVER, out);
        LicenseEngine.addAutoLicense(NAME);
        EngineFolder.xml(dir, NAME, new FileSystemMonitorEngineInitializer(NAME));
        final FileSystemMonitorEngine fsm = new FileSystemMonitorEngine(NAME);

        // The tray action runs off the test thread, so the test can find its dialog and close it
        // while it waits.
        FutureTask<Void> shown = Screens.open(() -> {
            fsm.actionPerformed(new ActionEvent(new MenuItem("Settings"), ActionEvent.ACTION_PERFORMED, "settings"));
            return null;
        });
        final Dialog d = Screens.dialog("ES Printer Driver Settings");
        // Setting the option pane's value ends the dialog as a Cancel button would, letting the
        // action return.
        SwingUtilities.invokeAndWait(() -> Screens.find(d, JOptionPane.class, null).setValue("CANCEL"));
        // The action must finish within 20 seconds after the dialog is cancelled.
        shown.get(20, TimeUnit.SECONDS);
    }
}
