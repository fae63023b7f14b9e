package com.brivolor.imaging.codecs;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * Decodes the pages of an image held in a stream.
 */
public interface ImageDecoder {

    /**
     * Decodes the page with the given index, counted from 0.
     */
    RenderedImage decodeAsRenderedImage(int page) throws IOException;
}
