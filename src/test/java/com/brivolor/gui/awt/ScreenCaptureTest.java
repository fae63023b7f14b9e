/*
 * Tests capturing the screen to files and to a stream. One test loops over six formats: the first
 * three get a single grab and the rest get 100 ms of frames. For each format it checks that there
 * is one file, that its header shows the expected format, and that no temporary frame file is left
 * behind. The other test checks that a short capture yields files and that a region capture has
 * exactly the region's size.
 */
package com.brivolor.gui.awt;

import static org.junit.Assert.*;

import com.brivolor.imaging.ImageFormat;
import com.brivolor.imaging.ImageUtility;
import com.brivolor.imaging.JAIDecoderUtility;
import com.brivolor.io.FileUtility;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScreenCaptureTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void grabsTheScreenToFiles() throws Exception {
        ScreenCapture capture = new ScreenCapture();
        String dir = tmp.getRoot().getPath();
        // One grab each, then frames over 100 ms that are joined into one file.
        ImageFormat[] formats = {ImageFormat.PNG, ImageFormat.JPEG, ImageFormat.PDF, ImageFormat.PDF, ImageFormat.MULTI_PAGE_TIFF, ImageFormat.ANIMATED_GIF};
        // The format detected from each file's header: a multi-page TIFF reads as plain TIFF and
        // an animated GIF as GIF.
        ImageFormat[] detected = {ImageFormat.PNG, ImageFormat.JPEG, ImageFormat.PDF, ImageFormat.PDF, ImageFormat.TIFF, ImageFormat.GIF};
        for (int i = 0; i < formats.length; i++) {
            // The duration is 0 for indices 0 to 2 and 100 for indices 3 to 5, so the second PDF
            // is the one made of several frames.
            String[] files = capture.captureScreenToFiles(dir, "grab" + i, i < 3 ? 0 : 100, formats[i]);
            assertEquals(1, files.length);
            assertSame(formats[i].toString(), detected[i], JAIDecoderUtility.getImageFormat(FileUtility.read(files[0], 15L)));
            assertFalse(new File(FileUtility.getTempDirectory(), "grab" + i + "-0.png").exists());
        }
        // Index 4 is the multi-page TIFF, written as grab4.tif.
        assertTrue(ImageUtility.getTIFFNumPages(FileUtility.read(dir + "/grab4.tif")) > 0);
    }

    @Test
    public void freshCaptureTakesFramesAndKeepsToTheRegion() throws Exception {
        String[] files = new ScreenCapture().captureScreenToFiles(tmp.getRoot().getPath(), "clip", 30, ImageFormat.PNG);
        assertTrue(files.length > 0);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // A 40 by 30 region at the top-left corner must give an image of exactly that size.
        new ScreenCapture().captureScreenToOutputStream(bos, ImageFormat.PNG, new Rectangle(0, 0, 40, 30), "", null);
        BufferedImage bi = ImageIO.read(new ByteArrayInputStream(bos.toByteArray()));
        assertEquals(40, bi.getWidth());
        assertEquals(30, bi.getHeight());
    }
}
