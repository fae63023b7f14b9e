package com.brivolor.imaging.codecs;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * Encodes an image to a stream.
 */
public interface ImageEncoder {

    void encode(RenderedImage im) throws IOException;
}
