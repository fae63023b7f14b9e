package com.brivolor.imaging.codecs;

import java.io.IOException;

/**
 * Decodes PNG images. The parameter is not used.
 */
public class PNGImageDecoder extends ImageDecoderImpl {

    public PNGImageDecoder(SeekableStream input, Object param) throws IOException {
        super(input, "png");
    }
}
