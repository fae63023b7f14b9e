/*
 * Exercises ImageDirectoryImportEngine through its command-line main, through importFiles, and
 * through the settings dialog it can show first. Each test writes the engine's settings file with
 * settings(), imports a generated 40x30 PNG and a two-page PDF, and checks the out folder. The
 * checks cover file names, counts, formats and page counts. setUp grants an automatic licence
 * under the engine name, and tearDown withdraws it so it does not carry over to other tests.
 */
package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.Screens;
import com.brivolor.imaging.ImageFormat;
import com.brivolor.imaging.JAIDecoderUtility;
import com.brivolor.imaging.TestFiles;
import com.brivolor.io.FileUtility;
import com.brivolor.security.LicenseEngine;

import java.awt.Dialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class ImageDirectoryImportEngineTest {

    /**
     * The same name is used for the licence and for the settings file the engine is built from.
     */
    static final String NAME = "Image Directory Import Engine";

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private File dir;

    private File out;

    private String png;

    private String pdf;

    @Before
    public void setUp() throws Exception {
        LicenseEngine.addAutoLicense(NAME);
        dir = tmp.getRoot();
        out = new File(dir, "out");
        png = TestFiles.png(dir, "a.png", TestFiles.image(BufferedImage.TYPE_INT_RGB, 40, 30));
        pdf = new File(dir, "doc.pdf").getPath();
        // Two pages, so a per-page format turns this PDF into two output files.
        FileUtility.write(pdf, TestFiles.pdf("first page", "second page"));
    }

    @After
    public void tearDown() {
        LicenseEngine.removeAutoLicense(NAME);
    }

    /** Settings for the format and extension, the PDF pages read by PDF2TIFF in this JVM. */
    private ImageDirectoryImportEngineInitializer settings(String format, String extension, boolean zip)
        throws Exception {
        // Starts from the engine's static defaults and overrides only what these tests depend on.
        ImageDirectoryImportEngineInitializer ei =
            (ImageDirectoryImportEngineInitializer) ImageDirectoryImportEngine.getStaticInitializer();
        ei.setEngineName(NAME);
        ei.setNetworkEngineName(null);
        // No dialog, so imports run unattended; the GUI test turns this back on.
        ei.setShowGUI(false);
        ei.setLaunchDefaultViewer(false);
        // Inputs stay in place, which the tests confirm with exists().
        ei.setMoveFiles(false);
        ei.setOutputDirectory(out.getPath());
        ei.setEncodeFormat(format);
        ei.setAutoRenameFileNameExtension(extension);
        ei.setPackageInZipFile(zip);
        ei.setPDFDecoderPlugin("pdf2tiffdirect");
        // Callers that change the returned settings afterwards write them again before building an
        // engine.
        EngineFolder.xml(dir, NAME, ei);
        return ei;
    }

    /** The format name and number of pages (frames) of an image file. */
    private static String pages(String file) throws Exception {
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(file))) {
            // next() throws if no installed reader recognises the file, which fails the test.
            ImageReader r = ImageIO.getImageReaders(in).next();
            r.setInput(in);
            // Passing true lets the reader scan the whole file to count frames; a two-page TIFF
            // yields "tif 2".
            return r.getFormatName().toLowerCase() + " " + r.getNumImages(true);
        }
    }

    private String out(String name) {
        return new File(out, name).getPath();
    }

    /** An error ends main in a dialog, so the test ends at the time limit. */
    @Test(timeout = 60000)
    public void mainWritesOneTiffPerImageAndPerPdfPage() throws Exception {
        settings(ImageFormat.TIFF.toString(), "tif", false);

        // The first argument names the engine's settings, and the rest are inputs; the last one
        // does not exist.
        ImageDirectoryImportEngine.main(new String[] {NAME, pdf, png, out("missing.png")});

        // Two PDF pages plus one PNG give three single-page TIFFs, and the count of three shows
        // the missing input added no output.
        assertEquals("tif 1", pages(out("printed_1.tif")));
        assertEquals("tif 1", pages(out("printed_2.tif")));
        assertEquals("tif 1", pages(out("printed_3.tif")));
        assertEquals(3, out.list().length);
        assertTrue(new File(pdf).exists() && new File(png).exists());
    }

    @Test
    public void zipHoldsTheOutputsOfEveryInput() throws Exception {
        settings(ImageFormat.PNG.toString(), "png", true);
        ImageDirectoryImportEngine ie = new ImageDirectoryImportEngine(NAME);

        String[] done = ie.importFiles(new String[] {png, pdf});

        // With zip packaging only the zip's path is returned. Its three entries are the PNG's one
        // output plus the PDF's two pages, and the zip is the only file in out.
        assertArrayEquals(new String[] {out("printed_1.zip")}, done);
        List<String> entries = new ArrayList<String>();
        try (ZipFile z = new ZipFile(done[0])) {
            z.stream().forEach(e -> entries.add(e.getName()));
        }
        assertEquals(3, entries.size());
        assertEquals(1, out.list().length);
    }

    @Test
    public void pdfMultiPageTiffAndAnimatedGifEachMakeOneFileOfAllPages() throws Exception {
        String png2 = TestFiles.png(dir, "b.png", TestFiles.image(BufferedImage.TYPE_INT_RGB, 30, 40));
        // A text file named after the image plus ".txt" serves as that image's companion.
        String text = new File(dir, "a.png.txt").getPath();
        FileUtility.write(text, "route=billing".getBytes());
        ImageDirectoryImportEngineInitializer ei = settings(ImageFormat.PDF.toString(), "pdf", false);
        ei.setAutoRenameFileNamePrefix("Printed");
        EngineFolder.xml(dir, NAME, ei);
        ImageDirectoryImportEngine ie = new ImageDirectoryImportEngine(NAME);

        // The second array pairs a companion with each input by position; null means png2 has
        // none.
        String[] done = ie.importFiles(new String[] {png, png2}, new String[] {text, null});
        // Both images go into one two-page PDF carrying the new prefix. The companion text is
        // copied beside it with ".txt" appended to the output name.
        assertArrayEquals(new String[] {out("Printed_1.pdf"), out("Printed_1.pdf.txt")}, done);
        assertEquals(2, JAIDecoderUtility.getPDFPageCount(FileUtility.read(done[0])));
        assertEquals("route=billing", new String(FileUtility.read(done[1])));

        // Setters on the live engine change later imports without rewriting the settings file.
        // Numbering continues from the earlier run, giving _2 and then _3.
        ie.setEncodeFormat(ImageFormat.MULTI_PAGE_TIFF.toString());
        ie.setAutoRenameFileNameExtension("tif");
        done = ie.importFiles(new String[] {pdf});
        assertArrayEquals(new String[] {out("Printed_2.tif")}, done);
        // The two-page PDF becomes one TIFF holding both pages.
        assertEquals("tif 2", pages(done[0]));
        assertTrue(new File(pdf).exists());

        ie.setEncodeFormat(ImageFormat.ANIMATED_GIF.toString());
        ie.setAutoRenameFileNameExtension("gif");
        done = ie.importFiles(new String[] {png, png2});
        assertArrayEquals(new String[] {out("Printed_3.gif")}, done);
        // The two PNGs become one GIF with two frames.
        assertEquals("gif 2", pages(done[0]));
    }

    @Test
    public void theSettingsScreenShownBeforeTheImportHandsBackItsFormat() throws Exception {
        ImageDirectoryImportEngineInitializer ei = settings(ImageFormat.PNG.toString(), "png", false);
        ei.setShowGUI(true);
        EngineFolder.xml(dir, NAME, ei);

        // The import is wrapped in a FutureTask, so the test can operate the dialog importFiles
        // waits on and then collect the result within a time limit.
        FutureTask<String[]> run = Screens.open(() -> new ImageDirectoryImportEngine(NAME).importFiles(new String[] {png}));
        final Dialog d = Screens.dialog("ES Image Settings");
        // Swing components are changed on the event dispatch thread.
        SwingUtilities.invokeAndWait(() -> {
            Screens.find(d, JComboBox.class, null).setSelectedItem(ImageFormat.JPEG.toString());
            // Setting the pane's value to "OK" closes it as if OK had been pressed.
            Screens.find(d, JOptionPane.class, null).setValue("OK");
        });

        // Choosing JPEG also changes the extension, to ".jpg", even though the settings named
        // "png".
        assertArrayEquals(new String[] {out("printed_1.jpg")}, run.get(20, TimeUnit.SECONDS));
        assertEquals("jpeg 1", pages(out("printed_1.jpg")));
        // The choice made in the dialog is written back to the engine's settings file.
        String saved = new String(FileUtility.read(new File(dir, NAME + ".xml").getPath()));
        assertTrue(saved.contains("<encodeFormat>JPEG</encodeFormat>"));
    }
}
