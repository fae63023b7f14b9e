/*
 * Decodes JPEG through the first javax.imageio "jpeg" reader; the parameters object is ignored.
 */
package com.brivolor.imaging.codecs;

import java.io.IOException;

/**
 * Decodes JPEG images.
 */
public class JPEGImageDecoder extends ImageDecoderImpl {

    public JPEGImageDecoder(SeekableStream input, JPEGDecodeParam param) throws IOException {
        super(input, "jpeg");
    }
}
