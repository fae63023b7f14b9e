/*
 * Runs PDF2TIFF.main on a three-page PDF made with iText and checks that the TIFF it writes has
 * exactly one page for each PDF page.
 */
package com.brivolor.imaging;

import static org.junit.Assert.*;

import com.brivolor.io.FileUtility;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDF2TIFFTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainWritesOneTiffPagePerPdfPage() throws Exception {
        File pdf = new File(tmp.getRoot(), "in.pdf");
        FileUtility.write(pdf.getPath(), TestFiles.pdf("one", "two", "three"));
        String tiff = new File(tmp.getRoot(), "out.tif").getPath();
        // main takes the input PDF path first and the output TIFF path second.
        PDF2TIFF.main(new String[] {pdf.getPath(), tiff});
        assertEquals(3, ImageUtility.getTIFFNumPages(FileUtility.read(tiff)));
    }
}
