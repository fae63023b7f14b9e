/*
 * Each test builds an EventFixture in the rule's folder, links one event and its settings entity
 * to "saveFile", and saves a generated PNG or PDF. It then reads back what was stored: the decoded
 * image, the extracted page images, or the recognised text. stop() ends the fixture after each
 * test. The field is checked for null in case a test failed before assigning it.
 */
package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.hierarchy.HierarchyEvent;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.hierarchy.HierarchyObject;
import com.brivolor.imaging.JAIDecoderUtility;
import com.brivolor.imaging.TestFiles;
import com.brivolor.security.LicenseEngine;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

/** The events that change or read the image of a saved file. */
public class ImageEventsTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private EventFixture f;

    @After
    public void stop() {
        if (f != null) {
            f.stop();
        }
    }

    /**
     * Encodes an image as PNG bytes in memory, the form in which the tests save it.
     */
    private static byte[] png(BufferedImage im) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    /**
     * Decodes the bytes stored under the file's id, so checks see the image as kept, not the
     * input.
     */
    private BufferedImage stored(HierarchyFile hf) throws Exception {
        return JAIDecoderUtility.decodeAsBuffered(f.se.getFileBytes(hf.getId().toString()));
    }

    @Test
    public void rotateTurnsTheImageBeingSaved() throws Exception {
        f = new EventFixture(tmp.getRoot(), false);
        RotateImageEventEntity r = new RotateImageEventEntity();
        r.setDegrees(90);
        f.link("Rotate", RotateImageEvent.class, r, "saveFile", true);

        // The input is 40x20, so a 90 degree turn swaps it to 20 wide and 40 high.
        BufferedImage im = stored(f.save("wide.png", png(TestFiles.image(BufferedImage.TYPE_INT_RGB, 40, 20)), null));

        assertEquals(20, im.getWidth());
        assertEquals(40, im.getHeight());
    }

    @Test
    public void scaleResizesTheSavedImage() throws Exception {
        f = new EventFixture(tmp.getRoot(), false);
        ScaleImageEventEntity s = new ScaleImageEventEntity();
        s.setPercentage(50);
        f.link("Scale", ScaleImageEvent.class, s, "saveFile", false);

        // At 50 percent, the 40x20 input becomes 20x10.
        BufferedImage im = stored(f.save("big.png", png(TestFiles.image(BufferedImage.TYPE_INT_RGB, 40, 20)), null));

        assertEquals(20, im.getWidth());
        assertEquals(10, im.getHeight());
    }

    /**
     * Lists the inbox afresh on each call, so polling sees pages stored since the last look.
     */
    private List<HierarchyFile> images() throws Exception {
        List<HierarchyFile> res = new ArrayList<HierarchyFile>();
        for (HierarchyObject ho : f.se.getFolder(f.inbox.getId(), null, true, false).getChildren()) {
            // Extracted pages are named after their PDF, for example "two.pdf (Image 2)".
            if (ho.getName().contains("(Image ")) {
                res.add(f.se.getFile(ho.getId(), null));
            }
        }
        return res;
    }

    @Test
    public void pdfExtractStoresAnImagePerPageAndTheTextOfAOnePagePDF() throws Exception {
        f = new EventFixture(tmp.getRoot(), false);
        f.link("Extract", PDFExtractEvent.class, null, "saveFile", false);

        f.save("two.pdf", TestFiles.pdf("first page", "second page"), null);
        f.save("one.pdf", TestFiles.pdf("only page"), null);

        // the pages are rendered on a thread of their own
        long end = System.currentTimeMillis() + 60000;
        // Three images are expected, two pages from two.pdf and one from one.pdf. The loop polls
        // every 200 ms for up to 60 s; on timeout, the checks below fail on whatever exists.
        while (images().size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        List<String> names = new ArrayList<String>();
        String text = null;
        for (HierarchyFile hf : images()) {
            // The extension is stripped because a page may be stored as PNG or JPEG.
            names.add(hf.getName().replaceAll("\\.(png|jpg)$", ""));
            assertTrue(stored(hf).getWidth() > 0);
            if (hf.getName().startsWith("one.pdf")) {
                text = hf.getText();
            }
        }
        // Sorted because the rendering thread fixes no order.
        names.sort(null);
        assertEquals(List.of("one.pdf (Image 1)", "two.pdf (Image 1)", "two.pdf (Image 2)"), names);
        assertEquals("only page", text.trim());
    }

    @Test
    public void theSeededOCREventStoresTheTextOfASavedImage() throws Exception {
        f = new EventFixture(tmp.getRoot(), true);
        LicenseEngine.addAutoLicense("Tesseract OCR Engine");
        try {
            // the seeded settings name tesseract.exe; here the program is Debian's tesseract
            HierarchyEvent ocr = f.eme.getEventByName("Tesseract OCR Processing", null, true);
            // The event's stored settings are rewritten directly in its es_event row before any
            // file is saved.
            f.sql("UPDATE es_event SET settings=? WHERE id='" + ocr.getId() + "'",
                ocr.getSettings().replace("tesseract.exe", "tesseract").getBytes());
            // Large, antialiased black serif text on a white 700x160 canvas gives the OCR
            // something clear to read.
            BufferedImage im = new BufferedImage(700, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = im.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 700, 160);
            g.setColor(Color.BLACK);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new Font(Font.SERIF, Font.PLAIN, 56));
            g.drawString("Invoice 2024 paid", 30, 100);
            g.dispose();

            HierarchyFile hf = f.save("scan.png", png(im), null);

            // The text is checked straight after save returns, with no polling, so the OCR result
            // must already be stored by then.
            assertEquals("Invoice 2024 paid", f.se.getFile(hf.getId(), null).getText());
        } finally {
            // The licence is withdrawn in finally, so a failure does not leave it granted.
            LicenseEngine.removeAutoLicense("Tesseract OCR Engine");
        }
    }
}
