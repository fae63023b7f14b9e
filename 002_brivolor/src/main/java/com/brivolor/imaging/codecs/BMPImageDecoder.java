package com.brivolor.imaging.codecs;

import java.io.InputStream;
import java.io.IOException;

/**
 * Decodes BMP images. The parameter is not used.
 */
public class BMPImageDecoder extends ImageDecoderImpl {

    public BMPImageDecoder(InputStream input, Object param) throws IOException {
        super(input, "bmp");
    }
}
