/*
 * Checks that PDF2Text.extractText returns the text of every page of a two-page PDF made with
 * iText, with the pages in order.
 */
package com.brivolor.imaging;

import static org.junit.Assert.*;

import com.brivolor.io.FileUtility;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDF2TextTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The text that main prints. */
    @Test
    public void extractsTheTextOfEveryPage() throws Exception {
        File pdf = new File(tmp.getRoot(), "text.pdf");
        FileUtility.write(pdf.getPath(), TestFiles.pdf("Hello page one", "Second page"));
        // The pages are expected to be joined by a single newline; trim drops whitespace around
        // the whole text.
        assertEquals("Hello page one\nSecond page", new String(PDF2Text.extractText(pdf.getPath())).trim());
    }
}
