package com.brivolor.imaging.codecs;

import java.io.IOException;

/**
 * Decodes GIF images. The parameter is not used.
 */
public class GIFImageDecoder extends ImageDecoderImpl {

    public GIFImageDecoder(SeekableStream input, Object param) throws IOException {
        super(input, "gif");
    }
}
