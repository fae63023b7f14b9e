/*
 * Round-trips a half-white, half-black image through EncoderInterfaceImpl and
 * DecoderInterfaceImpl, checking which TIFF compression each image type gets and that the pixels
 * come back on the right sides. The second test strips the JFIF segment from a JPEG and checks
 * that the decoder and JAIDecoderUtility still take it as JPEG.
 */
package com.brivolor.imaging.codecs;

import static org.junit.Assert.*;

import com.brivolor.imaging.ImageFormat;
import com.brivolor.imaging.JAIDecoderUtility;
import com.brivolor.imaging.TestFiles;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import org.junit.Test;

public class CodecsTest {

    private static int compression(byte[] tiff) throws Exception {
        // Reads tag 259, the TIFF Compression field, from the first image directory, index 0.
        return new TIFFDirectory(SeekableStream.wrapInputStream(new ByteArrayInputStream(tiff), true), 0).getField(259).getAsInt(0);
    }

    @Test
    public void roundTripsThroughTiffJpegPngAndBmp() throws Exception {
        EncoderInterfaceImpl encoder = new EncoderInterfaceImpl();
        DecoderInterfaceImpl decoder = new DecoderInterfaceImpl();

        byte[] bilevel = encoder.encode(TestFiles.image(BufferedImage.TYPE_BYTE_BINARY, 40, 30), "tif");
        // A bilevel image is written with Group 4 compression.
        assertEquals(TIFFEncodeParam.COMPRESSION_GROUP4, compression(bilevel));
        BufferedImage back = (BufferedImage) decoder.decode(bilevel, null);
        // The white left half and black right half must decode to opaque white and opaque black.
        assertEquals(0xffffffff, back.getRGB(5, 5));
        assertEquals(0xff000000, back.getRGB(35, 5));

        BufferedImage color = TestFiles.image(BufferedImage.TYPE_INT_RGB, 40, 30);
        // A colour image gets Deflate instead; both file extensions and MIME types select the
        // format in the loop.
        assertEquals(TIFFEncodeParam.COMPRESSION_DEFLATE, compression(encoder.encode(color, "tif")));
        for (String ext : new String[] {"tif", "jpg", "png", "bmp", "image/tiff", "image/jpeg", "image/png", "image/bmp"}) {
            back = (BufferedImage) decoder.decode(encoder.encode(color, ext), null);
            assertEquals(ext, 40, back.getWidth());
            // Only the low, blue byte is checked, with slack near 255 and 0 because JPEG is lossy.
            assertTrue(ext, (back.getRGB(5, 5) & 0xff) > 240 && (back.getRGB(35, 5) & 0xff) < 15);
        }
    }

    @Test
    public void knowsAJpegWithoutJfifHeader() throws Exception {
        byte[] jfif = new EncoderInterfaceImpl().encode(TestFiles.image(BufferedImage.TYPE_INT_RGB, 40, 30), "jpg");
        // The same JPEG without its JFIF segment, as a camera or Adobe program writes it.
        int app0 = 2 + ((jfif[4] & 0xff) << 8 | (jfif[5] & 0xff));
        // Bytes 4 and 5 hold the big-endian APP0 length, which counts itself but not the 2-byte
        // marker, so app0 covers the whole segment: a length of 16 gives 18. The copies keep the
        // SOI marker in bytes 0 and 1 and then resume at 2 + app0, here byte 20.
        byte[] jpeg = new byte[jfif.length - app0];
        System.arraycopy(jfif, 0, jpeg, 0, 2);
        System.arraycopy(jfif, 2 + app0, jpeg, 2, jpeg.length - 2);
        assertEquals(40, ((BufferedImage) new DecoderInterfaceImpl().decode(jpeg, null)).getWidth());
        // Format detection must recognise the JPEG without any JFIF header.
        assertSame(ImageFormat.JPEG, JAIDecoderUtility.getImageFormat(jpeg));
        assertTrue(JAIDecoderUtility.isValidImageFormat(jpeg));
    }
}
