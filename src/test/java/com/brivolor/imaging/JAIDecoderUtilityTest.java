/*
 * Tests JAIDecoderUtility's format detection, PDF handling and format conversion. A two-page PDF
 * is detected, counted, rendered to an image and to a TIFF, and split into PNG files, first at
 * full size and then 100 high in one-bit colour. It is also joined into a multi-page TIFF.
 * Conversion is checked for four output types from a half-white, half-black image, from a one-bit
 * source and from a GIF. An unreadable header must raise ImageException.
 */
package com.brivolor.imaging;

import static org.junit.Assert.*;

import com.brivolor.exception.ImageException;
import com.brivolor.io.FileUtility;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JAIDecoderUtilityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void detectsCountsRendersAndSplitsPdf() throws Exception {
        byte[] pdf = TestFiles.pdf("one", "two");
        assertSame(ImageFormat.PDF, JAIDecoderUtility.getImageFormat(pdf));
        assertEquals(2, JAIDecoderUtility.getPDFPageCount(pdf));
        // An A4 page (595 points wide) at 200 DPI.
        assertEquals(1652, JAIDecoderUtility.PDFToBufferedImage(pdf, 1).getWidth());
        assertEquals(2, ImageUtility.getTIFFNumPages(JAIDecoderUtility.PDFToImage(pdf, "tiff")));

        String[] files = {new File(tmp.getRoot(), "p1.png").getPath(), new File(tmp.getRoot(), "p2.png").getPath()};
        JAIDecoderUtility.PDFToFiles(pdf, "image/png", files);
        for (String f : files) {
            assertSame(ImageFormat.PNG, JAIDecoderUtility.getImageFormat(FileUtility.read(f)));
        }
        // The extra arguments ask for pages 100 high in one-bit colour, as the height and
        // pixel-size checks confirm.
        JAIDecoderUtility.PDFToFiles(pdf, "image/png", files, 100, ImageUtility.COLOR_BYTE_BINARY);
        BufferedImage small = JAIDecoderUtility.decodeAsBuffered(FileUtility.read(files[1]));
        assertEquals(100, small.getHeight());
        assertEquals(1, small.getColorModel().getPixelSize());
        String tif = new File(tmp.getRoot(), "p.tif").getPath();
        JAIDecoderUtility.PDFToMultiPageTiffFile(pdf, tif, 100, ImageUtility.COLOR_BYTE_BINARY);
        byte[] t = FileUtility.read(tif);
        assertEquals(2, ImageUtility.getTIFFNumPages(t));
        // At 100 high, an A4 page of 595 by 842 points is about 100 * 595 / 842, roughly 70 wide,
        // so below 100.
        assertTrue(ImageUtility.getTIFFWidth(t) < 100);
        // Compression code 4 is the TIFF standard's CCITT Group 4.
        assertEquals(4, ImageUtility.getTIFFCompressionType(t));
    }

    @Test
    public void convertImageFormatWritesTheWholeImageInEachFormat() throws Exception {
        String in = TestFiles.png(tmp.getRoot(), "in.png", TestFiles.image(BufferedImage.TYPE_INT_RGB, 60, 40));
        for (String mime : new String[] {"image/jpeg", "image/png", "image/bmp", "image/tiff"}) {
            String out = in + "." + mime.substring(6);
            // The output is first filled with 100000 zero bytes, so a shorter result shows the
            // converter replaced the file rather than writing over its start.
            FileUtility.write(out, new byte[100000]);
            JAIDecoderUtility.convertImageFormat(in, out, mime);
            byte[] b = FileUtility.read(out);
            assertTrue(mime, b.length < 100000);
            // getImageFormat also accepts a MIME type, so the detected header can be compared with
            // the format that was asked for.
            assertSame(mime, JAIDecoderUtility.getImageFormat(mime), JAIDecoderUtility.getImageFormat(b));
            BufferedImage back = JAIDecoderUtility.decodeAsBuffered(b);
            assertEquals(mime, 40, back.getHeight());
            assertTrue(mime, (back.getRGB(5, 30) & 0xffffff) > 0xf0f0f0); // white left half
            assertTrue(mime, (back.getRGB(55, 30) & 0xffffff) < 0x101010); // black right half
        }
        String fax = TestFiles.png(tmp.getRoot(), "fax.png", TestFiles.image(BufferedImage.TYPE_BYTE_BINARY, 60, 40));
        JAIDecoderUtility.convertImageFormat(fax, fax + ".tif", "image/tiff");
        // The pixel at (5, 30) must be opaque white, which is -1 as an ARGB int, after the one-bit
        // image passes through TIFF.
        assertEquals(-1, JAIDecoderUtility.decodeAsBuffered(FileUtility.read(fax + ".tif")).getRGB(5, 30));
    }

    @Test
    public void convertImageFormatReadsAGif() throws Exception {
        File gif = new File(tmp.getRoot(), "in.gif");
        ImageIO.write(TestFiles.image(BufferedImage.TYPE_INT_RGB, 60, 40), "gif", gif);
        JAIDecoderUtility.convertImageFormat(gif.getPath(), gif + ".png", "image/png");
        assertEquals(40, JAIDecoderUtility.decodeAsBuffered(FileUtility.read(gif + ".png")).getHeight());
    }

    @Test(expected = ImageException.class)
    public void unknownHeaderIsRefused() throws Exception {
        // Plain text matches no known header, so detection throws instead of returning a format.
        JAIDecoderUtility.getImageFormat("not an image at all".getBytes());
    }
}
