/*
 * Tests ImageUtility's pixel operations and its TIFF readers. The first test scales, converts,
 * crops and rotates an 800 by 600 image, following one red pixel through the crop and the
 * rotation. The second encodes a two-page Group 4 TIFF with set resolutions and reads each
 * property back. The third runs ImageUtility's own main in a separate JVM and checks the cropped
 * JPEG it writes.
 */
package com.brivolor.imaging;

import static org.junit.Assert.*;

import com.brivolor.imaging.codecs.TIFFEncodeParam;
import com.brivolor.imaging.codecs.TIFFImageEncoder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageUtilityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scalesConvertsCropsAndRotates() throws Exception {
        BufferedImage im = TestFiles.image(BufferedImage.TYPE_INT_RGB, 800, 600);
        im.setRGB(150, 120, 0xff0000);
        // A 200 wide thumbnail keeps the 4:3 ratio: 600 * 200 / 800 = 150 high.
        BufferedImage thumb = ImageUtility.makeThumbnail(200, im);
        assertEquals(200, thumb.getWidth());
        assertEquals(150, thumb.getHeight());
        // Scaling by 50 halves the 600 height to 300.
        assertEquals(300, ImageUtility.scaleImage(im, 50).getHeight());
        assertEquals(BufferedImage.TYPE_BYTE_BINARY, ImageUtility.convertColor(im, "binary").getType());

        BufferedImage crop = ImageUtility.cropImage(im, 100, 100, 200, 100);
        // The crop starts at (100, 100), so the red pixel at (150, 120) moves to (50, 20).
        assertEquals(0xff0000, crop.getRGB(50, 20) & 0xffffff);

        BufferedImage turned = ImageUtility.rotateImage(crop, 90);
        // A 90 degree turn makes the 200 by 100 crop 100 wide and 200 high; the pixel at (50, 20)
        // lands at (99 - 20, 50) = (79, 50), as in a clockwise turn.
        assertEquals(100, turned.getWidth());
        assertEquals(0xff0000, turned.getRGB(79, 50) & 0xffffff);
    }

    @Test
    public void readsTiffCompressionResolutionAndPages() throws Exception {
        BufferedImage page = TestFiles.image(BufferedImage.TYPE_BYTE_BINARY, 120, 80);
        TIFFEncodeParam param = new TIFFEncodeParam();
        param.setCompression(TIFFEncodeParam.COMPRESSION_GROUP4);
        // The 60 by 40 image becomes the second page, so the file has two pages and page 1,
        // counted from 0, is 60 wide.
        param.setExtraImages(List.of(TestFiles.image(BufferedImage.TYPE_BYTE_BINARY, 60, 40)).iterator());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TIFFImageEncoder encoder = new TIFFImageEncoder(out, param);
        encoder.setXResolution(300);
        encoder.setYResolution(150);
        encoder.encode(page);
        byte[] tiff = out.toByteArray();

        assertEquals(TIFFEncodeParam.COMPRESSION_GROUP4, ImageUtility.getTIFFCompressionType(tiff));
        assertEquals(2, ImageUtility.getTIFFNumPages(tiff));
        assertEquals(300, ImageUtility.getTIFFResolutionX(tiff));
        assertEquals(150, ImageUtility.getTIFFResolutionY(tiff));
        assertEquals(120, ImageUtility.getTIFFWidth(tiff));
        assertEquals(80, ImageUtility.getTIFFHeight(tiff));
        assertEquals(60, ImageUtility.getTIFFPageAsBufferedImage(tiff, 1).getWidth());
    }

    @Test
    public void mainCropsTheTestFile() throws Exception {
        // main is expected to read this 400 by 400 image under this exact name and write a 200 by
        // 200 crop under the matching output name.
        ImageIO.write(TestFiles.image(BufferedImage.TYPE_INT_RGB, 400, 400), "jpeg", new File(tmp.getRoot(), "c:\\test\\input.jpg"));
        assertEquals(0, TestFiles.run(tmp.getRoot(), ImageUtility.class));
        BufferedImage out = ImageIO.read(new File(tmp.getRoot(), "c:\\test\\output.jpg"));
        assertEquals(200, out.getWidth());
        assertEquals(200, out.getHeight());
    }
}
