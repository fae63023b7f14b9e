/*
 * Checks the JAI encoder by writing images into a temporary folder and reading the results back
 * through JAIDecoderUtility, ImageUtility and Image I/O. The first test chains main through six
 * formats, each output becoming the next input, and then writes PNM and a 16-bit JPEG. The second
 * covers multi-page TIFF, G3 fax pages, animated GIF and PDF in both directions. The encoder keeps
 * its compression settings in static state, so the tests that change them set them back afterwards
 * and later tests see the values they expect.
 */
package com.brivolor.imaging;

import static org.junit.Assert.*;

import com.brivolor.io.FileUtility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JAIEncoderUtilityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainConvertsBetweenFormats() throws Exception {
        // The source is 120 by 80 RGB, white on the left half and black on the right.
        String in = TestFiles.png(tmp.getRoot(), "in.png", TestFiles.image(BufferedImage.TYPE_INT_RGB, 120, 80));
        String[] mimes = {"image/jpeg", "image/bmp", "image/gif", "image/tiff", "image/jpeg2000", "image/png"};
        for (String mime : mimes) {
            // substring(6) drops the image/ prefix, and since in becomes out on each pass the
            // names grow: in.png.jpeg, then in.png.jpeg.bmp, and so on.
            String out = in + "." + mime.substring(6);
            JAIEncoderUtility.main(new String[] {in, mime, out});
            byte[] b = FileUtility.read(out);
            // The format sniffed from the bytes must be the very object that the MIME lookup
            // returns; the MIME type serves only as the failure message.
            assertSame(mime, JAIDecoderUtility.getImageFormat(mime), JAIDecoderUtility.getImageFormat(b));
            assertEquals(mime, 120, JAIDecoderUtility.decodeAsBuffered(b).getWidth());
            in = out;
        }
        // The chain ended on the PNG output, which is converted once more, this time to PNM.
        JAIEncoderUtility.main(new String[] {in, "image/pnm", in + ".pnm"});
        // Only the first two bytes are read; P6 is the Netpbm magic for a binary colour pixmap.
        assertEquals("P6", new String(FileUtility.read(in + ".pnm", 2L)));
        String deep = tmp.getRoot() + File.separator + "deep.jpg"; // 16 bits, as a 16-bit PNG decodes
        // A 16-bit grey image must still encode as JPEG and decode back at its full width.
        JAIEncoderUtility.encodeToFile(TestFiles.image(BufferedImage.TYPE_USHORT_GRAY, 120, 80), ImageFormat.JPEG, deep);
        assertEquals(120, JAIDecoderUtility.decodeAsBuffered(FileUtility.read(deep)).getWidth());
    }

    @Test
    public void encodesMultiPageTiffFaxAnimatedGifAndPdf() throws Exception {
        // A TYPE_BYTE_BINARY page is bilevel, so the TIFF encoder applies its binary compression
        // setting; compression tag 4, CCITT Group 4, confirms this below.
        BufferedImage page = TestFiles.image(BufferedImage.TYPE_BYTE_BINARY, 120, 80);
        String[] pages = {TestFiles.png(tmp.getRoot(), "a.png", page), TestFiles.png(tmp.getRoot(), "b.png", page)};
        String dir = tmp.getRoot() + File.separator;

        JAIEncoderUtility.encodeMultiPageTiffToFile(pages, dir + "multi.tif");
        byte[] tiff = FileUtility.read(dir + "multi.tif");
        assertEquals(2, ImageUtility.getTIFFNumPages(tiff));
        assertEquals(4, ImageUtility.getTIFFCompressionType(tiff));

        String colour = TestFiles.png(tmp.getRoot(), "c.png", TestFiles.image(BufferedImage.TYPE_INT_RGB, 120, 80));
        // G3 switches bilevel pages to fax output, and here a colour page is mixed in with a
        // bilevel one.
        JAIEncoderUtility.setBinaryTiffCompression(JAIEncoderUtility.TIFF_G3_COMPRESSION);
        try {
            JAIEncoderUtility.encodeMultiPageTiffToFile(new String[] {pages[0], colour}, dir + "fax.tif");
        } finally {
            // The setting is static, so it is put back to G4 even if encoding fails; the first
            // assertions of this test expect tag 4.
            JAIEncoderUtility.setBinaryTiffCompression(JAIEncoderUtility.TIFF_G4_COMPRESSION);
        }
        byte[] fax = FileUtility.read(dir + "fax.tif");
        assertEquals(2, ImageUtility.getTIFFNumPages(fax));
        assertEquals(3, ImageUtility.getTIFFCompressionType(fax));
        // The expected 1728-pixel width and 196 dpi vertical resolution are the fax page width and
        // fine resolution, not the size of the 120 by 80 source.
        assertEquals(1728, ImageUtility.getTIFFWidth(fax));
        assertEquals(196, ImageUtility.getTIFFResolutionY(fax));

        // The folder new does not exist yet, so this also requires the encoder to create missing
        // parent folders.
        JAIEncoderUtility.encodeAnimatedGifToFile(pages, dir + "new/anim.gif");
        ImageReader gif = ImageIO.getImageReadersByFormatName("gif").next();
        gif.setInput(ImageIO.createImageInputStream(new File(dir + "new/anim.gif")));
        // getNumImages(true) scans the whole stream and should count one frame for each input
        // page.
        assertEquals(2, gif.getNumImages(true));
        byte[] anim = JAIEncoderUtility.encodeAnimatedGif(pages);
        assertEquals(0x3b, anim[anim.length - 1]); // the GIF trailer

        // A fresh, empty temp folder lets the check below see any file the in-memory encoder
        // leaves behind.
        FileUtility.setTempDirectory(tmp.newFolder().getPath());
        try {
            assertEquals(2, ImageUtility.getTIFFNumPages(JAIEncoderUtility.encodeMultiPageTiff(pages)));
            assertEquals(0, new File(FileUtility.getTempDirectory()).list().length);
        } finally {
            FileUtility.setTempDirectory(null);
        }

        JAIEncoderUtility.encodePDFToFile(pages, dir + "pages.pdf");
        assertEquals(2, JAIDecoderUtility.getPDFPageCount(FileUtility.read(dir + "pages.pdf")));
        // The PDF of two image pages must convert back to a two-page TIFF both file to file and
        // bytes to bytes.
        JAIEncoderUtility.encodePdfToMultiPageTiff(dir + "pages.pdf", dir + "pages.tif");
        assertEquals(2, ImageUtility.getTIFFNumPages(FileUtility.read(dir + "pages.tif")));
        assertEquals(2, ImageUtility.getTIFFNumPages(JAIEncoderUtility.encodePdfToMultiPageTiffBytes(FileUtility.read(dir + "pages.pdf"))));
    }

    @Test
    public void writesOverALargerFile() throws Exception {
        BufferedImage image = TestFiles.image(BufferedImage.TYPE_INT_RGB, 120, 80);
        String over = tmp.getRoot() + File.separator + "over";
        // Each pass first fills the target with 100000 zero bytes, so a shorter result shows the
        // encoder truncates the old file rather than writing over its start and leaving the tail.
        for (ImageFormat format : new ImageFormat[] {ImageFormat.PNG, ImageFormat.TIFF, ImageFormat.JPEG2000, ImageFormat.MULTI_PAGE_TIFF}) {
            FileUtility.write(over, new byte[100000]);
            if (format == ImageFormat.MULTI_PAGE_TIFF) {
                JAIEncoderUtility.encodeMultiPageTiffToFile(new File[] {new File(TestFiles.png(tmp.getRoot(), "in.png", image))}, over);
            } else {
                JAIEncoderUtility.encodeToFile(image, format, over);
            }
            assertTrue(format.toString(), new File(over).length() < 100000);
        }
    }

    @Test
    public void tiffCompressionNameInAnyCase() throws Exception {
        // Lower-case lzw must be accepted like the constant; 5 is the TIFF compression tag value
        // for LZW.
        JAIEncoderUtility.setColorTiffCompression("lzw");
        try {
            assertEquals(5, ImageUtility.getTIFFCompressionType(JAIEncoderUtility.encode(TestFiles.image(BufferedImage.TYPE_INT_RGB, 60, 40), ImageFormat.TIFF)));
        } finally {
            JAIEncoderUtility.setColorTiffCompression(JAIEncoderUtility.TIFF_LZW_COMPRESSION);
        }
    }

    @Test
    public void jpegCompressionSetsTheQuality() throws Exception {
        // Random noise compresses badly, so the JPEG size follows the quality closely, and seed 1
        // makes the pixels the same on every run.
        BufferedImage noise = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(1);
        for (int i = 0; i < 64 * 64; i++) {
            noise.setRGB(i % 64, i / 64, r.nextInt());
        }
        int[] sizes = new int[3];
        // The assertion requires 5 to give a size strictly between those of 0.1 and 1, so a value
        // above 1 is not simply clamped to full quality.
        float[] qualities = {0.1f, 5f, 1f};
        for (int i = 0; i < 3; i++) {
            JAIEncoderUtility.setJPEGCompression(qualities[i]);
            sizes[i] = JAIEncoderUtility.encode(noise, ImageFormat.JPEG).length;
        }
        // Sets the quality back to 0.75 for any later encodes.
        JAIEncoderUtility.setJPEGCompression(0.75f);
        assertTrue(sizes[0] < sizes[1] && sizes[1] < sizes[2]);
    }
}
