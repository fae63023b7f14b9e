/*
 * Runs FileHandler.main end to end on fax TIFFs written into a JUnit temporary folder. The fax
 * helper encodes a multi-page file. One test runs main twice: the first file must start a per-user
 * page store, and the second must be combined into that store and then deleted. The other test
 * runs FileHandler through TestFiles.run with the folder and a bare file name, and expects exit
 * code 0.
 */
package com.talrozo;

import static org.junit.Assert.*;

import com.brivolor.imaging.ImageUtility;
import com.brivolor.imaging.TestFiles;
import com.brivolor.imaging.codecs.TIFFEncodeParam;
import com.brivolor.imaging.codecs.TIFFImageEncoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A fax TIFF (Group 3, 204 x 98 dpi) of pages 172 x 110 pixels. */
    private File fax(String name, int pages) throws Exception {
        BufferedImage page = TestFiles.image(BufferedImage.TYPE_BYTE_BINARY, 172, 110);
        TIFFEncodeParam param = new TIFFEncodeParam();
        param.setCompression(3);
        // encode(page) writes the first page and the iterator supplies the rest, so pages=2 gives
        // one extra copy; pages=0 would make nCopies throw on the negative count.
        param.setExtraImages(Collections.nCopies(pages - 1, page).iterator());
        File f = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            TIFFImageEncoder encoder = new TIFFImageEncoder(out, param);
            encoder.setXResolution(204);
            encoder.setYResolution(98);
            encoder.encode(page);
        }
        return f;
    }

    @Test
    public void startsAPageStoreAndCombinesTheNextFileIntoIt() throws Exception {
        File dir = tmp.getRoot();
        // The store name depends on the user.name property, so the test builds the same name the
        // code under test is expected to use.
        File store = new File(dir, "FXP-" + System.getProperty("user.name") + ".TIF");
        File xml = new File(dir, Constants.XML_FILE);

        FileHandler.main(new String[] {fax("first.tif", 2).getPath(), "true"});
        byte[] tiff = Files.readAllBytes(store.toPath());
        assertEquals(2, ImageUtility.getTIFFNumPages(tiff));
        assertEquals(204, ImageUtility.getTIFFResolutionY(tiff));
        // The store is expected at 204 dpi vertically, so the 110-pixel pages written at 98 dpi
        // grow to 110 × 204 / 98 ≈ 228.98, truncated to 228.
        assertEquals(228, ImageUtility.getTIFFHeight(tiff));
        // Page images and thumbnails are expected numbered by page, so number 2 is the last page
        // of a two-page fax.
        assertTrue(new File(dir, "pages/2.png").exists() && new File(dir, "thumbs/2.png").exists());
        assertTrue(Files.readString(xml.toPath()).contains("totalPages=\"2\""));

        File second = fax("second.tif", 3);
        FileHandler.main(new String[] {second.getPath(), "true"});
        // Combining is expected to consume the incoming file, while the store keeps growing: 2 + 3
        // = 5 pages.
        assertFalse(second.exists());
        assertEquals(5, ImageUtility.getTIFFNumPages(Files.readAllBytes(store.toPath())));
        assertTrue(new File(dir, "pages/5.png").exists() && new File(dir, "thumbs/5.png").exists());
        String index = Files.readString(xml.toPath());
        assertTrue(index.contains("totalPages=\"5\""));
        // Besides the running total, the index is expected to record the 3 pages that the second
        // file added.
        assertTrue(index.contains("pages=\"3\""));
    }

    @Test
    public void takesABareFileNameInTheCurrentFolder() throws Exception {
        File dir = tmp.getRoot();
        fax("fax.tif", 2);
        assertEquals(0, TestFiles.run(dir, FileHandler.class, "fax.tif", "true"));
        File store = new File(dir, "FXP-" + System.getProperty("user.name") + ".TIF");
        assertEquals(2, ImageUtility.getTIFFNumPages(Files.readAllBytes(store.toPath())));
        assertTrue(new File(dir, "pages/2.png").exists());
    }
}
