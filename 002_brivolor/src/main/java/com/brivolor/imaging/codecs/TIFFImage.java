package com.brivolor.imaging.codecs;

import java.awt.image.BufferedImage;

/**
 * A page decoded by the TIFF decoder.
 */
public class TIFFImage extends BufferedImage {

    TIFFImage(BufferedImage page) {
        super(page.getColorModel(), page.getRaster(), page.isAlphaPremultiplied(), null);
    }
}
