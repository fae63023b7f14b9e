/*
 * Tests ClipboardMonitorEngine handing captured clipboard contents to a printer-driver engine
 * whose output lands in out. One test runs the monitor in a child JVM through this class's main,
 * then feeds it text, an image and a file list from this JVM. The other calls checkClipboard
 * directly while the tray's Disable item is toggled. setUp writes the driver and monitor settings
 * with capture confirmation off and licenses the monitor; tearDown releases the driver and the
 * licence.
 */
package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.imaging.TestFiles;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngine;

import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class ClipboardMonitorEngineTest {

    /**
     * The monitor and driver names are shared by setUp, the child's main and the tests, and
     * settings are looked up under them.
     */
    static final String NAME = "Clipboard Monitor Engine";

    static final String DRIVER = "Printer Driver Engine";

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private File dir;

    private File out;

    /** The clipboard monitor with its demo-licence check passed, as the tests begin behind it. */
    public static class Monitor extends ClipboardMonitorEngine {

        public Monitor(String name) throws Exception {
            super(name);
        }

        @Override
        protected void useDemoLicense() {
        }
    }

    /** Clipboard contents of one flavour, as another program puts them there. */
    static Transferable contents(final DataFlavor flavor, final Object data) {
        // Offers exactly one flavour and throws UnsupportedFlavorException for any other, so the
        // monitor sees only the kind of data the test chose.
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {flavor};
            }

            public boolean isDataFlavorSupported(DataFlavor f) {
                return flavor.equals(f);
            }

            public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
                if (!flavor.equals(f)) {
                    throw new UnsupportedFlavorException(f);
                }
                return data;
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        out = new File(dir, "out");
        PrinterDrivers.configuration(dir, DRIVER, out);
        ClipboardMonitorEngineInitializer ci = new ClipboardMonitorEngineInitializer(NAME);
        // Turns off the confirmation for each capture.
        ci.setConfirmClipboardCapture(false);
        EngineFolder.xml(dir, NAME, ci);
        LicenseEngine.addAutoLicense(NAME);
    }

    @After
    public void tearDown() {
        PrinterDrivers.release(DRIVER);
        LicenseEngine.removeAutoLicense(NAME);
    }

    /**
     * Polls every 100 ms until the file exists and is non-empty, with no limit of its own; the
     * test's timeout bounds the wait. The extra 200 ms gives the writer time to finish, since a
     * non-empty file may still be growing.
     */
    private File waitFor(String name) throws Exception {
        File f = new File(out, name);
        while (!f.exists() || f.length() == 0) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
        return f;
    }

    /**
     * The monitor runs in its own JVM, as the program does, so that what this one puts on the
     * clipboard comes from another program.
     */
    @Test(timeout = 60000)
    public void theMonitorHandsTextAnImageAndAFileListToThePrinterDriver() throws Exception {
        // The text is already on the clipboard when the child starts, and it is expected back as
        // the first print.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Meeting at noon"), null);
        // Runs the same java binary with this test's class path and this class as the main class.
        // It runs in dir so its main finds the settings, and its output and errors go to
        // monitor.log. The flag exports java.desktop's sun.awt.datatransfer package to unnamed
        // modules.
        Process monitor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "--add-exports", "java.desktop/sun.awt.datatransfer=ALL-UNNAMED", "-cp",
            System.getProperty("java.class.path"), ClipboardMonitorEngineTest.class.getName())
            .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "monitor.log")).start();
        try {
            // Captures are numbered in order: the text becomes printed_1.txt and the image, next,
            // printed_2.png.
            assertEquals("Meeting at noon", new String(FileUtility.read(waitFor("printed_1.txt").getPath())));

            BufferedImage image = TestFiles.image(BufferedImage.TYPE_INT_RGB, 40, 30);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents(DataFlavor.imageFlavor, image), null);
            assertEquals(40, ImageIO.read(waitFor("printed_2.png")).getWidth());

            File letter = new File(dir, "letter.txt");
            FileUtility.write(letter, "Dear Sir,".getBytes());
            List<File> files = Arrays.asList(letter);
            // For a file list, the driver's output keeps the file's own name.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents(DataFlavor.javaFileListFlavor, files), null);
            assertEquals("Dear Sir,", new String(FileUtility.read(waitFor("letter.txt").getPath())));
            // The captured file is still in its original place afterwards.
            assertTrue(letter.exists());
        } finally {
            // Killed and awaited in finally, so the child does not outlive a failed assert.
            monitor.destroyForcibly();
            monitor.waitFor();
        }
    }

    /** In its own JVM, started in the folder: the monitor polling, as main starts it. */
    public static void main(String[] args) throws Exception {
        // user.dir is the working directory the parent set, so this process reads settings and
        // writes output where the test looks.
        File folder = new File(System.getProperty("user.dir"));
        PrinterDrivers.configuration(folder, DRIVER, new File(folder, "out"));
        // The instance is not kept; constructing it is what starts the licensed driver engine in
        // this JVM.
        new PrinterDrivers.Licensed(DRIVER);
        LicenseEngine.addAutoLicense(NAME);
        // Uses Monitor so the child also skips the demo-licence check.
        new Monitor(NAME).startClipboardMonitor(true);
    }

    @Test
    public void theTraysDisableItemStopsTheCaptureUntilEnabled() throws Exception {
        new PrinterDrivers.Licensed(DRIVER);
        Monitor cme = new Monitor(NAME);
        MenuItem item = new MenuItem("Disable");
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Call back"), null);

        // Disable relabels the item to Enable. While disabled, checkClipboard prints nothing, so
        // out is never created.
        cme.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "Disable"));
        cme.checkClipboard();
        assertFalse(out.exists());
        assertEquals("Enable", item.getLabel());

        // An AWT MenuItem with no action command set reports its label, so this event carries
        // Enable and turns capture back on.
        cme.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
        cme.checkClipboard();
        // The text set before disabling is still on the clipboard, so it is captured now as the
        // first print.
        assertEquals("Call back", new String(FileUtility.read(new File(out, "printed_1.txt").getPath())));
        assertEquals("Disable", item.getLabel());
    }
}
