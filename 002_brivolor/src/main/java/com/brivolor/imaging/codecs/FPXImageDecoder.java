package com.brivolor.imaging.codecs;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * Stand-in: FlashPix images cannot be read here, because no FlashPix reader is available.
 * Decoding always fails with an IOException.
 */
public class FPXImageDecoder implements ImageDecoder {

    public FPXImageDecoder(SeekableStream input, FPXDecodeParam param) {
    }

    public RenderedImage decodeAsRenderedImage(int page) throws IOException {
        throw new IOException("FlashPix images cannot be read here.");
    }
}
