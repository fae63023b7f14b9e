/*
 * Runs the PDF2TIFF installer in a separate JVM whose main, in this class, clicks through its
 * Swing dialogs, and judges the result by exit code and by the files on disk. Agreeing to the
 * licence must exit with 0 and leave a pdf2tiff script, which the test then runs on a two-page
 * PDF, along with a pdf2tiff.bat. Declining must exit with 255 and create no folder. The install
 * folder name holds a space, so paths with spaces are part of what is tested.
 */
package com.brivolor.installer.imaging;

import static org.junit.Assert.*;

import com.brivolor.Screens;
import com.brivolor.imaging.ImageUtility;
import com.brivolor.imaging.TestFiles;
import com.brivolor.io.FileUtility;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDF2TIFFInstallTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void agreedInstallWritesAScriptThatConverts() throws Exception {
        File dir = new File(tmp.getRoot(), "ES PDF2TIFF");
        assertEquals(0, install("Yes", dir));
        File pdf = new File(tmp.getRoot(), "in.pdf");
        FileUtility.write(pdf.getPath(), TestFiles.pdf("one", "two"));
        File tif = new File(tmp.getRoot(), "out.tif");
        // The script is started directly rather than through a shell, so it must be executable;
        // its output goes to pdf2tiff.log.
        Process p = new ProcessBuilder(new File(dir, "pdf2tiff").getPath(), pdf.getPath(), tif.getPath())
            .redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "pdf2tiff.log")).start();
        assertTrue(p.waitFor(90, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        assertEquals(2, ImageUtility.getTIFFNumPages(FileUtility.read(tif.getPath())));
        assertTrue(new File(dir, "pdf2tiff.bat").exists());
    }

    @Test
    public void declinedLicenceWritesNothing() throws Exception {
        File dir = new File(tmp.getRoot(), "ES PDF2TIFF");
        assertEquals(255, install("No", dir));
        assertFalse(dir.exists());
    }

    /** Runs the installer in its own JVM with the build's install folder on the classpath. */
    private int install(String answer, File dir) throws Exception {
        // The extra classpath entry target/install-cp is resolved against the working directory of
        // the test run.
        List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path") + File.pathSeparator + "target/install-cp",
            PDF2TIFFInstallTest.class.getName(), answer, dir.getPath()));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
            .redirectOutput(new File(tmp.getRoot(), "install.log")).start();
        if (!p.waitFor(90, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("the installer did not end");
        }
        return p.exitValue();
    }

    /** In its own JVM: starts the installer on args[1], answers the licence with args[0], confirms the end. */
    public static void main(String[] args) throws Exception {
        // The installer runs on its own thread so that this thread is free to find and press its
        // dialogs.
        new Thread(() -> PDF2TIFFInstall.main(new String[] {args[1]})).start();
        // args[0] is the button text, Yes or No, pressed on the licence dialog, which is found by
        // its title.
        press(Screens.dialog("ES PDF2TIFF License Agreement"), args[0]);
        press(Screens.dialog("Installation Complete"), "OK");
        // The sleep keeps this main from returning. The exit code that install reads comes from
        // the installer ending the JVM, and the 60 seconds fit inside the 90-second wait.
        Thread.sleep(60000);
    }

    /**
     * Walks the component tree depth first and clicks every button with that text; a button that
     * does not match is searched like any other container.
     */
    private static void press(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                ((AbstractButton) c).doClick();
            } else if (c instanceof Container) {
                press((Container) c, text);
            }
        }
    }
}
