/*
 * Round-trips the system clipboard through ClipboardUtility: text set directly with AWT, a copied
 * Integer, a serialized object from outside the JDK and this project, and an image that pastes
 * back as BMP bytes, ending with a clear. It needs a real system clipboard, since
 * Toolkit.getSystemClipboard throws on a headless machine.
 */
package com.brivolor.io.memory;

import static org.junit.Assert.*;

import com.brivolor.imaging.ImageFormat;
import com.brivolor.imaging.JAIDecoderUtility;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ClipboardUtilityTest {

    @Test
    public void pastesTextObjectsAndImagesAsBmp() throws Exception {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("plain text"), null);
        assertTrue(ClipboardUtility.containsText());
        assertEquals("plain text", ClipboardUtility.pasteFromClipboard());

        ClipboardUtility.copyToClipboard(new Integer(42));
        // This resolves to assertEquals(Object, Object) with 42 boxed, so the paste must return an
        // Integer equal to 42, not its text.
        assertEquals(42, ClipboardUtility.pasteFromClipboard());
        // A serialized class from outside the JDK and this project stays text.
        ClipboardUtility.copyToClipboard(new org.junit.runner.Result());
        assertTrue(ClipboardUtility.pasteFromClipboard() instanceof String);

        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        ClipboardUtility.replaceCompatibleImageClipboardData(image, null);
        assertTrue(ClipboardUtility.containsImage());
        // The cast expects image data to paste back as a byte array. The next two asserts check
        // that it is BMP and still 8 pixels wide.
        byte[] bmp = (byte[]) ClipboardUtility.pasteFromClipboard();
        assertEquals(ImageFormat.BMP, JAIDecoderUtility.getImageFormat(bmp));
        assertEquals(8, JAIDecoderUtility.decodeAsBuffered(bmp).getWidth());

        // After a clear, getText is expected to yield an empty string rather than null.
        ClipboardUtility.clearClipboard();
        assertEquals("", ClipboardUtility.getText());
    }
}
